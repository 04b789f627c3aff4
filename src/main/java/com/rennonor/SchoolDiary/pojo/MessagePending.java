/*
 * Serializable batch of Wall entries together with two id bounds, olderThanId and newerThanId.
 * Both longs read 0 until set, and the setter stores the caller's list reference as given.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.List;

public class MessagePending implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<Wall> getWallResponses() {
        return wallResponses;
    }

    public void setWallResponses(List<Wall> wallResponses) {
        this.wallResponses = wallResponses;
    }

    private List<Wall> wallResponses;

    public long getOlderThanId() {
        return olderThanId;
    }

    public void setOlderThanId(long olderThanId) {
        this.olderThanId = olderThanId;
    }

    private long olderThanId;


    public long getNewerThanId() {
        return newerThanId;
    }

    public void setNewerThanId(long newerThanId) {
        this.newerThanId = newerThanId;
    }

    private long newerThanId;
}
