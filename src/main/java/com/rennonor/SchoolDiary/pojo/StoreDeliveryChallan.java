/*
 * Exposes a status, challan number, tracking link and product ids through getters only; nothing
 * here assigns the fields, so they stay null unless set by serialization or reflection.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.List;

public class StoreDeliveryChallan implements Serializable {

    private static final long serialVersionUID = 1L;

    private String status;
    private String challanNumber;
    private String trackingLink;
    private List<Long> productIds;

    public String getStatus() {
        return status;
    }

    public String getChallanNumber() {
        return challanNumber;
    }

    public String getTrackingLink() {
        return trackingLink;
    }

    public List<Long> getProductIds() {
        return productIds;
    }
}
