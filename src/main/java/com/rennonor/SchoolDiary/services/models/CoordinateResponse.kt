/*
 * Holds a latitude and longitude, and latLng has no backing field, so each read builds a new
 * LatLng.
 */
package com.rennonor.SchoolDiary.services.models

import com.google.android.gms.maps.model.LatLng

data class CoordinateResponse(
    val latitude: Double,
    val longitude: Double
) {
    val latLng: LatLng
        get() = LatLng(latitude, longitude)
}
