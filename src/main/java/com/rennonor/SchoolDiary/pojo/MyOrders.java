/*
 * Describes one store order as read-only data: id and number, date, status code and status text,
 * type, payment method, an external id, total price, an exchange or return flag, the products,
 * delivery challans and delivery address. Only getters exist, so an instance cannot be changed
 * through this class. Lists and the address are returned as the stored objects, and any of them
 * may be null.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.List;

public class MyOrders implements Serializable {

    private static final long serialVersionUID = 1L;

    private long orderId;

    public long getOrderId() {
        return orderId;
    }

    /**
     * A second number kept beside orderId; nothing here derives one from the other.
     */
    private long orderNumber;

    public long getOrderNumber() {
        return orderNumber;
    }

    private String orderDate;

    public String getOrderDate() {
        return orderDate;
    }

    private String status;

    public String getStatus() {
        return status;
    }

    /**
     * Held beside status, and nothing keeps the two in step.
     */
    private String orderStatusText;

    public String getOrderStatusText() {
        return orderStatusText;
    }

    private String type;

    public String getType() {
        return type;
    }

    private String paymentMethod;

    public String getPaymentMethod() {
        return paymentMethod;
    }

    private String externalId;

    public String getExternalId() {
        return externalId;
    }

    /**
     * A double, so sums of prices carry binary rounding; round before showing or comparing.
     */
    private double totalPrice;

    public double getTotalPrice() {
        return totalPrice;
    }

    private boolean canExchangeOrReturn;

    public boolean isCanExchangeOrReturn() {
        return canExchangeOrReturn;
    }

    private List<StoreProduct> products;

    public List<StoreProduct> getProducts() {
        return products;
    }

    private List<StoreDeliveryChallan> deliveryChallans;

    public List<StoreDeliveryChallan> getDeliveryChallans() {
        return deliveryChallans;
    }

    private StoreOrderDeliveryAddress deliveryAddress;

    public StoreOrderDeliveryAddress getDeliveryAddress() {
        return deliveryAddress;
    }
}
