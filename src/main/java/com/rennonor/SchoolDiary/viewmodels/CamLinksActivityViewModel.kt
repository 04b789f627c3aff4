/*
 * Loads the CCTV links for one user through the application's externalLinksTask and publishes them
 * as LiveData, together with a loading flag and a user-facing error message. loadExternaLinks
 * posts loading as true and runs the task in a coroutine on the main dispatcher. It maps each
 * NullableResult outcome onto either the links or the error LiveData, then posts loading as false.
 * Each LiveData is created by its getter on first read, so an observer must read a property before
 * loading starts or that property's updates are not posted. Clearing the view model cancels any
 * coroutine still running.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.pojo.ExternalLinks
import com.rennonor.SchoolDiary.services.NullableResult
import com.rennonor.SchoolDiary.tasks.IExternalLinksTask

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class CamLinksActivityViewModel(application: Application) : AndroidViewModel(application), CoroutineScope {

    /**
     * Coroutines launched here run on the main thread as children of sJob, which is a
     * SupervisorJob, so one failing coroutine does not cancel its siblings.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main.plus(sJob)
    val sJob: CompletableJob = SupervisorJob()

    private var _loading: MutableLiveData<Boolean>? = null
    val loading: MutableLiveData<Boolean> get() {
        _loading = _loading ?: MutableLiveData()
        return _loading!!
    }

    private var _error: MutableLiveData<String>? = null
    val error: MutableLiveData<String> get() {
        _error = _error ?: MutableLiveData()
        return _error!!
    }

    private var _externalLinks: MutableLiveData<ArrayList<ExternalLinks>>? = null
    val externalLinks: MutableLiveData<ArrayList<ExternalLinks>> get() {
        _externalLinks = _externalLinks ?: MutableLiveData()
        return _externalLinks!!
    }

    private var externalLinksTask: IExternalLinksTask = getApplication<AppRennonor>().dataTasksComponent.externalLinksTask

    fun loadExternaLinks(forUserId: Long) {
        // The ?. call skips posting while the backing field is still null, that is, until some
        // caller has read loading.
        _loading?.postValue(true)
        launch {
            val result = externalLinksTask.getCctvLinks(forUserId)
            if (result is NullableResult.Ok) {
                _error?.postValue(null)
                val list = result.value
                // A successful result with a null value is posted as an empty list, so observers
                // can tell an empty result apart from a failed load, which posts nothing here.
                _externalLinks?.postValue(list ?: arrayListOf())
            } else if (result is NullableResult.Error) {
                _error?.postValue("Some error occurred. Please try again later.")
                Log.e("Rennonor : ", "Error occurred", result.exception)
                FirebaseCrashlytics.getInstance().recordException(result.exception)
            } else if (result is NullableResult.Exception) {
                FirebaseCrashlytics.getInstance().recordException(result.exception)
                Log.e("Rennonor : ", "Exception occurred", result.exception)
                _error?.postValue("Some error occurred. Please try again later.")
            }
            _loading?.postValue(false)
        }
    }

    override fun onCleared() {
        // Only the children are cancelled, and sJob itself stays active.
        sJob.cancelChildren()
        super.onCleared()
    }
}
