/*
 * Fetches the list of user variants and exposes it as LiveData, along with a signal that fires
 * when the server answers 401. Each LiveData object is created when its getter is first read, and
 * loadUsers posts only to objects that already exist.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.PreferenceManagerKt
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.models.UserVariantBasicResponse
import com.rennonor.SchoolDiary.tasks.UserVariantsTask
import java.lang.ref.WeakReference

class UsersListActivityViewModel(app: Application) : AndroidViewModel(app) {

    private var _users: MutableLiveData<List<UserVariantBasicResponse>>? = null

    private var _unAuthorized: MutableLiveData<Any>? = null

    val userVariantsTask: UserVariantsTask = (getApplication<Application>() as AppRennonor).getDataTasksComponent().userVariantsTask

    val users: LiveData<List<UserVariantBasicResponse>>
        get() {
            if (_users == null) {
                _users = MutableLiveData<List<UserVariantBasicResponse>>()
            }
            return _users!!
        }

    val unAuthorized: LiveData<Any>
        get() {
            if (_unAuthorized == null) {
                _unAuthorized = MutableLiveData<Any>()
            }
            return _unAuthorized!!
        }

    fun loadUsers() {
        // Posts two placeholder entries with id -1 and empty fields before the fetch starts, so
        // the list shows two items until the real result replaces them.
        _users?.postValue(listOf(UserVariantBasicResponse(-1L, "", "", "", null, ""), UserVariantBasicResponse(-1L, "", "", "", null, "")))
        val applicationContext = getApplication<AppRennonor>().applicationContext
        // The callback receives a Result, and only Ok or an Error with code 401 changes state. Any
        // other error or case is ignored, which leaves the placeholders in place.
        userVariantsTask.fetchVariants(WeakReference<Context>(applicationContext)) {
            when(it) {
                is Result.Ok -> {
                    _users?.postValue(it.value)
                }
                is Result.Error -> {
                    // On a 401 response, the unauthorized flag is saved in preferences and Unit is
                    // posted as a signal that carries no data.
                    if (it.response.code() == 401) {
                        PreferenceManagerKt.setUnAuthorized(true, getApplication<Application>())
                        _unAuthorized?.postValue(Unit)
                    }
                }
                else -> {}
            }
        }
    }
}
