/*
 * Holds one link entry fixed at construction: an id, a description, the link text and a CCTV flag.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class ExternalLinks implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String description;
	private String link;
	private boolean isCctv;

	/**
	 * Takes every value at once, and with no setters they cannot change afterward through this
	 * class.
	 */
	public ExternalLinks(long id, String description, String link, boolean isCctv) {
		this.id = id;
		this.description = description;
		this.link = link;
		this.isCctv = isCctv;
	}

	public long getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public String getLink() {
		return link;
	}
}
