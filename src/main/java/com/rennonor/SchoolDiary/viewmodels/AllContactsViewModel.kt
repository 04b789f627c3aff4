/*
 * Loads contacts and children for one user, keeps the full list and publishes either it or a
 * name-filtered copy to filteredData. State lives in lazily created LiveData and in originalData,
 * which every search filters afresh.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.pojo.MyContact
import com.rennonor.SchoolDiary.tasks.IContactTask
import com.rennonor.SchoolDiary.tasks.IIncidentReportingTask

import kotlinx.coroutines.launch

class AllContactsViewModel(application: Application) : AndroidViewModelSupervisor(application) {
    private var _loading: MutableLiveData<Boolean>? = null
    private var _error: MutableLiveData<String>? = null
    private var _filteredData: MutableLiveData<ArrayList<Any>>? = null
    val task: IIncidentReportingTask = getApplication<AppRennonor>().dataTasksComponent.incidenceReportingTask
    val contactTask: IContactTask = getApplication<AppRennonor>().dataTasksComponent.contactTask
    /**
     * Unfiltered result of the last load; empty until loadContactsFromDb finishes, so an earlier
     * search yields an empty list.
     */
    private var originalData: ArrayList<Any> = ArrayList()

    val loading: LiveData<Boolean>
        get() {
            if (_loading == null) {
                _loading = MutableLiveData()
                _loading!!.value = false
            }
            return _loading!!
        }

    val error: LiveData<String>
        get() {
            if (_error == null) {
                _error = MutableLiveData()
            }
            return _error!!
        }

    /**
     * Must be read before loading or searching: until then _filteredData is null and the posts in
     * both methods are dropped.
     */
    val filteredData: LiveData<ArrayList<Any>>
        get() {
            if (_filteredData == null) {
                _filteredData = MutableLiveData()
            }
            return _filteredData!!
        }

    fun loadContactsFromDb(forUserId: Long) {
        // Runs in the supervisor scope on the main dispatcher and is cancelled when the ViewModel
        // is cleared.
        launch {
            val data = contactTask.loadContactsFromDb(forUserId)
            // The cast requires the task to return an ArrayList.
            originalData = data as ArrayList<Any>
            _filteredData?.postValue(originalData)
        }

    }

    fun searchChildren(query: String?) {
        if (query.isNullOrBlank()) {
            _filteredData?.postValue(originalData)
        } else {
            val filteredList = ArrayList<Any>()

            // Children match on fullName, contacts on first and last name joined by a space,
            // ignoring case; query "ann lee" matches contact Ann Lee, and items of any other type
            // are left out.
            for (item in originalData) {
                if (item is Child) {
                    if (item.fullName.contains(query, ignoreCase = true)) {
                        filteredList.add(item)
                    }
                } else if (item is MyContact) {
                    val fullName = "${item.firstName} ${item.lastName}"
                    if (fullName.contains(query, ignoreCase = true)) {
                        filteredList.add(item)
                    }
                }
            }

            _filteredData?.postValue(ArrayList(filteredList))
        }
    }
}
