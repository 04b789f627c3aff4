/*
 * Mutable serializable trip view: ids default to zero, the rest may be null.
 */
package com.rennonor.SchoolDiary.pojo

import java.io.Serializable

class TripSubscription : Serializable {
    var tripId: Long = 0
    var routeId: Long = 0
    var lastKnownLocation: Coordinate? = null
    var stops: List<Coordinate>? = null
    var drawnRoute: String? = null
    var name: String? = null

    companion object {
        /**
         * Fixed version keeps older serialized streams readable after compatible field changes.
         */
        private const val serialVersionUID = 1L
    }
}
