/*
 * Sorts the events of one result into five lists: grade, parent, school, staff and festival. Four
 * of the item types extend EventBase, which supplies date, text, status, holiday and attachment;
 * each adds an owner id, and the grade, parent and staff types also add a list of the grades or
 * contacts they concern. Festival does not extend EventBase and holds only an event id, so code
 * that walks all five lists cannot read dates or descriptions from festivals. Each list is null
 * until its setter runs.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class EventDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<GradeEvent> gradeEvents;
	private ArrayList<ParentEvent> parentEvents;
	private ArrayList<SchoolEvent> schoolEvents;
	private ArrayList<StaffEvent> staffEvents;
	private ArrayList<Festival> festivals;

	public ArrayList<GradeEvent> getGradeEvents() {
		return gradeEvents;
	}

	public void setGradeEvents(ArrayList<GradeEvent> gradeEvents) {
		this.gradeEvents = gradeEvents;
	}

	public ArrayList<ParentEvent> getParentEvents() {
		return parentEvents;
	}

	public void setParentEvents(ArrayList<ParentEvent> parentEvents) {
		this.parentEvents = parentEvents;
	}

	public ArrayList<SchoolEvent> getSchoolEvents() {
		return schoolEvents;
	}

	public void setSchoolEvents(ArrayList<SchoolEvent> schoolEvents) {
		this.schoolEvents = schoolEvents;
	}

	public ArrayList<StaffEvent> getStaffEvents() {
		return staffEvents;
	}

	public void setStaffEvents(ArrayList<StaffEvent> staffEvents) {
		this.staffEvents = staffEvents;
	}

	public ArrayList<Festival> getFestivals() {
		return festivals;
	}

	public void setFestivals(ArrayList<Festival> festivals) {
		this.festivals = festivals;
	}

	/** What the grade, parent, staff and school event lists share. */
	public static class EventBase implements Serializable {

		/**
		 * Id of the event itself; subclasses keep their owner's id in a separate field.
		 */
		private long eventId;
		private String dateTime;
		private String description;
		private String eventStatus;
		private boolean holiday;
		/**
		 * Readable through getAttachment; EventBase offers no setter for it.
		 */
		private Attachment attachment;

		public String getDateTime() {
			return dateTime;
		}

		public String getDescription() {
			return description;
		}

		public String getEventStatus() {
			return eventStatus;
		}

		public boolean isHoliday() {
			return holiday;
		}

		public Attachment getAttachment() {
			return attachment;
		}

		public long getEventId() {
			return eventId;
		}

		public void setEventId(long eventId) {
			this.eventId = eventId;
		}

		public void setDateTime(String dateTime) {
			this.dateTime = dateTime;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setEventStatus(String eventStatus) {
			this.eventStatus = eventStatus;
		}

		public void setHoliday(boolean holiday) {
			this.holiday = holiday;
		}
	}

	public static class GradeEvent extends EventBase {

		/**
		 * Read-only here, and a primitive, so it reads 0 unless the field is written.
		 */
		private long gradeId;
		private ArrayList<Grade> grades;

		public ArrayList<Grade> getGrades() {
			return grades;
		}

		public void setGrades(ArrayList<Grade> grades) {
			this.grades = grades;
		}

		public long getGradeId() {
			return gradeId;
		}
	}

	public static class ParentEvent extends EventBase {

		private long parentId;
		/**
		 * Null until setParents runs; the getter hands back this same list.
		 */
		private ArrayList<MyContact> parents;

		public ArrayList<MyContact> getParents() {
			return parents;
		}

		public void setParents(ArrayList<MyContact> parents) {
			this.parents = parents;
		}

		public long getParentId() {
			return parentId;
		}
	}

	public static class StaffEvent extends EventBase {

		private long staffId;
		private ArrayList<MyContact> parents;

		public ArrayList<MyContact> getParents() {
			return parents;
		}

		public void setParents(ArrayList<MyContact> parents) {
			this.parents = parents;
		}

		public long getStaffId() {
			return staffId;
		}
	}

	public static class SchoolEvent extends EventBase {

		/**
		 * Can be set but has no getter in this class.
		 */
		private long schoolBranchId;

		public void setSchoolBranchId(long schoolBranchId) {
			this.schoolBranchId = schoolBranchId;
		}
	}

	/**
	 * Carries only an id, so a festival cannot be placed in a list typed to EventBase with the
	 * other four kinds.
	 */
	public static class Festival implements Serializable {

		private long eventId;

		public long getEventId() {
			return eventId;
		}
	}
}
