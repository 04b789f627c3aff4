/*
 * Identifies a child by an optional id and name, both of which default to null.
 */
package com.rennonor.SchoolDiary.services.models

import java.io.Serializable

data class ChildIncidentResponse(
	var childId: Long? = null,
	var childName: String? = null
) : Serializable
