/*
 * Carries only the new password, as an immutable request body.
 */
package com.rennonor.SchoolDiary.services.models

data class ChangePasswordRequest(val newPassword: String)
