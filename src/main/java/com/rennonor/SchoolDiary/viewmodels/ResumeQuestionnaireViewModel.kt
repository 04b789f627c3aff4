/*
 * Loads a true/false result for a questionnaire resume page and exposes it, with a loading flag,
 * to the UI through LiveData. The class is its own coroutine scope on the main dispatcher, tied to
 * a SupervisorJob that onCleared cancels, so a pending load stops with the ViewModel. Both
 * LiveData holders are created lazily by their getters. loadResumePage posts only to holders that
 * already exist, so observers must call the getters before starting a load.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.services.NullableResult
import com.rennonor.SchoolDiary.tasks.IQuestionnairesTask
import com.rennonor.SchoolDiary.util.Logger

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class ResumeQuestionnaireViewModel(application: Application) : AndroidViewModel(application),
    CoroutineScope {
    /**
     * A supervisor job, so a failure in one launched load does not cancel the scope's other
     * children.
     */
    val sJob: CompletableJob = SupervisorJob()

    private var resumeQuestionnaireTask: IQuestionnairesTask = getApplication<Application>().run {
        (this as AppRennonor).dataTasksComponent.questionnairesTask
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob

    private var _loading: MutableLiveData<Boolean>? = null

    fun getLoading(): LiveData<Boolean> {
        if (_loading == null) {
            _loading = MutableLiveData()
            // Starts at false, so a new observer sees the idle state before any load runs.
            _loading!!.value = false
        }
        return _loading!!
    }

    private var _resumeQuestionnaires: MutableLiveData<Boolean>? = null

    fun getResumeQuestionnaires(): LiveData<Boolean> {
        if (_resumeQuestionnaires == null) {
            _resumeQuestionnaires = MutableLiveData()
        }
        return _resumeQuestionnaires!!
    }


    fun loadResumePage(
        forUserId: Long,
        childId: Long,
        questionnaireId: Long,
        matchOtp: Int
    ) {
        // Set to true before the launch and back to false after the task returns, whether or not
        // the result is Ok.
        _loading?.postValue(true)
        launch {


            val response = resumeQuestionnaireTask.getTimeForResumePage(forUserId, childId, questionnaireId, matchOtp)

            // Any non-Ok result leaves the resume LiveData at its previous value and is only
            // logged.
            if (response is NullableResult.Ok) {
                _resumeQuestionnaires?.postValue(response.value)
                Logger.logger("Result loadResumePage ${response.value}")

            } else {
                Logger.logger("else")
            }

            _loading?.postValue(false)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels every coroutine started through launch in this scope, including a
        // getTimeForResumePage call still in flight.
        sJob.cancel()
    }


}
