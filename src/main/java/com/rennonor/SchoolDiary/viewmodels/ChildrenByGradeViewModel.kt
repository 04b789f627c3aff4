/*
 * Holds one grade's children for a user and lets the screen filter them by name.
 * loadContactsFromDb fetches the list through the contact task, sorts it in place by first name
 * and keeps it as originalData. originalData is the unfiltered source for every later search.
 * searchChildren posts either that full list or a matching subset to filteredData, so a search
 * made before a load finishes only sees the previous list.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application
import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.tasks.IContactTask

import java.util.Locale

import kotlinx.coroutines.launch

class ChildrenByGradeViewModel(application: Application) : AndroidViewModelSupervisor(application) {

    val task: IContactTask = getApplication<AppRennonor>().dataTasksComponent.contactTask

    private var _loading: MutableLiveData<Boolean>? = null
    val loading: LiveData<Boolean>
        get() {
            if (_loading == null) {
                _loading = MutableLiveData()
                // The flag reads as false from its first access, and nothing in this class posts
                // another value to it.
                _loading!!.value = false
            }
            return _loading!!
        }
    private var _error: MutableLiveData<String>? = null
    val error: LiveData<String>
        get() {
            _error = _error ?: MutableLiveData()
            return _error!!
        }

    private var originalData = ArrayList<Child>()

    private var _filteredData: MutableLiveData<ArrayList<Child>>? = null
    val filteredData: LiveData<ArrayList<Child>>
        get() {
            _filteredData = _filteredData ?: MutableLiveData()
            return _filteredData!!
        }

    fun loadContactsFromDb(forUserId: Long, gradeId: Long) {
        launch {
            // The fetched list replaces the previous one, and this same instance is then sorted
            // and posted. filteredData and originalData therefore share it until a search posts a
            // copy.
            originalData = task.loadChildren(forUserId, gradeId)
            sortArrayList(originalData)
            _filteredData?.postValue(originalData)
        }
    }
    private fun sortArrayList(childList: ArrayList<Child>) {
        for ( i in  0 until childList.size) {
            Log.d("ChildrenBYGRADE", "CHILDNAME===" + childList[i].firstName + "=" + childList[i].lastName)
        }
        // Children without a usable first name sort after all the others
        childList.sortWith { o1, o2 ->
            var result = 0
            val name1 = o1?.firstName
            val name2 = o2?.firstName
            // When both first names have text, they are compared without regard to case, so "anna"
            // comes before "Bob".
            if (!name1.isNullOrEmpty() && !name1.isNullOrBlank() && !TextUtils.isEmpty(name1) && !name2.isNullOrEmpty() && !name2.isNullOrBlank() && !TextUtils.isEmpty(name2)) {
                result = name1.compareTo(name2!!, ignoreCase = true)
            } else {
                // Booleans order false before true. Comparing "Bob" with a blank name therefore
                // gives false.compareTo(true) = -1, and "Bob" sorts first, while two blank names
                // compare equal.
                result = name1.isNullOrBlank().compareTo(name2.isNullOrBlank())
            }
            result
        }
    }


    fun searchChildren(query: String?) {
        if (query.isNullOrBlank()) {
            _filteredData?.postValue(originalData)
            return
        }
        val filtered = ArrayList<Child>()
        for (child in originalData.filterIsInstance(Child::class.java)) {
            var all = child.firstName
            if (child.middleName != null) all += " " + child.middleName
            if (child.lastName != null) all += " " + child.lastName
            // Whitespace is removed from the full name and from the query before the lowercase
            // substring test. The query "a Sm" thus becomes "asm" and matches "Anna Smith" through
            // "annasmith".
            all = all.replace("\\s+".toRegex(), "")
            if (all.lowercase(Locale.getDefault()).contains(query.replace("\\s+".toRegex(), "").lowercase(Locale.getDefault()))) {
                filtered.add(child)
            }
        }
        val list: ArrayList<Child> = ArrayList(filtered)
        _filteredData?.postValue(list)
    }


}
