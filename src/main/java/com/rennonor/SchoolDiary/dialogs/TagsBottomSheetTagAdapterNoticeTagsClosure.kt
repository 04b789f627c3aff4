/*
 * Handles a user toggling a tag's checkbox in the tags sheet. Checking saves the pending notice
 * and attachment tag lists through TagQueries for the logged-in user, unchecking deletes them, and
 * no listener is called.
 */
package com.rennonor.SchoolDiary.dialogs

import android.widget.CompoundButton
import com.rennonor.SchoolDiary.datalayer.TagQueries
import com.rennonor.SchoolDiary.pojo.AttachmentTag
import com.rennonor.SchoolDiary.pojo.NoticeTag

internal class TagsBottomSheetTagAdapterNoticeTagsClosure(
    private val adapter: TagsBottomSheet.TagAdapter,
    private val holder: TagsBottomSheet.ViewHolder,
    private val queries: TagQueries,
    private val addNoticeTags: ArrayList<NoticeTag>,
    private val addAtachmentTags: ArrayList<AttachmentTag>
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // Only a touch counts, so changes made in code, such as binding a recycled row or the
            // isChecked assignments below, leave the database untouched.
            if (buttonView.isPressed){
                when {
                    isChecked -> {
                        holder.checkBox.isChecked = true
                        queries.addNoticeTag(addNoticeTags, adapter.sheet.loggedInUserId)
                        queries.addAttachmentTag(addAtachmentTags, adapter.sheet.loggedInUserId)
                    }
                    else -> {
                        holder.checkBox.isChecked = false
                        queries.deleteNoticeTag(addNoticeTags, adapter.sheet.loggedInUserId)
                        queries.deleteAttachmentTag(addAtachmentTags, adapter.sheet.loggedInUserId)
                    }
                }

            }
        }

}
