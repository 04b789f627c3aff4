package com.rennonor.SchoolDiary.pojo;

import com.rennonor.SchoolDiary.util.DateUtils;

import java.io.Serializable;
import java.util.Calendar;

public class FieldEntry implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;

	private long childId;

	private int correlationId;

	private String key;

	private String headerKey;

	private String timestamp;

	private String value;

	private String keyName;

	private boolean hidden;

	private long groupId;

	private long groupReferenceId;

	private DaycareMediaRequest media;

	/**
	 * @param key
	 *            key of the daycare field
	 * @param value
	 *            value of the respective key
	 * @param childId
	 *            Id of the child
	 * @param calendar
	 *            date for which the entry is made
	 * @return a new entry with correlation id 100
	 */
	public static FieldEntry getField(String key, String value, long childId, Calendar calendar) {
		FieldEntry fieldEntry = new FieldEntry();
		fieldEntry.setCorrelationId(100);
		fieldEntry.setTimestamp(DateUtils.getDaycareDate(calendar));
		fieldEntry.setKey(key);
		fieldEntry.setValue(value);
		fieldEntry.setChildId(childId);
		return fieldEntry;
	}

	/**
	 * @param key
	 *            key of the daycare field
	 * @param value
	 *            value of the respective key
	 * @param childId
	 *            Id of the child
	 * @param correlationId
	 *            correlation id to set on the entry
	 * @param calendar
	 *            date for which the entry is made
	 * @return a new entry with all these values set
	 */
	public static FieldEntry getField(String key, String value, long childId, int correlationId, Calendar calendar) {
		FieldEntry fieldEntry = new FieldEntry();
		fieldEntry.setCorrelationId(correlationId);
		fieldEntry.setTimestamp(DateUtils.getDaycareDate(calendar));
		fieldEntry.setKey(key);
		fieldEntry.setValue(value);
		fieldEntry.setChildId(childId);
		return fieldEntry;
	}

	/**
	 * Builds an entry for a food or liquid record; the record's reference id
	 * is stored in groupReferenceId.
	 * 
	 * @param key
	 *            key of the daycare field
	 * @param value
	 *            value of the respective key
	 * @param childId
	 *            Id of the child
	 * @param correlationId
	 *            correlation id to set on the entry
	 * @param calendar
	 *            date for which the entry is made
	 * @param referenceId
	 *            reference id of the food or liquid
	 * @return a new entry with all these values set
	 */
	public static FieldEntry getFieldForFoodLiquid(String key, String value, long childId, int correlationId,
			Calendar calendar, long referenceId) {
		FieldEntry fieldEntry = new FieldEntry();
		fieldEntry.setCorrelationId(correlationId);
		fieldEntry.setTimestamp(DateUtils.getDaycareDate(calendar));
		fieldEntry.setKey(key);
		fieldEntry.setValue(value);
		fieldEntry.setChildId(childId);
		fieldEntry.setGroupReferenceId(referenceId);
		return fieldEntry;
	}

	/**
	 * @param key
	 *            key of the daycare field
	 * @param childId
	 *            Id of the child
	 * @param calendar
	 *            date for which the entry is made
	 * @param media
	 *            media request to attach
	 * @return a new entry with an empty value and correlation id 100
	 */
	public static FieldEntry getMediaField(String key, long childId, Calendar calendar, DaycareMediaRequest media) {
		FieldEntry fieldEntry = new FieldEntry();
		fieldEntry.setCorrelationId(100);
		fieldEntry.setTimestamp(DateUtils.getDaycareDate(calendar));
		fieldEntry.setKey(key);
		fieldEntry.setValue("");
		fieldEntry.setChildId(childId);
		fieldEntry.setMedia(media);
		return fieldEntry;
	}

	/**
	 * @param key
	 *            key of the daycare field
	 * @param childId
	 *            Id of the child
	 * @param calendar
	 *            date for which the entry is made
	 * @return a new entry with correlation id 100 and no value
	 */
	public static FieldEntry getDefalutField(String key, long childId, Calendar calendar) {
		FieldEntry fieldEntry = new FieldEntry();
		fieldEntry.setCorrelationId(100);
		fieldEntry.setTimestamp(DateUtils.getDaycareDate(calendar));
		fieldEntry.setKey(key);
		fieldEntry.setChildId(childId);
		return fieldEntry;
	}

	/**
	 * Puts a value into an existing entry.
	 * 
	 * @param fieldEntry
	 *            the entry to update
	 * @param value
	 *            the value to set, replacing any value already stored
	 * @return the same entry, for chaining
	 */
	public static FieldEntry getField(FieldEntry fieldEntry, String value) {
		fieldEntry.setValue(value);
		return fieldEntry;
	}

	public FieldEntry() {
		super();
	}

	public boolean isHidden() {
		return hidden;
	}

	public FieldEntry setHidden(boolean hidden) {
		this.hidden = hidden;
		return this;
	}

	public String getHeaderKey() {
		return headerKey;
	}

	public void setHeaderKey(String headerKey) {
		this.headerKey = headerKey;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getChildId() {
		return childId;
	}

	public void setChildId(long childId) {
		this.childId = childId;
	}

	public int getCorrelationId() {
		return correlationId;
	}

	public void setCorrelationId(int correlationId) {
		this.correlationId = correlationId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public long getGroupReferenceId() {
		return groupReferenceId;
	}

	public void setGroupReferenceId(long groupReferenceId) {
		this.groupReferenceId = groupReferenceId;
	}

	public DaycareMediaRequest getMedia() {
		return media;
	}

	public void setMedia(DaycareMediaRequest media) {
		this.media = media;
	}

}
