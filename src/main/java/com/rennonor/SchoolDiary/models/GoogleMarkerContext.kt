/*
 * Route id paired with a latitude and longitude that can be updated in place.
 */
package com.rennonor.SchoolDiary.models

data class GoogleMarkerContext(
        val routeId: Long,
        var lat: Double,
        var lng: Double
)
