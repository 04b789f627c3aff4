/*
 * Contract mirroring TripsService: list the active routes, then subscribe a connection id for
 * updates, optionally for a single route.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.pojo.ActiveRoutes
import com.rennonor.SchoolDiary.pojo.Subscription
import com.rennonor.SchoolDiary.services.Result

interface ITrackerTask {
    suspend fun getActiveRoutes(forUserId: Long): Result<ActiveRoutes>
    suspend fun subscribeForParent(forUserId: Long, connectionId: String, routeId: Long?, isSignalR: Boolean): Result<Subscription>
}
