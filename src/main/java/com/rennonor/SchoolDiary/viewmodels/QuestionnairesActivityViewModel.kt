/*
 * Loads questionnaire lists, either for a user or for one child of a user, and exposes them with a
 * loading flag as LiveData. Each load runs as a coroutine on the main dispatcher under one
 * supervisor job, which is cancelled when the view model is cleared. The backing LiveData objects
 * are created only when their public getters are first read, so a screen must read them before
 * calling a load or the results are dropped.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.models.QuestionnaireResponse
import com.rennonor.SchoolDiary.tasks.IQuestionnairesTask
import com.rennonor.SchoolDiary.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class QuestionnairesActivityViewModel(application: Application) : AndroidViewModel(application), CoroutineScope {

    /**
     * Parent of every load coroutine: a failed load does not cancel its siblings, and cancelling
     * this job in onCleared stops loads still running.
     */
    val sJob = SupervisorJob()
    private lateinit var questionnairesTask: IQuestionnairesTask
    /**
     * Stays null until the loading getter is read, and the load methods use safe calls, so posts
     * made before then are skipped.
     */
    private var _loading: MutableLiveData<Boolean>? = null
    private var _questionnaires: MutableLiveData<ArrayList<QuestionnaireResponse>>? = null

    init {
        questionnairesTask = getApplication<AppRennonor>().dataTasksComponent.questionnairesTask
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob

    val loading: LiveData<Boolean>
        get() {
            // The first read creates the flag at false, so an observer sees not-loading rather
            // than no value.
            if (_loading == null) {
                _loading = MutableLiveData()
                _loading!!.value = false
            }
            return _loading!!
        }
    val questionnaires: LiveData<ArrayList<QuestionnaireResponse>>
        get() {
            if (_questionnaires == null) {
                _questionnaires = MutableLiveData()
                _questionnaires!!.value = arrayListOf()
            }
            return _questionnaires!!
        }

    fun loadQuestionnaires(forUserId: Long, type: String) {
        launch {
            _loading?.postValue(true)
            // Only an Ok result replaces the list; any other result is just logged, the previous
            // list stays, and the flag still drops to false afterwards.
            when (val questionnairesList = questionnairesTask.getQuestionnaires(forUserId, type)) {
                is Result.Ok -> _questionnaires?.postValue(questionnairesList.value)
                else -> Logger.logger("else")
            }
            _loading?.postValue(false)
        }
    }

    fun loadQuestionnairesForChild(forUserId: Long, type: String, childId: Long, submittedOnly: Boolean) {
        launch {
            _loading?.postValue(true)
            // Same flow, except the Ok value wraps the list in its questionnaires field.
            when (val questionnairesList = questionnairesTask.getQuestionnairesForChild(forUserId, type, childId, submittedOnly)) {
                is Result.Ok -> _questionnaires?.postValue(questionnairesList.value.questionnaires)
                else -> Logger.logger("else")
            }
            _loading?.postValue(false)
        }
    }

    override fun onCleared() {
        super.onCleared()
        sJob.cancel()
    }
}
