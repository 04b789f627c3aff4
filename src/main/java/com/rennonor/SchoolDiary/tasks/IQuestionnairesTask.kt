/*
 * Contract for questionnaires. It covers listing them by type or for one child, fetching a single
 * questionnaire, and reading the server's world time. It also covers posting entries, cheat data,
 * screen-lock events and payloads, and checking the time for a resume page. The reads return
 * Result. The posts and the two Boolean checks return NullableResult, the form produced by
 * awaitResultNullable, because awaitResult would turn a bodiless success into Result.Exception.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.pojo.CheatData
import com.rennonor.SchoolDiary.pojo.QuestionnairePayload
import com.rennonor.SchoolDiary.services.NullableResult
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.models.QuestionnaireEntryRequest
import com.rennonor.SchoolDiary.services.models.QuestionnaireResponse
import com.rennonor.SchoolDiary.services.models.QuestionnairesResponse
import com.rennonor.SchoolDiary.services.models.WorldDateTimeResponse

interface IQuestionnairesTask {

    suspend fun getQuestionnaires(forUserId: Long, type: String): Result<ArrayList<QuestionnaireResponse>>

    /**
     * submittedOnly lets the caller ask only for questionnaires that have already been submitted.
     */
    suspend fun getQuestionnairesForChild(forUserId: Long, type: String, childId: Long, submittedOnly: Boolean): Result<QuestionnairesResponse>

    suspend fun getQuestionnaire(forUserId: Long, questionnairesId: Long, childId: Long): Result<QuestionnaireResponse>

    suspend fun getWorldTime(): Result<WorldDateTimeResponse>

    suspend fun postQuestionnaireEntryRequest(forUserId: Long, entry: QuestionnaireEntryRequest): NullableResult<Void>

    suspend fun postCheatData(forUserId: Long, childId: Long, questionnairesId: Long, cheatData: CheatData): NullableResult<Void>

    suspend fun postScreenLocked(forUserId: Long, childId: Long, questionnaireId: Long): NullableResult<Boolean>

    /**
     * matchOtp is sent together with the ids when asking whether the resume page may continue.
     */
    suspend fun getTimeForResumePage(forUserId: Long, childId: Long, questionnaireId: Long, matchOtp: Int): NullableResult<Boolean>

    suspend fun postQuestionnairePayload(forUserId: Long, questionnairePayload: QuestionnairePayload): NullableResult<Void>
}
