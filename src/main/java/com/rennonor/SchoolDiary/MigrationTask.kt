/*
 * Moves data from the single-user layout into per-user storage, once, driven by the internal
 * installed-version preference. migrate loops on that version: while it reads 0 it calls
 * migrateTo1, and it stops once it reads 1 or more. migrateTo1 ends by writing version 1, and that
 * write is what ends the loop. For a logged-out install it strips the shared preferences down to a
 * few keys and deletes the old database; for a logged-in one it copies preferences into a
 * user-specific file and renames the database files with the user id. migrateAsync runs this on
 * the IO dispatcher, and dispose cancels any run still pending.
 */
package com.rennonor.SchoolDiary

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rennonor.SchoolDiary.pojo.UserResponse
import com.rennonor.SchoolDiary.PreferenceManagerKt.getLastInternalInstalledVersion
import com.rennonor.SchoolDiary.PreferenceManagerKt.getUnAuthorized
import com.rennonor.SchoolDiary.PreferenceManagerKt.setDefaultUserId
import com.rennonor.SchoolDiary.PreferenceManagerKt.setLastInstalledVersion
import com.rennonor.SchoolDiary.PreferenceManagerKt.setLastInternalInstalledVersion
import com.rennonor.SchoolDiary.PreferenceManagerKt.setUnAuthorized
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.CoroutineContext

@Singleton
class MigrationTask @Inject constructor(private val appRennonor: AppRennonor) : CoroutineScope {

    /**
     * A SupervisorJob means a failing migration coroutine does not cancel the scope; dispose
     * cancels only the children, so migrateAsync can still launch after it.
     */
    private val job = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Set to true only after migrate leaves its loop, meaning the stored version is 1 or higher;
     * nothing here resets it to false.
     */
    var migrated = false

    fun migrateAsync() {
        // The scope defaults to Main, so IO is named explicitly because migrate renames files and
        // commits preferences synchronously.
        launch(Dispatchers.IO) {
            migrate()
        }
    }

    fun dispose() {
        job.cancelChildren()
    }

    /**
     * Does disk work and synchronous commit() calls on the calling thread, so call it directly
     * only from a background thread.
     */
    @Suppress("BlockingMethodInNonBlockingContext")
    fun migrate() {
        while (true) {
            // Re-read on every pass so that a step which writes the new version ends the loop:
            // version 0 runs migrateTo1, which writes 1, and the next pass breaks.
            val version = getLastInternalInstalledVersion(appRennonor.applicationContext)
            when {
                version >= 1 -> { //we migrated to version 1
                    break
                }
                version == 0 -> {
                    migrateTo1()
                }
                else -> NotImplementedError("Migration missing: $version -> 1")
            }
        }
        migrated = true
    }

