/*
 * Loads the media exchanged between two users through the profile-details task and exposes it with
 * a loading flag as LiveData. Backing fields are created lazily by their getters and written with
 * safe calls, so only values whose getter has been read get posted. The coroutine runs on the main
 * dispatcher under a SupervisorJob that onCleared cancels.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.pojo.MediaDetails
import com.rennonor.SchoolDiary.tasks.IProfileDetailsTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class ProfileDetailsViewModel(application: Application)
    : AndroidViewModel(application), CoroutineScope {

    private var _mediaList: MutableLiveData<ArrayList<MediaDetails>>?=null
    private var _loading: MutableLiveData<Boolean>?=null
    private var _error: MutableLiveData<String>?=null

    val sJob = SupervisorJob()
    val task: IProfileDetailsTask

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob

    val loading: LiveData<Boolean>
        get() {
            if(_loading==null) {
                _loading = MutableLiveData()
                _loading!!.value=false
            }
            return _loading!!
        }

    val error:LiveData<String>
        get() {
            if(_error==null){
                _error= MutableLiveData()
            }
            return _error!!
        }

    val mediaList:LiveData<ArrayList<MediaDetails>>
        get() {
            if(_mediaList==null){
                _mediaList= MutableLiveData()
            }
            return _mediaList!!
        }

    init {
        task= getApplication<AppRennonor>().dataTasksComponent.profileDetailsTask
    }

    /**
     * Posts loading true before launching and false after the list arrives. The returned list is
     * posted as is, with no error branch, so error is not touched here.
     */
    fun loadMediaFromDb(forUserId: Long, otherUserId: Long){
        _loading?.postValue(true)
        launch {
            val mediaList = task.getMediaBetweenTwoUsers(forUserId, otherUserId)
            _mediaList?.postValue(mediaList)
            _loading?.postValue(false)
        }
    }

    override fun onCleared() {
        super.onCleared()
        sJob.cancel()
    }
}
