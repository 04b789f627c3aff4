/*
 * Carries an incident type as an id and a name, both defaulting to null.
 */
package com.rennonor.SchoolDiary.services.models

import java.io.Serializable

data class IncidentTypeResponse (
        var id: Long? = null,
        var name: String? = null
) : Serializable
