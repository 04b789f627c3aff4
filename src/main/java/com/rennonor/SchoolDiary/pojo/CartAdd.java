/*
 * Mutable bean naming a child, a SKU and a quantity. The setters accept any value, including zero
 * or negative quantities, without checks.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class CartAdd implements Serializable {

	private static final long serialVersionUID = 1L;

	private long childId;
	private long skuId;
	private int quantity;

	public long getChildId() {
		return childId;
	}

	public void setChildId(long childId) {
		this.childId = childId;
	}

	public long getSkuId() {
		return skuId;
	}

	public void setSkuId(long skuId) {
		this.skuId = skuId;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
