/*
 * Lists the kinds of answer a question can take, and is Serializable so a value can be passed as a
 * whole.
 */
package com.rennonor.SchoolDiary.services.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

enum class QuestionAnswerType : Serializable {
    @SerializedName("text")
    TEXT, // "text"

    @SerializedName("singleChoice")
    SINGLECHOICE, // "singleChoice"

    @SerializedName("multipleChoice")
    MULTIPLECHOICE, // "multipleChoice"

    @SerializedName("documents")
    DOCUMENTS, // "documents"

    @SerializedName("canvas")
    CANVAS // "canvas"
}
