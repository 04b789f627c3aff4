/*
 * Shows a list of daycare photo entries, each with one or more images, an optional hashtag line
 * and a title naming the adapter's child plus how many other children share the entry's group.
 * Rows with exactly one media item use the single-image layout, and all others use the two-image
 * layout with a "+N" badge. Tapping a row opens a preview screen with the media as JSON.
 * Long-pressing first looks up the group's children and then opens a single-child or a multi-child
 * removal dialog. Tapping the title opens a bottom sheet when more than one child shares the
 * group. Bind and click code share the `childIds` and `totalCount` fields.
 */
package com.rennonor.SchoolDiary.adapter

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.rey.material.widget.RadioButton
import com.squareup.picasso.Picasso
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.v2.DaycarePhotosPreviewActivity
import com.rennonor.SchoolDiary.db.SqliteHelper
import com.rennonor.SchoolDiary.fragments.DaycareEntryAssignChildrenBottomSheet
import com.rennonor.SchoolDiary.pojo.DaycareMediaRequest
import com.rennonor.SchoolDiary.pojo.DaycarePhotos
import com.rennonor.SchoolDiary.toJson
import com.rennonor.SchoolDiary.util.FontUtils
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.util.StorageUtil
import java.io.File

/**
 * `childId` picks the child whose name heads every row, and `loggedInUserId` picks both the
 * database and the scope of group lookups.
 */
