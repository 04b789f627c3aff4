/*
 * Carries a child's chosen option entries for one questionnaire, with a flag for automatic
 * submission.
 */
package com.rennonor.SchoolDiary.services.models

import java.io.Serializable
import java.util.ArrayList

data class QuestionnaireEntryRequest(
    val questionnaireId: Long,
    val childId: Long,
    val values: ArrayList<QuestionOptionEntryRequest>,
    val isAutoSubmit : Boolean
) : Serializable
