/*
 * Write-only bean with a child id, check-in and check-out time strings and an inDayCare flag;
 * nothing in the class reads them, so they are consumed by serializing the object.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class ChildDayCare implements Serializable {

	private static final long serialVersionUID = 1L;

	private long childId;
	private String checkInTime;
	private String checkOutTime;
	private boolean inDayCare;

	public void setChildId(long childId) {
		this.childId = childId;
	}

	public void setCheckInTime(String checkInTime) {
		this.checkInTime = checkInTime;
	}

	public void setCheckOutTime(String checkOutTime) {
		this.checkOutTime = checkOutTime;
	}

	public void setInDayCare(boolean inDayCare) {
		this.inDayCare = inDayCare;
	}
}
