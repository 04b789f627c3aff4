/*
 * Serializable entry for one question option, keyed by a required optionId; value, times and
 * attachment may be null, and only attachment can be reassigned.
 */
package com.rennonor.SchoolDiary.services.models

import java.io.Serializable

data class QuestionOptionEntryRequest(
    val optionId: Long,
    val value: String?,
    val StartTime: String?,
    val EndTime: String?,
    var attachment: QuestionOptionEntryAttachmentRequest?
) : Serializable
