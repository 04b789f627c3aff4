/*
 * Serializable container for a daycare listing: per-child DayCareBase records, DayCareHeader
 * records for filled headers, and DaycareChildrenGroupResponse groups. The three lists are
 * independent, and nothing here keeps their sizes or child ids in step. Each list stays null until
 * its setter is called.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class DayCare implements Serializable{

	private static final long serialVersionUID = 1L;

	private ArrayList<DayCareBase> dayCareResponses;
	
	private ArrayList<DayCareHeader> dayCareFilledHeadersResponses;

	private ArrayList<DaycareChildrenGroupResponse> groups;

	public ArrayList<DayCareBase> getDayCareResponses() {
		return dayCareResponses;
	}

	public void setDayCareResponses(ArrayList<DayCareBase> dayCareResponses) {
		this.dayCareResponses = dayCareResponses;
	}

	public ArrayList<DayCareHeader> getDayCareFilledHeadersResponses() {
		return dayCareFilledHeadersResponses;
	}

	public void setDayCareFilledHeadersResponses(ArrayList<DayCareHeader> dayCareFilledHeadersResponses) {
		this.dayCareFilledHeadersResponses = dayCareFilledHeadersResponses;
	}

	public ArrayList<DaycareChildrenGroupResponse> getGroups() {
		return groups;
	}

	public void setGroups(ArrayList<DaycareChildrenGroupResponse> groups) {
		this.groups = groups;
	}
	
}
