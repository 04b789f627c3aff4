/*
 * Every property is a nullable var with a null default, so Kotlin also generates a no-argument
 * constructor, and the data-class equals and hashCode cover all twelve properties, changing
 * whenever one is reassigned.
 */
package com.rennonor.SchoolDiary.pojo

import java.io.Serializable

data class QuestionnairePayload(
    var id: Long? = null,
    var title: String? = null,
    var type: String? = null,
    var gradeIds: ArrayList<Long>? = null,
    var questions: ArrayList<Question>? = null,
    var validFrom: String? = null,
    var validTill: String? = null,
    var showCorrectAnswers: Boolean? = null,
    var showOneByOneQuestions: Boolean? = null,
    var canSubmitOnlyOnce: Boolean? = null,
    var showProctoring: Boolean? = null,
    var maxAnswerTime: Int? = null
) : Serializable
