/*
 * Turns server questionnaire models into the payload and option objects used when editing a
 * questionnaire, and keeps an answered flag per question for page-number navigation.
 * getAllQuestions builds the first flag list from the server's saved answers. getQuestionsUpdated
 * then rewrites entries in that same list from locally attempted items, so it needs a list that
 * getAllQuestions or an earlier update has already built.
 */
package com.rennonor.SchoolDiary.util

import com.rennonor.SchoolDiary.adapter.CreatingMCQsAdapter
import com.rennonor.SchoolDiary.adapter.PageNumberAdapter
import com.rennonor.SchoolDiary.pojo.IQuestionListItem
import com.rennonor.SchoolDiary.pojo.Question
import com.rennonor.SchoolDiary.pojo.QuestionListItemType
import com.rennonor.SchoolDiary.pojo.QuestionOptionListItem
import com.rennonor.SchoolDiary.pojo.QuestionnairePayload
import com.rennonor.SchoolDiary.services.models.QuestionResponse
import com.rennonor.SchoolDiary.services.models.QuestionOptionResponse
import com.rennonor.SchoolDiary.services.models.QuestionnaireResponse

object QuestionnaireUtils {

    /**
     * Fields are copied one to one, but the caller supplies type. The questions get nested
     * conversion. The validity dates become strings through toString, so a null date would turn
     * into the text "null", not a null field.
     */
    fun convertQuestionnaireResponse(questionnaireResponse: QuestionnaireResponse, type: String): QuestionnairePayload {
        val questionnairePayload = QuestionnairePayload()
        questionnairePayload.id = questionnaireResponse.id
        questionnairePayload.title = questionnaireResponse.title
        questionnairePayload.type = type
        questionnairePayload.gradeIds = questionnaireResponse.gradeIds
        questionnairePayload.questions = convertQuestionResponse(questionnaireResponse.questions)
        questionnairePayload.validTill = questionnaireResponse.validTill.toString()
        questionnairePayload.validFrom = questionnaireResponse.validFrom.toString()
        questionnairePayload.showCorrectAnswers = questionnaireResponse.showCorrectAnswers
        questionnairePayload.showOneByOneQuestions = questionnaireResponse.showOneByOneQuestions
        questionnairePayload.canSubmitOnlyOnce = questionnaireResponse.canSubmitOnlyOnce
        questionnairePayload.maxAnswerTime = questionnaireResponse.maxAnswerTime
        return questionnairePayload
    }

    /**
     * A null question list gives an empty list rather than null. Each question's options are
     * converted by convertOptionResponse.
     */
    private fun convertQuestionResponse(questions: ArrayList<QuestionResponse>?): ArrayList<Question> {
        val list = ArrayList<Question>()
        if (questions != null) {
            for (questionResponse in questions) {
                val question = Question()
                question.id = questionResponse.id
                question.type = questionResponse.type
                question.text = questionResponse.text
                question.marks = questionResponse.marks
                question.options = convertOptionResponse(questionResponse.options)
                list.add(question)
            }
        }
        return list
    }

    /**
     * Null options also give an empty list. isCorrectOption is carried over as correctOption on
     * the adapter's OptionData.
     */
    private fun convertOptionResponse(options: ArrayList<QuestionOptionResponse>?): ArrayList<CreatingMCQsAdapter.OptionData> {
        val list = ArrayList<CreatingMCQsAdapter.OptionData>()
        if (options != null) {
            for (questionOptionResponse in options) {
                val optionData = CreatingMCQsAdapter.OptionData()
                optionData.id = questionOptionResponse.id
                optionData.text = questionOptionResponse.text
                optionData.correctOption = questionOptionResponse.isCorrectOption
                list.add(optionData)
            }
        }
        return list
    }

    /**
     * A question counts as answered when any option has a non-null value or an attachment with a
     * non-null url. For example, options [value null, attachment url set] give true. An empty
     * option list gives false. The output keeps the input order.
     */
    fun getAllQuestions(questions: List<QuestionResponse>): ArrayList<PageNumberAdapter.QuestionData> {
        val list = ArrayList<PageNumberAdapter.QuestionData>()
        for(question in questions){
            val haveAnyValue =question.options.any{
                it.value != null || it.attachment?.url != null
            }
            val questionData = PageNumberAdapter.QuestionData(question.id, haveAnyValue)
            list.add(questionData)
        }
        return  list
    }

    /**
     * Changes oldQuestions in place and returns that same list. Each entry is replaced at its own
     * index, so page order never changes.
     */
    fun getQuestionsUpdated(attemptedQuestions: ArrayList<IQuestionListItem>, oldQuestions: ArrayList<PageNumberAdapter.QuestionData>): ArrayList<PageNumberAdapter.QuestionData> {
            for (questiona in attemptedQuestions){
                // These four kinds are judged by value, DOCUMENT_UPLOAD is judged by localUrl, and
                // items of any other type are skipped.
                if(questiona.type== QuestionListItemType.TEXT_OPTION || questiona.type==QuestionListItemType.SINGLE_OPTION||questiona.type == QuestionListItemType.MULTIPLE_OPTION||questiona.type == QuestionListItemType.CANVAS ){
                    val question = questiona as QuestionOptionListItem
                    // Precondition: every attempted questionId must be in oldQuestions. If one is
                    // missing, index is -1 and the removeAt below throws.
                    val index = oldQuestions.indexOfFirst { it.questionId == questiona.questionId }

                    if(question.value !=null) {
                        oldQuestions.removeAt(index)
                        oldQuestions.add(index,PageNumberAdapter.QuestionData(questiona.questionId, true))
                    }else{
                        // A null local value never clears a flag that is already true. A question
                        // marked answered from server data stays answered, and only an entry that
                        // is already false is rewritten as false.
                        if (oldQuestions.any { it.questionId == questiona.questionId && it.status }){

                        }else{
                            oldQuestions.removeAt(index)
                            oldQuestions.add(index,PageNumberAdapter.QuestionData(questiona.questionId,false))

                        }
                    }
                }else if(questiona.type == QuestionListItemType.DOCUMENT_UPLOAD){
                    val question = questiona as QuestionOptionListItem
                    val index = oldQuestions.indexOfFirst { it.questionId == questiona.questionId }
                    // Both a null path and an empty path count as not uploaded, and the same rule
                    // keeps a true flag true.
                    if(question.localUrl != null && question.localUrl!= "") {
                        oldQuestions.removeAt(index)
                        oldQuestions.add(index,PageNumberAdapter.QuestionData(questiona.questionId, true))
                    }else{
                        if (oldQuestions.any { it.questionId == questiona.questionId && it.status }){

                        }else{
                            oldQuestions.removeAt(index)
                            oldQuestions.add(index,PageNumberAdapter.QuestionData(questiona.questionId,false))

                        }
                    }
                }
            }
        return oldQuestions
    }

}
