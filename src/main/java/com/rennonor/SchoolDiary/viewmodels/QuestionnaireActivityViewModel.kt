/*
 * Drives a questionnaire screen: it loads a questionnaire and a world time, submits the answers,
 * and reports cheat data and screen locks through the injected questionnaires task. Each operation
 * launches a coroutine in the view model's own scope and publishes its outcome to LiveData
 * properties that the screen observes. Each LiveData is created lazily by its public getter, and
 * updates go through a null-safe call on the backing field, so a result is only delivered once the
 * screen has read the matching property. postEntry reads the loaded questionnaire, so
 * loadQuestionnaire must succeed before it is called.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.pojo.CheatData
import com.rennonor.SchoolDiary.pojo.IQuestionListItem
import com.rennonor.SchoolDiary.pojo.QuestionOptionListItem
import com.rennonor.SchoolDiary.services.NullableResult
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.models.QuestionOptionEntryAttachmentRequest
import com.rennonor.SchoolDiary.services.models.QuestionOptionEntryRequest
import com.rennonor.SchoolDiary.services.models.QuestionnaireEntryRequest
import com.rennonor.SchoolDiary.services.models.QuestionnaireResponse
import com.rennonor.SchoolDiary.services.models.WorldDateTimeResponse
import com.rennonor.SchoolDiary.tasks.IQuestionnairesTask
import com.rennonor.SchoolDiary.toJson
import com.rennonor.SchoolDiary.util.Logger
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.coroutines.CoroutineContext

/**
 * Acts as its own CoroutineScope, so each launch below runs on the main dispatcher under sJob.
 */
class QuestionnaireActivityViewModel(application: Application): AndroidViewModel(application), CoroutineScope {

    /**
     * A supervisor job, so one failed launch does not cancel the others, while cancelling it stops
     * them all.
     */
    val sJob: CompletableJob = SupervisorJob()
    private val context: Context = getApplication<Application>().applicationContext

    /**
     * Obtained from the application's component, so the application must be an AppRennonor
     * instance.
     */
    private var questionnairesTask: IQuestionnairesTask = getApplication<AppRennonor>().dataTasksComponent.questionnairesTask

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob

    override fun onCleared() {
        super.onCleared()
        // Stops every coroutine still running, so a late response publishes nothing after the
        // screen is gone.
        sJob.cancel()
    }

