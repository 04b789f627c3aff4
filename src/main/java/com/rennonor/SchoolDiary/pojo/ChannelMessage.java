/*
 * Mutable model of one channel message. It holds ids for the message, channel, thread and academic
 * year, a list of channel ids, type and subtype, text, status, creation and update times as
 * strings, the author, attachments, hashtags, three flags and two read counters. Most fields have
 * both a getter and a setter. Deleted and rejectReason can only be read, so their values arrive
 * from outside the class.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.List;

public class ChannelMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private long messageId;
	private long channelId;
	private String channelName;
	/**
	 * Kept apart from channelId; setting one leaves the other unchanged.
	 */
	private List<Long> channelIds;
	private long threadId;
	private String academicYearId;
	private String type;
	private String subType;
	private String text;
	private String status;
	private String createdOn;
	private String updatedOn;
	private CreatedBy createdBy;
	/**
	 * Resolves to the package-level Attachment class, not the nested one inside EYFSEntry.
	 */
	private List<Attachment> attachments;
	private List<String> hashTags;
	private boolean sticky;
	/**
	 * The field name keeps the is prefix, while the bean property from the accessors is
	 * replyEnabled, so field-based and property-based mapping use different names.
	 */
	private boolean isReplyEnabled;
	private boolean deleted;
	/**
	 * An int rather than a boolean, so callers compare it with a number; it reads 0 when unset.
	 */
	private int readByMe;
	/**
	 * A long that reads 0 when no count was supplied.
	 */
	private long messageReadUsersCount;
	private String rejectReason;

	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public long getChannelId() {
		return channelId;
	}

	public void setChannelId(long channelId) {
		this.channelId = channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public List<Long> getChannelIds() {
		return channelIds;
	}

	public void setChannelIds(List<Long> channelIds) {
		this.channelIds = channelIds;
	}

	public long getThreadId() {
		return threadId;
	}

	public void setThreadId(long threadId) {
		this.threadId = threadId;
	}

	public String getAcademicYearId() {
		return academicYearId;
	}

	public void setAcademicYearId(String academicYearId) {
		this.academicYearId = academicYearId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public String getUpdatedOn() {
		return updatedOn;
	}

	public void setUpdatedOn(String updatedOn) {
		this.updatedOn = updatedOn;
	}

	public CreatedBy getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(CreatedBy createdBy) {
		this.createdBy = createdBy;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	public List<String> getHashTags() {
		return hashTags;
	}

	public void setHashTags(List<String> hashTags) {
		this.hashTags = hashTags;
	}

	public boolean isSticky() {
		return sticky;
	}

	/**
	 * Returns the same field as isSticky, so both accessor styles read one value.
	 */
	public boolean getSticky() {
		return sticky;
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	public boolean isReplyEnabled() {
		return isReplyEnabled;
	}

	/**
	 * Returns the same value as isReplyEnabled under a get-style name.
	 */
	public boolean getReplyEnabled() {
		return isReplyEnabled;
	}

	public void setReplyEnabled(boolean replyEnabled) {
		this.isReplyEnabled = replyEnabled;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public int getReadByMe() {
		return readByMe;
	}

	public void setReadByMe(int readByMe) {
		this.readByMe = readByMe;
	}

	public long getMessageReadUsersCount() {
		return messageReadUsersCount;
	}

	public void setMessageReadUsersCount(long messageReadUsersCount) {
		this.messageReadUsersCount = messageReadUsersCount;
	}

	public String getRejectReason() {
		return rejectReason;
	}
}
