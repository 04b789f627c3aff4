/*
 * Serializable description of one channel. It holds identifiers, type, name and header text, write
 * permission and pin state, video-call settings with two URLs, and four separate unread counts.
 * Every member is a plain getter or setter, so the object only carries what was set. Primitive
 * fields read as 0 or false when never set, while vcLastNVideoUsers, being an Integer, stays null.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class Channel implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * This field is a boxed Integer, unlike the other numbers, so absence shows as null rather
	 * than 0. A caller that unboxes the getter's result into an int gets a NullPointerException
	 * when the value was never set.
	 */
	private Integer vcLastNVideoUsers;
	private long gradeId;
	private long channelId;
	private String type;
	private String name;
	private String headerText;
	private String vcUrl;
	private String wbUrl;
	
	private boolean canWrite;
	/**
	 * The field is named isPinned, but its accessors are isPinned() and setPinned(). A bean-style
	 * reader therefore derives the property name pinned from them, not isPinned.
	 */
	private boolean isPinned;
	private boolean enableVC;
	
	/**
	 * The total unread count is kept separately from the news, alert and homework counts. Nothing
	 * here keeps it equal to their sum.
	 */
	private long unreadMessagesCount;
	private long unreadNewsMessagesCount;
	private long unreadAlertMessagesCount;
	private long unreadHomeworkMessagesCount;
	
	public long getGradeId() {
		return gradeId;
	}

	public void setGradeId(long gradeId) {
		this.gradeId = gradeId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getChannelId() {
		return channelId;
	}

	public void setChannelId(long channelId) {
		this.channelId = channelId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isCanWrite() {
		return canWrite;
	}

	public void setCanWrite(boolean canWrite) {
		this.canWrite = canWrite;
	}

	public String getHeaderText() {
		return headerText;
	}

	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}

	public long getUnreadMessagesCount() {
		return unreadMessagesCount;
	}

	public void setUnreadMessagesCount(long unreadMessagesCount) {
		this.unreadMessagesCount = unreadMessagesCount;
	}

	public long getUnreadNewsMessagesCount() {
		return unreadNewsMessagesCount;
	}

	public void setUnreadNewsMessagesCount(long unreadNewsMessagesCount) {
		this.unreadNewsMessagesCount = unreadNewsMessagesCount;
	}

	public long getUnreadAlertMessagesCount() {
		return unreadAlertMessagesCount;
	}

	public void setUnreadAlertMessagesCount(long unreadAlertMessagesCount) {
		this.unreadAlertMessagesCount = unreadAlertMessagesCount;
	}

	public long getUnreadHomeworkMessagesCount() {
		return unreadHomeworkMessagesCount;
	}

	public void setUnreadHomeworkMessagesCount(long unreadHomeworkMessagesCount) {
		this.unreadHomeworkMessagesCount = unreadHomeworkMessagesCount;
	}

	public boolean isEnableVC() {
		return enableVC;
	}

	public void setEnableVC(boolean enableVC) {
		this.enableVC = enableVC;
	}

	public String getVcUrl() {
		return vcUrl;
	}

	public void setVcUrl(String vcUrl) {
		this.vcUrl = vcUrl;
	}

	public String getWbUrl() {
		return wbUrl;
	}

	public void setWbUrl(String wbUrl) {
		this.wbUrl = wbUrl;
	}

	public Integer getVcLastNVideoUsers() {
		return vcLastNVideoUsers;
	}

	public void setVcLastNVideoUsers(Integer vcLastNVideoUsers) {
		this.vcLastNVideoUsers = vcLastNVideoUsers;
	}

	public boolean isPinned() {
		return isPinned;
	}

	public void setPinned(boolean isPinned) {
		this.isPinned = isPinned;
	}
}
