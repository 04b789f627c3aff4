/*
 * Wraps a nullable list of subject entries with a nullable error string alongside.
 */
package com.rennonor.SchoolDiary.services.models

data class VirtualClassroomSubjectsResponse(
    val subjects: List<VirtualClassroomSubjectResponse>?,
    val error: String?
)
