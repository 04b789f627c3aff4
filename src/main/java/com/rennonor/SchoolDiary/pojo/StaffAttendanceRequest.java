/*
 * Collects a date and a list of per-user attendance entries through setters only; each nested
 * entry pairs a user id with a mode string and an optional mode type id.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class StaffAttendanceRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String date;

    public void setDate(String date) {
        this.date = date;
    }

    private ArrayList<AttendanceRequest> attendances;

    public void setAttendances(ArrayList<AttendanceRequest> attendances) {
        this.attendances = attendances;
    }

    public static class AttendanceRequest implements Serializable {

        private static final long serialVersionUID = 1L;

        private long userId;

        public void setUserId(long userId) {
            this.userId = userId;
        }

        private String mode;

        public void setMode(String mode) {
            this.mode = mode;
        }

        /**
         * Boxed Long, so null marks an absent mode type, unlike userId, which defaults to 0.
         */
        private Long attendanceModeTypeId;

        public void setAttendanceModeTypeId(Long attendanceModeTypeId) {
            this.attendanceModeTypeId = attendanceModeTypeId;
        }
    }
}
