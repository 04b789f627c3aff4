/*
 * Fetches the store type for a user, child and vendor through the e-commerce store task, then
 * exposes either the result or an error flag as LiveData. Both LiveData objects are created on the
 * first read of their getter, and getStoreType posts only to objects that already exist.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.models.StoreType
import com.rennonor.SchoolDiary.tasks.IEcommerceStoreTask
import com.rennonor.SchoolDiary.util.Logger
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class VendorListViewModel(application: Application) : AndroidViewModel(application) {

    private var _storeType: MutableLiveData<StoreType>? = null
    val storeType: LiveData<StoreType>
        get() {
            if (_storeType == null) {
                _storeType = MutableLiveData<StoreType>()
            }
            return _storeType!!
        }

    private val storeTask: IEcommerceStoreTask = (getApplication<Application>() as AppRennonor).getDataTasksComponent().ecommerceStoreTask

    private var _onError: MutableLiveData<Boolean>? = null
    val onError: LiveData<Boolean>
        get() {
            if (_onError == null) {
                _onError = MutableLiveData<Boolean>()
            }
            return _onError!!
        }


    fun getStoreType(forUserId: Long, childId: Long, vendorId: Long) {
        // Runs in GlobalScope on the main dispatcher, so the request is not tied to this view
        // model and is not cancelled when the view model is cleared.
        GlobalScope.launch(Dispatchers.Main,CoroutineStart.DEFAULT) {
            when(val response = storeTask.getStoreType(forUserId, childId, vendorId)) {
                is Result.Ok -> {
                    _storeType?.postValue(response.value)
                    Logger.logger("Response = ${response.value}")
                }
                is Result.Error -> {
                    Logger.logger("Response = $response")
                    _onError?.postValue(false)
                }
                is Result.Exception -> {
                    Logger.logger("Response = $response")
                    _onError?.postValue(false)
                }
            }
        }
    }
}
