/*
 * Lists the logged-in user's grades from the local SQLite database and filters them by name for a
 * search box. The init block looks up the user's database handler once. loadGrades then fills
 * originalData from that handler and publishes it. searchGrades builds filtered copies from that
 * list without changing it. Results reach observers only through the lazily created filtered-data
 * LiveData, so getFilteredData must be called before loading or searching.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.db.SqliteHelper
import com.rennonor.SchoolDiary.pojo.Grade
import com.rennonor.SchoolDiary.tasks.IQuestionnairesTask
import com.rennonor.SchoolDiary.toJson
import com.rennonor.SchoolDiary.util.Logger

import kotlinx.coroutines.launch

class SelectGradesViewModel(application: Application) : AndroidViewModelSupervisor(application) {
    val task: IQuestionnairesTask = getApplication<Application>().run {
        (this as AppRennonor).dataTasksComponent.questionnairesTask
    }

    var db: SqliteHelper.DatabaseHandler? = null

    init {
        try {
            // Any exception here is reported to Crashlytics and leaves db null.
            db = AppRennonor.getSqliteHelper(AppRennonor.getLoggedInUserId()).mOpenHelper
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }

    // keep originalData to support search
    private var originalData = arrayListOf<Grade>()

    private var _filteredData: MutableLiveData<ArrayList<Grade>>? = null

    fun getFilteredData(): LiveData<ArrayList<Grade>> {
        if (_filteredData == null) {
            _filteredData = MutableLiveData()
        }
        return _filteredData!!
    }

    private var _loading: MutableLiveData<Boolean>? = null

    fun getLoading(): LiveData<Boolean> {
        if (_loading == null) {
            _loading = MutableLiveData()
            _loading!!.value = false
        }
        return _loading!!
    }

    fun loadGrades(forUserId: Long) {
        launch {
            // Replaces the whole search base, so every later searchGrades call filters this list.
            originalData = db!!.allGrades
            Logger.logger("Grade Selection ${originalData.toJson()}")
            _filteredData?.postValue(originalData)
        }
    }


    fun searchGrades(query: String?) {
        // A null, empty or whitespace-only query shows the full loaded list again.
        if (query.isNullOrBlank()) {
            _filteredData?.postValue(originalData)
        } else {
            // A case-insensitive substring match on name: the query "MAT" keeps a grade named
            // "Mathematics". Before loadGrades runs, the base list is empty, so any search posts
            // an empty list.
            val filterData = originalData.filter { grade ->
                grade.name.contains(query, true)
            }
            // Copied into a new ArrayList so that the posted value is a separate list from
            // originalData.
            _filteredData?.postValue(ArrayList(filterData))
        }
    }
}
