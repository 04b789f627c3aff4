/*
 * Serializable wrapper around one boolean flag, false until setHoliday runs; the accessors name
 * the property holiday while the field itself is named isHoliday.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class IsHolidayResponse implements Serializable {


    private boolean isHoliday ;

    public boolean isHoliday() {
        return isHoliday;
    }

    public void setHoliday(boolean holiday) {
        isHoliday = holiday;
    }
    private static final long serialVersionUID = 1L;



}
