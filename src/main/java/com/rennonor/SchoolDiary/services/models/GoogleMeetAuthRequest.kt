/*
 * Request body carrying an id, email and authorization code, all required and non-null.
 */
package com.rennonor.SchoolDiary.services.models

data class GoogleMeetAuthRequest(
    val id: String,
    val email: String,
    val authCode: String
)
