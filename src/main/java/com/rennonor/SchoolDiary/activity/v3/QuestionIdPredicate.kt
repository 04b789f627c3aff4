/*
 * A predicate matching questions that share the edited question's id; if the edited question is
 * null, each id is compared against null.
 */
package com.rennonor.SchoolDiary.activity.v3

import com.rennonor.SchoolDiary.pojo.Question
import java.util.function.Predicate

internal class QuestionIdPredicate(private val editedQuestion: Question?) : Predicate<Question> {

	override fun test(it: Question) = it.id == editedQuestion?.id

}
