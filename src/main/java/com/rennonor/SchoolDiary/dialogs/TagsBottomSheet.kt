/*
 * Shows a bottom sheet of tags as checkboxes and, depending on tagType, assigns tags to notices or
 * attachments, marks tags for a message being created, or picks tags for filtering. The host must
 * set the public fields (tagList, tagType, tagAssignedType, the id lists and loggedInUserId)
 * before the view is created, because onViewCreated and every row binding read them directly. The
 * inner adapter queries TagQueries while binding rows and hands checkbox changes to listener
 * objects built with the adapter and that row's data. addTags opens a dialog that stores a new tag
 * and pushes the refreshed list into the adapter through DiffUtil.
 */
package com.rennonor.SchoolDiary.dialogs

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.datalayer.TagQueries
import com.rennonor.SchoolDiary.pojo.AttachmentTag
import com.rennonor.SchoolDiary.pojo.NoticeTag
import com.rennonor.SchoolDiary.pojo.TagAssignedType
import com.rennonor.SchoolDiary.pojo.TagType
import com.rennonor.SchoolDiary.pojo.Tags
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

/**
 * Argument key for the item count; newInstance here writes the same text as a literal, and
 * TransactionHistoryBottomSheet uses this constant.
 */
const val ARG_ITEM_COUNT = "item_count"

class TagsBottomSheet : BottomSheetDialogFragment() {
    /**
     * Assigned only at the end of onViewCreated; the save handler in addTags needs it, which holds
     * because that dialog is reachable only from a button in the created view.
     */
    private lateinit var adapter: TagAdapter
    /**
     * Filled in onAttach and cleared in onDetach, so it is null whenever the sheet is detached.
     */
    internal var mListener: Listener? = null
    /**
     * Backing list for the adapter; getItemCount and every binding read it, and updateList
     * replaces it with a new list.
     */
    var tagList = arrayListOf<Tags>()
    var messageIds: ArrayList<Long> = arrayListOf()
    var attachmentIds: ArrayList<Long> = arrayListOf()
    /**
     * Ids shown as checked in filter mode; a row is checked when its tag id is in this list.
     */
    var filteredTagsId: ArrayList<Long> = arrayListOf()
    /**
     * Passed to every TagQueries call, so all reads and writes are scoped to this user.
     */
    var loggedInUserId : Long =0
    /**
     * Ids shown as checked in create-message mode.
     */
    var assignedTagsId: ArrayList<Long> = arrayListOf()
    var adapterPosition = 0
    /**
     * lateinit, so it must be set before onViewCreated runs or reading it throws.
     */
    lateinit var tagType: TagType
    /**
     * Read only when binding rows in TYPE_TAGS_ASSIGN mode.
     */
    lateinit var tagAssignedType: TagAssignedType



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tag_list_dialog, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val dialog = requireView().findViewById<RecyclerView>(R.id.list)
        dialog.layoutManager = LinearLayoutManager(context)
        // Filter mode cannot create tags: the new-tag button is hidden and the apply button is
        // relabelled as done.
        if(tagType==TagType.TYPE_TAGS_FILTER){
            requireView().findViewById<MaterialButton>(R.id.newTagButton).visibility = View.GONE
            requireView().findViewById<MaterialButton>(R.id.applyButton).text =
                resources.getString(R.string.done)
        }

