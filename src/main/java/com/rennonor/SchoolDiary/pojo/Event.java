/*
 * Holds one calendar event: start and end date-times as strings, a description, a holiday flag, a
 * status string, a list of ids and an attachment. Every field but the attachment has a getter and
 * a setter; the attachment can only be set.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class Event implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The date-times stay unparsed strings, so any ordering or check that the end follows the
	 * start is left to the caller.
	 */
	private String dateTime;
	private String endDateTime;
	private String description;
	private boolean holiday;
	private String eventStatus;
	/**
	 * Null until set, and getIds returns this same list, so changes made through the getter change
	 * this event.
	 */
	private ArrayList<Long> ids;
	private Attachment attachment;

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getEndDateTime() {
		return endDateTime;
	}

	public void setEndDateTime(String endDateTime) {
		this.endDateTime = endDateTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isHoliday() {
		return holiday;
	}

	public void setHoliday(boolean holiday) {
		this.holiday = holiday;
	}

	public String getEventStatus() {
		return eventStatus;
	}

	public void setEventStatus(String eventStatus) {
		this.eventStatus = eventStatus;
	}

	public ArrayList<Long> getIds() {
		return ids;
	}

	public void setIds(ArrayList<Long> ids) {
		this.ids = ids;
	}

	public void setAttachment(Attachment attachment) {
		this.attachment = attachment;
	}
}
