/*
 * Runs a first-time setup chain for one user id, passing control from one background task's
 * listener to the next. updateUser sends device details and stores the returned profile. It then
 * fetches contacts and tags, then children and routes. Non-"user" roles go on to fetch grades and
 * then daycare children. Each stage moves on whether it succeeds or fails, so the chain always
 * reaches finishSetUp. That last step clears loading, marks setup complete in the user's
 * preferences and posts to done, while LiveData getters expose profile details to the screen.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.PreferenceManagerKt
import com.rennonor.SchoolDiary.RegistrationIntentService
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.toJson
import com.rennonor.SchoolDiary.async.AttendanceTask.GetChilds
import com.rennonor.SchoolDiary.async.AttendanceTask.GetGrades
import com.rennonor.SchoolDiary.async.ContactHandlerTask.ContactFetch
import com.rennonor.SchoolDiary.async.GetDataFromServer
import com.rennonor.SchoolDiary.async.TaskExecutor
import com.rennonor.SchoolDiary.async.UserTask
import com.rennonor.SchoolDiary.dbflow.DBQuerys
import com.rennonor.SchoolDiary.listener.CustomListener.ContactFetchListener
import com.rennonor.SchoolDiary.listener.CustomListener.ResponseListener
import com.rennonor.SchoolDiary.listener.IAsyncTaskCompleteListener
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.pojo.Grade
import com.rennonor.SchoolDiary.pojo.MyContact
import com.rennonor.SchoolDiary.pojo.Profile
import com.rennonor.SchoolDiary.pojo.ResponseData
import com.rennonor.SchoolDiary.pojo.Tag
import com.rennonor.SchoolDiary.pojo.UserResponse
import com.rennonor.SchoolDiary.util.IOUtils
import com.rennonor.SchoolDiary.util.Logger
import java.lang.reflect.Type
import java.util.Calendar
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SettingUpActivityViewModel(application: Application) :
    AndroidViewModel(application), CoroutineScope {
    /**
     * Backing fields are created lazily by their getters, and every postValue goes through ?., so
     * a value posted before the public getter has been read once is silently dropped.
     */
    internal var _avatarUrl: MutableLiveData<String>? = null
    val avatarUrl: LiveData<String>
        get() {
            if (_avatarUrl == null) {
                _avatarUrl = MutableLiveData()
            }
            return _avatarUrl!!
        }

    internal var _name: MutableLiveData<String>? = null
    val name: LiveData<String>
        get() {
            if (_name == null) {
                _name = MutableLiveData()
            }
            return _name!!
        }

    internal var _schoolName: MutableLiveData<String>? = null
    val schoolName: LiveData<String>
        get() {
            if (_schoolName == null) {
                _schoolName = MutableLiveData()
            }
            return _schoolName!!
        }

    internal var _role: MutableLiveData<String>? = null
    val role: LiveData<String>
        get() {
            if (_role == null) {
                _role = MutableLiveData()
            }
            return _role!!
        }

    /**
     * Private, and written only by finishSetUp; the screen must read done before the chain ends or
     * the completion signal is lost.
     */
    private var _done: MutableLiveData<Boolean>? = null
    val done: LiveData<Boolean>
        get() {
            if (_done == null) {
                _done = MutableLiveData()
            }
            return _done!!
        }

    private var _loading: MutableLiveData<Boolean>? = null
    val loading: LiveData<Boolean>
        get() {
            if (_loading == null) {
                _loading = MutableLiveData()
            }
            return _loading!!
        }

    // One job for all coroutines of this view model, so onCleared can cancel them
    private val job = SupervisorJob()

    /**
     * Coroutines launched here run on the main thread under a SupervisorJob, so one failing child
     * does not cancel its siblings.
     */
    final override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Posts loading before launching the setup block, so a screen already observing loading sees
     * it turn true first; finishSetUp later posts false.
     */
    fun setUp(forUserId: Long) {
        _loading?.postValue(true)

        launch(block = SettingUpActivityViewModelSetUpClosure(this, forUserId))
    }

    /**
     * Builds the device profile to send as JSON, then starts the chain: both outcomes of the
     * update lead to ContactFetch, so a failed update does not stop setup.
     */
    fun updateUser(forUserId: Long) {
        val profile = Profile()
        profile.deviceOsVersion = IOUtils.getDeviceOSVersion()
        val regId = PreferenceManagerKt.getRegId(getApplication())
        Logger.logger("Device Token = $regId")
        // With no stored registration id, registration is started and the profile goes out this
        // time without a device token.
        if (regId.isNullOrEmpty()) {
            getApplication<Application>().startService(
                Intent(
                    getApplication(),
                    RegistrationIntentService::class.java
                )
            )
        } else {
            profile.deviceToken = regId
        }
        profile.deviceType = "android"
        // The id is read twice, once to test for null and once to assign it.
        if (IOUtils.getDeviceId(getApplication()) != null) profile.deviceUniqueId =
            IOUtils.getDeviceId(getApplication())
        val raw = profile.toJson()

        UserTask.UpdateUserLocationTask(raw, object : ResponseListener {
            override fun onSuccess(response: String?, forUserId: Long) {
                val prefManager = UserPreferenceManager.forUser(forUserId, getApplication())
                val userResponse: UserResponse = Gson().fromJson(response, UserResponse::class.java)

                // Logs the flag before it is saved; the same value is logged again after saving.
                Log.d("AppRennonor", "SHOWCONTROLTRUEFALSE==33" + userResponse.showControlNumber)

                userResponse.imageUrl?.let {
                    _avatarUrl?.postValue(it)
                }
                // Missing name parts become empty strings before trimming, e.g. first "Ann" and
                // last null gives "Ann " then "Ann"; both null posts "".
                _name?.postValue("${userResponse.firstName ?: ""} ${userResponse.lastName ?: ""}".trim())
                prefManager.currentUser = userResponse
                // Children embedded in the user response are stored under the returned user id
                // before any separate children fetch runs.
                AppRennonor.getSqliteHelper(forUserId).mOpenHelper
                    .addChildrenFromChildResponse(userResponse.id, userResponse.children)
                prefManager.modules = userResponse.modules
                prefManager.permissions = userResponse.permissions
                prefManager.showControlNumber = userResponse.showControlNumber
                Log.d("AppRennonor", "SHOWCONTROLTRUEFALSE==7" + userResponse.showControlNumber)
                prefManager.schoolBranchId = userResponse.schoolBranchId
                ContactFetch(contactFetchListener, forUserId).execute()
            }

            override fun onError(msg: String?, forUserId: Long) {
                ContactFetch(contactFetchListener, forUserId).execute()
            }
        }, forUserId).execute()
    }

    /**
     * Second stage: stores contacts with child details merged in, then tags. It records the
     * current time as previousDayTime only on success, and then always starts the children fetch.
     */
    val contactFetchListener: ContactFetchListener =
        object : ContactFetchListener {
            override fun onSuccess(
                contactList: java.util.ArrayList<MyContact>?,
                tagList: java.util.ArrayList<Tag?>?,
                forUserId: Long
            ) {
                Logger.logger("contactList = " + contactList?.size)
                val list = IOUtils.getContactWithChildDetails(contactList)
                DBQuerys.addAllContact(list, getApplication(), forUserId)
                AppRennonor.getSqliteHelper(forUserId).mOpenHelper
                    .addTags(tagList, false)
                val prefManager: UserPreferenceManager =
                    UserPreferenceManager.forUser(forUserId, getApplication())
                val t: Calendar = Calendar.getInstance()
                prefManager.previousDayTime = t.timeInMillis
                TaskExecutor.execute(GetChilds(childsListener, "", forUserId))
            }

            override fun onError(msg: String?, forUserId: Long) {
                TaskExecutor.execute(GetChilds(childsListener, "", forUserId))
            }
        }

    /**
     * Third stage: parses and stores children and routes, then branches on the stored role. Both
     * paths lead either to the grade fetch or straight to finishSetUp.
     */
    val childsListener: ResponseListener =
        object : ResponseListener {
            override fun onSuccess(response: String?, forUserId: Long) {
                val prefManager: UserPreferenceManager =
                    UserPreferenceManager.forUser(forUserId, getApplication())
                var children: ArrayList<Child>?
                val grades = ArrayList<Grade?>()
                var jsonArr: JSONArray? = null
                // requestDateTime is read after the array, so if "children" is missing,
                // childrenTimeNewerThan is not updated either.
                try {
                    val json = JSONObject(response)
                    jsonArr = json.getJSONArray("children")
                    prefManager.childrenTimeNewerThan = json.getString("requestDateTime")
                } catch (e1: JSONException) {
                    e1.printStackTrace()
                }

                // Reset to an empty list so the "user" branch below still has a list when the
                // response had no usable array.
                children = ArrayList()

                // storing JSONArray response to 'children' stored list
                if (jsonArr != null && !TextUtils.isEmpty(jsonArr.toString())) {
                    val gson = Gson()
                    try {
                        val listUserType: Type = object : TypeToken<List<Child?>?>() {}.type
                        // Any parse or storage failure here is only printed; children then keeps
                        // whatever value it held at that point and the flow continues.
                        children = gson.fromJson(
                            jsonArr.toString(),
                            listUserType
                        )
                        Logger.logger("rollNochildren =" + Gson().toJson(children))
                        val childList = IOUtils.getChildDetails(children!!)
                        val routeList = IOUtils.getRouteDetails(children)
                        DBQuerys.addAllChildren(childList, getApplication(), forUserId)
                        DBQuerys.addAllRoute(routeList, getApplication(), forUserId)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Comparison ignores case, so a role of "User" takes the else path: grades are
                // taken from the children and setup finishes without calling GetGrades.
                if (!prefManager.userRole!!.equals("user", true)) {
                    TaskExecutor.execute(
                        GetGrades(
                            gradeListener,
                            true,
                            forUserId
                        )
                    )
                } else {
                    try {
                        // A null child makes child!! throw, which skips addAllGrades entirely;
                        // finishSetUp below still runs because it sits outside the try.
                        children?.let { children ->
                            for (child in children) grades.add(child!!.grade)
                        }
                        AppRennonor.getSqliteHelper(forUserId).mOpenHelper
                            .addAllGrades(grades, false)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    finishSetUp(forUserId, true)
                }
            }

            // On failure no children are stored, but the same role branch decides whether grades
            // are still fetched or setup ends now.
            override fun onError(msg: String?, forUserId: Long) {
                val prefManager: UserPreferenceManager =
                    UserPreferenceManager.forUser(forUserId, getApplication())
                if (!prefManager.userRole!!.equals("user", ignoreCase = true))
                    TaskExecutor.execute(
                        GetGrades(
                            gradeListener,
                            true,
                            forUserId
                        )
                    )
                else
                    finishSetUp(forUserId, true)
            }
        }

    /**
     * Fourth stage, reached only for non-"user" roles: stores grades and records the server's
     * request time. It always moves on to the daycare children fetch, whatever the parse outcome.
     */
    internal var gradeListener: ResponseListener = object : ResponseListener {
        override fun onSuccess(gradeResponse: String, forUserId: Long) {
            var gradeList: ArrayList<Grade?>?
            var jsonArr: JSONArray? = null
            try {
                val json = JSONObject(gradeResponse)
                jsonArr = json.getJSONArray("grades")
                // Read after the array, so a response without "grades" also leaves
                // gradeTimeNewerThan unchanged.
                val gradeupdateTime = json.getString("requestDateTime")
                UserPreferenceManager.forUser(forUserId, getApplication()).gradeTimeNewerThan =
                    gradeupdateTime
            } catch (e1: JSONException) {
                e1.printStackTrace()
            }
            if (jsonArr != null && !TextUtils.isEmpty(jsonArr.toString())) {
                val gson = Gson()
                try {
                    val listUserType: Type = object : TypeToken<List<Grade?>?>() {}.type
                    gradeList = gson.fromJson(
                        jsonArr.toString(),
                        listUserType
                    )
                    AppRennonor.getSqliteHelper(forUserId).mOpenHelper
                        .addAllGrades(gradeList, true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            fetchDaycareChildren(forUserId)
        }

        override fun onError(msg: String, forUserId: Long) {
            fetchDaycareChildren(forUserId)
        }
    }

    /**
     * Last stage: requests daycare children and stores them when the response body is non-empty.
     * It then calls finishSetUp on success or error, so the chain cannot stall here.
     */
    private fun fetchDaycareChildren(forUserId: Long) {
        val daycareChildrenType = 1
        GetDataFromServer(object : IAsyncTaskCompleteListener<ResponseData> {
            override fun OnTaskSuccess(result: ResponseData, count: Int) {
                // A null or empty body skips parsing and storage but still finishes setup.
                if (!result.response.isNullOrEmpty()) {
                    val gson = Gson()
                    val type: Type = object : TypeToken<List<Child?>?>() {}.type
                    val dayCareChildren: ArrayList<Child>? = gson.fromJson(result.response, type)
                    AppRennonor.getSqliteHelper(forUserId).mOpenHelper.addDayCareChildren(
                        dayCareChildren
                    )
                }
                finishSetUp(forUserId, true)
            }

            override fun OnTaskError(result: ResponseData, count: Int) {
                finishSetUp(forUserId, true)
            }
        }, 1, daycareChildrenType).InitialiseRequest(
            getApplication(),
            "https://backend.example/api/school/children/daycare", null, forUserId
        )
    }

    /**
     * End of every path through the chain. It clears loading, marks the user as authorized and set
     * up in their preferences, then posts value to done; every caller in this class passes true.
     */
    fun finishSetUp(forUserId: Long, value: Boolean) {
        _loading?.postValue(false)

        UserPreferenceManager.forUser(forUserId, getApplication()).also {
            it.unAuthorized = false
            it.isSetupComplete = true
        }
        _done?.postValue(value)
    }

    /**
     * Cancels coroutines started by setUp; listener callbacks of already-running tasks are not
     * tied to this job and are not cancelled.
     */
    override fun onCleared() {
        coroutineContext.cancelChildren()
        super.onCleared()
    }
}
