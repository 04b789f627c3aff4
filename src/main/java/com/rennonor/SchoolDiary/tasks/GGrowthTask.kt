/*
 * Declares how to fetch a child's growth records for a user and how to post one record.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.models.GrowthResponse

interface GGrowthTask {

    suspend fun getGrowthResponse(forUserId: Long, childId: Long): Result<ArrayList<GrowthResponse>?>

    suspend fun postGrowthResponse(growthResponse: GrowthResponse): Boolean
}
