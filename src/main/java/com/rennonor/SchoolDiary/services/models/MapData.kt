/*
 * Contract for map entries: a mutable, nullable location, plus a read-only id, marker type, title
 * and active flag.
 */
package com.rennonor.SchoolDiary.services.models

import com.rennonor.SchoolDiary.models.GoogleMapMarkerType

interface MapData {
    var location: CoordinateResponse?
    val isActive: Boolean
    val uniqueId: Long
    val markerType: GoogleMapMarkerType
    val title: String
}
