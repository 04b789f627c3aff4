/*
 * Question row for the question list; media defaults to null, and svgString is its only mutable
 * field.
 */
package com.rennonor.SchoolDiary.pojo

class QuestionListItem(
    override val questionId: Long,
    override val text: String?,
    val marks: Float?,
    override val media: Attachment? = null,
    override val type: QuestionListItemType,
    var svgString: String? = null
) : IQuestionListItem
