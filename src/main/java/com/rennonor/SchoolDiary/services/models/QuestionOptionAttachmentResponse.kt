/*
 * Immutable Serializable description of an attachment on a question option: its MIME type, id and
 * URL.
 */
package com.rennonor.SchoolDiary.services.models

import java.io.Serializable

data class QuestionOptionAttachmentResponse(
    val mimeType: String,
    val attachmentId: Long,
    val url: String
) : Serializable
