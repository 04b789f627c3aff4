/*
 * Holds LiveData for a question list, a loading flag, an error message and a posted flag, each
 * created on first access by its getter. saveQuestionInPref writes a question list into the given
 * user's preferences from a coroutine on the main dispatcher. Every coroutine here belongs to
 * sJob, which is cancelled for good when the view model is cleared.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.pojo.Question
import com.rennonor.SchoolDiary.tasks.IQuestionnairesTask

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class CreateMCQViewModel(application: Application) : AndroidViewModel(application), CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main.plus(sJob)
    val sJob: CompletableJob = SupervisorJob()

    override fun onCleared() {
        super.onCleared()
        // This cancels sJob itself, not just its children, so any later launch in this scope
        // starts cancelled and its block does not run.
        sJob.cancel()
    }

    private var _questions: MutableLiveData<ArrayList<Question>>? = null
    fun getQuestions(): MutableLiveData<ArrayList<Question>> {
        _questions = _questions ?: MutableLiveData()
        return  _questions!!
    }

    private var _loading: MutableLiveData<Boolean>? = null
    fun getLoading(): MutableLiveData<Boolean> {
        _loading = _loading ?: MutableLiveData()
        return _loading!!
    }
    private var _error: MutableLiveData<String>? = null
    fun getError(): MutableLiveData<String> {
        _error = _error ?: MutableLiveData()
        return _error!!
    }

    private var _posted: MutableLiveData<Boolean>? = null
    /**
     * The value is handed out as read-only LiveData, so callers cannot post to it.
     */
    fun getPosted(): LiveData<Boolean> {
        _posted = _posted ?: MutableLiveData()
        return _posted!!
    }

    private var task: IQuestionnairesTask = getApplication<AppRennonor>().dataTasksComponent.questionnairesTask

    fun saveQuestionInPref(forUserId: Long, questions: ArrayList<Question>) {
        launch {
            // The assignment runs inside a dispatched coroutine, so it takes effect on the main
            // thread after saveQuestionInPref has already returned.
            UserPreferenceManager.forUser(forUserId).questionList = questions
        }
    }
}
