/*
 * Backs a photo upload screen by holding the chosen file paths and the list of header labels. It
 * runs the upload and reports its progress through LiveData. The screen sets files with
 * updateFiles and then calls postPhotos from a coroutine. postPhotos reads the current files and
 * sets posting to true around the task call. It then reports success in posted, or reports in
 * error that no file was chosen.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.tasks.DaycareTask
import com.rennonor.SchoolDiary.util.Constants

import java.util.Calendar

class DaycarePhotoUploadViewModel(application: Application): AndroidViewModel(application) {
    private val daycareTask: DaycareTask
    /**
     * True only while the task call in postPhotos is in progress.
     */
    var posting: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Set after each upload attempt; false covers any result that is not Result.Ok.
     */
    var posted: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Set only when postPhotos is called with no files selected.
     */
    var error: MutableLiveData<String> =   MutableLiveData()

    private var _files: MutableLiveData<ArrayList<String>>? = null
    init {
        daycareTask = this.getApplication<AppRennonor>().getDataTasksComponent().daycareTask
    }

    /**
     * Created on first access and reused afterwards, like the filtered list in the child selector.
     */
    fun getFiles(): MutableLiveData<ArrayList<String>>{
        if(_files == null) _files = MutableLiveData()
        return _files!!
    }

    fun updateFiles(newFiles: ArrayList<String>){
        // postValue applies the list later on the main thread, so a value read right afterwards
        // can still be the old list.
        getFiles().postValue(newFiles)
    }

    fun getHeadersList(): ArrayList<String>{
        val options = arrayListOf<String>()
        val app = getApplication<AppRennonor>()
        // Only the first two labels depend on the flavor; the other 18 follow in a fixed order,
        // giving 20 entries either way.
        if(Constants.APP_FLAVOR == Constants.AppFlavor.Euro_Daycarez){
            options += app.resources.getString(R.string.welcome)
            options += app.resources.getString(R.string.good_bye)
        }else{
            options += app.resources.getString(R.string.check_in)
            options += app.resources.getString(R.string.check_out)
        }
        options += app.resources.getString(R.string.HEADER_BREAKFAST)
        options += app.resources.getString(R.string.HEADER_SNACKSAM)
        options += app.resources.getString(R.string.HEADER_SNACKSPM)
        options += app.resources.getString(R.string.HEADER_LUNCH)
        options += app.resources.getString(R.string.HEADER_DINNER)
        options += app.resources.getString(R.string.HEADER_WATER)
        options += app.resources.getString(R.string.HEADER_MILK)
        options += app.resources.getString(R.string.HEADER_JUICE)
        options += app.resources.getString(R.string.HEADER_SOUP)
        options += app.resources.getString(R.string.HEADER_DIAPER)
        options += app.resources.getString(R.string.HEADER_CLOTH)
        options += app.resources.getString(R.string.HEADER_ACCIDENT)
        options += app.resources.getString(R.string.HEADER_MEDICATION)
        options += app.resources.getString(R.string.HEADER_NAP)
        options += app.resources.getString(R.string.HEADER_LEARNED)
        options += app.resources.getString(R.string.HEADER_REQUEST)
        options += app.resources.getString(R.string.HEADER_MOODS)
        options += app.resources.getString(R.string.activity)
        return options
    }

    suspend fun postPhotos(forUserId: Long, childIds: ArrayList<Long>, headers: ArrayList<String>, dateTime: Calendar){
        // Stops before any network work when the list is missing or empty, and leaves posting
        // untouched.
        if(getFiles().value == null ||  getFiles().value!!.isEmpty()){
            error.postValue("No image is selected. Please select any image.")
            return
        }
        posting.postValue(true)
        // Reads the files again at this point, so the list sent is whatever value was current
        // after the check.
        val status = daycareTask.postPhotos(forUserId, childIds, getFiles().value!!, headers, dateTime)
        posting.postValue(false)
        // Result.Ok maps to true, and any other Result maps to false.
        posted.postValue(status is Result.Ok)
    }

}
