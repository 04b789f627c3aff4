/*
 * Contract for loading CCTV links, answered as a NullableResult rather than a Result.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.pojo.ExternalLinks
import com.rennonor.SchoolDiary.services.NullableResult

interface IExternalLinksTask {

    suspend fun getCctvLinks(forUserId: Long): NullableResult<ArrayList<ExternalLinks>>
}
