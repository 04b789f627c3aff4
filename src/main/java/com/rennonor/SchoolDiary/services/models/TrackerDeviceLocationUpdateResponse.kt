/*
 * Map marker data for a tracker device: its device id serves as uniqueId, it always shows as a
 * Device marker, and its location can be replaced.
 */
package com.rennonor.SchoolDiary.services.models

import com.rennonor.SchoolDiary.models.GoogleMapMarkerType

data class TrackerDeviceLocationUpdateResponse(
    override var location: CoordinateResponse?,
    val trackerDeviceId: Long,
    override val isActive: Boolean,
    override val title: String
) : MapData {
    override val uniqueId: Long
        get() = trackerDeviceId
    override val markerType: GoogleMapMarkerType
        get() = GoogleMapMarkerType.Device
}
