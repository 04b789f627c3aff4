/*
 * Serializable wrapper for a list of TripSubscription entries. The list is null until setTrips
 * runs, and the setter stores the caller's ArrayList instance.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class Subscription implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<TripSubscription> trips;

    public ArrayList<TripSubscription> getTrips() {
        return trips;
    }

    public void setTrips(ArrayList<TripSubscription> trips) {
        this.trips = trips;
    }


}
