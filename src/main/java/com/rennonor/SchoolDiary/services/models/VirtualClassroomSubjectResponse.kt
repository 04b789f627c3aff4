/*
 * Holds one subject's name, id and url, each nullable; only name is reassignable.
 */
package com.rennonor.SchoolDiary.services.models

data class VirtualClassroomSubjectResponse(
    var name: String?,
    val id: Long?,
    val url: String?
)
