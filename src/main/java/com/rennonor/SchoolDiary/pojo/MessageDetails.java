/*
 * Extends Wall with a read-only canEdit flag that reads false unless the field is written.
 */
package com.rennonor.SchoolDiary.pojo;

public class MessageDetails extends Wall {

    private static final long serialVersionUID = 1L;

    private boolean canEdit;

    public boolean isCanEdit() {
        return canEdit;
    }
}
