/*
 * Mutable cart line holding product, SKU and price-entry ids, a title, type and link, a price, a
 * chosen quantity and a minimum quantity, plus the flags minQuantityValidation, mandatory and
 * deleted, and the SKU's attribute list. Every field has a plain getter and setter, and none
 * checks another field. For example, quantity can be set below minimumQuantity and the class
 * itself rejects nothing.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.List;

public class Cart implements Serializable {

	private static final long serialVersionUID = 1L;

	private long productId;
	private long skuId;
	private long product_sku_price_id;
	private String title;
	private String type;
	private String url;
	/**
	 * Stored as a double, so totals of price times quantity can show rounding error; for example,
	 * 0.1 * 3 gives 0.30000000000000004.
	 */
	private double price;
	private int quantity;
	private int minimumQuantity;
	private boolean mandatory;
	private boolean minQuantityValidation;
	private boolean deleted;
	/**
	 * Reuses the nested Attributes type of ProductSkus rather than a cart-specific element type.
	 */
	private List<ProductSkus.Attributes> attributes;

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public long getSkuId() {
		return skuId;
	}

	public void setSkuId(long skuId) {
		this.skuId = skuId;
	}

	public long getProduct_sku_price_id() {
		return product_sku_price_id;
	}

	public void setProduct_sku_price_id(long product_sku_price_id) {
		this.product_sku_price_id = product_sku_price_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getMinimumQuantity() {
		return minimumQuantity;
	}

	public void setMinimumQuantity(int minimumQuantity) {
		this.minimumQuantity = minimumQuantity;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public boolean isMinQuantityValidation() {
		return minQuantityValidation;
	}

	public void setMinQuantityValidation(boolean minQuantityValidation) {
		this.minQuantityValidation = minQuantityValidation;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public List<ProductSkus.Attributes> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<ProductSkus.Attributes> attributes) {
		this.attributes = attributes;
	}
}
