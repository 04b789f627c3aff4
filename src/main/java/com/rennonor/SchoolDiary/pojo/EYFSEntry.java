/*
 * Mutable record of one learning entry for a child. It holds an id, title, description, date, a
 * next step with tracking flags, a status, attachments, two lists of per-field ratings and a list
 * of linked tracked entries. Nested types give each list its element type. The Status enum maps to
 * and from Gson strings through @SerializedName. Entry id and status can only be read, tracked can
 * only be set, and the other fields have both accessors.
 */
package com.rennonor.SchoolDiary.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class EYFSEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private long entryId;
	private long childId;
	private String title;
	private String description;
	private String date;
	private String nextStep;
	/**
	 * trackNextStep, completed and tracked are separate flags; setting one leaves the others as
	 * they are.
	 */
	private boolean trackNextStep;
	private boolean completed;
	private boolean tracked;
	private Status status;
	/**
	 * Refers to the nested EYFSEntry.Attachment, which shadows the package's Attachment class
	 * inside this file. The nested type carries an image path and has no id or thumbnail link.
	 */
	private List<Attachment> attachments;
	private List<LearningOutcomeFields> learningOutcomeFields;
	private List<EffectiveLearningFields> effectiveLearningFields;
	private List<TrackedEntries> trackedEntries;

	public long getEntryId() {
		return entryId;
	}

	public long getChildId() {
		return childId;
	}

	public void setChildId(long childId) {
		this.childId = childId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getNextStep() {
		return nextStep;
	}

	public void setNextStep(String nextStep) {
		this.nextStep = nextStep;
	}

	public boolean isTrackNextStep() {
		return trackNextStep;
	}

	public void setTrackNextStep(boolean trackNextStep) {
		this.trackNextStep = trackNextStep;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public void setTracked(boolean tracked) {
		this.tracked = tracked;
	}

	public Status getStatus() {
		return status;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	public List<LearningOutcomeFields> getLearningOutcomeFields() {
		return learningOutcomeFields;
	}

	public void setLearningOutcomeFields(List<LearningOutcomeFields> learningOutcomeFields) {
		this.learningOutcomeFields = learningOutcomeFields;
	}

	public List<EffectiveLearningFields> getEffectiveLearningFields() {
		return effectiveLearningFields;
	}

	public void setEffectiveLearningFields(List<EffectiveLearningFields> effectiveLearningFields) {
		this.effectiveLearningFields = effectiveLearningFields;
	}

	public List<TrackedEntries> getTrackedEntries() {
		return trackedEntries;
	}

	public void setTrackedEntries(List<TrackedEntries> trackedEntries) {
		this.trackedEntries = trackedEntries;
	}

	/**
	 * A static nested type. url has a getter but no setter, unlike the other fields.
	 */
	public static class Attachment implements Serializable {

		private String fileName;
		private String mimeType;
		private String url;
		private String stream;
		private String imagePath;

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public String getMimeType() {
			return mimeType;
		}

		public void setMimeType(String mimeType) {
			this.mimeType = mimeType;
		}

		public String getUrl() {
			return url;
		}

		public String getStream() {
			return stream;
		}

		public void setStream(String stream) {
			this.stream = stream;
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}
	}

	/** A field's rating (red, amber or green), as both rating lists send it. */
	public static class FieldRating implements Serializable {

		private long fieldId;
		private String rating;

		public long getFieldId() {
			return fieldId;
		}

		public void setFieldId(long fieldId) {
			this.fieldId = fieldId;
		}

		public String getRating() {
			return rating;
		}

		public void setRating(String rating) {
			this.rating = rating;
		}
	}

	/**
	 * An empty subclass that gives the learning-outcome list its own element type; fieldId, rating
	 * and Serializable all come from FieldRating.
	 */
	public static class LearningOutcomeFields extends FieldRating {
	}

	/**
	 * Same shape as LearningOutcomeFields, yet the two types cannot stand in for each other in
	 * their typed lists.
	 */
	public static class EffectiveLearningFields extends FieldRating {
	}

	/**
	 * Links another entry by id with a completed flag; completed is write-only here.
	 */
	public static class TrackedEntries implements Serializable {

		private long entryId;
		private boolean completed;

		public long getEntryId() {
			return entryId;
		}

		public void setEntryId(long entryId) {
			this.entryId = entryId;
		}

		public void setCompleted(boolean completed) {
			this.completed = completed;
		}
	}

	public enum Status {
		@SerializedName("active")
		Active(0),
		@SerializedName("deleted")
		Deleted(1);

		/**
		 * A numeric code set by each constant's constructor argument: 0 for Active and 1 for
		 * Deleted. Reordering the constants would change ordinal() but not this value.
		 */
		private final int value;

		Status(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
