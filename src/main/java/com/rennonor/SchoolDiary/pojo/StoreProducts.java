/*
 * Pairs a product name with its MediaStore media entry. The fields are package-private and also
 * reachable through getters and setters, and the class does not implement Serializable.
 */
package com.rennonor.SchoolDiary.pojo;

public class StoreProducts {
    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    String productName;

    public MediaStore getStoreorderMedia() {
        return storeorderMedia;
    }

    public void setStoreorderMedia(MediaStore storeorderMedia) {
        this.storeorderMedia = storeorderMedia;
    }

    MediaStore storeorderMedia;
}
