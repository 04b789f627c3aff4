/*
 * Implements IQuestionnairesTask with a single QuestionnairesService proxy, built from the
 * injected Retrofit at construction and reused by every method. The reads are awaited with
 * awaitResult, so an empty successful body becomes Result.Exception. The posts and the Boolean
 * checks use awaitResultNullable instead. Several methods pass their arguments to the service in a
 * different order from the interface, so keep an eye on the adjacent Long ids.
 */
package com.rennonor.SchoolDiary.tasks

import android.content.Context
import com.rennonor.SchoolDiary.pojo.CheatData
import com.rennonor.SchoolDiary.pojo.QuestionnairePayload
import com.rennonor.SchoolDiary.services.NullableResult
import com.rennonor.SchoolDiary.services.QuestionnairesService
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.awaitResult
import com.rennonor.SchoolDiary.services.awaitResultNullable
import com.rennonor.SchoolDiary.services.models.QuestionnaireEntryRequest
import com.rennonor.SchoolDiary.services.models.QuestionnaireResponse
import com.rennonor.SchoolDiary.services.models.QuestionnairesResponse
import com.rennonor.SchoolDiary.services.models.WorldDateTimeResponse
import retrofit2.Retrofit

class QuestionnairesTask(val context: Context, val retrofit: Retrofit) : IQuestionnairesTask {

    /**
     * Property initializers run after the constructor parameters are assigned, so retrofit is
     * already available here.
     */
    private val service: QuestionnairesService = retrofit.create(QuestionnairesService::class.java)

    override suspend fun getQuestionnaires(forUserId: Long, type: String): Result<ArrayList<QuestionnaireResponse>> =
        service.getQuestionnaires(forUserId, type).awaitResult()

    override suspend fun getQuestionnairesForChild(forUserId: Long, type: String, childId: Long, submittedOnly: Boolean): Result<QuestionnairesResponse> =
        service.getQuestionnairesForChild(forUserId, childId, type, submittedOnly).awaitResult()

    override suspend fun getQuestionnaire(forUserId: Long, questionnairesId: Long, childId: Long): Result<QuestionnaireResponse> =
        service.getQuestionnaire(forUserId, questionnairesId, childId).awaitResult()

    override suspend fun getWorldTime(): Result<WorldDateTimeResponse> =
        service.getWorldTime().awaitResult()

    override suspend fun postQuestionnaireEntryRequest(forUserId: Long, entry: QuestionnaireEntryRequest): NullableResult<Void> =
        service.postQuestionnaireEntryRequest(forUserId, entry).awaitResultNullable()

    override suspend fun postCheatData(forUserId: Long, childId: Long, questionnairesId: Long, cheatData: CheatData): NullableResult<Void> =
        service.postCheatData(forUserId, questionnairesId, childId, cheatData).awaitResultNullable()

    override suspend fun postScreenLocked(forUserId: Long, childId: Long, questionnaireId: Long): NullableResult<Boolean> =
        service.postScreenLocked(forUserId, questionnaireId, childId).awaitResultNullable()

    override suspend fun getTimeForResumePage(forUserId: Long, childId: Long, questionnaireId: Long, matchOtp: Int): NullableResult<Boolean> =
        service.getTimeForResumePage(forUserId, questionnaireId, childId, matchOtp).awaitResultNullable()

    override suspend fun postQuestionnairePayload(forUserId: Long, questionnairePayload: QuestionnairePayload): NullableResult<Void> =
        service.postQuestionnairePayload(forUserId, questionnairePayload).awaitResultNullable()
}
