/*
 * Contract for fetching one child's immunization records as a Result; ImmunizationTask implements
 * it with GrowthService.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.models.ImmunizationResponse

interface IImmunizationTask {

    suspend fun getImmunizationResponse(forUserId: Long, childId: Long): Result<ArrayList<ImmunizationResponse>>
}
