/*
 * Acts as a function that files a child under one dialog entry per stop name and direction,
 * creating the entry on first sight and appending the child's id afterwards. It returns null when
 * the child has no stop in that direction, otherwise the result of the list add.
 */
package com.rennonor.SchoolDiary.viewmodels

import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.pojo.RouteStopAlertDialogPojo

internal class TrackerActivityViewModelDataListForRouteFilterClosure(
    private val dialogData: ArrayList<RouteStopAlertDialogPojo>,
) :
    (Child, Boolean) -> Boolean? {
    override fun invoke(child: Child, isOutRoute: Boolean): Boolean? {
        val tempRouteStop =
            (if (isOutRoute) child.outRouteStop else child.inRouteStop) ?: return null
        val tempRoute = (if (isOutRoute) child.outRoute else child.inRoute)
        val tempRouteStopAlertDistance =
            (if (isOutRoute) child.outRouteAlertDistance else child.inRouteAlertDistance)!!
        val tempDialogPojo = dialogData.find { pojo ->
            pojo.stopName == tempRouteStop.name && pojo.isOutRoute == isOutRoute
        }

        return if (tempDialogPojo == null) {
            dialogData.add(
                RouteStopAlertDialogPojo(
                    tempRoute!!.name,
                    isOutRoute,
                    tempRouteStop.name,
                    arrayListOf(child.id),
                    "Alert Radius : ${((tempRouteStopAlertDistance / 100).toDouble()) / 10}",
                    child.inRouteAlertDistance!!,
                    child.outRouteAlertDistance!!,
                    tempRouteStop.stopLocation
                )
            )
        } else {
            // Ids are appended without a duplicate check, so calling twice for the same child adds
            // its id twice.
            tempDialogPojo.childrenIds.add(child.id)
        }
    }

}
