/*
 * Title row for a question page, carrying heading text and total marks.
 */
package com.rennonor.SchoolDiary.pojo

class QuestionPageTitleListItem(
    override val text: String?,
    val totalMarks: Float?
) : IQuestionListItem {

    /**
     * Getters fix the type to TITLE and always return null for media and questionId.
     */
    override val type: QuestionListItemType
        get() = QuestionListItemType.TITLE
    override val media: Attachment?
        get() = null
    override val questionId: Long?
        get() = null
}
