/*
 * Performs growth requests through a GrowthService that is created once from the injected Retrofit
 * when the task is built. Fetching logs the awaited result and returns it unchanged. Posting
 * reduces the outcome to a Boolean.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.services.GrowthService
import com.rennonor.SchoolDiary.services.NullableResult
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.awaitResult
import com.rennonor.SchoolDiary.services.awaitResultNullable
import com.rennonor.SchoolDiary.services.models.GrowthResponse
import com.rennonor.SchoolDiary.util.Logger
import retrofit2.Retrofit

class GrowthTask(val retrofit: Retrofit): GGrowthTask {

    val growthService: GrowthService = retrofit.create(GrowthService::class.java)

    override suspend fun getGrowthResponse(forUserId: Long, childId: Long): Result<ArrayList<GrowthResponse>?> {
        // awaitResult is used here and awaitResultNullable in the post, so the fetch returns a
        // Result rather than a NullableResult.
        val growthResponse  = growthService.getGrowthResponse(forUserId, childId).awaitResult()
        Logger.logger("Data received +++++ "+growthResponse.toString())
        return growthResponse
    }

    override suspend fun postGrowthResponse(growthResponse: GrowthResponse): Boolean {
        val result = growthService.postGrowthResponse(growthResponse).awaitResultNullable()
        Logger.logger("Timestamp = "+growthResponse.height)
        // Only NullableResult.Ok counts as success. Both branches log the result before returning.
        if (result is NullableResult.Ok) {
            Logger.logger("Timestamp = "+result)
            return true
        } else {
            Logger.logger("Timestamp = "+result)
            return false
        }
    }


}
