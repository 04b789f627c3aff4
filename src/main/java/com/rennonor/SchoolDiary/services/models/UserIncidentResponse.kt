/*
 * Serializable holder for an optional user id and user name.
 */
package com.rennonor.SchoolDiary.services.models

import java.io.Serializable

data class UserIncidentResponse(
	var userId: Long? = null,
	var userName: String? = null
) : Serializable
