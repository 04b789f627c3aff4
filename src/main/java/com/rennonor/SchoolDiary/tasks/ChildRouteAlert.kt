/*
 * Contract for posting a child's route alert and reporting success.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.models.ChildRouteDetails

interface ChildRouteAlert {
    suspend fun postAlertRequest(childRouteDetails: ChildRouteDetails): Boolean
}
