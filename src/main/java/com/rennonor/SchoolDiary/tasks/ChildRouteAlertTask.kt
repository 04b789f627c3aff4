/*
 * Posts a child route alert through a Retrofit-built service and reduces the outcome to a Boolean.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.models.ChildRouteDetails
import com.rennonor.SchoolDiary.services.ChildRouteAlertService
import com.rennonor.SchoolDiary.services.NullableResult
import com.rennonor.SchoolDiary.services.awaitResultNullable
import retrofit2.Retrofit

class ChildRouteAlertTask(val retrofit: Retrofit) : ChildRouteAlert {

    /**
     * Builds the Retrofit holder interface that provides the result
     */
    val alertService =
        retrofit.create(ChildRouteAlertService::class.java)

    override suspend fun postAlertRequest(childRouteDetails: ChildRouteDetails): Boolean {
        val response = alertService.postAlertRequest(childRouteDetails).awaitResultNullable()
        // Only NullableResult.Ok gives true; every other outcome gives false, so callers get no
        // error detail.
        return when (response) {
            is NullableResult.Ok -> true
            else -> false
        }
    }


}
