/*
 * All eight properties are required non-null vals, and data-class equality compares all of them,
 * including the contents of childrenIds.
 */
package com.rennonor.SchoolDiary.pojo

data class RouteStopAlertDialogPojo(
    val routeName: String,
    val isOutRoute: Boolean,
    val stopName: String,
    val childrenIds: ArrayList<Long>,
    val alertText: String,
    val inRouteAlertDistance: Long,
    val outRouteAlertDistance: Long,
    val stopLocation: LastKnownLocation
)
