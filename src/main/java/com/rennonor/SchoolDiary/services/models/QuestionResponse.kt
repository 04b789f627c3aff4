/*
 * Carries one question with its ordered answer options, optional marks and optional media.
 */
package com.rennonor.SchoolDiary.services.models

import com.rennonor.SchoolDiary.pojo.Attachment
import java.io.Serializable
import java.util.ArrayList

/**
 * Copies of this data class share the same options list, so changing the list through one copy
 * also changes it for the other.
 */
data class QuestionResponse(val id: Long,
                            val index: Byte,
                            val text: String,
                            var type: QuestionAnswerType?,
                            val options: ArrayList<QuestionOptionResponse>,
                            val marks : Float?,
                            val media : Attachment?) : Serializable
