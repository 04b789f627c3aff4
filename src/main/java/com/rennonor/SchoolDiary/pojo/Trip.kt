/*
 * Immutable serializable trip snapshot; serializing also needs LastKnownLocation to be
 * Serializable.
 */
package com.rennonor.SchoolDiary.pojo

import java.io.Serializable

data class Trip(
    val inProgress: Boolean,
    val lastKnownLocation: LastKnownLocation,
    val name: String,
    val routeId: Long,
    val trackerDeviceId: Long,
    val tripId: Long
): Serializable
