/*
 * Identifies a map marker by id and type, with an active flag that can change in place.
 */
package com.rennonor.SchoolDiary.models

data class GoogleMapMarkerInfo(
        val id: Long,
        var isActive: Boolean,
        val markerType: GoogleMapMarkerType
)
