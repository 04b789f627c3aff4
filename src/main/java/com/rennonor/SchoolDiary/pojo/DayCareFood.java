/*
 * Mutable record of one food item: a group id, name, quantity, unit, timestamp and multiSelect
 * flag, with a plain getter and setter for each.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class DayCareFood implements Serializable {

	private static final long serialVersionUID = 1L;

	private long groupId;
	private String name;
	/**
	 * Quantity is text rather than a number, so a value such as "1/2" fits, but arithmetic needs
	 * parsing first. The unit stays in its own string.
	 */
	private String quantity;
	private String unit;
	private String timestamp;
	private boolean multiSelect;

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}
}
