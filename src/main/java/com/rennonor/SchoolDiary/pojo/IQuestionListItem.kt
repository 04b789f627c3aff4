/*
 * Read-only shape shared by question list entries, in which only the type is non-null.
 */
package com.rennonor.SchoolDiary.pojo

interface IQuestionListItem {
    val text: String?
    val type: QuestionListItemType
    val questionId: Long?
    val media: Attachment?
}
