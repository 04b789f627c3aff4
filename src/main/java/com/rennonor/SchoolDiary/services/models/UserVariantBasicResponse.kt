package com.rennonor.SchoolDiary.services.models

data class UserVariantBasicResponse(
    val id: Long,
    val fullName: String?,
    val role: String,
    val instituteName: String,
    val avatarUrl: String?,
    val email: String
)
