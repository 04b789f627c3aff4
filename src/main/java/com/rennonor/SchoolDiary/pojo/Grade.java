/*
 * Names one grade by id, name and section name, plus a ready-made display text, each with a getter
 * and setter. The display text is stored on its own, so changing the name or section does not
 * update it.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class Grade implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive long, so it reads 0 until set.
     */
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String sectionName;

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    private String displayText;

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }
}