        // The empty-state text is checked once here; after that only addTags changes it, hiding it
        // once a tag exists.
        if (tagList.size == 0) {
            val textView = requireView().findViewById<TextView>(R.id.noDataText)
            textView.visibility = View.VISIBLE
        }
        requireView().findViewById<MaterialButton>(R.id.newTagButton).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                addTags()
            }

        } )

        // Apply only closes the sheet; nothing is saved in a batch here, because changes go to the
        // per-row checkbox listeners.
        requireView().findViewById<MaterialButton>(R.id.applyButton).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                dismiss()
            }

        } )

        // Defaults to 0 when the sheet was created without arguments.
        var itemCount = 0
        arguments?.let {
            itemCount = it.getInt("item_count")
        }
        adapter = TagAdapter(itemCount, tagType)
        val list = requireView().findViewById<RecyclerView>(R.id.list)
        list.adapter = adapter
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parent = parentFragment
        // A parent fragment that implements Listener takes precedence over the host activity; if
        // neither does, mListener stays null.
        if (parent != null && parent is Listener) {
            mListener = parent
        } else
            if (context is Listener) {
                mListener = context
            }
    }

    override fun onDetach() {
        mListener = null
        super.onDetach()
    }

    interface Listener {
        fun onTagAssigned(tag: AttachmentTag, adapterPosition: Int)
        fun onTagClicked(tagId: Long)
    }

    internal inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(
            inflater.inflate(
                R.layout.fragment_tag_list_dialog_item,
                parent,
                false
            )
        ) {
        internal val checkBox: CheckBox = itemView.findViewById(R.id.checkBox)
    }

    internal inner class TagAdapter(
        private val mItemCount: Int,
        var tagType: TagType,
    ) :
        RecyclerView.Adapter<ViewHolder>() {
        /**
         * Gives code that holds the adapter a way back to the enclosing sheet and its fields.
         */
        val sheet: TagsBottomSheet get() = this@TagsBottomSheet

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context), parent)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Clears the recycled holder's old listener first, so setting isChecked for the new
            // row cannot fire the previous row's handler.
            holder.checkBox.setOnCheckedChangeListener(null)
            holder.checkBox.text = tagList[position].name
            // Any other TagType leaves the row with its name only and no change listener.
            when (tagType) {
                TagType.TYPE_TAGS_ASSIGN -> tagsAssignViewHolder(holder, position)
                TagType.TYPE_TAGS_ASSIGN_CREATE_MESSAGE-> tagsOnCreateMessageViewHolder(holder, position)
                TagType.TYPE_TAGS_FILTER -> tagsFilterViewHolder(holder, position, filteredTagsId)
                else -> {
                }
            }

        }

        override fun getItemCount(): Int {
            return tagList.size
        }

        fun tagsAssignViewHolder(holder: ViewHolder, position: Int) {
            when (tagAssignedType) {
                TagAssignedType.NOTICE_TAGS -> noticeTags(holder, tagList[position])
                TagAssignedType.ATTACHMENT_TAGS -> attachmentTags(holder, tagList[position])
                else -> {
                }
            }
        }

        fun tagsOnCreateMessageViewHolder(holder: ViewHolder, position: Int) {
            holder.checkBox.isChecked = assignedTagsId.any { it == tagList[position].id }
            holder.checkBox.setOnCheckedChangeListener(TagsBottomSheetTagAdapterTagsOnCreateMessageViewHolderClosure(this, position))
        }

        fun tagsFilterViewHolder(holder: ViewHolder, position: Int, filteredTagsIds: ArrayList<Long>) {
            holder.checkBox.isChecked = filteredTagsIds.any { it == tagList[position].id }
            holder.checkBox.setOnCheckedChangeListener(TagsBottomSheetTagAdapterTagsFilterViewHolderClosure(this, position))

        }

        /**
         * Runs a database query on every bind of every row, returning one NoticeTag per
         * tag-and-message pair for the selected messages.
         */
        fun noticeTags(holder: ViewHolder, tag: Tags) {

            val query = TagQueries()
            val full = query.getNoticeTags(messageIds, loggedInUserId)

            // With several messages, a tag counts only if it appears on all of them: for messages
            // [5, 7], tag 3 on both gives count 2 == 2 and is checked, while tag 4 on message 5
            // alone gives 1 and is not. With no message ids the checked state is not set.
            if (messageIds.size > 1) {
                // Only tags present on every selected message count as checked
                val temp =ArrayList<NoticeTag>()
                for (i in 0 until full.size){
                    var  count =0
                    for (j in 0 until full.size){
                        if(full[i].tagId == full[j].tagId){
                            count++
                        }
                    }
                    if(count == messageIds.size){
                        temp.add(full[i])
                    }
                }
                holder.checkBox.isChecked = temp.any{it.tagId == tag.id}
            } else if (messageIds.size == 1) {
                holder.checkBox.isChecked = full.any { it.tagId == tag.id }
            }

            val noticeTag = ArrayList<NoticeTag>()
            val attachmentTags = ArrayList<AttachmentTag>()

            // An owned row (isOwned != 0) for a checked tag disables the box and returns before
            // any listener is attached; if the loop ends without that match, the box stays
            // enabled.
            for (i in full.indices) {
                if (full[i].tagId == tag.id && full[i].isOwned != 0 && holder.checkBox.isChecked) {
                    holder.checkBox.isEnabled = false
                    return
                } else {
                    holder.checkBox.isEnabled = true
                }
            }

            // One entry per selected message and one per selected attachment, all with 0 as the
            // last argument (attachmentTags uses 1), handed to the listener to apply to every
            // selection at once.
            for (i in messageIds.indices) {
                noticeTag.add(
                    NoticeTag(tag.id, tag.name, messageIds[i], 0)
                )
            }

            for (i in attachmentIds.indices) {
                attachmentTags.add(
                    AttachmentTag(tag.id, tag.name, attachmentIds[i], 0)
                )
            }

            holder.checkBox.setOnCheckedChangeListener(TagsBottomSheetTagAdapterNoticeTagsClosure(this, holder, query, noticeTag, attachmentTags))
        }

        /**
         * Reads only the last id in attachmentIds, which must not be empty, or the index below
         * throws.
         */
        fun attachmentTags(holder: ViewHolder, tag: Tags) {
            val query = TagQueries()
            // The id is wrapped in an AtomicReference so the same holder can be passed on to the
            // change listener.
            val lastAttachmentId = AtomicReference<Long?>(attachmentIds[attachmentIds.size - 1])
            val attachmentTag = query.getAttachmentTags(lastAttachmentId.get()!!, loggedInUserId)

            holder.checkBox.isChecked = attachmentTag.any { it.tagId == tag.id }
            for (i in attachmentTag.indices) {
                // This rule is the reverse of noticeTags: the box is disabled when the existing
                // row's isOwned is not 1, whether or not it is checked.
                if (tag.id == attachmentTag[i].tagId && attachmentTag[i].isOwned != 1) {
                    holder.checkBox.isEnabled = false
                    return
                } else {
                    holder.checkBox.isEnabled = true
                }
            }

            val noticeTag = ArrayList<NoticeTag>()
            val attachmentTags = ArrayList<AttachmentTag>()

            for (i in messageIds.indices) {
                noticeTag.add(
                    NoticeTag(tag.id, tag.name, messageIds[i], 1))
            }

            for (i in attachmentIds.indices) {
                attachmentTags.add(
                    AttachmentTag(tag.id , tag.name, attachmentIds[i], 1)
                )
            }
            holder.checkBox.setOnCheckedChangeListener(
                TagsBottomSheetTagAdapterAttachmentTagsClosure(this, holder, query, noticeTag, attachmentTags, tag, lastAttachmentId))
        }


        /**
         * Rows are matched by tag id; contents count as unchanged only when the Tags objects are
         * equal.
         */
        inner class DiffCallBack(var oldList: ArrayList<Tags>, var newList: ArrayList<Tags>) :
            DiffUtil.Callback() {


            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return (oldList[oldItemPosition].id ==
                        newList[newItemPosition].id)

            }

            override fun getOldListSize(): Int {
                return oldList.size
            }

            override fun getNewListSize(): Int {
                return newList.size
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldList[oldItemPosition] == newList[newItemPosition]
            }


        }

         /**
          * The diff must be computed against the old tagList before it is replaced, and dispatched
          * afterwards so the adapter reports the new size when notified; moves are detected too.
          */
         fun updateList(updateList: ArrayList<Tags>) {
            val diffCallBack = DiffCallBack(tagList, updateList)
            val diffResult = DiffUtil.calculateDiff(diffCallBack, true)
            tagList = updateList

            diffResult.dispatchUpdatesTo(this)
        }
    }

    /**
     * Opens a dialog to create a notice-board tag; the new id is the value from getTagId plus one,
     * or 1 when that returns null.
     */
    fun addTags() {
        val view = LayoutInflater.from(context).inflate(R.layout.channel_tag_create, null)
        val builder = AlertDialog.Builder(context)
        builder.setView(view)
        val query = AtomicReference<TagQueries?>(TagQueries())
        val tagId = AtomicReference<Long?>((query.get()!!.getTagId(loggedInUserId) ?: 0L) + 1)

        val enterTagName = view.findViewById<EditText>(R.id.entertagName)
        val saveButton = view.findViewById<Button>(com.rennonor.R.id.btnSave)
        val dialog = builder.show()
        saveButton.setOnClickListener() {
            // An empty name shows a toast and leaves the dialog open.
            if (enterTagName.text.toString().isNotEmpty()) {
                val allTag = query.get()!!.getAllNoticeBoardTags(loggedInUserId)
                var isExist = false
                // The duplicate check ignores case in the default locale: "Math" and "MATH" both
                // become "MATH" and are rejected.
                for (i in allTag.indices) {
                    if (allTag[i].name.uppercase(Locale.getDefault()) == enterTagName.text.toString().uppercase(Locale.getDefault())) {
                        isExist = true
                        break
                    }
                }
                if (!isExist) {
                    query.get()!!.addTag(tagId.get()!!, enterTagName.text.toString(),loggedInUserId)
                    // The new tag is added to the freshly fetched list, which then replaces
                    // tagList, so the sheet shows all of the user's notice-board tags, not only
                    // the list it was given.
                    allTag.add(Tags(tagId.get()!!, enterTagName.text.toString()))
                    requireView().findViewById<TextView>(R.id.noDataText).visibility = View.GONE
                    adapter.updateList(allTag)

                    dialog.dismiss()
                } else {
                    Toast.makeText(
                        context,
                        "${enterTagName.text} ${context!!.resources.getString(R.string.tag_exists)}",
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else {
                Toast.makeText(
                    context,
                    context!!.resources.getString(R.string.please_enter_tag_name),
                    Toast.LENGTH_LONG
                ).show()
            }

        }
    }


    companion object {
        /**
         * Stores itemCount under "item_count", which onViewCreated reads back.
         */
        fun newInstance(itemCount: Int): TagsBottomSheet =
            TagsBottomSheet().apply {
                arguments = Bundle().apply {
                    putInt("item_count", itemCount)
                }
            }
    }

}
