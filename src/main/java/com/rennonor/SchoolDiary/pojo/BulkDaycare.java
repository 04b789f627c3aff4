/*
 * Serializable wrapper that carries a list of FieldEntryRequest items as one batch of daycare
 * requests. It stores and returns the list exactly as given.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.List;

public class BulkDaycare implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<FieldEntryRequest> dayCareRequests;

	public List<FieldEntryRequest> getDayCareRequests() {
		return dayCareRequests;
	}

	public void setDayCareRequests(List<FieldEntryRequest> dayCareRequests) {
		this.dayCareRequests = dayCareRequests;
	}
}
