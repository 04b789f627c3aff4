/*
 * Serializable container for a list of EYFSEntry objects and a request timestamp, which is kept as
 * a plain string and not parsed here.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.List;

public class Observations implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<EYFSEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<EYFSEntry> entries) {
        this.entries = entries;
    }

    public String getRequestTimestamp() {
        return requestTimestamp;
    }

    public void setRequestTimestamp(String requestTimestamp) {
        this.requestTimestamp = requestTimestamp;
    }

    /**
     * Both fields are null until set, and the setter keeps the caller's list reference.
     */
    private List<EYFSEntry> entries;
    private String requestTimestamp;
}
