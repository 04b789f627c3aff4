/*
 * Shows a list of channel messages in a RecyclerView, sorted by a comparator on every submit. It
 * can append one footer row carrying a reserved message id, and it handles multi-selection by
 * message id, audio playback through a single MediaPlayer, and opening attachments through
 * downloaded local copies. submitList builds the list and getItemViewType picks a row layout from
 * the attachment count. View holders report clicks by adapter position to viewHolderListener,
 * which routes them to selection, playback, downloads or other screens. The shared state is
 * currentMessageIdMediaPlaying, selectedMessageIds and the single mediaPlayer. Changing the
 * playing id rebinds the affected rows, and startMedia releases any earlier player before creating
 * a new one.
 */
package com.rennonor.SchoolDiary.adapter.channelmessages

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.activity.WallListActivity
import com.rennonor.SchoolDiary.activity.v2.ChannelMessageActivity
import com.rennonor.SchoolDiary.activity.v2.SelectChildActivity
import com.rennonor.SchoolDiary.activity.v3.ChannelMessageViewsActivity
import com.rennonor.SchoolDiary.activity.v3.VimeoWebView
import com.rennonor.SchoolDiary.async.NewWallTask
import com.rennonor.SchoolDiary.listener.CustomListener
import com.rennonor.SchoolDiary.pojo.Attachment
import com.rennonor.SchoolDiary.pojo.ChannelMessage
import com.rennonor.SchoolDiary.util.IOUtils
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.util.StorageUtil

import java.io.File
import java.io.FileOutputStream
import java.io.Serializable
import java.lang.ref.WeakReference

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The context is cast to Activity when replying and when asking for storage permission, so those
 * paths need an Activity context. showViewMore only seeds showViewMoreFooter, and showChannelName
 * is handed to every message view holder.
 */
