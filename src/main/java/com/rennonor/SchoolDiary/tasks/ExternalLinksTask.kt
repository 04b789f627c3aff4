/*
 * Fetches a user's CCTV links by creating ExternalLinksService from the injected Retrofit on every
 * call, awaiting its nullable result and returning it unchanged.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.pojo.ExternalLinks
import com.rennonor.SchoolDiary.services.ExternalLinksService
import com.rennonor.SchoolDiary.services.NullableResult
import com.rennonor.SchoolDiary.services.awaitResultNullable
import retrofit2.Retrofit

class ExternalLinksTask(val retrofit: Retrofit) : IExternalLinksTask {

    override suspend fun getCctvLinks(forUserId: Long): NullableResult<ArrayList<ExternalLinks>> {
        return retrofit.create(ExternalLinksService::class.java).getCctvLinks(forUserId).awaitResultNullable()
    }
}
