/*
 * Option row belonging to a question, whose type the caller chooses; its mutable fields hold the
 * answer value, start and end times, a local URL, a media request and a correctness flag, all null
 * by default.
 */
package com.rennonor.SchoolDiary.pojo

class QuestionOptionListItem(
    override val type: QuestionListItemType,
    override val questionId: Long?,
    override val text: String?,
    val optionId: Long,
    var value: String? = null,
    var startTime: String? = null,
    var endTime: String? = null,
    var localUrl: String? = null,
    var optionMedia: DaycareMediaRequest? = null,
    override val media: Attachment? = null,
    var isCorrectOption: Boolean? = null
) : IQuestionListItem
