/*
 * Holds one questionnaire as returned by the service: its validity window, optional questions,
 * submission state and display and timing flags. Being Serializable, it can travel as a single
 * object, and it formats its closing date for display.
 */
package com.rennonor.SchoolDiary.services.models

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

data class QuestionnaireResponse(
    val id: Long,
    val title: String,
    val validFrom: Date,
    val validTill: Date,
    val questions: ArrayList<QuestionResponse>?,
    var submitted: Boolean,
    val totalMarks: Float?,
    val canSubmit: Boolean,
    var gradeIds: ArrayList<Long>,
    val isUtilized: Boolean,
    var showOneByOneQuestions: Boolean,
    var showCorrectAnswers: Boolean,
    var jumpQuestions: Boolean,//allow jump or not
    var canSubmitOnlyOnce: Boolean,//submission type
    var maxAnswerTime: Int?,
    var isProctoring: Boolean,
    var lockQuiz: String
) : Serializable {
    fun getValidTillText(): String {
        // The pattern gives the abbreviated weekday, abbreviated month and day of month without a
        // year, using the default locale and time zone.
        val simpleDateFormat = SimpleDateFormat("EEE, MMM d")
        return simpleDateFormat.format(validTill)
    }
}
