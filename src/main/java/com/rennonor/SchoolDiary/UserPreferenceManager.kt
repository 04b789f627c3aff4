/*
 * Keeps one Android SharedPreferences file per user, holding that user's settings and cached
 * server data. Instances come only from forUser in the companion, which names the file from the
 * user id so each user's values stay apart. Each property or get/set pair maps to one key.
 * Primitives are read through getValueFromPref or getValueFromPrefNullable and written by
 * saveToPref. Lists and objects are stored as JSON text and rebuilt with Gson by
 * getParsedJsonFromPref. Writing null to any key removes it, so the next read returns that
 * getter's default.
 */
package com.rennonor.SchoolDiary

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rennonor.SchoolDiary.pojo.AttendanceHolidayResponse
import com.rennonor.SchoolDiary.pojo.AttendanceResponse
import com.rennonor.SchoolDiary.pojo.Authorization
import com.rennonor.SchoolDiary.pojo.AuthorizedGaurdian
import com.rennonor.SchoolDiary.pojo.Channel
import com.rennonor.SchoolDiary.pojo.ChannelMessage
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.pojo.DayCareFood
import com.rennonor.SchoolDiary.pojo.DayCareHeader
import com.rennonor.SchoolDiary.pojo.EventDetails
import com.rennonor.SchoolDiary.pojo.FeesData
import com.rennonor.SchoolDiary.pojo.Grade
import com.rennonor.SchoolDiary.pojo.LibrarySearchBook
import com.rennonor.SchoolDiary.pojo.Module
import com.rennonor.SchoolDiary.pojo.PushDetails
import com.rennonor.SchoolDiary.pojo.Question
import com.rennonor.SchoolDiary.pojo.StoreProduct
import com.rennonor.SchoolDiary.pojo.Subscription
import com.rennonor.SchoolDiary.pojo.Summary
import com.rennonor.SchoolDiary.pojo.Trip
import com.rennonor.SchoolDiary.pojo.TripSubscription
import com.rennonor.SchoolDiary.pojo.UserResponse
import com.rennonor.SchoolDiary.pojo.Word
import com.rennonor.SchoolDiary.services.models.AttendanceTypesResponse
import com.rennonor.SchoolDiary.services.models.DaycareActivitiesGroupResponse
import com.rennonor.SchoolDiary.services.models.OrderReturnToFieldRequest
import com.rennonor.SchoolDiary.services.models.Pickup
import com.rennonor.SchoolDiary.util.Constants
import com.rennonor.SchoolDiary.util.Logger

/**
 * The constructor is private, so callers go through forUser, which builds prefName from the user
 * id.
 */
