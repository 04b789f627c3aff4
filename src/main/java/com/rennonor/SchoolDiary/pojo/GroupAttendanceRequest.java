/*
 * Collects attendance for one date and period as a list of AttendanceRequest items, each with an
 * id, a mode as both a number and a string, and a mode type id. From outside every field is
 * set-only, since the classes expose setters and no getters.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupAttendanceRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String date;

    public void setDate(String date) {
        this.date = date;
    }

    private long periodId;

    public void setPeriodId(long periodId) {
        this.periodId = periodId;
    }

    /**
     * Null until set, and the setter keeps the caller's list itself, so later changes to that list
     * show up here.
     */
    private ArrayList<AttendanceRequest> attendances;

    public void setAttendances(ArrayList<AttendanceRequest> attendances) {
        this.attendances = attendances;
    }

    public static class AttendanceRequest implements Serializable {

        private static final long serialVersionUID = 1L;

        private long id;

        public void setId(long id) {
            this.id = id;
        }

        private long attendance_Mode;

        public void setAttendance_Mode(long attendance_Mode) {
            this.attendance_Mode = attendance_Mode;
        }

        /**
         * Stored beside the numeric attendance_Mode; nothing here keeps the two in step.
         */
        private String mode;

        public void setMode(String mode) {
            this.mode = mode;
        }

        private long attendanceModeTypeId;

        public void setAttendanceModeTypeId(long attendanceModeTypeId) {
            this.attendanceModeTypeId = attendanceModeTypeId;
        }
    }
}
