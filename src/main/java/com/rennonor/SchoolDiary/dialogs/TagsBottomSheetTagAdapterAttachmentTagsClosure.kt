/*
 * Handles a user toggling a tag's checkbox in the tags sheet while an attachment is being tagged.
 * Checking saves the pending notice and attachment tag lists through TagQueries, unchecking
 * deletes them, and then the sheet's listener is told.
 */
package com.rennonor.SchoolDiary.dialogs

import android.widget.CompoundButton
import com.rennonor.SchoolDiary.datalayer.TagQueries
import com.rennonor.SchoolDiary.pojo.AttachmentTag
import com.rennonor.SchoolDiary.pojo.NoticeTag
import com.rennonor.SchoolDiary.pojo.Tags
import java.util.concurrent.atomic.AtomicReference

internal class TagsBottomSheetTagAdapterAttachmentTagsClosure(
    private val adapter: TagsBottomSheet.TagAdapter,
    private val holder: TagsBottomSheet.ViewHolder,
    private val queries: TagQueries,
    private val addNoticeTags: ArrayList<NoticeTag>,
    private val addAtachmentTags: ArrayList<AttachmentTag>,
    private val tag: Tags,
    private val attachmentId: AtomicReference<Long?>
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {

        // isPressed is true only for a touch, so checkbox changes made in code, including the
        // isChecked assignments below, do not run the queries again.
        if (buttonView.isPressed){
            when {
                isChecked -> {
                    holder.checkBox.isChecked = true
                    queries.addNoticeTag(addNoticeTags, adapter.sheet.loggedInUserId)
                    queries.addAttachmentTag(addAtachmentTags, adapter.sheet.loggedInUserId)
                    // The listener gets the same AttachmentTag in both branches. If mListener is
                    // null the call and its arguments are skipped; otherwise attachmentId.get()!!
                    // throws a NullPointerException when no id was stored.
                    adapter.sheet.mListener?.onTagAssigned(
                        AttachmentTag(tag.id, tag.name, attachmentId.get()!!, 1),
                        adapter.sheet.adapterPosition)
                }
                else -> {
                    holder.checkBox.isChecked = false
                    queries.deleteNoticeTag(addNoticeTags, adapter.sheet.loggedInUserId)
                    queries.deleteAttachmentTag(addAtachmentTags, adapter.sheet.loggedInUserId)

                    adapter.sheet.mListener?.onTagAssigned(
                        AttachmentTag(tag.id, tag.name, attachmentId.get()!!, 1), adapter.sheet.adapterPosition
                    )
                }
            }

        }
    }
}
