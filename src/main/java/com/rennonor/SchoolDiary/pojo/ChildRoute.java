/*
 * Serializable holder linking a child id to two route ids, an in route and an out route. All three
 * are primitive longs and read as 0 until set.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class ChildRoute implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private long childId;
	
	private long inRouteId;
	
	private long outRouteId;

	public long getChildId() {
		return childId;
	}

	public void setChildId(long childId) {
		this.childId = childId;
	}

	public long getInRouteId() {
		return inRouteId;
	}

	public void setInRouteId(long inRouteId) {
		this.inRouteId = inRouteId;
	}

	public long getOutRouteId() {
		return outRouteId;
	}

	public void setOutRouteId(long outRouteId) {
		this.outRouteId = outRouteId;
	}

}
