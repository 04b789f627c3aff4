/*
 * Holds a media URL with a selection flag that can be toggled and a cover flag that can only be
 * read.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class MediaStore implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Primitive with no setter, so it reads false unless the field is written.
     */
    private boolean isCover;

    public boolean getIsCover() {
        return isCover;
    }
}
