package com.rennonor.SchoolDiary.dbflow;

public class SchoolDiary {
    /**
     * Schema version number of the SchoolDiary database.
     */
    public static final int VERSION = 37;
}
