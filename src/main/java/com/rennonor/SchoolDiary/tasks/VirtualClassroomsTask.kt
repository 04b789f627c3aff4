/*
 * Fetches virtual classrooms and their subjects, and links and authorizes Google Meet accounts,
 * sending each request to a per-user base URL. Every call first builds a Retrofit copy through
 * retrofit(forUserId), which reads vcBaseUrl from that user's UserPreferenceManager. It then
 * creates VirtualClassroomsService on that copy and awaits the call. Results come back wrapped in
 * NullableResult or Result, except googleMeetAuth, which reduces its result to a Boolean.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.services.NullableResult
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.VirtualClassroomsService
import com.rennonor.SchoolDiary.services.awaitResult
import com.rennonor.SchoolDiary.services.awaitResultNullable
import com.rennonor.SchoolDiary.services.models.GoogleMeetAuthRequest
import com.rennonor.SchoolDiary.services.models.VirtualClassroomResponse
import com.rennonor.SchoolDiary.services.models.VirtualClassroomSubjectsResponse
import java.util.ArrayList
import retrofit2.Retrofit

class VirtualClassroomsTask(val _retrofit: Retrofit) :
    IVirtualClassroomsTask {

    /**
     * newBuilder keeps the shared instance's settings and replaces only the base URL, so the
     * shared _retrofit stays unchanged. Each call reads the user's vcBaseUrl again when it builds
     * its copy.
     */
    fun retrofit(forUserId: Long): Retrofit {
        return _retrofit.newBuilder()
            .baseUrl(
                UserPreferenceManager.forUser(forUserId).vcBaseUrl
            ).build()
    }

    /**
     * This uses awaitResultNullable, so the caller gets a NullableResult, unlike the subject and
     * connect calls below, which return Result.
     */
    override suspend fun getAvailableClassrooms(
        forUserId: Long
    ): NullableResult<ArrayList<VirtualClassroomResponse>> {
        return retrofit(forUserId).create(VirtualClassroomsService::class.java)
            .getAll(forUserId = forUserId)
            .awaitResultNullable()
    }

    /**
     * A null subjectId is passed to the service unchanged.
     */
    override suspend fun getSubjects(
        forUserId: Long,
        channelId: Long,
        subjectId: Long?
    ): Result<VirtualClassroomSubjectsResponse> {
        return retrofit(forUserId).create(VirtualClassroomsService::class.java)
            .getSubjects(forUserId,channelId,subjectId)
            .awaitResult()
    }

    /**
     * Same flow as getSubjects, with email and deleteExisting also forwarded to
     * getGoogleMeetSubjects.
     */
    override suspend fun getSubjectsForGoogleMeet(
        forUserId: Long,
        channelId: Long,
        email: String,
        subjectId: Long?,
        deleteExisting: Boolean
    ): Result<VirtualClassroomSubjectsResponse> {
        return retrofit(forUserId).create(VirtualClassroomsService::class.java)
            .getGoogleMeetSubjects(forUserId,channelId,email,subjectId,deleteExisting)
            .awaitResult()
    }

    /**
     * A null classroomId is forwarded to googleMeetConnect unchanged.
     */
    override suspend fun connectGoogleMeet(
        forUserId: Long,
        channelId: Long,
        email: String,
        classroomId: Long?
    ): Result<VirtualClassroomSubjectsResponse> {
        return retrofit(forUserId).create(VirtualClassroomsService::class.java)
            .googleMeetConnect(forUserId,channelId,email,classroomId)
            .awaitResult()
    }

    override suspend fun googleMeetAuth(
        forUserId: Long,
        id: String,
        email: String,
        authCode: String
    ): Boolean {
        var isSuccess = false
        // id, email and authCode are packed into one GoogleMeetAuthRequest body.
        val response = retrofit(forUserId).create(VirtualClassroomsService::class.java)
            .googleMeetAuth(forUserId,GoogleMeetAuthRequest(id,email,authCode)).awaitResultNullable()
        // Only Ok counts as success; Error, Exception or any other outcome returns false without
        // logging anything.
        if (response is NullableResult.Ok<*>){
            isSuccess = true
        }
        return isSuccess
    }
}
