/*
 * Pairs a StoreProduct with a list of child ids through getters only; both stay null unless filled
 * externally.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class StoreLink implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<Long> childrenIds;

    public ArrayList<Long> getChildrenIds() {
        return childrenIds;
    }

    private StoreProduct product;

    public StoreProduct getProduct() {
        return product;
    }
}
