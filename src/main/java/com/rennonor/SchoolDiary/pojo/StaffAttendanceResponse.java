/*
 * Serializable attendance record for one staff member: a long staffId plus a mode, a mode type id
 * and a mode type name, all three held as strings. The id reads 0 and the strings null until set.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class StaffAttendanceResponse implements Serializable
{
    private static final long serialVersionUID = 1L;
    private long   staffId;

    public long getStaffId() {
        return staffId;
    }

    public void setStaffId(long staffId) {
        this.staffId = staffId;
    }

    private String mode;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getAttendanceModeTypeId() {
        return attendanceModeTypeId;
    }

    public void setAttendanceModeTypeId(String attendanceModeTypeId) {
        this.attendanceModeTypeId = attendanceModeTypeId;
    }

    public String getAttendanceModeType() {
        return attendanceModeType;
    }

    public void setAttendanceModeType(String attendanceModeType) {
        this.attendanceModeType = attendanceModeType;
    }

    /**
     * The type id is a String rather than a number, so comparing it against numeric ids needs a
     * conversion first.
     */
    private String attendanceModeTypeId,attendanceModeType;
}
