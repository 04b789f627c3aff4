/*
 * Carries one answer option of a question, including whether it is the correct choice.
 */
package com.rennonor.SchoolDiary.services.models

import java.io.Serializable

/**
 * Serializing this object also writes the attachment, so a non-null attachment must itself be
 * serializable.
 */
data class QuestionOptionResponse(val id: Long,
                                       val index: Byte,
                                       var text: String?,
                                       var value: String?,
                                       var attachment: QuestionOptionAttachmentResponse?,
                                       val isCorrectOption: Boolean) : Serializable
