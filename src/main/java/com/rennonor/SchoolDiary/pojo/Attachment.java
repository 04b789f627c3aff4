/*
 * Carries one attachment's identifier, file name, MIME type, link, thumbnail link and stream
 * string as a mutable bean. Every field has a plain getter and setter, and none of them checks its
 * value.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class Attachment implements Serializable {

	/**
	 * Pinned at 1 so Java serialization keeps accepting stored instances after compatible field
	 * changes; raising it makes older serialized forms fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private long attachmentId;
	private String fileName;
	private String mimeType;
	private String url;
	private String thumbUrl;
	private String stream;

	public long getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(long attachmentId) {
		this.attachmentId = attachmentId;
	}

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

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getStream() {
		return stream;
	}

	public void setStream(String stream) {
		this.stream = stream;
	}
}
