/*
 * Submits a questionnaire for a given user on a coroutine scope tied to this view model, and can
 * store a question list in that user's preferences. postQuestions sets loading around the task
 * call, then posts either posted=true or an error string. Every coroutine starts on the main
 * dispatcher under sJob, which onCleared cancels. The LiveData holders are created lazily by their
 * getters, and the methods post through the nullable backing fields, so a value is delivered only
 * after the UI has read the matching property.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.pojo.Question
import com.rennonor.SchoolDiary.pojo.QuestionnairePayload
import com.rennonor.SchoolDiary.services.NullableResult
import com.rennonor.SchoolDiary.tasks.IQuestionnairesTask
import com.rennonor.SchoolDiary.toJson
import com.rennonor.SchoolDiary.util.Logger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class CreateQuestionnaireViewModel(app: Application) : AndroidViewModel(app), CoroutineScope {

    /**
     * Supervisor job, so a failure in one launched coroutine does not cancel the others;
     * cancelling it cancels all of them.
     */
    val sJob: CompletableJob = SupervisorJob()

    private var _questions: MutableLiveData<ArrayList<Question>>? = null

    val questions: MutableLiveData<ArrayList<Question>>
        get() {
            if (_questions == null) {
                _questions = MutableLiveData()
            }
            return _questions!!
        }

    private var _loading: MutableLiveData<Boolean>? = null
    val loading: MutableLiveData<Boolean>
        get() {
            if (null == _loading) {
                _loading = MutableLiveData()
            }
            return _loading!!
        }

    private var _error: MutableLiveData<String>? = null
    val error: MutableLiveData<String>
        get() {
            if (null == _error) {
                _error = MutableLiveData()
            }
            return _error!!
        }

    private var _posted: MutableLiveData<Boolean>? = null
    /**
     * Exposed as read-only LiveData, so only this view model can set it.
     */
    val posted: LiveData<Boolean>
        get() {
            if (null == _posted) {
                _posted = MutableLiveData()
            }
            return _posted!!
        }

    private var _deleted: MutableLiveData<Boolean>? = null
    val deleted: LiveData<Boolean>
        get() {
            if (null == _deleted) {
                _deleted = MutableLiveData()
            }
            return _deleted!!
        }

    /**
     * Dispatchers.Main plus sJob means each launch here starts on the main thread and is cancelled
     * with sJob.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob

    private var task: IQuestionnairesTask =
        (app as AppRennonor).dataTasksComponent.questionnairesTask

    fun postQuestions(questionnairePayload: QuestionnairePayload, forUserId: Long) {

        Logger.logger("QuestionOptionEntryAttachmentRequest = " + questionnairePayload.toJson())
        // loading is reset before the result is checked, so it goes back to false for both Ok and
        // non-Ok results.
        launch {
            _loading?.postValue(true)
            val questionnaire = task.postQuestionnairePayload(forUserId, questionnairePayload)
            _loading?.postValue(false)
            // Any result other than NullableResult.Ok is reported as the fixed string "error",
            // with no detail from the task.
            if (questionnaire is NullableResult.Ok) {
                _posted?.postValue(true)
            } else {
                _error?.postValue("error")
            }
        }
    }

    fun saveQuestionInPref(forUserId: Long, questions: ArrayList<Question>) {
        launch {
            // When forUser returns null for this id, nothing is stored.
            UserPreferenceManager.forUser(forUserId)?.questionList = questions
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels every coroutine still running from postQuestions or saveQuestionInPref once the
        // view model is discarded.
        sJob.cancel()
    }

}
