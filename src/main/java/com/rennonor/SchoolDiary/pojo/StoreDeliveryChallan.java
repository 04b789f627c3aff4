package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class StoreDeliveryChallan implements Serializable {

    private static final long serialVersionUID = 1L;

    private String status;

    public String getStatus() {
        return status;
    }
}
