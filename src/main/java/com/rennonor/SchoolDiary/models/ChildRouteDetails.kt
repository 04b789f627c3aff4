/*
 * Holds a child's id with in-route and out-route alert distances, either of which may be null.
 */
package com.rennonor.SchoolDiary.models

data class ChildRouteDetails(
        val childId: Long,
        val inRouteAlertDistance: Long?,
        val outRouteAlertDistance: Long?
)
