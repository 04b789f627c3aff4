/*
 * Holds a named route with an id and start and end points, both LastKnownLocation; all four fields
 * are mutable through setters.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class Route implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Start and end are separate references that may be null independently; nothing here checks
     * that either is set.
     */
    private LastKnownLocation startLocation;

    public LastKnownLocation getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(LastKnownLocation startLocation) {
        this.startLocation = startLocation;
    }

    private LastKnownLocation endLocation;

    public LastKnownLocation getEndLocation() {
        return endLocation;
    }

    public void setEndLocation(LastKnownLocation endLocation) {
        this.endLocation = endLocation;
    }
}