class DaycarePhotosListAdapter(

    val context: Context,
    val daycarePhotos: ArrayList<DaycarePhotos>,
    private val childId: Long,
    private val fragmentManager: FragmentManager,
    val loggedInUserId: Long
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Comes from the application's data-task component and resolves a group id to the ids of the
     * children in that group.
     */
    val daycareTask = (AppRennonor.getAppContext() as AppRennonor).dataTasksComponent.daycareTask
    /**
     * Holds only the result of the most recent lookup, because every bind, long-press and title
     * tap overwrites it, so it never stays tied to one row.
     */
    internal lateinit var childIds: ArrayList<Long>

    /**
     * Base path under which locally saved media files are looked up before the remote thumbnail is
     * used.
     */
    private val root: String = StorageUtil.getExternalFilesDir().getPath()

    /**
     * Set by the long-press handler just before `showMultiChildDialog` reads it for the "all
     * children" label, so that dialog shows the count from the latest long-press.
     */
    private var totalCount: Int = 0

    /**
     * Fetches the helper for `loggedInUserId` from the application again on each access instead of
     * caching it.
     */
    private val db: SqliteHelper.DatabaseHandler
        get() {

            val mwDatabase = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper
            return mwDatabase

        }

    /**
     * Lets the click and bind code reach the shared views without knowing which of the two holder
     * classes it has.
     */
    interface ImageViewHolder {
        var container: ConstraintLayout
        var textMessage: TextView
        var hashTagsContainer: RelativeLayout
        var txtTitle: TextView
    }

    inner class SingleImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ImageViewHolder {

        var image = itemView.findViewById<ImageView>(R.id.image1)
        override var textMessage = itemView.findViewById<TextView>(R.id.hashTagsText)
        override var container = itemView.findViewById<ConstraintLayout>(com.rennonor.R.id.container)
        override var hashTagsContainer = itemView.findViewById<RelativeLayout>(R.id.hashTagsContainer)
        override var txtTitle = itemView.findViewById<TextView>(com.rennonor.SchoolDiary.R.id.txtTitle)

        init {
            FontUtils.setFont(
                context,
                txtTitle,
                FontUtils.MYRIADPRO_REGULAR,
                Typeface.NORMAL.toFloat()
            )
        }

    }

    /**
     * Shows the first two images of an entry and a counter for any images beyond those two.
     */
    inner class MultipleImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ImageViewHolder {

        var image1: ImageView = itemView.findViewById(R.id.image1)
        var image2: ImageView = itemView.findViewById(R.id.image2)
        var imageCountTextView = itemView.findViewById<TextView>(R.id.imagesCount)
        override var textMessage: TextView = itemView.findViewById(R.id.hashTagsText)
        override var container = itemView.findViewById<ConstraintLayout>(com.rennonor.R.id.container)
        override var hashTagsContainer = itemView.findViewById<RelativeLayout>(R.id.hashTagsContainer)
        override var txtTitle = itemView.findViewById<TextView>(com.rennonor.SchoolDiary.R.id.txtTitle)

        init {
            FontUtils.setFont(
                context,
                txtTitle,
                FontUtils.MYRIADPRO_REGULAR,
                Typeface.NORMAL.toFloat()
            )
        }

    }

    /**
     * For example, an entry with 1 media item gives 0, and entries with 0, 2 or 5 items give 1.
     */
    override fun getItemViewType(position: Int): Int {

        // 0 = single image entry, 1 = entry with several images
        return if (daycarePhotos[position].media.size == 1)
            0
        else
            1

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val viewHolder: RecyclerView.ViewHolder

        if (viewType == 0) {

            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.daycare_photos_list_adapter, parent, false)
            viewHolder = SingleImageViewHolder(view)

        } else {

            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.daycare_multiple_photos_list_adapter, parent, false)
            viewHolder = MultipleImageViewHolder(view)

        }

        // Both holder classes implement the interface, so listeners are attached to every holder,
        // once, when it is created.
        if (viewHolder is ImageViewHolder) {


            viewHolder.container.setOnLongClickListener {

                // Listeners read `adapterPosition` at event time, so a recycled holder acts on the
                // row it currently shows.
                Logger.logger("position = " + viewHolder.adapterPosition)

                Logger.logger("groupId@@ = " + daycarePhotos[viewHolder.adapterPosition].groupId)

                childIds =
                    daycareTask.getChildIdsFromGroup(
                        loggedInUserId,
                        daycarePhotos[viewHolder.adapterPosition].groupId
                    )
                Logger.logger("childIds = " + Gson().toJson(childIds))
                totalCount = childIds.size

                // Exactly one child leads to the simple confirm dialog, while zero or several
                // children lead to the dialog with two choices.
                if (totalCount == 1) {

                    showSingleChildDialog(childIds, viewHolder.adapterPosition)

                } else {

                    showMultiChildDialog(viewHolder.adapterPosition, childId)
                }

                // Returning true consumes the long press, so the click listener does not also
                // fire.
                true

            }

            viewHolder.container.setOnClickListener {

                Logger.logger("MediaObject = " + daycarePhotos[viewHolder.adapterPosition].media.toJson())
                val intent = Intent(context, DaycarePhotosPreviewActivity::class.java)
                // The preview screen receives the whole media list, serialized to JSON, under the
                // "Media" key.
                intent.putExtra("Media", daycarePhotos[viewHolder.adapterPosition].media.toJson())
                context.startActivity(intent)

            }

            viewHolder.txtTitle.setOnClickListener {

                    childIds =
                        daycareTask.getChildIdsFromGroup(
                            loggedInUserId,
                            daycarePhotos[viewHolder.adapterPosition].groupId
                        )

                    // With one child or none, the title tap does nothing.
                    if (childIds.size > 1)
                        DaycareEntryAssignChildrenBottomSheet(context, childIds).show(
                            fragmentManager,
                          "BottomSheet Fragment"
                        )
            }
        }

        return viewHolder

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder.getItemViewType() == 0) {

            holder as SingleImageViewHolder

            // A single-image row shows only the first media item.
            loadImage(daycarePhotos[position].media[0], holder.image)

        } else if (holder.getItemViewType() == 1) {

            holder as MultipleImageViewHolder

            val media = daycarePhotos[position].media
            val count = media.size
            // This type is used only when the size is not 1, so a non-empty list here has at least
            // two items and both reads succeed.
            if (media.isEmpty() == false) {

                loadImage(daycarePhotos[position].media[0], holder.image1)
                loadImage(daycarePhotos[position].media[1], holder.image2)

            }

            when {
                // For example, 5 media items show "+3", while 2 items hide the badge.
                count > 2 -> {
                    val remainingCount = count - 2
                    holder.imageCountTextView.visibility = View.VISIBLE
                    holder.imageCountTextView.text = "+$remainingCount"
                }
                else -> holder.imageCountTextView.visibility = View.GONE
            }
        }

        if (holder is ImageViewHolder) {

            //Message to be displayed
            val hashTag = daycarePhotos[position].hashTags
            // The hashtag area is hidden when the text is null, blank or exactly "--".
            if (hashTag != null && hashTag.isNotBlank() && hashTag != "--") {

                holder.textMessage.text = hashTag
                holder.hashTagsContainer.visibility = View.VISIBLE
            } else {

                holder.hashTagsContainer.visibility = View.GONE
            }

            // The lookup runs on every bind and replaces the shared `childIds` with this row's
            // group.
            childIds =
                daycareTask.getChildIdsFromGroup(
                    loggedInUserId,
                    daycarePhotos[position].groupId
                )
            Logger.logger("childIds## = ${childIds.toJson()}")

            // The name always comes from the adapter's `childId`, not from the group lookup.
            val child = db.getChildByID(childId)
            val childSize = childIds.size

            if (childSize == 1)
                holder.txtTitle.text = child.fullName
            else {
                // For example, a group of 3 children gives the child's full name followed by " + 2
                // " and the localized "more" string.
                val name = "${child.fullName}" + " + ${childSize - 1} ${context.resources.getString(R.string.more)}"
                holder.txtTitle.text = name
            }

        }
    }

    /**
     * Prefers the file of the same name under the local media folder and otherwise uses
     * `thumbUrl`. Nothing is loaded when neither is available.
     */
    fun loadImage(daycareMedia: DaycareMediaRequest, imageView: ImageView) {

        val file = "$root/School Diary/Media/School Diary Images/${daycareMedia.fileName}"

        Logger.logger("file_S = $file")

        val url_load: String? = if (File(file).exists()) {
            file

        } else {

            daycareMedia.thumbUrl

        }

        Logger.logger("url_load = $url_load")
        if (url_load != null) {
            loadImage(url_load, imageView)
        }

    }

    /**
     * A string naming an existing file is loaded as a `File`, and any other string is passed to
     * Picasso as a URL. Either way, `photo_icon` shows until the image arrives.
     */
    fun loadImage(url: String, imageView: ImageView) {

        val file = File(url)
        if (file.exists()) {
            Picasso.get().load(file)
                .placeholder(com.rennonor.SchoolDiary.R.drawable.photo_icon)
                .into(imageView)
        } else {
            Picasso.get().load(url)
                .placeholder(com.rennonor.SchoolDiary.R.drawable.photo_icon)
                .into(imageView)
        }

    }

    override fun getItemCount(): Int {

        return daycarePhotos.size

    }

    /**
     * Both buttons are created with null listeners, and the behaviour for this position and these
     * ids is attached through the show listener.
     */
    private fun showSingleChildDialog(childIds: ArrayList<Long>, position: Int) {

        val alertDialogBuilder = AlertDialog.Builder(context)
        alertDialogBuilder.setTitle(context.resources.getString(com.rennonor.SchoolDiary.R.string.app_name))
        alertDialogBuilder.setPositiveButton(context.resources.getString(R.string.ok), null)
        alertDialogBuilder.setNegativeButton(context.resources.getString(R.string.cancel), null)

        // The "{0}" placeholder in the message is filled with the word "remove".
        alertDialogBuilder.setMessage(
            context.resources.getString(com.rennonor.SchoolDiary.R.string.do_you_want_to_delete_this_entry).replace(
                "{0}",
                "remove"
            )
        )

        val alertDialog = alertDialogBuilder.create()
        alertDialog.setOnShowListener(
            DaycarePhotosListAdapterShowSingleChildDialogClosure(this, alertDialog, childIds, position)
        )
        alertDialog.show()

    }

    /**
     * Reuses the radio-button bottom-sheet layout as a dialog and hides three of its five options,
     * leaving two choices.
     */
    private fun showMultiChildDialog(position: Int, childId: Long) {

        val child = db.getChildByID(childId)

        val dialogBuilder = androidx.appcompat.app.AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(com.rennonor.SchoolDiary.R.layout.view_bottomsheet, null)
        dialogBuilder.setView(dialogView)

        val present = dialogView.findViewById<View>(R.id.absent) as RadioButton
        val absent = dialogView.findViewById<View>(R.id.present) as RadioButton
        val lateArrival = dialogView.findViewById<View>(R.id.lateArrival) as RadioButton
        val halfDay = dialogView.findViewById<View>(R.id.halfDay) as RadioButton
        val leave = dialogView.findViewById<View>(R.id.leave) as RadioButton

        lateArrival.visibility = View.GONE
        halfDay.visibility = View.GONE
        leave.visibility = View.GONE

        // One option names the adapter's child and the other shows `totalCount`, the number of
        // children in the group.
        present.text = context.resources.getString(com.rennonor.SchoolDiary.R.string.remove_entry_for_single_child)
            .replace("{0}", child.fullName)
        absent.text = context.resources.getString(com.rennonor.SchoolDiary.R.string.remove_entry_for_all_child)
            .replace("{0}", "$totalCount")

        val cancelBtn = dialogView.findViewById<View>(com.rennonor.SchoolDiary.R.id.cancelBtn) as Button
        val okBtn = dialogView.findViewById<View>(com.rennonor.SchoolDiary.R.id.okBtn) as Button

        // One listener instance is registered on both radio buttons, so it handles either one
        // changing.
        val checkedchangelistener = DaycarePhotosListAdapterShowMultiChildDialogListenerClosure(present, absent)
        present.setOnCheckedChangeListener(checkedchangelistener)
        absent.setOnCheckedChangeListener(checkedchangelistener)

        val alertDialog = dialogBuilder.create()
        cancelBtn.setOnClickListener { alertDialog.dismiss() }
        // The OK handler receives both radio buttons, the row position, `childId` and the dialog,
        // so it can act on the chosen option and close the dialog.
        okBtn.setOnClickListener(
            DaycarePhotosListAdapterShowMultiChildDialogClosure(
                this,
                present,
                position,
                childId,
                absent,
                alertDialog
            )
        )

        alertDialog.show()

    }

}
