/*
 * Gives ViewModelProvider a StoreViewModel built from the ids and cart flag held here.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class StoreViewModelFactory(
    val application: Application,
    val forUserId: Long,
    val childId: Long,
    val vendorId: Long,
    val loadCart: Boolean
) : ViewModelProvider.Factory {
    /**
     * Ignores modelClass and casts unchecked, returning StoreViewModel whatever class is
     * requested.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return StoreViewModel(application, forUserId, childId, vendorId, loadCart) as T
    }
}
