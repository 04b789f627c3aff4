/*
 * Backs a delivery-address form: it fetches states, cities and pin codes from the store task,
 * looks up a pin code, verifies a full address, and publishes each outcome through LiveData
 * streams. Every request method launches a coroutine on the main dispatcher under one shared
 * supervisor job. It raises the loading flag around the store call, then posts either the data or
 * a user-facing message to the error stream, logging failures. Each stream's backing field is
 * created lazily by its public getter, so a view must read a stream before starting a request
 * whose result it wants. Clearing the view model cancels the shared job and any requests still
 * running.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.tasks.IEcommerceStoreTask
import com.rennonor.SchoolDiary.util.Logger

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class DeliveryAddressViewModel(application: Application) : AndroidViewModel(application), CoroutineScope {
    /**
     * Parent of every launched request; being a supervisor, one failed request does not cancel the
     * others or block later launches. Cancelled in onCleared.
     */
    val sJob: CompletableJob = SupervisorJob()
    private val storeTask: IEcommerceStoreTask
    /**
     * Main plus sJob means request bodies run on the main thread and are tied to this view model's
     * lifetime.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob

    /**
     * Stays null until the isAddressValid getter first runs; the request methods post through safe
     * calls, so a result that arrives before that first read is dropped, not stored. The same rule
     * holds for every stream below.
     */
    private var _isAddressValid: MutableLiveData<Boolean>? = null
    val isAddressValid: LiveData<Boolean>
        get() {
            if (_isAddressValid == null) {
                _isAddressValid = MutableLiveData()
            }
            return _isAddressValid!!
        }
    private var _isFromApi: MutableLiveData<Boolean>? = null
    val isFromApi: LiveData<Boolean>
        get() {
            if (_isFromApi == null) {
                _isFromApi = MutableLiveData()
            }
            return _isFromApi!!
        }

    private var _cities: MutableLiveData<ArrayList<String>>? = null
    val cityList: LiveData<ArrayList<String>>
        get() {
            if (_cities == null) {
                _cities = MutableLiveData()
            }
            return _cities!!
        }
    private var _states: MutableLiveData<ArrayList<String>>? = null
    val stateList: LiveData<ArrayList<String>>
        get() {
            if (_states == null) {
                _states = MutableLiveData()
            }
            return _states!!
        }
    private var _pins: MutableLiveData<ArrayList<String>>? = null
    val pinList: LiveData<ArrayList<String>>
        get() {
            if (_pins == null) {
                _pins = MutableLiveData()
            }
            return _pins!!
        }

    private var _loading: MutableLiveData<Boolean>? = null
    val loading: LiveData<Boolean>
        get() {
            if (_loading == null) {
                _loading = MutableLiveData()
                // loading is the only stream seeded with a value, so a first observer receives
                // false instead of nothing.
                _loading!!.value = false
            }
            return _loading!!
        }
    private var _error: MutableLiveData<String>? = null
    val error: LiveData<String>
        get() {
            if (_error == null) {
                _error = MutableLiveData()
            }
            return _error!!
        }

    /**
     * Filled only when reverseZipCode finds no match, letting the UI mark the pin field instead of
     * showing the general error.
     */
    private var _pinError: MutableLiveData<String>? = null
    val pinError: LiveData<String>
        get() {
            if (_pinError == null) {
                _pinError = MutableLiveData()
            }
            return _pinError!!
        }

    private var _posted: MutableLiveData<Boolean>? = null
    val posted: LiveData<Boolean>
        get() {
            if (_posted == null) {
                _posted = MutableLiveData()
            }
            return _posted!!
        }

    init {
        // getApplication casts to AppRennonor, so this throws if the running Application is any
        // other class.
        storeTask = getApplication<AppRennonor>().getDataTasksComponent().ecommerceStoreTask
    }

    override fun onCleared() {
        // Cancelled before super.onCleared so no launched request keeps posting after the view
        // model is cleared.
        sJob.cancel()
        super.onCleared()
    }

    /**
     * Loads cities for a country and state into cityList; the same flow as getStates and
     * getPinCodes.
     */
    fun getCities(forUserId: Long, vendorId: Long, country: String, state: String) {
        launch {
            // postValue hands the value to the main thread asynchronously; loading goes true
            // before the store call and false after it whatever the outcome.
            this@DeliveryAddressViewModel._loading?.postValue(true)
            val result = storeTask.getCities(
                forUserId,
                vendorId,
                country,
                state
            )
            this@DeliveryAddressViewModel._loading?.postValue(false)

            if (result is Result.Ok) {
                // An empty list is not posted, so cityList keeps its previous contents and only
                // the error stream changes.
                if (result.value.size > 0)
                    this@DeliveryAddressViewModel._cities?.postValue(result.value)
                else
                    this@DeliveryAddressViewModel._error?.postValue("Sorry. No cities found.")
            } else if (result is Result.Exception) {
                // Exception and Error results show the same generic message; only the logged
                // detail tells them apart.
                this@DeliveryAddressViewModel._error?.postValue("Something went wrong. Please try again later.")
                Logger.logger("Exception " + result.exception)

            } else if (result is Result.Error) {
                this@DeliveryAddressViewModel._error?.postValue("Something went wrong. Please try again later.")
                Logger.logger("Exception " + result.exception)
            }
        }
    }

    /**
     * Same flow as getCities, one level up: an empty result posts a no-state message instead of an
     * empty stateList.
     */
    fun getStates(forUserId: Long, vendorId: Long, country: String) {
        launch {
            this@DeliveryAddressViewModel._loading?.postValue(true)
            val result = storeTask.getStates(
                forUserId,
                vendorId,
                country
            )
            this@DeliveryAddressViewModel._loading?.postValue(false)

            if (result is Result.Ok) {
                if (result.value.size > 0)
                    this@DeliveryAddressViewModel._states?.postValue(result.value)
                else
                    this@DeliveryAddressViewModel._error?.postValue("Sorry. No state found.")
            } else if (result is Result.Exception) {
                this@DeliveryAddressViewModel._error?.postValue("Something went wrong. Please try again later.")
                Logger.logger("Exception " + result.exception)

            } else if (result is Result.Error) {
                this@DeliveryAddressViewModel._error?.postValue("Something went wrong. Please try again later.")
                Logger.logger("Exception " + result.exception)
            }
        }
    }

    /**
     * Needs country, state and city; an empty result leaves pinList unchanged and posts to the
     * error stream.
     */
    fun getPinCodes(forUserId: Long, vendorId: Long, country: String, state: String, city: String) {
        launch {
            this@DeliveryAddressViewModel._loading?.postValue(true)
            val result = storeTask.getPinCodes(
                forUserId,
                vendorId,
                country,
                state,
                city
            )
            this@DeliveryAddressViewModel._loading?.postValue(false)

            if (result is Result.Ok) {
                if (result.value.size > 0)
                    this@DeliveryAddressViewModel._pins?.postValue(result.value)
                else
                    this@DeliveryAddressViewModel._error?.postValue("Sorry. No pin found.")
            } else if (result is Result.Exception) {
                this@DeliveryAddressViewModel._error?.postValue("Something went wrong. Please try again later.")
                Logger.logger("Exception " + result.exception)

            } else if (result is Result.Error) {
                this@DeliveryAddressViewModel._error?.postValue("Something went wrong. Please try again later.")
                Logger.logger("Exception " + result.exception)
            }
        }
    }

    /**
     * Resolves a typed pin code into one city and one state, overwriting cityList and stateList so
     * the pickers offer only that match.
     */
    fun reverseZipCode(forUserId: Long, vendorId: Long, country: String, zipCode: String) {
        launch {
            this@DeliveryAddressViewModel._loading?.postValue(true)
            val result = storeTask.reverseZipCode(
                forUserId,
                vendorId,
                country,
                zipCode
            )
            this@DeliveryAddressViewModel._loading?.postValue(false)

            if (result is Result.Ok) {


                // Only the first match is used: for two matches [A, B], cities becomes [A.city]
                // and states [A.state]. No match posts to pinError, not error.
                if (result.value.size > 0) {
                    val cities = ArrayList<String>()
                    val states = ArrayList<String>()
                    cities.add(result.value.get(0).city)
                    states.add(result.value.get(0).state)
                    this@DeliveryAddressViewModel._cities?.postValue(cities)
                    this@DeliveryAddressViewModel._states?.postValue(states)
                    // Marks the city and state lists as coming from the pin lookup rather than
                    // from getCities or getStates.
                    this@DeliveryAddressViewModel._isFromApi?.postValue(true)

                } else
                    this@DeliveryAddressViewModel._pinError?.postValue("Please enter a valid pin.")
            } else if (result is Result.Exception) {
                this@DeliveryAddressViewModel._error?.postValue("Something went wrong. Please try again later.")
                Logger.logger("Exception " + result.exception)

            } else if (result is Result.Error) {
                this@DeliveryAddressViewModel._error?.postValue("Something went wrong. Please try again later.")
                Logger.logger("Exception " + result.exception)
            }
        }
    }

    /**
     * Asks the store whether the combined country, state, city and zip code form a valid address.
     */
    fun addressVerification(
        forUserId: Long, vendorId: Long, country: String,
        state: String, city: String, zipCode: String
    ) {
        launch {
            this@DeliveryAddressViewModel._loading?.postValue(true)
            val result = storeTask.addressVerification(
                forUserId,
                vendorId,
                country,
                state,
                city,
                zipCode
            )
            this@DeliveryAddressViewModel._loading?.postValue(false)

            if (result is Result.Ok) {
                // The boolean is posted as-is, so a false verdict reaches isAddressValid while the
                // error stream is left alone.
                this@DeliveryAddressViewModel._isAddressValid?.postValue(result.value)
            } else if (result is Result.Exception) {
                this@DeliveryAddressViewModel._error?.postValue("Something went wrong. Please try again later.")
                Logger.logger("Exception " + result.exception)

            } else if (result is Result.Error) {
                this@DeliveryAddressViewModel._error?.postValue("Something went wrong. Please try again later.")
                Logger.logger("Exception " + result.exception)
            }
        }
    }


}
