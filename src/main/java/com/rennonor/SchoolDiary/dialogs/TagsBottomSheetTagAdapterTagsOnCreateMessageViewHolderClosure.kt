/*
 * Reports the tag at a fixed position to the sheet's listener when its checkbox is toggled.
 */
package com.rennonor.SchoolDiary.dialogs

import android.widget.CompoundButton

internal class TagsBottomSheetTagAdapterTagsOnCreateMessageViewHolderClosure(
    private val adapter: TagsBottomSheet.TagAdapter,
    private val position: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Only touches count, so rebinding a row in code does not report a tag.
        if (buttonView.isPressed){
            adapter.sheet.mListener?.onTagClicked(adapter.sheet.tagList[position].id)
        }
    }
}
