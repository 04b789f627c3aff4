/*
 * Reports a toggled tag to the sheet's listener for filtering.
 */
package com.rennonor.SchoolDiary.dialogs

import android.widget.CompoundButton

internal class TagsBottomSheetTagAdapterTagsFilterViewHolderClosure(
    private val adapter: TagsBottomSheet.TagAdapter,
    private val position: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Both branches make the same call, so any change, checked or unchecked and from a touch
        // or from code, reports the tag id at the stored position. That position must still be a
        // valid index into tagList.
        if (!isChecked){
            adapter.sheet.mListener?.onTagClicked(adapter.sheet.tagList[position].id)
        } else {
            adapter.sheet.mListener?.onTagClicked(adapter.sheet.tagList[position].id)
        }
    }
}
