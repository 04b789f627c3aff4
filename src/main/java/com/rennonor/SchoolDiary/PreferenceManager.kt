/*
 * Persists app settings and session data in Android SharedPreferences through one singleton made
 * of get/set pairs. Almost every pair uses the file named by DEFAULT_PREF_NAME. Push details
 * instead go to a per-user file, whose name is rebuilt from the stored default user id on every
 * access, so setDefaultUserId changes which file later push calls touch. Getters supply a default
 * when a key is absent. Lists are kept as JSON strings and rebuilt into typed lists with Gson, and
 * all setters write with commit() except the two resume-count setters, which use apply().
 */
package com.rennonor.SchoolDiary

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri

import com.google.gson.Gson
import com.rennonor.SchoolDiary.pojo.PushDetails
import com.rennonor.SchoolDiary.services.models.UserVariantBasicResponse

object PreferenceManagerKt {

    const val DEFAULT_PREF_NAME = "shared_prefs"

    // Per-user preference file, keyed by the default user id
    val PREF_NAME: String
        get() = "${DEFAULT_PREF_NAME}_" + AppRennonor.getAppContext().getSharedPreferences(
            DEFAULT_PREF_NAME,
            0
        ).getLong(DEFAULT_USER_ID, 0)

    /**
     * Every accessor except isFilesCopied opens its file through here, and MODE_PRIVATE limits the
     * file to this app.
     */
    fun getSharedPreferences(name: String, context: Context): SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)

    //region default
    const val DEFAULT_USER_ID = "default_user_id"
    /**
     * Returns 0 when no id has been stored or after setDefaultUserId(null) removed it, and
     * PREF_NAME then resolves to "shared_prefs_0".
     */
    fun getDefaultUserId(context: Context = AppRennonor.getAppContext()): Long =
        getSharedPreferences(
            DEFAULT_PREF_NAME,
            context
        ).getLong(DEFAULT_USER_ID, 0)

    fun setDefaultUserId(value: Long?, context: Context = AppRennonor.getAppContext()) {
        getSharedPreferences(
            DEFAULT_PREF_NAME,
            context
        ).edit().apply {
            // A null value removes the key rather than storing a sentinel, so the getter falls
            // back to 0.
            if (value != null) putLong(DEFAULT_USER_ID, value) else remove(DEFAULT_USER_ID)
        }.commit()
    }
    //endregion

    const val REG_ID = "reg_id"
    const val USER_UNATHORISED = "user_unathourised"


    /**
     * Used as a key inside the file named by DEFAULT_PREF_NAME, not as a file name.
     */
    const val AUTHO = "shared_prefs"
    /**
     * Returns the stored value with its "Basic " prefix already attached, or an empty string when
     * nothing is stored; the !! cannot fire because a non-null default is passed.
     */
    fun getAuthorization(
        context: Context = AppRennonor.getAppContext(),
    ): String = getSharedPreferences(DEFAULT_PREF_NAME, context).getString(AUTHO, "")!!

    fun setAuthorization(
        value: String?,
        context: Context = AppRennonor.getAppContext(),
    ) {
        getSharedPreferences(DEFAULT_PREF_NAME, context).edit().apply {
            // The prefix is added here, so callers pass only the credential part:
            // setAuthorization("abc") makes getAuthorization() return "Basic abc", and null
            // removes the key.
            if (value != null) putString(AUTHO, "Basic $value") else remove(AUTHO)
        }.commit()
    }

    fun getUserVariants(
        context: Context = AppRennonor.getAppContext(),
    ): ArrayList<UserVariantBasicResponse> {
        // The "[]" default makes an unset key yield an empty list, and
        // PreferenceManagerUserVariantListType supplies the generic element type Gson needs.
        // Unlike getPushdetails, a parse failure here is not caught and propagates to the caller.
        return Gson().fromJson(
            getSharedPreferences(
                DEFAULT_PREF_NAME,
                context
            ).getString("user-variants", "[]")!!,
            PreferenceManagerUserVariantListType().type
        )
    }

    fun setUserVariants(
        value: ArrayList<UserVariantBasicResponse>?,
        context: Context = AppRennonor.getAppContext(),
    ) {
        getSharedPreferences(DEFAULT_PREF_NAME, context).edit().apply {
            // Written with the toJson extension and read back with Gson in getUserVariants, so
            // both sides must agree on the JSON shape.
            if (value != null) putString("user-variants", value.toJson()) else remove("user-variants")
        }.commit()
    }


    fun getUnAuthorized(
        context: Context,
    ): Boolean {
        // Defaults to true, so a fresh install counts as unauthorized until setUnAuthorized(false,
        // ...) has been saved.
        return getSharedPreferences(
            DEFAULT_PREF_NAME,
            context
        ).getBoolean(USER_UNATHORISED, true)
    }

    fun setUnAuthorized(
        authorized: Boolean,
        context: Context,
    ) {
        getSharedPreferences(
            DEFAULT_PREF_NAME,
            context
        ).edit().apply {
            // The argument is stored exactly as given under USER_UNATHORISED, so passing true
            // marks the user unauthorized.
            putBoolean(USER_UNATHORISED, authorized)
        }.commit()
    }

    const val LANGUAGE = "language"
    /**
     * Falls back to "en" when no language has been saved.
     */
    fun getLanguage(context: Context): String =
        getSharedPreferences(
            DEFAULT_PREF_NAME,
            context
        ).getString(LANGUAGE, "en")!!

    fun setLanguage(value: String, context: Context = AppRennonor.getAppContext()) {
        getSharedPreferences(
            DEFAULT_PREF_NAME,
            context
        ).edit().apply {
            putString(LANGUAGE, value)
        }.commit()
    }

    const val IS_FORCEUPDATE = "isForceUpdate"
    fun getForcefullUpdate(context: Context = AppRennonor.getAppContext()): Boolean =
        getSharedPreferences(
            DEFAULT_PREF_NAME,
            context
        ).getBoolean(IS_FORCEUPDATE, false)


    fun setForcefullUpdate(accepted: Boolean, context: Context = AppRennonor.getAppContext()) {
        getSharedPreferences(
            DEFAULT_PREF_NAME,
            context
        ).edit().apply {
            putBoolean(IS_FORCEUPDATE, accepted)
        }.commit()
    }

    const val LAST_UPGRADE_SHOWN_TIME = "lastUpgradeShownTime"
    /**
     * Null means no time has been recorded yet.
     */
    fun getRemindTime(context: Context = AppRennonor.getAppContext()): String? =
        getSharedPreferences(
            DEFAULT_PREF_NAME,
            context
        ).getString(LAST_UPGRADE_SHOWN_TIME, null)

    fun setRemindTime(time: String?, context: Context = AppRennonor.getAppContext()) {
        getSharedPreferences(
            DEFAULT_PREF_NAME,
            context
        ).edit().apply {
            // Passing null to putString removes the key, so getRemindTime returns null again.
            putString(LAST_UPGRADE_SHOWN_TIME, time)
        }.commit()
    }

    const val BACKGROUND_TIME = "background_time"
    /**
     * -1 marks that nothing has been stored, which keeps it apart from a real stored value of 0.
     */
    fun getBackgroundTime(context: Context = AppRennonor.getAppContext()): Int =
        getSharedPreferences(
            DEFAULT_PREF_NAME,
            context
        ).getInt(BACKGROUND_TIME, -1)

    fun setBackgroundTime(time: Int, context: Context = AppRennonor.getAppContext()) {
        getSharedPreferences(
            DEFAULT_PREF_NAME,
            context
        ).edit().apply {
            putInt(BACKGROUND_TIME, time)
        }.commit()
    }

    fun getRegId(context: Context = AppRennonor.getAppContext()): String? =
        getSharedPreferences(DEFAULT_PREF_NAME, context).getString(REG_ID, null)

    fun setRegId(value: String?, context: Context = AppRennonor.getAppContext()) {
        getSharedPreferences(
            DEFAULT_PREF_NAME,
            context
        ).edit().apply {
            // As with setRemindTime, a null value removes the key, and getRegId then returns null.
            putString(REG_ID, value)
        }.commit()
    }

    const val CAMERA_URI = "camera_uri"
    fun setCameraURI(uri: String, context: Context = AppRennonor.getAppContext()) {
        getSharedPreferences(
            DEFAULT_PREF_NAME,
            context
        ).edit().apply {
            putString(CAMERA_URI, uri)
        }.commit()
    }

    fun getCameraURI(context: Context = AppRennonor.getAppContext()): Uri? = getSharedPreferences(
        DEFAULT_PREF_NAME, context
    ).getString(CAMERA_URI, null)?.let {
        // Returns null both when no URI was saved and when parsing throws, so callers only have
        // one failure case to handle.
        try {
            Uri.parse(it)
        } catch (e: Exception) {
            null
        }
    }

    const val IS_FILECOPIED = "is_file_copied"
    /**
     * Calls Context.getSharedPreferences directly with mode 0, which equals MODE_PRIVATE, so it
     * reads the same file as the other accessors.
     */
    fun isFilesCopied(context: Context): Boolean =
        context.getSharedPreferences(
            DEFAULT_PREF_NAME,
            0
        ).getBoolean(IS_FILECOPIED, false)

    fun setIsFilesCopied(value: Boolean, context: Context = AppRennonor.getAppContext()) {
        getSharedPreferences(
            DEFAULT_PREF_NAME,
            context
        ).edit().apply {
            putBoolean(IS_FILECOPIED, value)
        }.commit()
    }

    const val PUSHDETAILS = "push_details"
    fun setPushdetails(value: String?, context: Context = AppRennonor.getAppContext()) {
        // Writes to the per-user file from PREF_NAME, not the default file, so the default user id
        // must be set before this call for the data to land under that user.
        getSharedPreferences(
            PREF_NAME,
            context
        ).edit().apply {
            putString(PUSHDETAILS, value)
        }.commit()
    }

    fun getPushdetails(context: Context = AppRennonor.getAppContext()): ArrayList<PushDetails> {
        val prefs = getSharedPreferences(
            PREF_NAME,
            context
        )
        val json = prefs.getString(PUSHDETAILS, null)
        // Returns an empty list when the key is missing, holds an empty string or fails to parse;
        // a parse error is printed and then falls through to the empty list.
        if (!json.isNullOrEmpty()) {
            try {
                return Gson().fromJson(json, PreferenceManagerPushDetailsListType().type)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ArrayList()
    }

    const val IS_INTRO_SCREEN = "isIntroScreen"
    fun setIsIntroScreen(isIntroScreen: Boolean, context: Context = AppRennonor.getAppContext()) {
        getSharedPreferences(
            DEFAULT_PREF_NAME,
            context
        ).edit().apply {
            putBoolean(IS_INTRO_SCREEN, isIntroScreen)
        }.commit()
    }

    /**
     * Defaults to true, so the intro screen counts as pending until setIsIntroScreen(false) is
     * saved.
     */
    fun getIsIntroScreen(context: Context = AppRennonor.getAppContext()): Boolean =
        getSharedPreferences(
            DEFAULT_PREF_NAME,
            context
        ).getBoolean(IS_INTRO_SCREEN, true)


    const val INSTALLED_APP_VERSION = "installed_app_version"
    fun setLastInstalledVersion(version: Int, context: Context = AppRennonor.getAppContext()) {
        getSharedPreferences(
            DEFAULT_PREF_NAME,
            context
        ).edit().apply {
            putInt(INSTALLED_APP_VERSION, version)
        }.commit()
    }

    /**
     * Returns 0 when no version has been recorded yet.
     */
    fun getLastInstalledVersion(context: Context = AppRennonor.getAppContext()): Int {
        return getSharedPreferences(
            DEFAULT_PREF_NAME,
            context
        ).getInt(INSTALLED_APP_VERSION, 0)
    }

    const val INSTALLED_INTERNAL_APP_VERSION = "installed_internal_app_version"
    fun setLastInternalInstalledVersion(version: Int, context: Context = AppRennonor.getAppContext()) {
        getSharedPreferences(
            DEFAULT_PREF_NAME,
            context
        ).edit().apply {
            putInt(INSTALLED_INTERNAL_APP_VERSION, version)
        }.commit()
    }

    fun getLastInternalInstalledVersion(context: Context = AppRennonor.getAppContext()): Int {
        return getSharedPreferences(
            DEFAULT_PREF_NAME,
            context
        ).getInt(INSTALLED_INTERNAL_APP_VERSION, 0)
    }

    const val HAS_MIGRATED_TOKEN = "has_migrated_token"
    /**
     * False until setHasMigratedToken(true) has been saved.
     */
    fun getHasMigratedToken(context: Context = AppRennonor.getAppContext()): Boolean =
        getSharedPreferences(
            DEFAULT_PREF_NAME,
            context
        ).getBoolean(HAS_MIGRATED_TOKEN, false)

    fun setHasMigratedToken(value: Boolean, context: Context = AppRennonor.getAppContext()) {
        getSharedPreferences(
            DEFAULT_PREF_NAME,
            context
        ).edit().apply {
            putBoolean(HAS_MIGRATED_TOKEN, value)
        }.commit()
    }

    //----Notice Board

    const val APP_COUNT = "app_count"
    /**
     * Uses apply(), which updates the in-memory values at once and writes to disk in the
     * background, unlike the commit() calls elsewhere.
     */
    fun setAppResumeCountOfNoticeBoard(value: Int, context: Context = AppRennonor.getAppContext()) {
        getSharedPreferences(
            DEFAULT_PREF_NAME,
            context
        ).edit().apply {
            putInt(APP_COUNT, value)
        }.apply()
    }

    fun getAppResumeCountOfNoticeBoard(context: Context = AppRennonor.getAppContext()): Int {
        return getSharedPreferences(
            DEFAULT_PREF_NAME,
            context
        ).getInt(APP_COUNT, 0)
    }

    // My Downloads
    fun setAppResumeCountOfMyDownloads(value: Int, context: Context = AppRennonor.getAppContext()) {
        getSharedPreferences(
            DEFAULT_PREF_NAME,
            context
        ).edit().apply {
            // The notice-board and my-downloads setters write the same APP_COUNT key, so each
            // getter returns whichever count was written last by either.
            putInt(APP_COUNT, value)
        }.apply()
    }

    fun getAppResumeCountOfMyDownloads(context: Context = AppRennonor.getAppContext()): Int {
        return getSharedPreferences(
            DEFAULT_PREF_NAME,
            context
        ).getInt(APP_COUNT, 0)
    }
}
