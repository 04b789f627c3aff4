/*
 * Enumerates the seven row kinds that a question list item reports as its type.
 */
package com.rennonor.SchoolDiary.pojo

enum class QuestionListItemType {
    TITLE,
    QUESTION,
    TEXT_OPTION,
    SINGLE_OPTION,
    MULTIPLE_OPTION,
    DOCUMENT_UPLOAD,
    CANVAS
}
