/*
 * Serializable media record holding file name, MIME type and stream; all fields default to null.
 */
package com.rennonor.SchoolDiary.services.models

import java.io.Serializable

data class IncidentMedia(
    var id: Long? = null,
    var fileName: String? = null,
    var mimeType: String? = null,
    var stream: String? = null
) : Serializable
