/*
 * Handles chip changes in the downloads filter. Each checked id launches a coroutine on the
 * activity that reloads data for one media type. It then sets the three filter flags so that
 * exactly one of them is true.
 */
package com.rennonor.SchoolDiary.activity.v3

import com.google.android.material.chip.ChipGroup
import com.rennonor.R

import kotlinx.coroutines.launch

internal class MyDownloadsActivityButtonClickListenersClosure(
    private val activity: MyDownloadsActivity
) : ChipGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: ChipGroup, checkedId: Int) {
        when (checkedId) {
            R.id.filterDocs -> {
                // launch does not wait for finalizeData, so the flags below can change before the
                // reload finishes.
                activity.launch {
                    activity.finalizeData(MyDownloadsMediaType.DOCS)
                }
                activity.filterAllState = false
                activity.filterDocsState = true
                activity.filterMediaState = false
            }
            R.id.filterMedia -> {
                activity.launch {
                    activity.finalizeData(MyDownloadsMediaType.MEDIA)
                }
                activity.filterMediaState = true
                activity.filterAllState = false
                activity.filterDocsState = false
            }
            else -> {
                activity.launch {
                    activity.finalizeData(MyDownloadsMediaType.ALL)
                }
                activity.filterAllState = true
                activity.filterDocsState = false
                activity.filterMediaState = false
            }
        }
    }
}
