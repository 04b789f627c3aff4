/*
 * Immutable holder of a classroom's name, provider and Long channel id, none nullable.
 */
package com.rennonor.SchoolDiary.services.models

data class VirtualClassroomResponse(
    val name: String,
    val provider: String,
    val channelId: Long
)