    private fun migrateTo1() {
        // getDir prefixes the name with "app_", giving .../app_shared_prefs; the replace turns
        // that into the platform shared_prefs directory, so this points at the XML file that backs
        // the "shared_prefs" preferences.
        val sharedPreferencesFile =
            File(appRennonor.applicationContext.getDir("shared_prefs", Context.MODE_PRIVATE).path.replace("app_shared_prefs","shared_prefs"), "shared_prefs.xml")

        // Logged-out branch: only the three device-level keys below survive, and the old database
        // is dropped.
        if (getUnAuthorized(appRennonor.applicationContext)) {
            if (sharedPreferencesFile.exists()) {
                val defaultPrefs = appRennonor.applicationContext
                    .getSharedPreferences("shared_prefs", Context.MODE_PRIVATE)
                val defaultPrefsEditor = defaultPrefs.edit()
                //removing all keys except these
                val keepTheseAsTheyAre =
                    arrayOf(
                        "reg_id",
                        "is_file_copied",
                        "isIntroScreen"
                    )
                // Every key not in the list is queued for removal on the editor; nothing is
                // written until commit.
                defaultPrefs.all.toList().forEach {
                    if (!keepTheseAsTheyAre.contains(it.first)) {
                        defaultPrefsEditor.remove(it.first)
                    }
                }
                defaultPrefsEditor.commit() //using commit so that it is instantly saved
            }
            deleteDatabase()
        } else {
            val oldPrefs =
                appRennonor.applicationContext.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE)
            // The user id is read from the JSON-serialized UserResponse stored under
            // "shared_user". A missing key, a null parse result or a null id all leave userId null
            // and send control to the junk-data branch.
            val userId = oldPrefs.getString("shared_user", null)?.let {
                val type = object : TypeToken<UserResponse>() {}.type
                val data = Gson().fromJson<UserResponse>(it, type)
                data?.id
            }

            if (userId != null) {
                val userPrefs =
                    appRennonor.applicationContext.getSharedPreferences("shared_prefs_$userId", Context.MODE_PRIVATE)
                val userPrefsEditor = userPrefs.edit()
                val oldPrefsEditor = oldPrefs.edit()

                val keepTheseAsTheyAre =
                    arrayOf(
                        "default_user_id",
                        "shared_prefs",
                        "language",
                        "lastUpgradeShownTime",
                        "background_time",
                        "user_unathourised",
                        "reg_id",
                        "camera_uri",
                        "isForceUpdate",
                        "is_file_copied",
                        "push_details",
                        "isIntroScreen",
                        "has_migrated_token",
                        "installed_app_version",
                        "installed_internal_app_version"
                    )
                // Every non-null entry is copied into the per-user file, including the kept keys,
                // but values of types other than the five listed, such as string sets, are not
                // copied. Keys outside keepTheseAsTheyAre are then removed from the old file, so
                // per-user settings end up only in shared_prefs_<id>.
                oldPrefs.all.toList().forEach {
                    it.second?.let { value ->
                        when (value) {
                            is Boolean -> userPrefsEditor.putBoolean(it.first, value)
                            is Long -> userPrefsEditor.putLong(it.first, value)
                            is Int -> userPrefsEditor.putInt(it.first, value)
                            is Float -> userPrefsEditor.putFloat(it.first, value)
                            is String -> userPrefsEditor.putString(it.first, value)
                            else -> {}
                        }
                    }

                    if (!keepTheseAsTheyAre.contains(it.first)) {
                        oldPrefsEditor.remove(it.first)
                    }
                }
                // commit writes synchronously, so both preference files are on disk before the
                // database files are moved and the version is bumped.
                oldPrefsEditor.commit()
                userPrefsEditor.commit()

                // Flags setup as complete for the migrated user through its per-user preference
                // manager.
                val manager = UserPreferenceManager.forUser(userId, appRennonor.applicationContext)
                manager.isSetupComplete = true

                //migrate database to new location
                val oldDatabase = appRennonor.applicationContext.getDatabasePath("SchoolDiary.db")
                // The main file and its -shm and -wal companions are renamed together; for id 42,
                // SchoolDiary.db becomes SchoolDiary_42.db. Each rename is skipped if the file is
                // absent, and the result of renameTo is not checked.
                if (oldDatabase.exists()) {
                    oldDatabase.renameTo(appRennonor.applicationContext.getDatabasePath("SchoolDiary_$userId.db"))
                }
                val oldShm = appRennonor.applicationContext.getDatabasePath("SchoolDiary.db-shm")
                if (oldShm.exists()){
                    oldShm.renameTo(appRennonor.applicationContext.getDatabasePath("SchoolDiary_$userId.db-shm"))
                }
                val oldWal = appRennonor.applicationContext.getDatabasePath("SchoolDiary.db-wal")
                if (oldWal.exists()){
                    oldWal.renameTo(appRennonor.applicationContext.getDatabasePath("SchoolDiary_$userId.db-wal"))
                }

                setDefaultUserId(userId, appRennonor.applicationContext)
            } else {
                //this is a junk data which needs to be removed
                setUnAuthorized(true, appRennonor.applicationContext)
                // With no readable user id, the install is marked unauthorized and the old
                // database is removed, as in the logged-out branch.
                deleteDatabase()
            }
        }

        // Runs after either branch. Each database named SchoolDiary_<id>.db with a numeric id has
        // its handler opened; for example, SchoolDiary_42.db gives 42. Names ending in -shm or
        // -wal fail the ".db" suffix test, and non-numeric ids are skipped.
        for (db in appRennonor.applicationContext.databaseList()) {
            if (db != null && db.startsWith("SchoolDiary_") && db.endsWith(".db")) {
                val userId = db.removePrefix("SchoolDiary_").removeSuffix(".db").toLongOrNull()
                if (userId != null) {
                    val databaseHandler = appRennonor.getDatabaseHandler(userId)
                    databaseHandler.open()
                }
            }
        }

        // Writing internal version 1 is what makes the next check in migrate break out of its
        // loop.
        setLastInstalledVersion(1, appRennonor.applicationContext)
        setLastInternalInstalledVersion(1, appRennonor.applicationContext)
    }

    /**
     * Deletes the pre-migration database and its -shm and -wal side files when they are present;
     * per-user SchoolDiary_<id>.db files are left alone.
     */
    private fun deleteDatabase() {
        val oldDatabase = appRennonor.applicationContext.getDatabasePath("SchoolDiary.db")
        if (oldDatabase.exists()){
            oldDatabase.delete()
        }
        val oldShm = appRennonor.applicationContext.getDatabasePath("SchoolDiary.db-shm")
        if (oldShm.exists()){
            oldShm.delete()
        }
        val oldWal = appRennonor.applicationContext.getDatabasePath("SchoolDiary.db-wal")
        if (oldWal.exists()){
            oldWal.delete()
        }
    }
}
