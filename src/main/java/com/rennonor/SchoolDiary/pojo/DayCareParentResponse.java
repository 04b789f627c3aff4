/*
 * Read-only group of field entries under a header key, header name and time, all filled from
 * outside the class.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class DayCareParentResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private String headerKey;
	private String headerName;
	private String time;
	private ArrayList<FieldEntry> fields;

	public String getHeaderKey() {
		return headerKey;
	}

	public String getHeaderName() {
		return headerName;
	}

	public String getTime() {
		return time;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it show up in this object.
	 */
	public ArrayList<FieldEntry> getFields() {
		return fields;
	}
}
