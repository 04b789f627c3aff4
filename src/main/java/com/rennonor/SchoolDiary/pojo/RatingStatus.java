/*
 * Holds a rating result: a list of StoreProducts, a rating id and a status flag. The id and status
 * are boxed Long and Boolean, so they are null when unset. Callers unboxing them into long or
 * boolean must check for null first or get a NullPointerException. The class does not implement
 * Serializable.
 */
package com.rennonor.SchoolDiary.pojo;

import java.util.List;

public class RatingStatus {

    public List<StoreProducts> getStoreProducts() {
        return storeProducts;
    }

    public void setStoreProducts(List<StoreProducts> storeProducts) {
        this.storeProducts = storeProducts;
    }

    /**
     * This field is public as well as exposed through accessors, so code can replace the list
     * without going through the setter.
     */
    public List<StoreProducts> storeProducts;

    public Long getRatingId() {
        return ratingId;
    }

    public void setRatingId(Long ratingId) {
        this.ratingId = ratingId;
    }

    Long        ratingId;



    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    Boolean status;
}
