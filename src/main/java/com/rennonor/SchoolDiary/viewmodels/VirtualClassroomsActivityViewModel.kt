/*
 * Loads the virtual classrooms a user can join and sends a Google Meet authorisation code, passing
 * results to the screen through LiveData. Each request posts true to loading, runs the matching
 * IVirtualClassroomsTask call in a coroutine on the main dispatcher, then posts the outcome and
 * false to loading. The public getters create the private LiveData holders lazily, and the request
 * methods post through safe calls, so a value only arrives once the screen has read the matching
 * property. All coroutines are children of one SupervisorJob, whose children are cancelled when
 * the ViewModel is cleared.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.services.NullableResult
import com.rennonor.SchoolDiary.services.models.VirtualClassroomResponse
import com.rennonor.SchoolDiary.tasks.IVirtualClassroomsTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class VirtualClassroomsActivityViewModel(application: Application) : AndroidViewModel(application), CoroutineScope {

    /**
     * The getter runs on each access, after construction, so every launch is tied to sJob and is
     * cancelled by onCleared.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob

    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling the others or the scope.
     */
    val sJob = SupervisorJob()

    private var _googleAuthResult: MutableLiveData<Boolean>? = null
    val googleAuthResult: MutableLiveData<Boolean>
        get() {
            if (_googleAuthResult == null) _googleAuthResult = MutableLiveData()
            return _googleAuthResult!!
        }

    private var _channels: MutableLiveData<ArrayList<VirtualClassroomResponse>>? =
        null
    private var _loading: MutableLiveData<Boolean>? = null
    private var _error: MutableLiveData<String>? = null

    val channels: MutableLiveData<ArrayList<VirtualClassroomResponse>>
        get() {
            if (_channels == null) _channels = MutableLiveData()
            return _channels!!
        }
    val loading: MutableLiveData<Boolean>
        get() {
            if (_loading == null) _loading = MutableLiveData()
            return _loading!!
        }
    val error: MutableLiveData<String>
        get() {
            if (_error == null) _error = MutableLiveData()
            return _error!!
        }

    private var virtualClassroomsTask: IVirtualClassroomsTask =
        getApplication<AppRennonor>().dataTasksComponent.virtualClassroomsTask

    fun loadChannels(forUserId: Long) {
        _loading?.postValue(true)
        launch {
            // An Ok with a null value is posted as an empty list, so observers never get null
            // channels, and success also clears any earlier error message.
            when (val channelsResponse = virtualClassroomsTask.getAvailableClassrooms(forUserId)) {
                is NullableResult.Ok -> {
                    _error?.postValue(null)
                    _channels?.postValue(
                        channelsResponse.value
                            ?: ArrayList()
                    )
                }
                is NullableResult.Error -> {
                    // Both failure kinds are logged, reported to Crashlytics and shown as the same
                    // generic message, and the last posted channels stay as they were.
                    Log.e("Rennonor : ", "Error occurred", channelsResponse.exception)
                    FirebaseCrashlytics.getInstance().recordException(channelsResponse.exception)
                    _error?.postValue("Some error occurred. Please try again later.")
                }
                is NullableResult.Exception -> {
                    FirebaseCrashlytics.getInstance().recordException(channelsResponse.exception)
                    Log.e("Rennonor : ", "Exception occurred", channelsResponse.exception)
                    _error?.postValue("Some error occurred. Please try again later.")
                }
            }
            // This runs after whichever branch was taken, so loading ends on success and on
            // failure.
            _loading?.postValue(false)
        }
    }

    fun googleMeetAuth(forUserId: Long, id: String, email: String, authCode: String) {
        _loading?.postValue(true)
        launch {
            val result = virtualClassroomsTask.googleMeetAuth(forUserId, id, email, authCode)
            // Loading is posted false before the result, so observers see loading end first.
            _loading?.postValue(false)
            _googleAuthResult?.postValue(result)
        }
    }

    override fun onCleared() {
        // Only the children are cancelled, and sJob itself stays active.
        sJob.cancelChildren()
        super.onCleared()
    }
}
