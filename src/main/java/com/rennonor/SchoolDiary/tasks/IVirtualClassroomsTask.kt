/*
 * Contract for virtual classrooms: list the available ones, fetch a channel's subjects, and link a
 * channel to Google Meet by email. The subject calls return a Result whose payload may be null.
 * subjectId and classroomId are optional, and googleMeetAuth reports only success as a Boolean.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.services.NullableResult
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.models.VirtualClassroomResponse
import com.rennonor.SchoolDiary.services.models.VirtualClassroomSubjectsResponse

interface IVirtualClassroomsTask {

    suspend fun getAvailableClassrooms(forUserId: Long): NullableResult<ArrayList<VirtualClassroomResponse>?>

    suspend fun getSubjects(forUserId: Long, channelId: Long, subjectId: Long?): Result<VirtualClassroomSubjectsResponse?>

    suspend fun getSubjectsForGoogleMeet(forUserId: Long, channelId: Long, email: String, subjectId: Long?, deleteExisting: Boolean): Result<VirtualClassroomSubjectsResponse?>

    suspend fun connectGoogleMeet(forUserId: Long, channelId: Long, email: String, classroomId: Long?): Result<VirtualClassroomSubjectsResponse?>

    suspend fun googleMeetAuth(forUserId: Long, id: String, email: String, authCode: String): Boolean
}
