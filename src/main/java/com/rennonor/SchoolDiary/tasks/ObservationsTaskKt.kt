/*
 * Sends changes to one observation entry for a user to the server through an ObservationService
 * built from the given Retrofit, then logs the outcome. Each method wraps its single entry id in a
 * one-element request array and launches a coroutine on the main dispatcher that awaits the call,
 * so the method returns before the request finishes and the caller gets no result.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.services.ObservationService
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.awaitResult
import com.rennonor.SchoolDiary.services.models.ObservationEntryIsCompletedRequest
import com.rennonor.SchoolDiary.services.models.ObservationEntryStatusRequest
import com.rennonor.SchoolDiary.pojo.EYFSEntry
import com.rennonor.SchoolDiary.toJson
import com.rennonor.SchoolDiary.util.Logger
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Retrofit

class ObservationsTaskKt(@Suppress("MemberVisibilityCanPrivate") val retrofit: Retrofit): IObservationsTaskKt {


    override fun deleteObservation(forUserId: Long, entryId: Long, onComplete: String?) {
        val service = retrofit.create(ObservationService::class.java)

        // GlobalScope ties this coroutine to no lifecycle, so the request keeps running after its
        // caller goes away.
        GlobalScope.launch(Dispatchers.Main) {
            val call = service.deleteObservation(
                    forUserId,
                    arrayOf(ObservationEntryStatusRequest(
                            entryId = entryId,
                            status = EYFSEntry.Status.Deleted
                    ))
            )

            val response = call.awaitResult()
            if (response is Result.Ok) {
                Logger.logger("Observation deleted = ${ response.value.toJson() }")
            } else {
                Logger.logger("Observation delete failed for entry $entryId = $response")
            }
        }
    }

    override fun postCompletedObservations(forUserId: Long, entryId: Long, onComplete: String?) {
        val service = retrofit.create(ObservationService::class.java)

        GlobalScope.launch(Dispatchers.Main, CoroutineStart.DEFAULT) {
            val call = service.postObservationIsCompleted(
                    forUserId,
                    arrayOf(ObservationEntryIsCompletedRequest(entryId))
            )

            val result = call.awaitResult()
            // A failed result is dropped without logging, unlike in deleteObservation.
            if (result is Result.Ok) {
                Logger.logger("ObservationsOnCompleted = ${ result.value.toJson() }")
            }
        }
    }
}
