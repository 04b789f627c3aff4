/*
 * Mutable, Serializable question model: every field is nullable and starts null, except marks,
 * which starts at zero.
 */
package com.rennonor.SchoolDiary.pojo

import com.rennonor.SchoolDiary.adapter.CreatingMCQsAdapter
import com.rennonor.SchoolDiary.services.models.QuestionAnswerType

import java.io.Serializable
import java.util.ArrayList

class Question : Serializable {
    var id: Long? = null
    var type: QuestionAnswerType? = null
    var text: String? = null
    /**
     * Options reuse the adapter's OptionData type, so this model depends on that adapter class.
     */
    var options: ArrayList<CreatingMCQsAdapter.OptionData>? = null
    var marks: Float? = 0f
}
