/*
 * One account variant returned by getVariants; only lastName may be null.
 */
package com.rennonor.SchoolDiary.services.models

data class UserVariantBasicResponse(
    val id: Long,
    val firstName: String,
    val fullName: String,
    val role: String,
    val lastName: String?,
    val instituteName: String
)
