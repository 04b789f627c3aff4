/*
 * Fetches, posts and deletes a user's incident reports and incident types through a Retrofit
 * service interface built once per instance. Read calls hand back the service's Result unchanged,
 * so callers handle errors themselves. Post and delete turn a NullableResult into a Boolean and
 * report any failure to Logcat and Crashlytics. Every call is a suspend function that awaits its
 * network request.
 */
package com.rennonor.SchoolDiary.tasks

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.rennonor.SchoolDiary.datalayer.ContactQueries
import com.rennonor.SchoolDiary.services.IncidenceReportingService
import com.rennonor.SchoolDiary.services.NullableResult
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.awaitResult
import com.rennonor.SchoolDiary.services.awaitResultNullable
import com.rennonor.SchoolDiary.services.models.IncidentReportResponse
import com.rennonor.SchoolDiary.services.models.IncidentTypeResponse
import com.rennonor.SchoolDiary.util.Logger
import retrofit2.Retrofit

class IncidentReportingTask(
    private val contactQueries: ContactQueries,
    val retrofit: Retrofit
) :
    IIncidentReportingTask {

    /**
     * Built from the injected Retrofit when the task is constructed, so every call shares one
     * proxy and the Retrofit instance must already be configured by then.
     */
    private val incidenceService: IncidenceReportingService =
        retrofit.create(IncidenceReportingService::class.java)

    override suspend fun getIncidentsNewerThan(
        forUserId: Long,
        newerThan: String?
    ): Result<ArrayList<IncidentReportResponse>> {
        // The parameter is nullable in the signature, but a null timestamp throws
        // NullPointerException here before any request is sent.
        return incidenceService.getIncidentsNewerThan(forUserId, newerThan!!).awaitResult()
    }

    override suspend fun getIncidents(forUserId: Long): Result<ArrayList<IncidentReportResponse>> {
        return incidenceService.getIncidents(forUserId).awaitResult()
    }

    override suspend fun postIncidence(
        forUserId: Long,
        incidentReport: IncidentReportResponse
    ): Boolean {
        var isSucceed = false
        // The nullable await lets an Ok carry a null value, so a success with an empty body still
        // counts.
        val result = incidenceService.postIncident(forUserId, incidentReport).awaitResultNullable()
        // Error holds an HTTP failure while Exception holds any other thrown failure. Both leave
        // isSucceed false, so the caller only sees false and must check Logcat or Crashlytics for
        // the cause.
        when (result) {
            is NullableResult.Ok -> {
                Logger.logger("Timestamp = $result")
                isSucceed = true
            }
            is NullableResult.Error -> {
                Log.e("Rennonor : ", "Error occurred", result.exception)
                FirebaseCrashlytics.getInstance().recordException(result.exception)
            }
            is NullableResult.Exception -> {
                FirebaseCrashlytics.getInstance().recordException(result.exception)
                Log.e("Rennonor : ", "Exception occurred", result.exception)
            }
        }
        return isSucceed
    }

    override suspend fun getIncidentsOlderThan(
        forUserId: Long,
        olderThan: String?
    ): Result<ArrayList<IncidentReportResponse>> {
        // Same null rule as getIncidentsNewerThan: a null olderThan throws before the request.
        return incidenceService.getIncidentsOlderThan(forUserId, olderThan!!).awaitResult()
    }

    /**
     * Uses the same Boolean mapping as postIncidence: only NullableResult.Ok returns true.
     */
    override suspend fun deleteIncident(forUserId: Long, incidentId: Long): Boolean {
        var isSucceed = false
        val result = incidenceService.deleteIncident(forUserId, incidentId).awaitResultNullable()
        when (result) {
            is NullableResult.Ok -> {
                Logger.logger("Timestamp = $result")
                isSucceed = true
            }
            is NullableResult.Error -> {
                Log.e("Rennonor : ", "Error occurred", result.exception)
                FirebaseCrashlytics.getInstance().recordException(result.exception)
            }
            is NullableResult.Exception -> {
                FirebaseCrashlytics.getInstance().recordException(result.exception)
                Log.e("Rennonor : ", "Exception occurred", result.exception)
            }
        }
        return isSucceed
    }

    override suspend fun getIncidentTypes(forUserId: Long): Result<ArrayList<IncidentTypeResponse>> {
        return incidenceService.getIncidentTypes(forUserId).awaitResult()
    }
}
