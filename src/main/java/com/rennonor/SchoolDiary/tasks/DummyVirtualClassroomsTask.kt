/*
 * Serves virtual classroom data from fixed, built-in lists. Each list call still makes a real
 * request through DummyService, so its result carries that call's raw HTTP response. getSubjects
 * chooses between two subject lists by subjectId, and both Google Meet subject methods forward to
 * it. Only googleMeetAuth sends its inputs to the backend.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.services.DummyService
import com.rennonor.SchoolDiary.services.NullableResult
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.VirtualClassroomsService
import com.rennonor.SchoolDiary.services.awaitResponse
import com.rennonor.SchoolDiary.services.awaitResultNullable
import com.rennonor.SchoolDiary.services.models.GoogleMeetAuthRequest
import com.rennonor.SchoolDiary.services.models.VirtualClassroomResponse
import com.rennonor.SchoolDiary.services.models.VirtualClassroomSubjectResponse
import com.rennonor.SchoolDiary.services.models.VirtualClassroomSubjectsResponse
import com.rennonor.SchoolDiary.util.Logger
import retrofit2.Retrofit

class DummyVirtualClassroomsTask(val retrofit: Retrofit) :
    IVirtualClassroomsTask {
    override suspend fun getAvailableClassrooms(forUserId: Long): NullableResult<ArrayList<VirtualClassroomResponse>?> {
        // The request body is never read; only response.raw() is attached to the Ok result, and
        // forUserId is ignored.
        val response = retrofit.create(DummyService::class.java).get().awaitResponse()
        return NullableResult.Ok(
            arrayListOf(
                VirtualClassroomResponse("All Teachers", "jitsi", 1134414142L),
                VirtualClassroomResponse("Grade 1", "jitsi", 23112L),
                VirtualClassroomResponse("Grade 2 (A)", "google", 33231L),
                VirtualClassroomResponse("Grade 2 (B)", "jitsi", 44312L)
            ), response.raw()
        )
    }

    override suspend fun getSubjects(
        forUserId: Long,
        channelId: Long,
        subjectId: Long?
    ): Result<VirtualClassroomSubjectsResponse?> {
        val response = retrofit.create(DummyService::class.java).get().awaitResponse()
        // Null or any id other than the Physics entry's id gives the two-subject list. For
        // example, 1134414142L (Maths) gives two entries, while 113441411242L gives the single
        // link-only entry below.
        val list = if (subjectId == null || subjectId !=  113441411242L) {
            arrayListOf(
                VirtualClassroomSubjectResponse("Maths", 1134414142L, null),
                VirtualClassroomSubjectResponse(
                    "Physics", 113441411242L, "https://vc.example/ads"
                )
            )
        } else {
            arrayListOf(
                VirtualClassroomSubjectResponse(
                    null, null, "https://vc.example/bjasdbjb?jwt=jasdahsdhasdhhadsh.sdhjasd.asdkdjas"
                )
            )
        }
        return Result.Ok(
            VirtualClassroomSubjectsResponse(
                list, null
            ), response.raw()
        )
    }

    override suspend fun googleMeetAuth(
        forUserId: Long,
        id: String,
        email: String,
        authCode: String
    ): Boolean {
        // The user id goes as its own argument, and id, email and authCode are wrapped in a
        // GoogleMeetAuthRequest body.
        val result = retrofit.create(VirtualClassroomsService::class.java)
            .googleMeetAuth(forUserId, GoogleMeetAuthRequest(id, email, authCode)).awaitResultNullable()
        Logger.logger("result $result")
        // Any outcome other than Ok becomes false, and the Ok content is not inspected.
        return result is NullableResult.Ok
    }

    override suspend fun getSubjectsForGoogleMeet(
        forUserId: Long,
        channelId: Long,
        email: String,
        subjectId: Long?,
        deleteExisting: Boolean
    ): Result<VirtualClassroomSubjectsResponse?> {
        // email and deleteExisting are dropped, so the result depends only on subjectId.
        return getSubjects(forUserId, channelId, subjectId)
    }

    override suspend fun connectGoogleMeet(
        forUserId: Long,
        channelId: Long,
        email: String,
        classroomId: Long?
    ): Result<VirtualClassroomSubjectsResponse?> {
        // classroomId is passed in the subjectId slot, so the same id switch as getSubjects
        // decides the list.
        return getSubjects(forUserId, channelId, classroomId)
    }
}