class UserPreferenceManager private constructor(
    private val prefName: String,
    private val userId: Long,
    private val context: Context
) {

    /**
     * Every accessor calls this and nothing is cached here. Android keeps one SharedPreferences
     * instance per file name, so repeated calls return the same underlying store.
     */
    fun getUserSharedPreferences(): SharedPreferences {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
    }

    // ------------------------------------------------------------
    // Region: Helpers
    // ------------------------------------------------------------

    private inline fun <reified T> getParsedJsonFromPref(key: String) : T? {
        // A missing key gives null here, the let below is skipped, and the method returns null
        // without parsing.
        val json = getUserSharedPreferences().getString(key, null)
        return json?.let {
            try {
                // The anonymous TypeToken subclass keeps the reified generic type, such as
                // List<ChannelMessage>, so Gson builds typed elements instead of generic maps.
                Gson().fromJson<T>(it, object : TypeToken<T>() {}.type)
            } catch (e: Throwable) {
                // On text that Gson cannot parse, the raw value is logged and the exception is
                // sent to Crashlytics. The method then returns null, so callers fall back to their
                // default, often an empty list.
                Logger.logger("Value: '$it'")
                FirebaseCrashlytics.getInstance().recordException(e)
                null
            }
        }
    }

    /**
     * A null value stays null through the safe call, so saveToPref removes the key instead of
     * storing text.
     */
    private fun parseAndSaveJsonToPref(key: String, value: Any?){
        val json = value?.toJson()
        saveToPref(key, json)
    }

    /**
     * The branch is chosen by the runtime type of the default, not by T. For example, 0L reads
     * with getLong, false with getBoolean, and "" or any other type with getString using the
     * default's text.
     */
    private inline fun <reified T> getValueFromPref(key: String, defaultValue: T): T {
        return defaultValue.let{
            val preferences = getUserSharedPreferences()
            val value = when(it){
                is Long -> preferences.getLong(key, it)
                is Boolean -> preferences.getBoolean(key, it)
                is Int -> preferences.getInt(key, it)
                is Float -> preferences.getFloat(key, it)
                else -> preferences.getString(key, it.toString())
            }
            // For the four primitive branches the value read has the default's type, so this cast
            // matches what callers declared.
            value as T
        }
    }

    // Reads by the reified type; without a default, a missing key gives null.
    inline fun <reified T: Any> getValueFromPrefNullable(key: String, defaultValue: T? = null): T?{
        // Only primitives and strings get typed reads; any other type is read as a string.
        val preferences = getUserSharedPreferences()
        // The dispatch compares the class name of the reified T, so each case needs the boxed Java
        // class name, as in java.lang.Integer.
        return when (T::class.java.name) {
            "java.lang.Integer" -> when {
                defaultValue != null -> preferences.getInt(key, defaultValue as Int) as T
                // With no default, contains() separates a missing key, which gives null, from a
                // stored value. The 0 fallback is never returned because the key exists.
                preferences.contains(key) -> preferences.getInt(key, 0) as T
                else -> null
            }
            "java.lang.Float" -> when {
                defaultValue != null -> preferences.getFloat(key, defaultValue as Float) as T
                preferences.contains(key) -> preferences.getFloat(key, 0f) as T
                else -> null
            }
            "java.lang.Boolean" -> when {
                defaultValue != null -> preferences.getBoolean(key, defaultValue as Boolean) as T
                preferences.contains(key) -> preferences.getBoolean(key, false) as T
                else -> null
            }
            "java.lang.Long" -> when {
                defaultValue != null -> preferences.getLong(key, defaultValue as Long) as T
                preferences.contains(key) -> preferences.getLong(key, 0L) as T
                else -> null
            }
            "java.lang.String" ->
                if (defaultValue != null) preferences.getString(key, defaultValue.toString()) as T
                else preferences.getString(key, null) as T?
            else -> preferences.getString(key, defaultValue?.toString()) as T?
        }
    }

    /**
     * Each call opens its own editor and commits once, so every write changes exactly one key.
     */
    private fun saveToPref(key: String, value : Any?) {
        val editor = getUserSharedPreferences().edit()
        value?.let {
            when(it) {
                is Long -> editor.putLong(key, it)
                is Int -> editor.putInt(key, it)
                is Boolean -> editor.putBoolean(key, it)
                is String -> editor.putString(key, it)
                else -> editor.putString(key, it.toJson())
            }
        } ?: editor.remove(key)
        // commit() writes synchronously before returning, and its Boolean success result is
        // ignored.
        editor.commit()
    }

    // ------------------------------------------------------------
    // Region: Fields
    // ------------------------------------------------------------

    // Getter reads the persisted value; the setter persists it.
    var channelRejectedNewerThan: Long?
        get() = getValueFromPrefNullable("channel_rejected_newerthan")
        set(value) = saveToPref("channel_rejected_newerthan", value)

    // Getter reads the persisted value; the setter persists it.
    var channelApprovedNewerThan: Long?
        get() = getValueFromPrefNullable("channel_approved_newerthan")
        set(value) = saveToPref("channel_approved_newerthan", value)

    /**
     * The setter hands the list to saveToPref, which serializes it through the toJson branch; the
     * getter parses it back as List<ChannelMessage>.
     */
    var channelRejected : List<ChannelMessage>?
        get() = getParsedJsonFromPref("channel_rejected")
        set(value) = saveToPref("channel_rejected", value)

    var channelApproved: List<ChannelMessage>?
        get() = getParsedJsonFromPref("channel_approved")
        set(value) = saveToPref("channel_approved", value)

    /**
     * Returns 0 when nothing has been stored.
     */
    var channelPendingNewerThan: Long
        get() = getValueFromPref("channel_pending_newerthan", 0L)
        set(value) = saveToPref("channel_pending_newerthan", value)

    var channelPending : List<ChannelMessage>?
        get() = getParsedJsonFromPref("channel_pending")
        set(value) = saveToPref("channel_pending", value)

    /**
     * Returns an empty string when no thread id has been stored.
     */
    var channelThredID : String
        get() = getValueFromPref("thread_id", "")
        set(value) = saveToPref("thread_id", value)

    var channelnewThread : Boolean
        get() = getValueFromPref("new_thread", false)
        set(value) = saveToPref("new_thread", value)

    var channelIsHomework : Boolean
        get() = getValueFromPref("is_homework", false)
        set(value) = saveToPref("is_homework", value)

    var channelMessageId : Long
        get() = getValueFromPref("message_id", 0L)
        set(value) = saveToPref("message_id", value)

    /**
     * Returns -1 when never set, which sets it apart from any zero-based index.
     */
    var tapViewPosition : Int
        get() = getValueFromPref("tap_sequence", -1)
        set(value) = saveToPref("tap_sequence", value)

    var tapViewCenterPosition : Int
        get() = getValueFromPref("tap_center_sequence", -1)
        set(value) = saveToPref("tap_center_sequence", value)

    var channelMessage : String
        get() = getValueFromPref("message", "")
        set(value) = saveToPref("message", value)

    var wallMessage : String
        get() = getValueFromPref("wall_message", "")
        set(value) = saveToPref("wall_message", value)

    var channelGradeId  : Long
        get() = getValueFromPref("message_grade_id", 0L)
        set(value) = saveToPref("message_grade_id", value)

    /**
     * Falls back to a new empty list when the key is missing or cannot be parsed. The returned
     * list is a fresh copy, so changes to it persist only after it is assigned back.
     */
    var channels : java.util.ArrayList<Channel>
        get() = getParsedJsonFromPref("CHANNELS") ?: arrayListOf()
        set(value) = saveToPref("CHANNELS", value)

    // Only JSON arrays are stored; other non-null text is ignored.
    fun setChannelPending(json: String?) {
        // Leading blanks are trimmed first. "  [{…}]" is stored, while "{…}" returns early and
        // leaves the previous value in place. Null passes through and removes the key.
        if (json != null && !json.trim().startsWith("[")) {
            return
        }
        saveToPref("channel_pending", json)
    }

    /**
     * Reads the Long directly and gives -1 when unset.
     */
    var previousDayTimeForWord: Long
        get() = getUserSharedPreferences().getLong("word_a_day_time", -1)
        set(value) = saveToPref("word_a_day_time", value)

    /**
     * Defaults to true when nothing has been stored.
     */
    var wordADayStatus: Boolean
        get() = getUserSharedPreferences().getBoolean("word_a_day_status", true)
        set(value) = saveToPref("word_a_day_status", value)

    var wordADayCount: Int
        get() = getValueFromPref("word_count", 0)
        set(value) = saveToPref("word_count", value)

    // The words come with the app (assets/words.json), all hidden until the daily alarm reveals one
    var wordADayList: List<Word>?
        get() = getParsedJsonFromPref("word_list") ?: context.assets.open("words.json").reader().use { Gson().fromJson<List<Word>>(it, object : TypeToken<List<Word>>() {}.type) }
        set(value) = saveToPref("word_list", value)

    var birthdayReminder: Long
        get() = getValueFromPref("Birthday_Reminder", 0L)
        set(value) = saveToPref("Birthday_Reminder", value)

    /**
     * Null means the value was never set or was cleared by assigning null.
     */
    var intentNewThread: Boolean?
        get() = getValueFromPrefNullable("intentNewThread")
        set(value) = saveToPref("intentNewThread", value)

    var intentIsHomeWork: Boolean?
        get() = getValueFromPrefNullable("isHomeWork")
        set(value) = saveToPref("isHomeWork", value)

    var intentWallThread: Long?
        get() = getValueFromPrefNullable("THREAD_ID")
        set(value) = saveToPref("THREAD_ID", value)

    var schoolDetails: String?
        get() = getValueFromPrefNullable("school_details")
        set(value) = saveToPref("school_details", value)

    var created_By_Role: String?
        get() = getValueFromPrefNullable("created_by_role")
        set(value) = saveToPref("created_by_role", value)

    /**
     * The type is nullable, but the getter returns 0 when the key is missing and never null.
     * Assigning null removes the key.
     */
    var created_By_Id: Long?
        get() = getValueFromPref("created_by_Id", 0L)
        set(value) = saveToPref("created_by_Id", value)

    var userRole: String?
        get() = getValueFromPrefNullable("userrole")
        set(value) = saveToPref("userrole", value)

    var authorizedPeople: java.util.ArrayList<AuthorizedGaurdian>?
        get() = getParsedJsonFromPref("authorized_people")
        set(value) = saveToPref("authorized_people", value)

    /**
     * Stores raw JSON under the key that authorizedPeople parses. Text that is not a list of
     * AuthorizedGaurdian makes that getter return null.
     */
    fun setAuthorizedPeople(json: String?) {
        saveToPref("authorized_people", json)
    }

    /**
     * Stores the given text unchanged under active_trips.
     */
    fun setActiveTrips(json: String?) {
        saveToPref("active_trips", json)
    }

    /**
     * The whole user object is parsed from JSON on every read; vcBaseUrl reads through this
     * property.
     */
    var currentUser : UserResponse?
        get() = getParsedJsonFromPref("shared_user")
        set(value) = saveToPref("shared_user", value)

    var grades: java.util.ArrayList<Grade>?
        get() = getParsedJsonFromPref("allGrades")
        set(value) = saveToPref("allGrades", value)

    var children: java.util.ArrayList<Child>?
        get() = getParsedJsonFromPref("allChilds")
        set(value) = saveToPref("allChilds", value)

    var eventDetails: EventDetails?
        get() = getParsedJsonFromPref("birthdays")
        set(value) = saveToPref("birthdays", value)

    /**
     * Writes raw text under the birthdays key, which eventDetails parses as EventDetails.
     */
    fun setEventDetails(json: String?) {
        saveToPref("birthdays", json)
    }

    /**
     * The getter holds this instance's lock while it reads and parses. It returns an empty list
     * when nothing is stored, so it never yields null.
     */
    var pushDetails: ArrayList<PushDetails>?
        @Synchronized get() = getParsedJsonFromPref("push_details") ?: arrayListOf()
        set(value) = saveToPref("push_details", value)

    /**
     * When nothing is stored, it returns a new default request object rather than null.
     */
    var storeOrderExchangeTempStore: OrderReturnToFieldRequest?
        @Synchronized get() = getParsedJsonFromPref("store_order_exchange_temp_store") ?: OrderReturnToFieldRequest()
        set(value) = saveToPref("store_order_exchange_temp_store", value)

    var productDetails: ArrayList<StoreProduct>?
        @Synchronized get() = getParsedJsonFromPref("product_details") ?: arrayListOf()
        set(value) = saveToPref("product_details", value)

    var productDetailsReturned: ArrayList<StoreProduct>?
        @Synchronized get() = getParsedJsonFromPref("product_details_returned") ?: arrayListOf()
        set(value) = saveToPref("product_details_returned", value)

    var pickupDetailsReturned: ArrayList<Pickup>?
        @Synchronized get() = getParsedJsonFromPref("pickup_details_returned") ?: arrayListOf()
        set(value) = saveToPref("pickup_details_returned", value)

    var orderId: Long?
        get() = getValueFromPref("orderId", 0L)
        set(value) = saveToPref("orderId", value)

    /**
     * The key is a fixed prefix plus the caller's key: key "3" reads "attendance_of_month3". It
     * falls back to an empty response.
     */
    fun getAttendanceForMonth(key: String): AttendanceHolidayResponse {
        return getParsedJsonFromPref("attendance_of_month" + key) ?: AttendanceHolidayResponse()
    }

    /**
     * Stores the caller's JSON text unchanged, for getAttendanceForMonth to parse with the same
     * key suffix.
     */
    fun setAttendanceForMonth(attendances: String, key : String) {
        saveToPref("attendance_of_month" + key, attendances)
    }

    /**
     * Uses the same prefix-plus-key scheme under attendance_of_grade and falls back to an empty
     * list.
     */
    fun getGradeAttendanceForMonth(key: String): List<AttendanceResponse> {
        return getParsedJsonFromPref("attendance_of_grade" + key) ?: ArrayList()
    }

    fun setGradeAttendanceForMonth(attendances: String, key : String) {
        saveToPref("attendance_of_grade" + key, attendances)
    }

    /**
     * Reads the string directly with "" as the default. After null is assigned, the key is removed
     * and the getter returns "" again.
     */
    var ratingId: String?
        get() = getUserSharedPreferences().getString("ratingId", "")
        set(value) = saveToPref("ratingId", value)

    var ratingUrl: String?
        get() = getUserSharedPreferences().getString("ratingUrl", "")
        set(value) = saveToPref("ratingUrl", value)

    var ratingOrderID: String?
        get() = getUserSharedPreferences().getString("ratingOrderId", "")
        set(value) = saveToPref("ratingOrderId", value)

    var productName: String?
        get() = getUserSharedPreferences().getString("productName", "")
        set(value) = saveToPref("productName", value)

    var productUrl: String?
        get() = getUserSharedPreferences().getString("productUrl", "")
        set(value) = saveToPref("productUrl", value)

    var productSize: String?
        get() = getUserSharedPreferences().getString("productSize", "")
        set(value) = saveToPref("productSize", value)

    /**
     * The tag is appended to the key, so tag "home" writes attendance_tiphome.
     */
    fun setTipAttendance(chanel: Boolean, tag: String) {
        saveToPref("attendance_tip" + tag, chanel)
    }

    /**
     * Returns true for any tag that has never been stored.
     */
    fun getTipAttendance(tag: String): Boolean {
        return getValueFromPref("attendance_tip" + tag, true)
    }

    /**
     * Stored as the Uri's string form and parsed back on each read; assigning null removes it.
     */
    var cameraUri : Uri?
        get() = getUserSharedPreferences().getString("camera_uri", null)?.let { Uri.parse(it) }
        set(value) = saveToPref("camera_uri", value?.toString())

    var latitude: String?
        get() = getValueFromPrefNullable("lat")
        set(value) = saveToPref("lat", value)

    var longitude: String?
        get() = getValueFromPrefNullable("lon")
        set(value) = saveToPref("lon", value)

    /**
     * The caller's key is used as is, so it shares one namespace with every fixed key in this
     * file. A key such as "childId" would overwrite that property.
     */
    fun getDayCareField(key: String): String? {
        return getValueFromPrefNullable(key)
    }

    fun setDayCareField(key: String, value: String) {
        saveToPref(key, value)
    }

    var regId: String?
        get() = getValueFromPrefNullable("reg_id")
        set(value) = saveToPref("reg_id", value)

    /**
     * Returns -1 when never set.
     */
    var backgroundTime: Int
        get() = getUserSharedPreferences().getInt("background_time", -1)
        set(value) = saveToPref("background_time", value)

    /**
     * The key is built per child: child 12 reads FEES_FLAG12, which gives 0 until it is set.
     */
    fun getFeesForChild(childId: Long): Int {
        return getValueFromPref("FEES_FLAG" + childId, 0)
    }

    fun setFeesForChild(childId: Long, time: Int) {
        saveToPref("FEES_FLAG" + childId, time)
    }

    /**
     * Every child shares one child_fees key. Child 0 returns the whole stored list. Any other id
     * returns the list only if its first entry has that childId: with a first childId of 7, asking
     * for 7 gives the list and asking for 8 gives null. An empty list also gives null.
     */
    fun getFeesChild(childId: Long): List<FeesData>? {
        val feesData =  getParsedJsonFromPref<List<FeesData>?>("child_fees")
        return if(childId == 0L) feesData
        else {
            feesData?.firstOrNull()?.let { if(it.childId == childId) feesData else null }
        }
    }

    fun setFeesChild(fees: String) {
        saveToPref("child_fees", fees)
    }

    var feesChildId: Long
        get() = getValueFromPref("fees_childId", 0L)
        set(value) = saveToPref("fees_childId", value)

    var previousDayTime: Long
        get() = getValueFromPref("previous_day_time", -1L)
        set(value) = saveToPref("previous_day_time", value)

    var newerThan: Long
        get() = getValueFromPref("newer_than_id", 0L)
        set(value) = saveToPref("newer_than_id", value)

    var newerThanDateTime: String?
        get() = getValueFromPrefNullable("requestDateTime")
        set(value) = saveToPref("requestDateTime", value)

    var olderThanDateTime: String?
        get() = getValueFromPrefNullable("olderThanDateTime")
        set(value) = saveToPref("olderThanDateTime", value)

    var olderThan: Long
        get() = getValueFromPref("older_than_id", 0L)
        set(value) = saveToPref("older_than_id", value)

    var threadId: String?
        get() = getValueFromPrefNullable("threadid")
        set(value) = saveToPref("threadid", value)

    /**
     * The key is just the thread id's digits, so thread 42 writes key "42", in the same namespace
     * as the other caller-supplied keys.
     */
    fun setFirstTimeChatLoading(threadId: Long){
        saveToPref(threadId.toString(), true)
    }

    /**
     * Returns false for any thread not yet marked.
     */
    fun getFirstTimeChatLoading(threadId: Long): Boolean{
        return getValueFromPref(threadId.toString(), false)
    }

    var remindTime: String?
        get() = getValueFromPrefNullable("lastUpgradeShownTime")
        set(value) = saveToPref("lastUpgradeShownTime", value)

    var connectionId: String?
        get() = getValueFromPrefNullable("connectionId")
        set(value) = saveToPref("connectionId", value)

    /**
     * Falls back to an empty list when nothing is stored or it cannot be parsed.
     */
    var modules: ArrayList<Module>
        get() = getParsedJsonFromPref("UserModules") ?: arrayListOf()
        set(value) = saveToPref("UserModules", value)

    var messagesToRead: ArrayList<String>?
        get() = getParsedJsonFromPref("unreadMessages")
        set(value) = saveToPref("unreadMessages", value)
    var itemSelected: ArrayList<String>?
        get() = getParsedJsonFromPref("storeSelectedItem")
        set(value) = saveToPref("storeSelectedItem", value)

    /**
     * Key childId is separate from CHILD_ID ("child_id") used by childID below, so the two
     * properties hold independent values.
     */
    var childId: Long
        get() = getValueFromPref("childId", 0L)
        set(value) = saveToPref("childId", value)
    var itemSelectedUrl: ArrayList<String>?
        get() = getParsedJsonFromPref("storeSelectedItemUrl")
        set(value) = saveToPref("storeSelectedItemUrl", value)
    var itemSelectedSize: String?
        get() = getValueFromPref("storeSelectedItemSize", "")
        set(value) = saveToPref("storeSelectedItemSize", value)
    var selectedScreen: String?
        get() = getValueFromPref("storeSelectedScreen", "")
        set(value) = saveToPref("storeSelectedScreen", value)
    /**
     * Returns 1 when never set.
     */
    var itemSelectedPosition: Int
        get() = getValueFromPref("storeSelectedItemPosition", 1)
        set(value) = saveToPref("storeSelectedItemPosition", value)

    /**
     * Parses modules on every access and copies each module's key into a new list.
     */
    val moduleKeys: ArrayList<String>
        get() {
            return ArrayList(modules.map { it.key })
        }

    fun setTripSubScription(trips: String) {
        saveToPref("subscribe_user", trips)
    }

    /**
     * The stored text is parsed as a Subscription wrapper and only its trips are returned. A
     * missing key, unparsable text or null trips all give an empty list.
     */
    fun getTripSubScription(): ArrayList<TripSubscription> {
        return getParsedJsonFromPref<Subscription>("subscribe_user")?.trips ?: arrayListOf()
    }

    /**
     * Re-parses the subscription on every access and returns the trip ids in stored order.
     */
    val runningTrips: ArrayList<Long>
        get() {
            return ArrayList(getTripSubScription().map { it.tripId })
        }

    /**
     * Defaults to true until it is explicitly saved.
     */
    var childProfilePic: Boolean
        get() = getValueFromPref("CHILD_PROFILE_PIC_UPDTAE", true)
        set(value) = saveToPref("CHILD_PROFILE_PIC_UPDTAE", value)

    var forcefullUpdate: Boolean
        get() = getValueFromPref("isForceUpdate", false)
        set(value) = saveToPref("isForceUpdate", value)
    /**
     * Defaults to true when nothing has been stored.
     */
    var unAuthorized: Boolean
        get() = getValueFromPref("user_unathourised", true)
        set(value) = saveToPref("user_unathourised", value)

    var notificationPermission: Boolean
        get() = getValueFromPref("notification_permission", false)
        set(value) = saveToPref("notification_permission", value)

    var summary: Summary?
        get() = getParsedJsonFromPref("summary")
        set(value) = saveToPref("summary", value)

    var chatWallpaper: String?
        get() = getValueFromPrefNullable("ChatWallPaper")
        set(value) = saveToPref("ChatWallPaper", value)

    /**
     * The id itself is the key, in the same namespace as the other caller-supplied keys.
     */
    fun getProfilePicPath(id : String): String?{
        return getValueFromPrefNullable(id)
    }
    fun setProfilePicPath(id : String, path : String){
        saveToPref(id, path)
    }

    var notificationNewerThan: Long
        get() = getValueFromPref("notification_newerthan", 0L)
        set(value) = saveToPref("notification_newerthan", value)
    var notificationOlderThan: Long
        get() = getValueFromPref("notification_olderthan", 0L)
        set(value) = saveToPref("notification_olderthan", value)

    /**
     * Defaults to true until it is explicitly saved.
     */
    var isIntroScreen: Boolean
        get() = getValueFromPref("isIntroScreen", true)
        set(value) = saveToPref("isIntroScreen", value)

    var contctTimeNewerThan: String?
        get() = getValueFromPrefNullable("contact_requestDateTime")
        set(value) = saveToPref("contact_requestDateTime", value)

    var gradeTimeNewerThan: String?
        get() = getValueFromPrefNullable("grade_requestDateTime")
        set(value) = saveToPref("grade_requestDateTime", value)

    var childrenTimeNewerThan: String?
        get() = getValueFromPrefNullable("child_requestDateTime")
        set(value) = saveToPref("child_requestDateTime", value)

    var dayCareFoodData: ArrayList<DayCareFood>?
        get() = getParsedJsonFromPref("food_data_list")
        set(value) = saveToPref("food_data_list", value)

    var dayCareDateTime: String?
        get() = getValueFromPrefNullable("daycare_DateTime")
        set(value) = saveToPref("daycare_DateTime", value)

    var loginDateTime: String?
        get() = getValueFromPrefNullable("login_DateTime")
        set(value) = saveToPref("login_DateTime", value)

    var dayCareLiquidData: ArrayList<DayCareFood>?
        get() = getParsedJsonFromPref("liquid_data_list")
        set(value) = saveToPref("liquid_data_list", value)

    var dayCareHeaders: ArrayList<DayCareHeader>?
        get() = getParsedJsonFromPref("daycare_header")
        set(value) = saveToPref("daycare_header", value)

    var dayCareAllList: ArrayList<DayCareFood>?
        get() = getParsedJsonFromPref("all_data_list")
        set(value) = saveToPref("all_data_list", value)

    /**
     * Stored as a JSON list of ints and compared against permission values by hasPermission.
     */
    var permissions: List<Int>?
        get() = getParsedJsonFromPref("RolePermission")
        set(value) = saveToPref("RolePermission", value)

    var trips: Trip?
        get() = getParsedJsonFromPref("trips")
        set(value) = saveToPref("trips", value)

    var singleTrip: String?
        get() = getValueFromPrefNullable("singleTrip")
        set(value) = saveToPref("singleTrip", value)

    /**
     * Compares each stored int with permission.value. It returns false when no permissions are
     * stored or the list cannot be parsed.
     */
    fun hasPermission(permission: Constants.Permission) =
        permissions?.any { it == permission.value } ?: false

    var librarySearchBook: LibrarySearchBook?
        get() = getParsedJsonFromPref("search_book")
        set(value) = saveToPref("search_book", value)

    /**
     * Keyed per child, as in my_orders5. An unset key returns the text "[]", so callers always get
     * an empty JSON array instead of null.
     */
    fun getMyOrders(childId: Long): String {
        return getUserSharedPreferences().getString("my_orders" + childId, "[]").toString()
    }

    fun setMyOrders(data: String, childId: Long) {
        saveToPref("my_orders" + childId, data)
    }

    /**
     * This getter and the store flags below read booleans directly and default to false.
     */
    var storeHelpScreen: Boolean
        get() = getUserSharedPreferences().getBoolean("store_help_screen", false)
        set(value) = saveToPref("store_help_screen", value)

    var showControlNumber: Boolean
        get() = getUserSharedPreferences().getBoolean("control_number", false)
        set(value) = saveToPref("control_number", value)

    var storeKitFlow: Boolean
        get() = getUserSharedPreferences().getBoolean("storeKitFlow", false)
        set(value) = saveToPref("storeKitFlow", value)

    var storeHelpFlow: Boolean
        get() = getUserSharedPreferences().getBoolean("storehelpFlow", false)
        set(value) = saveToPref("storehelpFlow", value)

    var storeKitFlowOptional: Boolean
        get() = getUserSharedPreferences().getBoolean("storeKitFlowOptional", false)
        set(value) = saveToPref("storeKitFlowOptional", value)

    var storeNormalFlow: Boolean
        get() = getUserSharedPreferences().getBoolean("storeNormalFlow", false)
        set(value) = saveToPref("storeNormalFlow", value)

    var storeVendorId: Long
        get() = getValueFromPref("storeVendorId", 0L)
        set(value) = saveToPref("storeVendorId", value)
    var storeCategoryId: Long
        get() = getValueFromPref("storeCategoryId", 0L)
        set(value) = saveToPref("storeCategoryId", value)

    /**
     * Keyed per child and returns null until a time is stored.
     */
    fun getObservationTimeNewerThan(childId: Long): String? {
        return getUserSharedPreferences().getString("observation_requestDateTime" + childId ,null)
    }

    fun setObservationTimeNewerThan(childId: Long, time: String) {
        saveToPref("observation_requestDateTime" + childId , time)
    }

    /**
     * The caller's header key is used as is and holds the child id as a Long.
     */
    fun setDaycareLastEnteredChildId(headerKey: String, childId: Long) {
        saveToPref(headerKey, childId)
    }

    fun getDaycareLastEnteredChildId(headerKey: String): Long {
        return getValueFromPref(headerKey, 0L)
    }

    /**
     * Falls back to an empty list, so callers never receive null.
     */
    var daycareActivities: ArrayList<DaycareActivitiesGroupResponse>
        get() = getParsedJsonFromPref("daycare_activities") ?: arrayListOf()
        set(value) = saveToPref("daycare_activities", value)

    var attendanceTypesData: ArrayList<AttendanceTypesResponse>?
        get() = getParsedJsonFromPref("attendance_types_list")
        set(value) = saveToPref("attendance_types_list", value)

    /**
     * Dates are serialized with the rest of the list and rebuilt by Gson. A missing key gives an
     * empty list.
     */
    var pendingRatingsList: ArrayList<java.util.Date>
        get() = getParsedJsonFromPref("pending_ratings") ?: arrayListOf()
        set(value) = saveToPref("pending_ratings", value)

    var isSetupComplete: Boolean
        get() = getValueFromPref("isSetupComplete", false)
        set(value) = saveToPref("isSetupComplete", value)

    var defaultRecipient: Authorization.DefaultRecipient?
        get() = getParsedJsonFromPref(DEFAULT_RECIPIENT)
        set(value) = saveToPref(DEFAULT_RECIPIENT, value)

    /**
     * Returns -1 when the call time has never been recorded.
     */
    var userSummaryCallTime: Long
        get() = getUserSharedPreferences().getLong(USER_SUMMARY_CALL_TIME, -1)
        set(value) = saveToPref(USER_SUMMARY_CALL_TIME, value)

    var schoolBranchId: Long
        get() = getUserSharedPreferences().getLong("school_branch_id", -1)
        set(value) = saveToPref("school_branch_id", value)

    var isTcFlow: Boolean
        get() = getUserSharedPreferences().getBoolean("is_tc_flow", false)
        set(value) = saveToPref("is_tc_flow", value)

    /**
     * Keyed per channel message, as in replies_newer_than_id9, and gives 0 until set.
     */
    fun getRepliesNewerThan(channelMessageId: Long): Long {
        return getValueFromPref("replies_newer_than_id" + channelMessageId, 0L)
    }
    fun setRepliesNewerThan(channelMessageId: Long, newerThanId: Long) {
        saveToPref("replies_newer_than_id" + channelMessageId, newerThanId)
    }

    fun getRepliesNewerThanDateTime(channelMessageId: Long): String? {
        return getValueFromPrefNullable("replies_requestDateTime" + channelMessageId)
    }
    fun setRepliesNewerThanDateTime(channelMessageId: Long, newerThanId: String) {
        saveToPref("replies_requestDateTime" + channelMessageId, newerThanId)
    }

    /**
     * Unlike the newer-than id, this cursor is stored as a String, and it returns null when unset.
     */
    fun getRepliesOlderThan(channelMessageId: Long): String? {
        return getValueFromPrefNullable("replies_older_than_id" + channelMessageId)
    }
    fun setRepliesOlderThan(channelMessageId: Long, newerThanId: String) {
        saveToPref("replies_older_than_id" + channelMessageId, newerThanId)
    }

    var questionList: ArrayList<Question>?
        get() = getParsedJsonFromPref("question_list")
        set(value) = saveToPref("question_list", value)

    /**
     * Returns 0 when unset. Assigning null removes the key, and the value then reads as 0 again.
     */
    var timeZoneOffset: Int?
        get() = getValueFromPref(TIMEZONE_OFFSET, 0)
        set(value) = saveToPref(TIMEZONE_OFFSET, value)

    /**
     * Returns 0 when unset and never null.
     */
    var childID: Long?
        get() = getValueFromPref(CHILD_ID, 0L)
        set(value) = saveToPref(CHILD_ID, value)


    /**
     * Uses the current user's base address when it is present, and otherwise a fixed fallback
     * address.
     */
    val vcBaseUrl: String
        get(){
            return currentUser?.vcBaseUrl ?: "https://int.vc-service.example/api/"
        }

    var skippedDbUpdateV39: Boolean
        get() = getValueFromPref(IS_SKIPPED_DB_V39, false)
        set(value) = saveToPref(IS_SKIPPED_DB_V39, value)

    var questionPosistion: Boolean
        get() = getValueFromPref(QUESTION_POSITION, false)
        set(value) = saveToPref(QUESTION_POSITION, value)

    /**
     * Holds the key names and the file-name prefix; AUTHO is what forUser prefixes to every file
     * name.
     */
    companion object {
        private const val IS_SKIPPED_DB_V39 = "skipped_db_update_v39"
        private const val CHILD_ID = "child_id"
        private const val TIMEZONE_OFFSET = "timezone_offset"
        private const val USER_SUMMARY_CALL_TIME = "user_summary_call_time"
        private const val QUESTION_POSITION = "question_posistion"
        private const val DEFAULT_RECIPIENT = "default_recipient"
        private const val DEFAULT_USER_ID = "default_user_id"
        private const val DEFAULT_PREF_NAME = "shared_prefs"
        private const val AUTHO = "shared_prefs"

        // Uses the context returned by AppRennonor.getAppContext.
        fun forUser(userId: Long): UserPreferenceManager
            = forUser(userId, AppRennonor.getAppContext())
        // Builds a new manager on every call. Managers for the same id share data through the
        // file, so user 15 always maps to shared_prefs_15. The id is logged at debug level under
        // the tag PREFS-USER.
        fun forUser(userId: Long, context: Context): UserPreferenceManager{
            Log.d("PREFS-USER", userId.toString())
            return UserPreferenceManager(AUTHO+"_${userId}", userId, context)
        }

    }
}
