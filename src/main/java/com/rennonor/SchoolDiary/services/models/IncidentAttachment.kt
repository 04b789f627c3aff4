/*
 * Serializable attachment record pairing optional IncidentMedia with a path; fields default to
 * null.
 */
package com.rennonor.SchoolDiary.services.models

import java.io.Serializable

data class IncidentAttachment(
    var id: Long? = null,
    var media: IncidentMedia? = null,
    var mediaPath: String? = null
) : Serializable
