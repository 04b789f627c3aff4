/*
 * Serializable holder for a response that carries a flag saying whether attendance can be taken,
 * plus a list of per-child attendance records. Callers fill and read it only through plain setters
 * and getters. No method computes or checks anything, so the list stays null until it is set.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class AttendanceChildResponse implements Serializable{

	private static final long serialVersionUID = 1L;

	private boolean canTakeAttendance;
	
	/**
	 * The field is public as well as exposed by accessors, so other code can replace the list
	 * directly without going through setAttendance.
	 */
	public ArrayList<Attendance> attendance;
	
	public boolean isCanTakeAttendance() {
		return canTakeAttendance;
	}

	public void setCanTakeAttendance(boolean canTakeAttendance) {
		this.canTakeAttendance = canTakeAttendance;
	}

	public ArrayList<Attendance> getAttendance() {
		return attendance;
	}

	public void setAttendance(ArrayList<Attendance> attendance) {
		this.attendance = attendance;
	}

	/**
	 * This type is static, so records can be created without an enclosing response. Each record
	 * pairs a child id with a period id and number, a numeric mode, and a mode type given both as
	 * an id and as text.
	 */
	static public class Attendance implements Serializable
	{
		
		private long childId;
		private long mode;
		private long attendanceModeTypeId;
		private String attendanceModeType;
		private long periodId;
		private int periodNumber;
		
		
		public long getChildId() {
			return childId;
		}
		public void setChildId(long childId) {
			this.childId = childId;
		}
		public long getMode() {
			return mode;
		}
		public void setMode(long mode) {
			this.mode = mode;
		}
		public long getAttendanceModeTypeId() {
			return attendanceModeTypeId;
		}
		public void setAttendanceModeTypeId(long attendanceModeTypeId) {
			this.attendanceModeTypeId = attendanceModeTypeId;
		}
		public String getAttendanceModeType() {
			return attendanceModeType;
		}
		public void setAttendanceModeType(String attendanceModeType) {
			this.attendanceModeType = attendanceModeType;
		}
		public long getPeriodId() {
			return periodId;
		}
		public void setPeriodId(long periodId) {
			this.periodId = periodId;
		}
		public int getPeriodNumber() {
			return periodNumber;
		}
		public void setPeriodNumber(int periodNumber) {
			this.periodNumber = periodNumber;
		}
		
		
		
	}
	

}
