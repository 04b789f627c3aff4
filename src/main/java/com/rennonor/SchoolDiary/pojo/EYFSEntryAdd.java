/*
 * Collects the values of one EYFS entry for a child: two ids, a date string, a description and
 * next-step text, two flags, four lists, and attachments whose media holds a file name, MIME type
 * and content string. From outside, every field can be set but not read back, because the class
 * offers setters and no getters. The class and its nested Attachments and MediaData implement
 * Serializable, and Java serialization needs that of any non-transient object field it writes, or
 * it throws.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.List;

public class EYFSEntryAdd implements Serializable {

	/**
	 * Declared explicitly, so Java serialization does not derive an id from the class shape;
	 * adding a field then still reads older streams, with the new field at its default.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Primitive longs read 0 until set, so a missing id cannot be told apart from an id of 0.
	 */
	private long entryId;
	private long childId;
	private String date;
	private String description;
	private String nextStep;
	/**
	 * Primitive booleans start false, so an instance whose setters are never called reads as not
	 * tracked and not completed.
	 */
	private boolean trackNextStep;
	private boolean completed;
	private List<EYFSEntry.LearningOutcomeFields> learningOutcomeFields;
	private List<EYFSEntry.EffectiveLearningFields> effectiveLearningFields;
	private List<EYFSEntry.TrackedEntries> trackedEntries;
	private List<Attachments> attachments;

	public void setEntryId(long entryId) {
		this.entryId = entryId;
	}

	public void setChildId(long childId) {
		this.childId = childId;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setNextStep(String nextStep) {
		this.nextStep = nextStep;
	}

	public void setTrackNextStep(boolean trackNextStep) {
		this.trackNextStep = trackNextStep;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public void setLearningOutcomeFields(List<EYFSEntry.LearningOutcomeFields> learningOutcomeFields) {
		this.learningOutcomeFields = learningOutcomeFields;
	}

	public void setEffectiveLearningFields(List<EYFSEntry.EffectiveLearningFields> effectiveLearningFields) {
		this.effectiveLearningFields = effectiveLearningFields;
	}

	public void setTrackedEntries(List<EYFSEntry.TrackedEntries> trackedEntries) {
		this.trackedEntries = trackedEntries;
	}

	public void setAttachments(List<Attachments> attachments) {
		this.attachments = attachments;
	}

	public static class Attachments implements Serializable {

		private String key;
		private MediaData media;

		public void setKey(String key) {
			this.key = key;
		}

		public void setMedia(MediaData media) {
			this.media = media;
		}

		public static class MediaData implements Serializable {

			private String fileName;
			private String mimeType;
			/**
			 * The content is held as a String rather than bytes, so any binary media must be
			 * turned into text before it is set.
			 */
			private String stream;

			public void setFileName(String fileName) {
				this.fileName = fileName;
			}

			public void setMimeType(String mimeType) {
				this.mimeType = mimeType;
			}

			public void setStream(String stream) {
				this.stream = stream;
			}
		}
	}
}
