/*
 * Map marker data for a route's trip: routeId serves as uniqueId, the marker type is always
 * Driver, and the location can be replaced.
 */
package com.rennonor.SchoolDiary.services.models

import com.rennonor.SchoolDiary.models.GoogleMapMarkerType

data class TripUpdateResponse(
    override var location: CoordinateResponse?,
    val routeId: Long,
    override val isActive: Boolean,
    override val title: String
) : MapData {
    override val uniqueId: Long
        get() = routeId
    override val markerType: GoogleMapMarkerType
        get() = GoogleMapMarkerType.Driver
}
