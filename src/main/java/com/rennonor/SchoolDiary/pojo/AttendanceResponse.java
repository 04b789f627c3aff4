/*
 * Serializable holder for one attendance entry: a date string, the Child it concerns, a mode in
 * both string and numeric form, a mode type id with its text, and a period id. It only stores what
 * is set, and nothing here keeps the string mode and the numeric attendance_Mode consistent with
 * each other.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class AttendanceResponse implements Serializable{
	
	private static final long serialVersionUID = 1L;

	private String date;

	private Child child;
	
	private String mode;
	/**
	 * This is the numeric counterpart of mode. The underscore carries into the accessor names
	 * getAttendance_Mode and setAttendance_Mode.
	 */
	private long attendance_Mode;
	
	private long attendanceModeTypeId;
	
	private String attendanceModeType;
	
	private long periodId;
	
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Child getChild() {
		return child;
	}

	public void setChild(Child child) {
		this.child = child;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public long getAttendance_Mode() {
		return attendance_Mode;
	}

	public void setAttendance_Mode(long attendance_Mode) {
		this.attendance_Mode = attendance_Mode;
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
}