    /**
     * Produces the current instant in the form yyyy-MM-ddTHH:mm:ssZ, used to close open answer
     * timings.
     */
    fun getCurrentTime(): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
        // The Z in the pattern is a quoted literal, so it is only accurate because the zone is
        // forced to UTC here.
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        return formatter.format(Date())
    }

    /**
     * The backing fields stay null until their getter is first read, and since the methods post
     * through ?. any update made before that is silently dropped.
     */
    private var _loading: MutableLiveData<Boolean>? = null
    val loading: LiveData<Boolean>
        get() {
            if (_loading == null) {
                _loading = MutableLiveData()
                // Only loading starts with a value (false), so an observer sees "not loading" at
                // once, while the other properties have no value until something is posted.
                _loading!!.value = false
            }
            return _loading!!
        }

    private var _error: MutableLiveData<Boolean>? = null
    val error: LiveData<Boolean>
        get() {
            if (_error == null) {
                _error = MutableLiveData()
            }
            return _error!!
        }

    private var _timeError: MutableLiveData<Boolean>? = null
    val timeError: LiveData<Boolean>
        get() {
            if (_timeError == null) {
                _timeError = MutableLiveData()
            }
            return _timeError!!
        }

    private var _serverError: MutableLiveData<String>? = null
    val serverError: LiveData<String>
        get() {
            if (_serverError == null) {
                _serverError = MutableLiveData()
            }
            return _serverError!!
        }

    private var _posted: MutableLiveData<Boolean>? = null
    val posted: LiveData<Boolean>
        get() {
            if (_posted == null) {
                _posted = MutableLiveData()
            }
            return _posted!!
        }

    private var _postedCheatActivities: MutableLiveData<Boolean>? = null
    val postedCheatActivities: LiveData<Boolean>
        get() {
            if (_postedCheatActivities == null) {
                _postedCheatActivities = MutableLiveData()
            }
            return _postedCheatActivities!!
        }


    private var _questionnaire: MutableLiveData<QuestionnaireResponse>? = null
    val questionnaire: LiveData<QuestionnaireResponse>
        get() {
            if (_questionnaire == null) {
                _questionnaire = MutableLiveData()
            }
            return _questionnaire!!
        }

    private var _dateTime: MutableLiveData<WorldDateTimeResponse>? = null
    val dateTime: LiveData<WorldDateTimeResponse>
        get() {
            if (_dateTime == null) {
                _dateTime = MutableLiveData()
            }
            return _dateTime!!
        }

    fun postCheatingData(forUserId: Long, questionnairesId: Long, childId: Long, cheatData: CheatData){
        launch {
            // Ok posts true, while Error and any other result post false, so observers get a plain
            // success flag.
            val result = questionnairesTask.postCheatData(forUserId, childId, questionnairesId, cheatData)
            when (result) {
                is NullableResult.Ok -> { _postedCheatActivities?.postValue(true) }
                is NullableResult.Error -> { _postedCheatActivities?.postValue(false) }
                else -> { _postedCheatActivities?.postValue(false) }
            }
        }
    }

    fun loadQuestionnaire(forUserId: Long, questionnairesId: Long, childId: Long) {
        launch {
            // postValue queues delivery on the main thread, so observers see true and then false
            // in that order.
            _loading?.postValue(true)
            val result = questionnairesTask.getQuestionnaire(forUserId, questionnairesId, childId)
            // Cleared before the result is examined, so the indicator stops on both success and
            // failure.
            _loading?.postValue(false)

            when (result) {
                is Result.Ok -> { _questionnaire?.postValue(result.value) }
                else -> { _error?.postValue(true)
                    Logger.logger("else")
                }
            }
        }
    }

    fun loadTime() {
        launch {
            val result = questionnairesTask.getWorldTime()
            when (result) {
                is Result.Ok -> { _dateTime?.postValue(result.value) }
                else -> _timeError?.postValue(true)
            }
        }
    }

    /**
     * isAutoSubmit is sent to the server inside the request, while isAutoSubmitPost only controls
     * whether this screen's loading, posted and serverError states are touched.
     */
    fun postEntry(forUserId: Long, dataSource: ArrayList<IQuestionListItem>, childId: Long, isAutoSubmit: Boolean, svgFileString: String?, isAutoSubmitPost: Boolean) {
        // Options still open (started but not ended) are closed with the current time
        val list = dataSource.filterIsInstance<QuestionOptionListItem>()
            .filter { it.value!=null || it.optionMedia!=null }.map {
                // Only options with a value or media are sent. For example, an option with a start
                // time but no end time gets the current UTC time as its end. Media that already
                // has an attachmentId is sent as that id alone; otherwise the whole media object
                // is sent.
                QuestionOptionEntryRequest(it.optionId, it.value,
                    it.startTime, if(it.startTime!=null && it.endTime == null) getCurrentTime() else it.endTime,
                    if(it.optionMedia!=null){if(it.optionMedia!!.attachmentId!=null) QuestionOptionEntryAttachmentRequest(it.optionMedia!!.attachmentId, null)
                    else QuestionOptionEntryAttachmentRequest(null, it.optionMedia!!)}  else null) }.toCollection(
                ArrayList()
            )

        // Throws NullPointerException if no questionnaire value has been loaded yet.
        val postEntryData = QuestionnaireEntryRequest(questionnaire.value!!.id, childId, list, isAutoSubmit)
        Logger.logger("QuestionOptionEntryAttachmentRequest = ${postEntryData.toJson()}")
        Logger.logger("IQuestionListItem = ${dataSource.toJson()}")

        launch {
            // A background auto-submit leaves the loading indicator alone so the screen is not
            // disturbed.
            if(!isAutoSubmitPost)
                _loading?.postValue(true)

            val result = questionnairesTask.postQuestionnaireEntryRequest(forUserId, postEntryData)

            if(!isAutoSubmitPost)
                _loading?.postValue(false)

            when (result) {
                is NullableResult.Ok -> {
                    if(!isAutoSubmitPost)
                        _posted?.postValue(true)

                    // The toast is shown on success even for auto-submit posts.
                    Toast.makeText(context, "Survey submitted successfully", Toast.LENGTH_SHORT).show()
                }
                is NullableResult.Error -> {
                    var errorMessage:String? = ""
                    try{
                        // Takes the "message" field from the JSON error body; a missing response
                        // or body, invalid JSON or a missing key throws and is swallowed, leaving
                        // errorMessage empty.
                        errorMessage = JSONObject(result.exception.response()?.errorBody()?.string()).getString("message")
                    }catch (e: java.lang.Exception){}

                    // Without a server message the failure is reported as posted=false, and with
                    // one the text goes to serverError so the screen can show it.
                    if (errorMessage.isNullOrEmpty()) {
                        if(!isAutoSubmitPost)
                            _posted?.postValue(false)
                    } else {
                        if(!isAutoSubmitPost)
                            _serverError?.postValue(errorMessage)
                    }
                }
                else -> {
                    // Any result that is neither Ok nor Error is treated as a plain failure.
                    if(!isAutoSubmitPost)
                        _posted?.postValue(false)
                }
            }
        }
    }

    private var _resumeQuestionnaires: MutableLiveData<Boolean>? = null

    fun postScreenLocked(forUserId: Long, questionnaireId: Long, childId: Long){
        // Raised synchronously on the calling thread before the coroutine starts, unlike the other
        // methods.
        _loading?.postValue(true)
        launch {
            val result = questionnairesTask.postScreenLocked(forUserId, childId, questionnaireId)
            when(result){
                is NullableResult.Ok->{ _resumeQuestionnaires?.postValue(result.value)
                    Logger.logger("Result loadResumePage " + result.value)
                }
                else-> {
                    Logger.logger("else")
                }
            }
            // Lowered after both outcomes, once the request has finished.
            _loading?.postValue(false)
        }
    }
}
