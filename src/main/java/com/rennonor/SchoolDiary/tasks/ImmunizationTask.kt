/*
 * Implements IImmunizationTask by creating a GrowthService proxy from the injected Retrofit and
 * awaiting the call as a Result.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.services.GrowthService
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.awaitResult
import com.rennonor.SchoolDiary.services.models.ImmunizationResponse
import retrofit2.Retrofit

class ImmunizationTask(val retrofit: Retrofit) : IImmunizationTask {

    override suspend fun getImmunizationResponse(forUserId: Long, childId: Long): Result<ArrayList<ImmunizationResponse>> {
        // A new service proxy is created on every call, whereas QuestionnairesTask builds one at
        // construction and reuses it.
        return retrofit.create(GrowthService::class.java).getImmunizationResponse(forUserId, childId).awaitResult()
    }
}
