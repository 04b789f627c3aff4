/*
 * A Serializable record of one agenda event, with every field set in the constructor; eventStatus
 * is the only field that can change afterwards. The date arrives as three separate strings,
 * dateTime, date and month, which are stored as given without parsing.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class AgendaModel implements Serializable {

	/**
	 * A fixed value keeps the serialized form's identity stable instead of leaving it to a
	 * computed one.
	 */
	private static final long serialVersionUID = 1L;

	private long eventId;
	private String eventType;
	private String eventDescription;
	private String eventStatus;
	private String dateTime;
	private String date;
	private String month;
	private boolean holiday;
	private Attachment attachment;

	public AgendaModel(long eventId, String eventType, String eventDescription, String eventStatus, String dateTime,
					   String date, String month, boolean holiday, Attachment attachment) {
		this.eventId = eventId;
		this.eventType = eventType;
		this.eventDescription = eventDescription;
		this.eventStatus = eventStatus;
		this.dateTime = dateTime;
		this.date = date;
		this.month = month;
		this.holiday = holiday;
		this.attachment = attachment;
	}

	public long getEventId() {
		return eventId;
	}

	public String getEventType() {
		return eventType;
	}

	public String getEventDescription() {
		return eventDescription;
	}

	public String getEventStatus() {
		return eventStatus;
	}

	/**
	 * The only setter; every other field stays as constructed.
	 */
	public void setEventStatus(String eventStatus) {
		this.eventStatus = eventStatus;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getDate() {
		return date;
	}

	public String getMonth() {
		return month;
	}

	public boolean isHoliday() {
		return holiday;
	}

	public Attachment getAttachment() {
		return attachment;
	}
}