class ChannelMessagesAdapter(
    private val context: Context,
    var channelAdapterListener: ChannelAdapterListener,
    val loggedInUserId: Long,
    private val showViewMore: Boolean = false,
    val showChannelName: Boolean = false
) : ListAdapter<ChannelMessage, RecyclerView.ViewHolder>(DIFF_UTIL) {
    /**
     * The four view type codes are returned by getItemViewType and switched on in
     * onCreateViewHolder. LOAD_MORE_MESSAGE_ID marks the synthetic footer row in every list this
     * adapter submits.
     */
    companion object {
        private const val TYPE_NO_IMAGE = 1
        private const val TYPE_SINGLE_IMAGE = 2
        private const val TYPE_MULTIPLE_IMAGE = 3
        private const val TYPE_LOAD_MORE = -1

        const val LOAD_MORE_MESSAGE_ID = -764L
        private val DIFF_UTIL = object : DiffUtil.ItemCallback<ChannelMessage>() {
            // Items match only by equal messageId, but the footer is never reported as the same
            // item as itself. DiffUtil therefore treats it as removed and inserted on every diff,
            // which makes it rebind even when nothing else changed.
            override fun areItemsTheSame(oldItem: ChannelMessage, newItem: ChannelMessage) =
                if (oldItem.messageId != newItem.messageId) false else oldItem.messageId != LOAD_MORE_MESSAGE_ID

            // Compares contents through ChannelMessage's own equals; the lint warning about equals
            // in DiffUtil is suppressed.
            @SuppressLint("DiffUtilEquals")
            override fun areContentsTheSame(oldItem: ChannelMessage, newItem: ChannelMessage) = oldItem == newItem
        }
    }

    /**
     * The id of the message whose audio is loading or playing, or null when none is. Rows read it
     * through isMediaPlaying.
     */
    var currentMessageIdMediaPlaying: Long? = null
        set(value) {
            val oldCurrentMessageIdMediaPlaying = field
            field = value
            // On a real change, both the newly set row and the previously set row are rebound so
            // each redraws its play state. Setting the same value again does nothing.
            if (field != oldCurrentMessageIdMediaPlaying) {
                val currentMessage = currentList.find {
                    it.messageId == currentMessageIdMediaPlaying
                }
                currentMessage?.let {
                    val position = currentList.indexOf(it)
                    if (position >= 0) {
                        notifyItemChanged(position)
                    }
                }

                if (oldCurrentMessageIdMediaPlaying != null) {
                    val message = currentList.find {
                        it.messageId == oldCurrentMessageIdMediaPlaying
                    } ?: return

                    currentList.indexOf(message).let {
                        if (it >= 0) {
                            notifyItemChanged(it)
                        }
                    }
                }
            }
        }

    /**
     * A SupervisorJob, so a failing child coroutine does not cancel its siblings. Cancelling sJob
     * cancels everything launched in coroutineContext.
     */
    val sJob: CompletableJob = SupervisorJob()

    /**
     * Combines the main dispatcher with sJob, so coroutines launched in this context run on the UI
     * thread and share one cancellation handle.
     */
    val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob

    /**
     * Holds at most one player at a time. It is created in startMedia and released and nulled in
     * stopMedia.
     */
    var mediaPlayer: MediaPlayer? = null

    /**
     * Receives callbacks from the three message view holders. Each callback takes an adapter
     * position and looks up the message in currentList at that moment.
     */
    private val viewHolderListener = object : ChannelMessagesAdapterListener {
        // Forwards the tapped message to the host listener, then logs a TAG_BUTTON_CLICKED
        // analytics event.
        override fun onTagButtonClick(position: Int) {
            channelAdapterListener.onTagClick(currentList[position])

            val bundle = Bundle()
            bundle.putString("EVENT_TEXT", " Notice board tag button clicked")
            firebaseAnalytics.logEvent("TAG_BUTTON_CLICKED", bundle)
        }

        // The host listener is told first. Users whose role is "user" go to SelectChildActivity,
        // with the reply target stored in UserPreferenceManager rather than in extras. Every other
        // role goes to WallListActivity with the message id in extras. Both cases start for result
        // with request code 200.
        override fun onReplyButtonClick(position: Int) {
            channelAdapterListener.onReplyClick(currentList[position])
            val intent: Intent
            val userPreferenceManager = UserPreferenceManager.forUser(
                loggedInUserId,
                context
            )
            if (UserPreferenceManager.forUser(loggedInUserId, context).userRole == "user") {
                intent = Intent(context, SelectChildActivity::class.java)
                // A threadId of 0 means the message has no thread yet. The stored thread id is
                // cleared and channelnewThread is set, whereas an existing thread stores its id as
                // a string.
                if (getItem(position).threadId == 0L) {
                    userPreferenceManager.channelThredID = ""
                    intent.putExtra("activity", "ChannelActivity")
                    userPreferenceManager.channelnewThread = true
                    userPreferenceManager.channelIsHomework = true
                    userPreferenceManager.channelMessageId = getItem(position).messageId
                } else {
                    userPreferenceManager.channelThredID = getItem(position).threadId.toString()
                    intent.putExtra("activity", "ChannelActivity")
                    userPreferenceManager.channelMessageId = getItem(position).messageId
                    userPreferenceManager.channelIsHomework = true
                    Logger.logger("MsgID = " + getItem(position).messageId.toString())
                }
            } else {
                intent = Intent(context, WallListActivity::class.java)
                intent.putExtra("channelMessageId", getItem(position).messageId)
                intent.putExtra("isHomeWork", true)
            }
            (context as Activity).startActivityForResult(intent, 200)
        }

        // In multi-select mode a tap only toggles selection. Otherwise, a message with exactly one
        // attachment is routed by mime type. Video opens VimeoWebView with the url when online,
        // and audio toggles playback. PDF and anything other than jpg, jpeg or png is downloaded
        // or opened locally. For example, "image/png" or two attachments leave isVideoClicked
        // false and open ChannelMessageActivity, while "application/msword" goes to
        // fetchMediaAttachment.
        override fun onImageClick(position: Int) {
            if (isMultiSelectionEnabled) {
                toggleSelection(position)
                return
            }

            val channelMessage = getItem(position)
            // A message with no attachments list ignores the tap entirely, so even the detail
            // screen is not opened.
            if (channelMessage.attachments == null) return
            var isVideoClicked = false
            if (channelMessage.attachments.size == 1) {
                val attachment = channelMessage.attachments[0]
                if (channelMessage.attachments[0].mimeType.contains("video", true)) {
                    // When offline, the network check runs and the flag is still set, so the
                    // detail screen does not open in place of the video.
                    if (!IOUtils.isConnectingToInternet(context)) {
                        AppRennonor.checkNetworkConnection(context)
                        isVideoClicked = true
                    } else {
                        isVideoClicked = true
                        val intent = Intent(context, VimeoWebView::class.java)
                        intent.putExtra("link", channelMessage.attachments[0].url)
                        context.startActivity(intent)
                    }
                } else if (channelMessage.attachments[0].mimeType.contains("audio", true)) {
                    isVideoClicked = true
                    fetchMedia(attachment, position)
                } else if (channelMessage.attachments[0].mimeType.equals(
                        "application/pdf",
                        true
                    )
                ) {
                    fetchMediaAttachment(attachment, position)
                    isVideoClicked = true
                } else if (!channelMessage.attachments[0].mimeType.equals(
                        "image/jpg",
                        true
                    ) && !channelMessage.attachments[0].mimeType.contains(
                        "jpeg",
                        true
                    ) && !channelMessage.attachments[0].mimeType.contains("png", true)
                ) {
                    isVideoClicked = true
                    fetchMediaAttachment(attachment, position)
                }
            }

            // Reached for single images and multi-attachment messages. The message travels as a
            // Gson JSON string, and the current tag filter travels as a Serializable list.
            if (!isVideoClicked) {
                val intent = Intent(context, ChannelMessageActivity::class.java)
                intent.putExtra("MESSAGE", Gson().toJson(channelMessage).toString())
                intent.putExtra("TagIds", filteredTagList as Serializable)
                Logger.logger("MESSAGE:" + Gson().toJson(channelMessage).toString())
                context.startActivity(intent)
            }
        }

        // A long press switches on multi-selection and selects the pressed row. The listener is
        // called twice: first by the setter with the count before this row, then by
        // toggleSelection with the count after it.
        override fun onLongItemClickListener(position: Int) {
            isMultiSelectionEnabled = true
            toggleSelection(position)
        }

        // Ordinary clicks do nothing outside multi-select mode.
        override fun onItemClickListener(position: Int) {
            if (isMultiSelectionEnabled) {
                toggleSelection(position)
            }
        }

        // Opens the list of viewers for the message, passing its id under MESSAGEID.
        override fun onViewMessageButtonClick(position: Int) {
            val intent = Intent(context, ChannelMessageViewsActivity::class.java)
            intent.putExtra("MESSAGEID", getItem(position).messageId)
            context.startActivity(intent)
        }

        // Selection is tracked by message id, not by position, so it follows a message when the
        // list is re-sorted or grows.
        override fun isMessageSelected(position: Int) =
            selectedMessageIds.contains(getItem(position).messageId)

        // True only for the row whose id equals currentMessageIdMediaPlaying, and false for every
        // row when it is null.
        override fun isMediaPlaying(position: Int): Boolean {
            val messageId = getItem(position).messageId
            val currentMedia = currentMessageIdMediaPlaying

            return currentMedia != null && messageId == currentMedia
        }
    }

    /**
     * Returns the message for the earliest selected id still in selectedMessageIds. The result is
     * null when nothing is selected or that id is not in the current list.
     */
    val defaultSelectedChanneMessage: ChannelMessage?
        get() {
            var message: ChannelMessage? = null
            if (selectedMessageIds.size > 0) {
                val defaultSelectedChanneMessageId = selectedMessageIds[0]
                for (channelMessage in currentList) {
                    if (channelMessage.messageId == defaultSelectedChanneMessageId) {
                        message = channelMessage
                        break
                    }
                }
            }
            return message
        }

    /**
     * Returned in list order, not selection order. Selected ids missing from currentList are
     * skipped.
     */
    val allSelectedChanneMessage: List<ChannelMessage>
        get() {
            val list = ArrayList<ChannelMessage>()
            for (message in currentList) {
                if (selectedMessageIds.contains(message.messageId)) {
                    list.add(message)
                }
            }
            return list
        }

    /**
     * Function-typed wrapper around getItem, for code that takes a position-to-message function.
     */
    private val getItemFromAdapter: (position: Int) -> ChannelMessage = { pos ->
        getItem(pos)
    }

    /**
     * Ids are kept in the order they were selected, which defaultSelectedChanneMessage depends on.
     */
    var selectedMessageIds = ArrayList<Long>()
    /**
     * Turning the mode off clears every selection and rebinds all rows. Every assignment, enabling
     * included, reports the mode and the current count to the host listener.
     */
    var isMultiSelectionEnabled = false
        set(enabled) {
            field = enabled
            if (!enabled) {
                selectedMessageIds.clear()
                notifyDataSetChanged()
            }

            channelAdapterListener.onMultiSelectionChanged(
                isMultiSelectionEnabled,
                selectedMessageIds.size
            )
        }

    /**
     * True for every role except "user". It is read once at construction and only reaches view
     * holders created later.
     */
    var showViewButton = !UserPreferenceManager.forUser(
        loggedInUserId,
        context
    ).userRole.equals("user")

    /**
     * Assigned in the init block from the constructor context and used only for the tag-click
     * event.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * When true, the footer shows the no-more-data text and stops being clickable; when false, it
     * offers "view more".
     */
    var isViewMore = false
        set(value) {
            // The resubmit works because submitList always builds a new sorted ArrayList, so the
            // list differ sees a new reference. The footer's areItemsTheSame result then forces
            // the footer to rebind.
            field = value

            // Provide a trigger to notify adapter, even if actual list has not changed. So
            // use same list.
            submitList(currentList)
        }
    /**
     * Sent to ChannelMessageActivity as a Serializable extra. It is not used to filter this
     * adapter's own list.
     */
    var filteredTagList = ArrayList<Long>()

    init {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    /**
     * Returns the id of the last real message in list order, skipping the footer. The result is
     * null when the list is empty or holds only the footer.
     */
    fun getLastMessageId(): Long? =
        currentList.findLast {
            it.messageId != LOAD_MORE_MESSAGE_ID
        }?.messageId

    /**
     * Returns the updatedOn of the same last non-footer message that getLastMessageId uses, or
     * null in the same cases.
     */
    fun getLastUpdatedOnDate(): String? =
        currentList.findLast {
            it.messageId != LOAD_MORE_MESSAGE_ID
        }?.updatedOn

    /**
     * Returns the id of the first non-footer message, scanned lazily, or null if there is none.
     */
    fun getFirstMessageId(): Long? =
        currentList.asSequence().find { it.messageId != LOAD_MORE_MESSAGE_ID }?.messageId

    /**
     * While false, submitList passes the sorted list through with no footer. It can be switched at
     * runtime, and the change takes effect on the next submit.
     */
    var showViewMoreFooter = showViewMore

    /**
     * Every submit sorts into a new ArrayList, so a caller's later changes to its own list do not
     * reach the adapter. A null list is passed through unchanged to clear the adapter.
     */
    override fun submitList(list: MutableList<ChannelMessage>?) {
        val clonedList =
            list?.sortedWith(ChannelMessagesAdapterUpdatedOnDescendingComparator())
                ?.toCollection(ArrayList())
        // This logs the list shown before this submit, not the incoming one.
        Logger.logger("Dev: " + Gson().toJson(currentList))

        if (!showViewMoreFooter) {
            super.submitList(clonedList)
            return
        }

        clonedList?.let {
            val adaptList = ArrayList(it)
            // With the footer enabled, a non-empty list without a footer gets one appended. A list
            // that already has one gets it moved to the end wherever sorting placed it; for
            // example, [A, footer, B] becomes [A, B, footer]. An empty list gets no footer.
            val loadMore = adaptList.findLast { msg -> msg.messageId == LOAD_MORE_MESSAGE_ID }
            if (loadMore == null) {
                // Show viewMore
                if (clonedList.size > 0) {
                    // If at least one entry exists, then add load more entry
                    val item = ChannelMessage()
                    // The sentinel exists only in the submitted list, so getLastMessageId and the
                    // other getters must skip it.
                    item.messageId = LOAD_MORE_MESSAGE_ID // Assign a "can't" collide ID
                    item.updatedOn = "2000-02-12T05:14:04.273Z"
                    adaptList.add(item)
                }
            } else {
                if (clonedList.size == 0) {
                    // If empty data is to be shown, no need to show even "viewMore"
                    adaptList.remove(loadMore)
                } else if (adaptList.indexOf(loadMore) != adaptList.size - 1) {
                    // Need to be shown in the end of the list
                    adaptList.remove(loadMore)
                    adaptList.add(loadMore)
                }
            }

            super.submitList(adaptList)
        } ?: run {
            super.submitList(clonedList)
        }
    }


    /**
     * The three message layouts share the same view-button flag, channel-name flag and click
     * listener. The footer holder talks to the host listener directly. Any other view type throws
     * NotImplementedError.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_NO_IMAGE -> ChannelMessageViewHolder.create(
                parent,
                showViewButton,
                showChannelName,
                viewHolderListener
            )

            TYPE_SINGLE_IMAGE -> SingleImageViewHolder.create(
                parent, showViewButton,
                showChannelName,
                viewHolderListener
            )

            TYPE_MULTIPLE_IMAGE -> MultipleImageViewHolder.create(
                parent, showViewButton,
                showChannelName,
                viewHolderListener
            )

            TYPE_LOAD_MORE -> LoadMoreViewHolder.create(parent, channelAdapterListener)

            else -> TODO("not implemented")
        }
    }

    /**
     * The footer is recognised by its reserved id. Other rows are picked by attachment count: null
     * or 0 gives TYPE_NO_IMAGE, 1 gives TYPE_SINGLE_IMAGE, and 3 or any count above 1 gives
     * TYPE_MULTIPLE_IMAGE.
     */
    override fun getItemViewType(position: Int) =
        if (getItem(position).messageId == LOAD_MORE_MESSAGE_ID) {
            TYPE_LOAD_MORE
        } else {
            when (getItem(position).attachments?.size) {
                0, null -> TYPE_NO_IMAGE
                1 -> TYPE_SINGLE_IMAGE
                else -> TYPE_MULTIPLE_IMAGE
            }
        }

    /**
     * For a ChannelMessageViewHolder, reply visibility is set from isReplyEnabled before bind. For
     * the footer, the text and clickability depend only on isViewMore.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ChannelMessageViewHolder -> {
                if (getItem(position).isReplyEnabled) {
                    holder.replyButton.visibility = View.VISIBLE
                } else {
                    holder.replyButton.visibility = View.GONE
                }
                holder.bind(getItem(position))
            }

            is LoadMoreViewHolder -> {
                holder.listFooterText.text =
                    if (isViewMore) context.getString(R.string.no_more_data_available)
                    else context.getString(R.string.view_more)

                holder.listFooterText.isClickable = !isViewMore
            }
        }
    }

    /**
     * Resets and releases the player, then drops the reference, so a later call finds null and
     * does nothing. It does not clear currentMessageIdMediaPlaying; callers do that themselves.
     */
    fun stopMedia() {
        mediaPlayer?.run {
            reset()
            release()
            mediaPlayer = null
        }
    }

    /**
     * Releases any earlier player first, so only one plays at a time. prepare is synchronous, so
     * the source is loaded on the calling thread. When playback finishes, the player is released
     * and the playing id cleared, which rebinds that row. Any exception is printed and returns
     * false.
     */
    fun startMedia(path: String): Boolean {
        stopMedia()
        try {
            mediaPlayer = MediaPlayer().apply {
                setDataSource(path)
                prepare()
                start()
                setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                    override fun onCompletion(mp: MediaPlayer?) {
                        stopMedia()
                        currentMessageIdMediaPlaying = null
                    }

                })
            }

            return true
        } catch (e: Exception) {
            e.printStackTrace()
            stopMedia()
        }

        return false
    }

    /**
     * Appends to the list currently shown, footer included. submitList then re-sorts and moves the
     * footer back to the end.
     */
    fun addItems(list: ArrayList<ChannelMessage>) {
        val newList = ArrayList(currentList).apply { addAll(list) }
        submitList(newList)
    }


    /**
     * Tapping the message that is already playing stops it and returns, so a second tap acts as
     * stop. Tapping another message stops the current one and switches. The playing id is set
     * before any download, so the row shows its playing state while loading.
     */
    private fun fetchMedia(attachment: Attachment, position: Int) {
        val msg = getItem(position)
        Logger.logger("fetchMedia")
        mediaPlayer?.takeIf { it.isPlaying }?.let {
            stopMedia()
            if (currentMessageIdMediaPlaying != null && msg.messageId == currentMessageIdMediaPlaying) {
                currentMessageIdMediaPlaying = null
                return
            }
        }
        currentMessageIdMediaPlaying = msg.messageId
        val audioFileName = attachment.fileName
        var fileName = audioFileName
        // A recorded local fileName that still exists on disk wins; otherwise the attachment url
        // is used as the path.
        if (!(fileName != null && File(fileName).exists())) {
            fileName = attachment.url
        }

        // A remote url is not an existing File, so this is the download branch. Its result arrives
        // later through the listener below.
        if (!File(fileName).exists()) {

            val listener = object : CustomListener.GetRecordedVWeetListener {
                override fun onSuccess(`is`: ByteArray?, forUserId: Long) {
                    try {
                        val recordedSound = File(
                            StorageUtil.getExternalFilesDir().path +
                                    "/School Diary/Media/School Diary Audio/"
                        )
                        if (!recordedSound.exists()) {
                            recordedSound.mkdirs()
                        }
                        // Example: attachmentId 42 gives "<external files>/School
                        // Diary/Media/School Diary Audio/<new name>_42.mp3", with the new name
                        // taken from IOUtils.getNewFileName.
                        val recordedSoundFilePath =
                            StorageUtil.getExternalFilesDir().path + "/School Diary/Media/School Diary Audio/" + IOUtils.getNewFileName(
                                audioFileName
                            ) + "_" + attachment.attachmentId + ".mp3"

                        Logger.logger("recordedSoundFilePath = $recordedSoundFilePath")
                        val file = File(recordedSoundFilePath)
                        FileOutputStream(file).use { fos ->
                            fos.write(`is`)
                            fos.flush()
                        }
                        try {
                            // attachment is the message's first attachment, so setting its
                            // fileName inside also changes the msg that is saved. A failed
                            // database update is only printed, and playback still proceeds.
                            AppRennonor.getSqliteHelper(forUserId).mOpenHelper.updateAttachMent(msg.also {
                                attachment.fileName = recordedSoundFilePath
                            })
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // Below Android O without write permission, the playing id is cleared and
                        // permission is requested. The downloaded file stays but is not played.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && ContextCompat.checkSelfPermission(
                                context,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            currentMessageIdMediaPlaying = null
                            ActivityCompat.requestPermissions(
                                context as Activity, arrayOf(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                ), 0
                            )
                        } else {
                            // Plays only if this message is still the one selected. A tap on
                            // another message during the download has already changed the id, so a
                            // late download does not start.
                            if (currentMessageIdMediaPlaying != null && msg.messageId == currentMessageIdMediaPlaying) {
                                if (!startMedia(recordedSoundFilePath)) {
                                    currentMessageIdMediaPlaying = null
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Clears the state only when it still belongs to this message, leaving any
                        // newer playback untouched.
                        if (currentMessageIdMediaPlaying != null && msg.messageId == currentMessageIdMediaPlaying) {
                            stopMedia()
                            currentMessageIdMediaPlaying = null
                        }
                    }
                }

                // A failed download clears the playing id only if it still points at this message.
                override fun onError() {
                    if (currentMessageIdMediaPlaying != null && msg.messageId == currentMessageIdMediaPlaying) {
                        currentMessageIdMediaPlaying = null
                    }
                }
            }
            // fileName holds the url here, because the local copy was missing.
            NewWallTask.FetchAttachment(
                WeakReference(context),
                listener,
                fileName,
                loggedInUserId
            ).fetchAttachment()
        } else {
            if (!startMedia(fileName)) {
                currentMessageIdMediaPlaying = null
            }
        }
    }


    /**
     * Opens an existing local copy directly. Otherwise it downloads attachment.url, saves it under
     * the attachments folder, records the path on the attachment, and opens it. Any failure shows
     * the file_not_exists toast.
     */
    private fun fetchMediaAttachment(attachment: Attachment, position: Int) {
        val channelMessage = getItem(position)
        if (attachment.fileName != null && File(attachment.fileName).exists()) {
            showPdfFile(attachment.fileName, attachment.mimeType)
        } else {

            val listener = object : CustomListener.GetRecordedVWeetListener {

                override fun onSuccess(`is`: ByteArray?, forUserId: Long) {
                    try {
                        val recordedSound = File(
                            StorageUtil.getExternalFilesDir().path +
                                    "/School Diary/Media/School Diary Attachments/"
                        )
                        if (!recordedSound.exists()) {
                            recordedSound.mkdirs()
                        }
                        val fileName = attachment.fileName
                        Logger.logger("getFileName = $fileName")
                        // The new name comes from the stored fileName. The value held in timeStamp
                        // is the extension that IOUtils.getFileExtension derives from the mime
                        // type.
                        var mediaPath = IOUtils.getNewFileName(fileName)
                        val timeStamp = IOUtils.getFileExtension(attachment.mimeType)
                        // A name already under the fixed emulated-storage attachments path is used
                        // as is. Any other name is placed under the app's external files folder
                        // with "_" plus the attachment id plus that extension, for example "<new
                        // name>_42<extension>".
                        if (!mediaPath.contains(
                                "/storage/emulated/0/School Diary/Media/School Diary Attachments",
                                false
                            )
                        )
                            mediaPath =
                                StorageUtil.getExternalFilesDir().path + "/School Diary/Media/School Diary Attachments/" + mediaPath + "_" + attachment.attachmentId + timeStamp
                        val file = File(mediaPath)
                        FileOutputStream(file).use { fos ->
                            fos.write(`is`)
                            fos.flush()
                        }
                        try {
                            // As in fetchMedia, the attachment belongs to channelMessage, so the
                            // new path is saved with the message. A database failure is printed
                            // and the file is still opened.
                            AppRennonor.getSqliteHelper(forUserId).mOpenHelper.updateAttachMent(
                                channelMessage.also {
                                    attachment.fileName = mediaPath
                                }
                            )

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        showPdfFile(mediaPath, attachment.mimeType)

                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(
                            context,
                            context.resources.getString(R.string.file_not_exists),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onError() {
                    Toast.makeText(
                        context,
                        context.resources.getString(R.string.file_not_exists),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            NewWallTask.FetchAttachment(
                WeakReference(context),
                listener,
                attachment.url,
                loggedInUserId
            ).fetchAttachment()
        }
    }

    /**
     * Opens any local file with ACTION_VIEW by its mime type, not only PDFs. A missing file shows
     * a toast. If no app can handle the file, the error is sent to Crashlytics and a toast is
     * shown; other errors are printed and sent to Crashlytics.
     */
    private fun showPdfFile(mediaPath: String, mimeType: String) {
        val obj = File(mediaPath)
        try {

            if (obj.exists()) {
                // From Android N onward the file is shared as a content URI from the FileProvider
                // authority "<package>.provider". Read and write access is granted to every
                // package that can handle the intent, and the read flag is added to the intent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val applicationUri: Uri = FileProvider.getUriForFile(
                        context,
                        context.applicationContext.packageName + ".provider",
                        obj
                    )
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(
                        applicationUri,
                        IOUtils.getType(mimeType)
                    )
                    val resInfoList =
                        context.packageManager.queryIntentActivities(
                            intent,
                            PackageManager.MATCH_DEFAULT_ONLY
                        )
                    for (resolveInfo in resInfoList) {
                        val packageName: String = resolveInfo.activityInfo.packageName
                        context.grantUriPermission(
                            packageName,
                            applicationUri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                        )
                    }
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    context.startActivity(intent)
                } else {
                    // Before Android N a plain file URI is used, with no permission grants.
                    val applicationUri = Uri.fromFile(obj)
                    val intent =
                        Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(
                        applicationUri,
                        IOUtils.getType(mimeType)
                    )
                    intent.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                    context.startActivity(intent)
                }
            } else {
                Toast.makeText(
                    context,
                    context.resources.getString(R.string.file_not_exists),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } catch (ae: ActivityNotFoundException) {
            FirebaseCrashlytics.getInstance().recordException(ae)
            Toast.makeText(
                context,
                context.resources.getString(R.string.no_application_found),
                Toast.LENGTH_SHORT
            ).show()
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Adds or removes the id, rebinds just that row, and reports the new count. Reaching zero
     * selections does not end multi-select mode; only assigning isMultiSelectionEnabled does that.
     */
    fun toggleSelection(position: Int) {
        val messageId = getItem(position).messageId
        if (selectedMessageIds.contains(messageId)) {
            selectedMessageIds.remove(messageId)
        } else {
            selectedMessageIds.add(messageId)
        }

        notifyItemChanged(position)
        channelAdapterListener.onMultiSelectionChanged(
            isMultiSelectionEnabled,
            selectedMessageIds.size
        )
    }

    /**
     * These pass straight to ListAdapter, so positions always index currentList, footer included.
     */
    override fun getItem(position: Int): ChannelMessage = super.getItem(position)

    override fun getItemCount() = super.getItemCount()
}
