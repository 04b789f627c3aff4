/*
 * A Serializable latitude and longitude pair with data-class equality, also usable as Coordinate.
 */
package com.rennonor.SchoolDiary.pojo

import java.io.Serializable

data class LastKnownLocation(
    val latitude: Double,
    val longitude: Double
) : Serializable

typealias Coordinate = LastKnownLocation
