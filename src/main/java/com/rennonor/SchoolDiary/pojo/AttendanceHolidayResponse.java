/*
 * Serializable holder that pairs a list of holiday strings with a list of DayMode items, each
 * giving a date string and a numeric mode for a day on which attendance was taken.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.List;

public class AttendanceHolidayResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<String> holidays;
	
	private List<DayMode> attendanceTaken;

	public List<DayMode> getAttendanceTaken() {
		return attendanceTaken;
	}

	public void setAttendanceTaken(List<DayMode> attendanceTaken) {
		this.attendanceTaken = attendanceTaken;
	}

	public List<String> getHolidays() {
		return holidays;
	}

	public void setHolidays(List<String> holidays) {
		this.holidays = holidays;
	}
	
	/**
	 * This is an inner, non-static class, so each DayMode is tied to an enclosing
	 * AttendanceHolidayResponse. Creating one with new needs an outer instance.
	 */
	public class DayMode implements Serializable {
		

		private static final long serialVersionUID = 1L;

		private String date;

		private long mode;

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public long getMode() {
			return mode;
		}

		public void setMode(long mode) {
			this.mode = mode;
		}
		
	}
	
	
}
