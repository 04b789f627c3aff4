/*
 * Holds a list of children, fetched by age groups, for a selector screen and filters it by a
 * search query. loadChildren fetches the groups in a coroutine and flattens each one into a header
 * followed by its children. It keeps that list as the unfiltered source and posts it.
 * searchChildren posts either that source or a filtered copy of it through the same LiveData.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.models.ChildSelectorHeader
import com.rennonor.SchoolDiary.models.ChildSelectorItem
import com.rennonor.SchoolDiary.models.DayCareActivityModel
import com.rennonor.SchoolDiary.models.IChildSelector
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.tasks.DaycareTask
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.toJson

import kotlinx.coroutines.launch

class DayCareFilteredChildSelectorActivityViewModel(application: Application) : AndroidViewModelSupervisor(application) {
    /**
     * Created only by getFilteredData; both posting methods use a safe call, so nothing is
     * delivered until that getter has run at least once.
     */
    private var _filteredData: MutableLiveData<ArrayList<out IChildSelector>>? = null
    val daycareTasks: DaycareTask
    /**
     * Unfiltered flattened list; every search filters this copy, so earlier searches never narrow
     * later ones.
     */
    private var originalData: ArrayList<out IChildSelector> = arrayListOf()
    
    init {
        daycareTasks = this.getApplication<AppRennonor>().getDataTasksComponent().daycareTask
    }
    
    fun  getFilteredData(): LiveData<ArrayList<out IChildSelector>>{
        // Lazy creation means repeated calls return the same LiveData instance, so observers and
        // posts share one object.
        if(_filteredData == null) _filteredData = MutableLiveData()
        return _filteredData!!
    }
    
    fun loadChildren(forUserId: Long, ageGroups: Array<DayCareActivityModel.DayCareActivityGroup>){
        launch {
            val filteredChildren = daycareTasks.getChildrenByAgeGroupsAsync(
                forUserId, ageGroups
            )
            // Flatten the groups into a header followed by its children
            val data = arrayListOf<IChildSelector>()
            filteredChildren.forEach {
                data += ChildSelectorHeader(it.key)
                it.value.forEach { child: Child ->
                    data += ChildSelectorItem(child)
                }
            }
            // Replaced wholesale on each load, so a search run before the load finishes filters
            // the older or empty list.
            originalData = data
            Logger.logger("Child Selection ${originalData.toJson()}")
            _filteredData?.postValue(originalData)
        }
    }
    
    fun searchChildren(query: String?) {
        // A null, empty or whitespace-only query restores the full list rather than matching
        // everything by substring.
        if(query.isNullOrBlank()) {
            _filteredData?.postValue(originalData)
        }else{
            // Headers are always kept; children are matched by name
            val data = originalData.filter {
                // Headers pass even when none of their children match, so a group can appear with
                // no items under it. Any non-header entry is cast to ChildSelectorItem.
                it.dataType == IChildSelector.DataType.HEADER || (it as ChildSelectorItem).child.fullName.contains(query, ignoreCase = true)
            }.toCollection(ArrayList())
            _filteredData?.postValue(data)
        }
    }
}
