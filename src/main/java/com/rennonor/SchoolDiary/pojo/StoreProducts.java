package com.rennonor.SchoolDiary.pojo;

public class StoreProducts {
    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    String productName;

    public StoreorderMedia getStoreorderMedia() {
        return storeorderMedia;
    }

    public void setStoreorderMedia(StoreorderMedia storeorderMedia) {
        this.storeorderMedia = storeorderMedia;
    }

    StoreorderMedia storeorderMedia;
}
