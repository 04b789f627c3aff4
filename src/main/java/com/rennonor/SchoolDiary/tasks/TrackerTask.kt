/*
 * Builds a TripsService from the given Retrofit instance and exposes two of its calls as
 * suspending results through awaitResult. One fetches a user's active routes. The other posts a
 * subscribe request that carries the connection id, an optional route id and the isSignalR flag.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.pojo.ActiveRoutes
import com.rennonor.SchoolDiary.pojo.Subscription
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.TripsService
import com.rennonor.SchoolDiary.services.awaitResult
import retrofit2.Retrofit

class TrackerTask(val retrofit: Retrofit) : ITrackerTask {

    val tripsService: TripsService = retrofit.create(TripsService::class.java)

    override suspend fun getActiveRoutes(forUserId: Long): Result<ActiveRoutes> =
        tripsService.getActiveRoutes(forUserId).awaitResult()

    override suspend fun subscribeForParent(forUserId: Long, connectionId: String, routeId: Long?, isSignalR: Boolean): Result<Subscription> =
        tripsService.subscribe(forUserId, TripsService.SubscribeRequest(connectionId, routeId, isSignalR)).awaitResult()
}
