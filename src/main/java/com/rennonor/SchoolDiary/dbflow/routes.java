/*
 * Holds one route as a DBFlow model with a name, a vehicle number and start and end coordinates,
 * and BaseModel supplies persistence. Each field has a setter except vehicleNumber, which is
 * written only through the field.
 */
package com.rennonor.SchoolDiary.dbflow;

import com.raizlabs.android.dbflow.structure.BaseModel;

/** A transport route of the children (table `routes`). */
public class routes extends BaseModel {
    Long id;
    String name;
    String vehicleNumber;
    /**
     * Boxed Doubles, so a missing coordinate stays null rather than 0.0.
     */
    Double startLatitude;
    Double startLongitude;
    Double endLatitude;
    Double endLongitude;

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartLatitude(Double startLatitude) {
        this.startLatitude = startLatitude;
    }

    public void setStartLongitude(Double startLongitude) {
        this.startLongitude = startLongitude;
    }

    public void setEndLatitude(Double endLatitude) {
        this.endLatitude = endLatitude;
    }

    public void setEndLongitude(Double endLongitude) {
        this.endLongitude = endLongitude;
    }
}
