/*
 * Describes one exam report for a child: ids for the academic year, term, sub-term and sub-term
 * test, the matching names, the report's URL, published and created date strings, a media path and
 * a dummy flag. Most values have getters only; createdOn and mediaPath can also be replaced after
 * the object exists.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class ExamReport implements Serializable {

	private static final long serialVersionUID = 1L;

	private long childId;
	private long academicYearId;
	private long termId;
	/**
	 * A primitive, so it reads 0 when absent, which is indistinguishable from a real id of 0.
	 */
	private long subTermId;
	private long subTermTestId;
	private String term;
	private String subTerm;
	private String subTermTest;
	private String reportUrl;
	/**
	 * Dates stay as unparsed strings, so sorting reports by them compares text, not time.
	 */
	private String publishedDate;
	private String createdOn;
	private String mediaPath;
	/**
	 * Primitive boolean, so it reads false unless the field is written.
	 */
	private boolean dummy;

	public long getChildId() {
		return childId;
	}

	public long getAcademicYearId() {
		return academicYearId;
	}

	public long getTermId() {
		return termId;
	}

	public long getSubTermId() {
		return subTermId;
	}

	public long getSubTermTestId() {
		return subTermTestId;
	}

	public String getTerm() {
		return term;
	}

	public String getSubTerm() {
		return subTerm;
	}

	public String getSubTermTest() {
		return subTermTest;
	}

	public String getReportUrl() {
		return reportUrl;
	}

	public String getPublishedDate() {
		return publishedDate;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public String getMediaPath() {
		return mediaPath;
	}

	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	public boolean isDummy() {
		return dummy;
	}
}
