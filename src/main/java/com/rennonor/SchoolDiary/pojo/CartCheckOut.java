/*
 * Collects what a checkout carries: the child id, SKU price entries with quantities, a main and an
 * alternate delivery address, deliver-to field requests, and two flags. The child id, SKU list and
 * field list can be set but have no getters, so they are read back only by serializing the object.
 * The addresses and both flags can be read and written. SKUS and DeliveryAddress are static nested
 * types, built on their own and attached through the setters.
 */
package com.rennonor.SchoolDiary.pojo;

import com.rennonor.SchoolDiary.services.models.OrderDeliverToFieldRequest;
import java.io.Serializable;
import java.util.List;

public class CartCheckOut implements Serializable {

	private static final long serialVersionUID = 1L;

	private long childId;
	private List<SKUS> skus;
	private DeliveryAddress deliveryAddress;
	private DeliveryAddress alternateDeliveryAddress;
	private List<OrderDeliverToFieldRequest> deliverToFields;
	private boolean postCheckout;
	/**
	 * The field keeps its is prefix while the accessors drop it. Mapping by field name therefore
	 * sees isDeliverToAddress, while mapping by bean property sees deliverToAddress.
	 */
	private boolean isDeliverToAddress;

	public void setChildId(long childId) {
		this.childId = childId;
	}

	public void setSkus(List<SKUS> skus) {
		this.skus = skus;
	}

	public DeliveryAddress getDeliveryAddress() {
		return deliveryAddress;
	}

	public void setDeliveryAddress(DeliveryAddress deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

	public DeliveryAddress getAlternateDeliveryAddress() {
		return alternateDeliveryAddress;
	}

	public void setAlternateDeliveryAddress(DeliveryAddress alternateDeliveryAddress) {
		this.alternateDeliveryAddress = alternateDeliveryAddress;
	}

	public void setDeliverToFields(List<OrderDeliverToFieldRequest> deliverToFields) {
		this.deliverToFields = deliverToFields;
	}

	public boolean getPostCheckout() {
		return postCheckout;
	}

	public void setPostCheckout(boolean postCheckout) {
		this.postCheckout = postCheckout;
	}

	public boolean isDeliverToAddress() {
		return isDeliverToAddress;
	}

	public void setDeliverToAddress(boolean isDeliverToAddress) {
		this.isDeliverToAddress = isDeliverToAddress;
	}

	public static class SKUS implements Serializable {

		/**
		 * Nothing in the class reads quantity or skuPriceId back; both are only set here.
		 */
		private int quantity;
		private long skuPriceId;

		public void setQuantity(int quantity) {
			this.quantity = quantity;
		}

		public void setSkuPriceId(long skuPriceId) {
			this.skuPriceId = skuPriceId;
		}
	}

	public static class DeliveryAddress implements Serializable {

		private String fullName;
		private String mobileNumber;
		private String email;
		private String flat;
		private String street;
		private String landmark;
		/**
		 * Pincode and mobile number are strings, so leading zeros survive, and no digit or length
		 * check is made.
		 */
		private String pincode;
		private String city;
		private String state;
		/**
		 * As with isDeliverToAddress, the field name differs from the bean property name, which is
		 * homeAddress.
		 */
		private boolean isHomeAddress;

		public String getFullName() {
			return fullName;
		}

		public void setFullName(String fullName) {
			this.fullName = fullName;
		}

		public String getMobileNumber() {
			return mobileNumber;
		}

		public void setMobileNumber(String mobileNumber) {
			this.mobileNumber = mobileNumber;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getFlat() {
			return flat;
		}

		public void setFlat(String flat) {
			this.flat = flat;
		}

		public String getStreet() {
			return street;
		}

		public void setStreet(String street) {
			this.street = street;
		}

		public String getLandmark() {
			return landmark;
		}

		public void setLandmark(String landmark) {
			this.landmark = landmark;
		}

		public String getPincode() {
			return pincode;
		}

		public void setPincode(String pincode) {
			this.pincode = pincode;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public boolean isHomeAddress() {
			return isHomeAddress;
		}

		public void setHomeAddress(boolean isHomeAddress) {
			this.isHomeAddress = isHomeAddress;
		}
	}
}
