/*
 * Composes a channel message and posts it to one or several channels as a notice, alert or
 * homework entry. The message can carry images, PDFs, picked audio, office documents or a recorded
 * voice clip, or it can hand a video to a trimming screen. init reads the target channels from the
 * launching intent into channelMessage, and setChannelType fills the type spinner. The attach menu
 * and the options sheet start pickers whose results arrive in onActivityResult, which fills
 * multipleAttachments, attachedFiles or documents and calls setAdapter to record attachmentType.
 * The send action switches on attachmentType to sendPdf, sendAudio, sendImage or sendMessage, each
 * of which Base64-encodes files into channelMessage, posts it as JSON and finishes with RESULT_OK
 * on success. Permission requests resume their work in onRequestPermissionsResult, keyed by
 * request code.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rey.material.widget.Button
import com.rey.material.widget.ProgressView
import com.rey.material.widget.RadioButton
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.activity.BaseActivity
import com.rennonor.SchoolDiary.async.GetDataFromServer
import com.rennonor.SchoolDiary.datalayer.TagQueries
import com.rennonor.SchoolDiary.dialogs.TagsBottomSheet
import com.rennonor.SchoolDiary.fragments.AttachmentOptionsFragment
import com.rennonor.SchoolDiary.getCameraURI
import com.rennonor.SchoolDiary.listener.IAsyncTaskCompleteListener
import com.rennonor.SchoolDiary.pojo.Attachment
import com.rennonor.SchoolDiary.pojo.AttachmentTag
import com.rennonor.SchoolDiary.pojo.Channel
import com.rennonor.SchoolDiary.pojo.ChannelMessage
import com.rennonor.SchoolDiary.pojo.DocsDetails
import com.rennonor.SchoolDiary.pojo.ResponseData
import com.rennonor.SchoolDiary.pojo.TagType
import com.rennonor.SchoolDiary.pojo.Tags
import com.rennonor.SchoolDiary.setBackgroundTime
import com.rennonor.SchoolDiary.setCameraURI
import com.rennonor.SchoolDiary.util.BitmapUtils
import com.rennonor.SchoolDiary.util.Common.checkModule
import com.rennonor.SchoolDiary.util.DateUtils
import com.rennonor.SchoolDiary.util.FileUtils
import com.rennonor.SchoolDiary.util.FontUtils
import com.rennonor.SchoolDiary.util.IOUtils
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.util.StorageUtil
import com.rennonor.SchoolDiary.view.CustomDialogClass

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Random
import java.util.Timer
import java.util.TimerTask

/*
 * Request codes and keys, private to this file, used to tell apart permission requests, camera and
 * gallery results, and the kinds of attachment (audio, images, PDF, other) when creating a notice.
 */
private const val PERMISSION_WRITE_EXTERNAL_STORAGE1 = 0

private const val RECORDED_AUDIO_ATTACHMENTS = "recorded_audio_attachment"
private const val AUDIO_VIEW = 1
private const val AUDIO_ATTACHMENTS = "audio_attachment"
private const val PERMISSION_RECORD_AUDIO1 = 1
private const val SINGLE_IMAGE = "single_image"
private const val MULTIPLE_IMAGES = "multiple_images"

private const val RC_HANDLE_CAMERA_PERM = 20
private const val PERMISSION_WRITE_EXTERNAL_STORAGE_PDF1 = 4
private const val CAPTURE_VIDEO = 101
private const val PICK_VIDEO_FROM_GALLERY = 200
private const val PDF_ATTACHMENTS = "pdf_attachment"
private const val PERMISSION_WRITE_EXTERNAL_STORAGE_IMAGE1 = 3
private const val OTHER_ATTACHMENT = "other_attachment"

class CreateNoticeActivity : BaseActivity(), View.OnClickListener, TagsBottomSheet.Listener,
        AttachmentOptionsFragment.Listener {
    /**
     * Set to this activity in onCreate and used for resources, permission checks, toasts and
     * server calls throughout.
     */
    lateinit var context: Context
    /**
     * The single outgoing message built in init, retyped by the spinner and filled in by every
     * send path just before it is serialised with Gson as the request body; startTrimActivity
     * passes it on instead.
     */
    private lateinit var channelMessage: ChannelMessage
    /**
     * True after stopRecording has finished a clip; doRecording then plays the clip back instead
     * of starting a new recording, until clearRecording resets it.
     */
    private var isRecordingFinish: Boolean = false
    /**
     * True from startRecording until stopRecording or clearRecording; Counter only updates the
     * time label while it is set, and btnSendAudio refuses to stage a clip while it is set.
     */
    private var isRecording: Boolean = false
    /**
     * Set after an image result when the checkModule test passes, and passed to CustomDialogClass
     * in the permission-granted image branch.
     */
    private var isShow = false
    /**
     * Assigned only in init's single-channel branch, so code that reads it first checks that
     * multiStr is null.
     */
    private lateinit var channel: Channel
    /**
     * Created in init and replaced by a new instance on every playback in doRecording; onClick and
     * doRecording test isPlaying on it.
     */
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Content or file URI that cameraFunction hands to the camera app as the capture target.
     */
    var outputFileUri: Uri? = null
    /**
     * Mime type set by whichever picker was launched last and cleared when browsed documents
     * arrive; getAttactmentFromFile stamps it on every file it encodes and otherwise guesses each
     * file's type.
     */
    private var multipleDocMimeType: String? = null
    /**
     * Path of the current voice clip, set when recording starts and cleared to null by
     * clearRecording.
     */
    private var recordedSoundFilePath: String? = null
    /**
     * Non-null only between startMp3Recording and stopMp3Recording, which releases it and sets it
     * back to null.
     */
    private var myRecorder: MediaRecorder? = null
    /**
     * Paths currently listed in the attachment view; onActivityResult, setAdapter and btnSendAudio
     * replace it, and sendImage posts exactly these paths.
     */
    private lateinit var multipleAttachments: ArrayList<String>
    /**
     * Files returned by the custom multi-pick screens (codes 6, 7, 8); setPDFFile sends these in
     * preference to documents whenever the list is non-empty, unless documents are the current
     * attachment.
     */
    private var attachedFiles: ArrayList<DocsDetails>? = null
    /**
     * Radio buttons of the subtype dialog, looked up again every time selectSubTypeForHomeConnect
     * builds the dialog.
     */
    lateinit var assignment: RadioButton
    lateinit var worksheet: RadioButton
    /**
     * Set by setChannelType from the initial tab position (true for 2) and by the spinner listener
     * on every selection; it gates the subtype dialog.
     */
    var isHomeConnect = false
    /**
     * Seconds of playback counted by TimerIncreaseTask; every path that stops playback resets it
     * to 0.
     */
    var temp = 0
    /**
     * Homework subtype sent with non-notice, non-alert messages; null means the subtype dialog
     * still has to be shown before attaching.
     */
    var subType: String? = null
    /**
     * Chooses between the image and video branches of showDialog; the camera and video actions set
     * it just before calling it.
     */
    var isImage = false
    /**
     * Raw JSON list of channels from the intent; non-null means multi-channel mode, which init and
     * setChannelType both test.
     */
    var multiStr: String? = null
    /**
     * Files chosen through browseDocuments (code 9); setPDFFile uses these when they are the
     * current attachment or attachedFiles is null or empty.
     */
    private var documents: ArrayList<File>? = null

    /**
     * Path of the last captured or compressed image; btnSendImage and the camera result read it.
     */
    private var imageFilePath: String? = null

    var mImgURI: Uri? = null
    /**
     * Created by mediaPlayerTimer on first playback; the stop paths cancel it.
     */
    private lateinit var timerIncreasing: Timer
    /**
     * Created each time the tag menu item opens the sheet; onTagClicked pushes updated selections
     * back into it.
     */
    private lateinit var bottomSheetFragment: TagsBottomSheet
    /**
     * Reloaded from TagQueries each time the sheet opens or a tag is clicked, so lookups use
     * current tags.
     */
    private var allTags = ArrayList<Tags>()
    /**
     * Tags the user toggled on, in selection order; their names become channelMessage.hashTags.
     */
    private val assignedTags = ArrayList<Tags>()
    /**
     * Key set by setAdapter that selects the send path and the remove behaviour; an empty string
     * means a text-only message.
     */
    private var attachmentType: String = ""
    private lateinit var adapter: AttachmentSummaryAdapter
    /**
     * Countdown that caps a recording at 240000 ms; cancelled and nulled by clearRecording.
     */
    private var counter: Counter? = null
    /**
     * Checkbox whose state is copied into isReplyEnabled on every send path.
     */
    private lateinit var replyEnableButton: CheckBox

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be in place before init, since init looks views up by id.
        setContentView(R.layout.activity_create_notice)
        context = this
        init()
    }

    private fun init() {
        // Every target channel id goes into one list so that a single post reaches all of them.
        val channelIds = ArrayList<Long>()
        multiStr = intent.getStringExtra("channel_list")
        var position = 0
        channelMessage = ChannelMessage()

        if (multiStr != null) {
            // An anonymous TypeToken subclass keeps the generic List<Channel> type that Gson
            // needs, because a plain class literal would lose it.
            val listType = object : TypeToken<List<Channel>>() {
            }.type
            val channelList: List<Channel> = Gson().fromJson(multiStr, listType)
            for (channel in channelList) channelIds.add(channel.channelId)
            // Multi-channel messages start as "news"; setChannelType overwrites this with the
            // spinner's type right afterwards.
            channelMessage.type = "news"
            val toolbar = findViewById(R.id.toolbar) as Toolbar
            toolbar.title = context.resources.getString(R.string.multiple_grades)
        } else {
            // Single-channel mode: the channel arrives as JSON, and "TAB" (default 0) picks the
            // initial spinner entry.
            val strData = intent.getStringExtra("CHANNEL")
            position = intent.getIntExtra("TAB", 0)
            channel = Gson().fromJson(strData, Channel::class.java)
            channelIds.add(channel.channelId)
            channelMessage.type = channel.type
            val toolbar = findViewById(R.id.toolbar) as Toolbar
            toolbar.title = channel.name
        }
        // Shared by both branches, so the request body always lists at least one channel id.
        channelMessage.channelIds = channelIds

        setSupportActionBar(findViewById(R.id.toolbar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.btn_back)
        }


        // When the checkModule test fails, the subtype is fixed at "Worksheet" up front, so the
        // isHomeConnect && subType == null checks never open the subtype dialog.
        if (!checkModule(context, "EURO73", loggedInUserId))
            subType = "Worksheet"

        findViewById<RelativeLayout>(R.id.enableRepliesLayout).visibility = View.VISIBLE
        findViewById<View>(R.id.view).visibility = View.VISIBLE
        replyEnableButton = findViewById<CheckBox>(R.id.enableRepliesButton)

        // The recording panel stays hidden until setVisible(1) is called from the record action.
        findViewById<RelativeLayout>(R.id.lyRecord).visibility = View.GONE
        mediaPlayer = MediaPlayer()
        // This must run after channel or multiStr is set, because setChannelType reads them to
        // build the labels and overwrites channelMessage.type.
        setChannelType(position)

        //-------------------------------------------RecyclerView--------------------------------------------
        //-----------IMPLEMNTING LAYOUT MANAGER-----------
        val layoutManager = LinearLayoutManager(this)

        // Starts empty with no mime type; setAdapter later swaps in the real list and attachment
        // type.
        adapter = AttachmentSummaryAdapter(arrayListOf(), "")
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.notifyDataSetChanged()

        // Removal callback, where it is the path of the tapped row; which collections are pruned
        // depends on attachmentType, because each send path reads a different one.
        adapter.onItemClick = {
            // PDF and picked-audio sends read attachedFiles, so the row goes from both that list
            // and the displayed list.
            if (attachmentType == "pdf_attachment" || attachmentType == "audio_attachment") {
                // An explicit iterator allows removal while walking the list without a
                // ConcurrentModificationException.
                val itr = attachedFiles!!.iterator()
                while (itr.hasNext()) {
                    val str: DocsDetails = itr.next()
                    val file = str.file
                    if (file.path == it)
                        itr.remove()
                }

                val itr2 = multipleAttachments.iterator()
                while (itr2.hasNext()) {
                    val file = itr2.next()
                    if (file == it)
                        itr2.remove()
                }

                adapter.dataSource = multipleAttachments
                adapter.notifyDataSetChanged()
            } else if (attachmentType == "other_attachment") {
                val itr = documents!!.iterator()
                while (itr.hasNext()) {
                    val str: File = itr.next()
                    if (str.path == it)
                        itr.remove()
                }

                val itr2 = multipleAttachments.iterator()
                while (itr2.hasNext()) {
                    val file = itr2.next()
                    if (file == it)
                        itr2.remove()
                }

                adapter.dataSource = multipleAttachments
                adapter.notifyDataSetChanged()
            } else {
                // Images and recorded audio live only in multipleAttachments, so removing the path
                // there is enough.
                val itr2 = multipleAttachments.iterator()
                while (itr2.hasNext()) {
                    val file = itr2.next()
                    if (file == it)
                        itr2.remove()
                }

                adapter.dataSource = multipleAttachments
                adapter.notifyDataSetChanged()
            }
        }
    }


    /**
     * Fills the type spinner; only the order of entries matters, because the listener maps
     * positions 0, 1 and 2 to notice, alert and homework whatever the labels say.
     */
    private fun setChannelType(typePosition: Int) {
        val list = ArrayList<String>()
        var str = resources.getString(R.string.news)
        var str2 = resources.getString(R.string.home_connect)

        // With the module enabled the first label is relabelled by channel type. For example, a
        // single House channel gets the update label, and a Grade channel gets the circular label
        // and the home-connect label.
        if (checkModule(context, "EURO73", loggedInUserId)) {
            if (multiStr != null) {
                str = resources.getString(R.string.circular)
                str2 = resources.getString(R.string.home_connect)
            } else {
                if (channel.type.equals("House", true))
                    str = resources.getString(R.string.update)
                else if (channel.type.equals("Route", true))
                    str = resources.getString(R.string.update)
                if (channel.type.equals("Grade", true))
                    str = resources.getString(R.string.circular)
                if (channel.type.equals("Grade", true))
                    str2 = resources.getString(R.string.home_connect)
            }
        } else {
            if (multiStr != null) {
                str2 = resources.getString(R.string.home_connect)
            } else {
                if (channel.type.equals("Grade", true))
                    str2 = resources.getString(R.string.home_connect)
            }
        }

        try {
            // Multi-channel mode always offers all three entries. Single-channel mode offers the
            // third entry only for Grade channels, so other channels see just two choices.
            if (multiStr != null) {
                list.add(str)
                list.add(resources.getString(R.string.alert))
                list.add(str2)
            } else {
                list.add(str)
                list.add(resources.getString(R.string.alert))
                if (channel.type.equals("Grade", true))
                    list.add(str2)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Position-to-type mapping shared with the when block below; a negative position leaves
        // the type unchanged.
        val countryListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {}

            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {

                if (position >= 0) {
                    isHomeConnect = position == 2
                    when (position) {
                        0 -> channelMessage.type = "notice"
                        1 -> channelMessage.type = "alert"
                        2 -> channelMessage.type = "homework"
                    }
                }
            }
        }

        val dataAdapter = ArrayAdapter(this, R.layout.address_spinner_item, list)

        // attaching data adapter to spinner
        findViewById<Spinner>(R.id.typeSpinner)?.onItemSelectedListener = countryListener
        findViewById<Spinner>(R.id.typeSpinner)?.adapter = dataAdapter
        // Preselects the tab from the intent, which also makes the listener fire for that position
        // once the spinner lays out.
        findViewById<Spinner>(R.id.typeSpinner)?.setSelection(typePosition)

        // The type is set directly here as well, so it is correct before the listener runs. This
        // sets isHomeConnect as well, and the listener sets it again on every selection.
        when (typePosition) {
            0 -> { // notice
                isHomeConnect = false
                channelMessage.type = "notice"
            }
            1 -> { // alert
                isHomeConnect = false
                channelMessage.type = "alert"
            }
            2 -> { // homeconnect
                isHomeConnect = true
                channelMessage.type = "homework"
            }
        }
    }

    /**
     * Hides the keyboard and then shows the recording panel when view is 1 or hides it otherwise;
     * the delayed post sets the panel visible again 300 ms later.
     */
    private fun setVisible(view: Int) {
        IOUtils.hideKeyBoard(findViewById<EditText>(R.id.edtMessage).windowToken)

        Handler().postDelayed({
            findViewById<RelativeLayout>(R.id.lyRecord).visibility = View.VISIBLE
        }, 300)

        if (view == 1) {
            findViewById<RelativeLayout>(R.id.lyRecord).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.lyRecord).visibility = View.GONE
        }
    }

    /**
     * The attach button is always shown, while gallery and more are hidden; the video item appears
     * only when the user's module keys include "5AB4FW", compared ignoring case.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.channel_menu, menu)

        val galleryItem = menu.findItem(R.id.menu_gallery)
        val videoItem = menu.findItem(R.id.menu_video)
        val moreItem = menu.findItem(R.id.navMore)

        val attachItem = menu.findItem(R.id.attachButton)
        attachItem.isVisible = true
        galleryItem.isVisible = false
        moreItem.isVisible = false

        // getModuleKeys may return null, which leaves the video item at its menu default.
        val langs = UserPreferenceManager.forUser(loggedInUserId, context).moduleKeys

        if (langs != null) {
            for (i: String in langs) {
                if (i.equals("5AB4FW", true))
                    videoItem.isVisible = true
            }
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            // Opens the tag sheet with fresh tags and the ids already assigned, so the sheet can
            // show current selections; toggles come back through onTagClicked.
            R.id.action_media_tag -> {
                allTags = TagQueries().getAllNoticeBoardTags(loggedInUserId)
                bottomSheetFragment = TagsBottomSheet.newInstance(10)
                bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.tag)
                bottomSheetFragment.tagList = allTags
                bottomSheetFragment.tagType = TagType.TYPE_TAGS_ASSIGN_CREATE_MESSAGE
                bottomSheetFragment.loggedInUserId = loggedInUserId

                val assignedTagsId = ArrayList<Long>()
                for (i in assignedTags.indices) {
                    assignedTagsId.add(assignedTags[i].id)
                }
                bottomSheetFragment.assignedTagsId = assignedTagsId
                return true
            }
            // The options dialog reports the user's choice through onOptionSelected.
            R.id.attachButton -> {
                var shareDialog: AttachmentOptionsFragment =
                        AttachmentOptionsFragment.newInstance(false)
                shareDialog.show(supportFragmentManager, "FullScreenDialog")
                return true
            }
            // The send action dispatches on attachmentType. Every branch first requires non-empty
            // trimmed text, and an empty attachmentType sends plain text through sendMessage.
            R.id.action_send -> {
                when (attachmentType) {
                    "other_attachment" -> {
                        if (canSendMessage())
                            sendPdf()
                        return true
                    }
                    "audio_attachment" -> {
                        if (canSendMessage())
                            sendPdf()
                        return true
                    }
                    "pdf_attachment" -> {
                        if (canSendMessage())
                            sendPdf()
                        return true
                    }
                    "recorded_audio_attachment" -> {
                        if (canSendMessage())
                            sendAudio()
                        return true
                    }
                    "multiple_images" -> {
                        if (canSendMessage())
                            sendImage(
                                    multipleAttachments,
                                    findViewById<EditText>(R.id.edtMessage).text.toString()
                            )
                        return true
                    }
                    "single_image" -> {
                        if (canSendMessage())
                            sendImage(
                                    multipleAttachments,
                                    findViewById<EditText>(R.id.edtMessage).text.toString()
                            )
                        return true
                    }
                }
                if (canSendMessage())
                    sendMessage()
                return true
            }
            // Does something only when the checkModule test passes and text is present: it opens
            // the subtype dialog for a homework message that has no subtype yet.
            R.id.navMore -> {
                val message = findViewById<EditText>(R.id.edtMessage).text.toString().trim { it <= ' ' }
                if (checkModule(context, "EURO73", loggedInUserId)) {
                    if (!TextUtils.isEmpty(message)) {
                        if (isHomeConnect && subType == null) {
                            selectSubTypeForHomeConnect(true)
                        }
                    } else
                        Toast.makeText(
                                context,
                                resources.getString(R.string.please_enter_message),
                                Toast.LENGTH_SHORT
                        ).show()
                }
                return true
            }
            // The attach actions share one gate. With the module enabled they need text and, for
            // homework, a chosen subtype before the picker opens; without it they open directly.
            R.id.menu_attachment -> {
                val message = findViewById<EditText>(R.id.edtMessage).text.toString().trim { it <= ' ' }
                if (checkModule(context, "EURO73", loggedInUserId)) {
                    if (!TextUtils.isEmpty(message)) {
                        if (isHomeConnect && subType == null) {
                            selectSubTypeForHomeConnect(true)
                            return true
                        }
                        attachmentFunction()
                    } else
                        Toast.makeText(
                                context,
                                resources.getString(R.string.please_enter_message),
                                Toast.LENGTH_SHORT
                        ).show()
                } else {
                    attachmentFunction()
                }
                return true
            }
            R.id.menu_audio -> {
                val message = findViewById<EditText>(R.id.edtMessage).text.toString().trim { it <= ' ' }
                if (checkModule(context, "EURO73", loggedInUserId)) {
                    if (!TextUtils.isEmpty(message)) {
                        if (isHomeConnect && subType == null) {
                            selectSubTypeForHomeConnect(true)
                            return true
                        }
                        attachmentAudioFunction()
                    } else
                        Toast.makeText(
                                context,
                                resources.getString(R.string.please_enter_message),
                                Toast.LENGTH_SHORT
                        ).show()
                } else {
                    attachmentAudioFunction()
                }
                return true
            }
            // Sets isImage before showDialog so the source dialog offers image rather than video
            // handling.
            R.id.menu_camera -> {
                val message = findViewById<EditText>(R.id.edtMessage).text.toString().trim { it <= ' ' }
                if (checkModule(context, "EURO73", loggedInUserId)) {
                    if (!TextUtils.isEmpty(message)) {
                        if (isHomeConnect && subType == null)
                            selectSubTypeForHomeConnect(true)
                        else {
                            isImage = true
                            showDialog()
                        }
                    } else
                        Toast.makeText(
                                context,
                                resources.getString(R.string.please_enter_message),
                                Toast.LENGTH_SHORT
                        ).show()
                } else {
                    isImage = true
                    showDialog()
                }
                return true
            }
            // Document browsing has no text or subtype gate.
            R.id.menu_document -> {
                browseDocuments()
                return true
            }
            R.id.menu_gallery -> {
                val message = findViewById<EditText>(R.id.edtMessage).text.toString().trim { it <= ' ' }
                if (checkModule(context, "EURO73", loggedInUserId)) {
                    if (!TextUtils.isEmpty(message)) {
                        if (isHomeConnect && subType == null)
                            selectSubTypeForHomeConnect(true)
                        else
                            attachmentGalleryImageFunction()
                    } else
                        Toast.makeText(
                                context,
                                resources.getString(R.string.please_enter_message),
                                Toast.LENGTH_SHORT
                        ).show()
                } else {
                    attachmentGalleryImageFunction()
                }
                return true
            }
            R.id.menu_record -> {
                val message = findViewById<EditText>(R.id.edtMessage).text.toString().trim { it <= ' ' }
                if (checkModule(context, "EURO73", loggedInUserId)) {
                    if (!TextUtils.isEmpty(message)) {
                        if (isHomeConnect && subType == null)
                            selectSubTypeForHomeConnect(true)
                        else
                            setVisible(1)
                    } else
                        Toast.makeText(
                                context,
                                resources.getString(R.string.please_enter_message),
                                Toast.LENGTH_SHORT
                        ).show()
                } else {
                    setVisible(1)
                }
                return true
            }
            // Video follows the camera path with isImage false, so showDialog routes to the video
            // gallery or recorder.
            R.id.menu_video -> {
                val message = findViewById<EditText>(R.id.edtMessage).text.toString().trim { it <= ' ' }
                if (checkModule(context, "EURO73", loggedInUserId)) {
                    if (!TextUtils.isEmpty(message)) {
                        if (isHomeConnect && subType == null) {
                            selectSubTypeForHomeConnect(true)
                        } else {
                            isImage = false
                            showDialog()
                        }
                    } else
                        Toast.makeText(
                                context,
                                resources.getString(R.string.please_enter_message),
                                Toast.LENGTH_SHORT
                        ).show()
                } else {
                    isImage = false
                    showDialog()
                }
                return true
            }
        }
        return true
    }

    /**
     * Trimming with it <= ' ' drops spaces and control characters at both ends, so input such as "
     * \n" counts as empty, shows the toast and returns false.
     */
    private fun canSendMessage(): Boolean {
        val message = findViewById<EditText>(R.id.edtMessage).text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(message)) {
            Toast.makeText(
                    context,
                    resources.getString(R.string.please_enter_message),
                    Toast.LENGTH_SHORT
            ).show()
            return false
        }
        return true
    }

    /**
     * Index 0 of choose_profile_pic is treated as gallery and index 1 as camera, with isImage
     * choosing image or video handling for each.
     */
    fun showDialog() {
        val pictureDialog = AlertDialog.Builder(context)
        if (isImage) {
            pictureDialog.setTitle(resources.getString(R.string.choose_image_source))
        } else {
            pictureDialog.setTitle("Choose Video Source")
        }

        pictureDialog.setItems(R.array.choose_profile_pic) { dialog, which ->
            when (which) {
                0 -> {
                    if (isImage) {
                        attachmentGalleryImageFunction()
                    } else {
                        chooseVideoFromGallery()
                    }
                    dialog.dismiss()
                }
                1 -> {
                    if (isImage) {
                        cameraFunction()
                    } else {
                        // Recording video needs storage write permission; when it is missing, only
                        // the request is made here and capture does not start in this branch.
                        if (ContextCompat.checkSelfPermission(
                                        context,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            ActivityCompat.requestPermissions(
                                    this,
                                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), RC_HANDLE_CAMERA_PERM
                            )
                        } else {
                            captureVideoFromCamera()
                        }
                    }
                    dialog.dismiss()
                }
            }
        }
        pictureDialog.show()
    }

    /**
     * Tells the caller that a message was posted, then closes; every successful send callback
     * calls it.
     */
    fun refreshChannel() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    fun captureVideoFromCamera() {
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        // The recorded video comes back as request code 101 in onActivityResult.
        startActivityForResult(intent, CAPTURE_VIDEO)
    }

    /**
     * Uses the app's own multi-pick action filtered to PDFs and remembers the mime type for
     * encoding; results arrive as code 7.
     */
    fun attachmentFunction() {
        multipleDocMimeType = "application/pdf"
        val intent = Intent("com.rennonor.ACTION_DOC_MULTIPLE_PICK")
        intent.putExtra("tag_ids", "PDF")
        startActivityForResult(intent, 7)
    }

    /**
     * Same picker filtered to images; results arrive as code 6 and are compressed there.
     */
    fun attachmentGalleryImageFunction() {
        multipleDocMimeType = "image/*"
        val intent = Intent("com.rennonor.ACTION_DOC_MULTIPLE_PICK")
        intent.putExtra("tag_ids", "Image")
        startActivityForResult(intent, 6)
    }

    /**
     * Same picker filtered to audio; results arrive as code 8.
     */
    fun attachmentAudioFunction() {
        multipleDocMimeType = "audio/mp3"
        val intent = Intent("com.rennonor.ACTION_DOC_MULTIPLE_PICK")
        intent.putExtra("tag_ids", "Audio")
        startActivityForResult(intent, 8)
    }

    /**
     * Multi-image pick that passes the current message text as tag_ids; its result shares code 6
     * with the gallery picker.
     */
    fun galleryFunction() {
        val intent = Intent("com.rennonor.ACTION_MULTIPLE_PICK")
        intent.putExtra("NEEDTEXT", true)
        intent.putExtra("tag_ids", findViewById<EditText>(R.id.edtMessage).text.toString())
        startActivityForResult(intent, 6)
    }

    /**
     * The system content picker limited to videos; the result (code 200) goes to
     * startTrimActivity.
     */
    fun chooseVideoFromGallery() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "video/*"
        startActivityForResult(intent, PICK_VIDEO_FROM_GALLERY)
    }

    /**
     * Builds a random jpg path in the app's image directory under
     * StorageUtil.getExternalFilesDir(), using a number from 0 to 99999 as the name, and asks the
     * camera to write there.
     */
    fun cameraFunction() {
        val rn = Random()
        imageFilePath = StorageUtil.getExternalFilesDir().toString() + "/School Diary/Media/School Diary Images/" + rn.nextInt(100000) + ".jpg"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            outputFileUri = FileProvider.getUriForFile(context, "com.rennonor.provider", File(imageFilePath))
        } else {
            outputFileUri = Uri.fromFile(File(imageFilePath))
        }
        val decodedString = outputFileUri.toString()
        // The URI is stored through setCameraURI so that onActivityResult reads it back with
        // getCameraURI rather than from a field.
        setCameraURI(decodedString, context)
        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri)
        startActivityForResult(captureIntent, 1)
    }

    /**
     * Offers Word, PowerPoint, Excel and plain-text files with multiple selection allowed; the
     * choice returns as request code 9.
     */
    private fun browseDocuments() {
        val mimeTypes = arrayOf("application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation", "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "text/plain")
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.type = if (mimeTypes.size == 1) mimeTypes[0] else "*/*"
            if (mimeTypes.isNotEmpty())
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        } else {
            var mimeTypesStr = ""
            for (mimeType in mimeTypes) {
                mimeTypesStr += mimeType + "|"
            }
            intent.type = mimeTypesStr.substring(0, mimeTypesStr.length - 1)
        }
        startActivityForResult(Intent.createChooser(intent, "ChooseFile"), 9)
    }

    /**
     * Text-only post: it fills text, reply flag, tags and subType, then sends the JSON body and
     * shows progress until a callback hides it.
     */
    private fun sendMessage() {
        val message = findViewById<EditText>(R.id.edtMessage).text.toString().trim { it <= ' ' }
        channelMessage.text = message
        channelMessage.isReplyEnabled = replyEnableButton.isChecked

        channelMessage.hashTags = getAssignedTagNames()
        Logger.logger("channelMessage.getType() = " + channelMessage.type)
        // Notices and alerts always carry an empty subtype; only other types carry the chosen
        // homework subtype, which may be null.
        if (channelMessage.type == "notice" || channelMessage.type == "alert")
            channelMessage.subType = ""
        else
            channelMessage.subType = subType
        channelMessage.isReplyEnabled = replyEnableButton.isChecked

        // Success finishes the screen with RESULT_OK, while an error only hides the progress
        // indicator and leaves the draft in place for another try.
        val newInstance = GetDataFromServer(object : IAsyncTaskCompleteListener<ResponseData> {
            override fun OnTaskSuccess(
                    result: ResponseData,
                    id: Int
            ) {
                refreshChannel()
                findViewById<ProgressView>(R.id.progressView).visibility = View.GONE
                findViewById<ProgressView>(R.id.progressView).stop()
            }

            override fun OnTaskError(result: ResponseData?, id: Int) {
                findViewById<ProgressView>(R.id.progressView).visibility = View.GONE
                findViewById<ProgressView>(R.id.progressView).stop()
            }
        }, 1, 2)
        // Progress starts before the request so it is visible while the call is pending.
        findViewById<ProgressView>(R.id.progressView).visibility = View.VISIBLE
        findViewById<ProgressView>(R.id.progressView).start()
        Logger.logger("postData = " + Gson().toJson(channelMessage))
        newInstance.InitialiseRequest(
                context,
                "https://int.notices.example/api/channelMessages/multiple",
                Gson().toJson(channelMessage),
                loggedInUserId
        )
    }

    /**
     * Handles the recording panel buttons and the image send button declared in the layout.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnSendImage -> {
                IOUtils.hideKeyBoard(findViewById<EditText>(R.id.edtMessage).windowToken)
                try {
                    if (IOUtils.isConnectingToInternet(context)) {
                        // Sends the last captured image directly, but only when connected and a
                        // path exists.
                        if (imageFilePath != null && !TextUtils.isEmpty(imageFilePath)) {
                            val uriList = ArrayList<String>()
                            uriList.add(imageFilePath!!)
                            sendImage(
                                    uriList,
                                    findViewById<EditText>(R.id.edtMessage).text.toString()
                            )
                            IOUtils.hideKeyBoard(findViewById<EditText>(R.id.edtMessage))
                        }
                    } else {
                        Toast.makeText(
                                context,
                                resources.getString(R.string.internet_connection_is_not_working),
                                Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            // Microphone permission is checked first; a grant returns with request code 1, which
            // calls doRecording again.
            R.id.btnRecord -> {
                if (ContextCompat.checkSelfPermission(
                                context,
                                Manifest.permission.RECORD_AUDIO
                        ) != PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(
                            this,
                            arrayOf(Manifest.permission.RECORD_AUDIO), PERMISSION_RECORD_AUDIO1
                    )
                } else {
                    doRecording()
                }
            }
            // Cancel tears everything down: it stops any recorder, stops playback, clears
            // recording state and returns to the compose view with the keyboard shown.
            R.id.btnCancel -> {
                stopMp3Recording()
                if (mediaPlayer.isPlaying) {
                    mediaPlayer.stop()
                    findViewById<ImageView>(R.id.btnRecord).setImageResource(R.drawable.btn_play)
                    // Playback only starts in doRecording, which also calls mediaPlayerTimer, so
                    // timerIncreasing is set whenever this branch runs.
                    if (timerIncreasing != null) {
                        temp = 0
                        timerIncreasing.cancel()
                        findViewById<TextView>(R.id.txtTicTicTime).text = ""
                    }
                }
                clearRecording()

                IOUtils.showKeyBoard(findViewById<EditText>(R.id.edtMessage))
                findViewById<RelativeLayout>(R.id.lyRecord).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.lyCompose).visibility = View.VISIBLE
            }
            // Does not send anything: it stages the finished clip as a "recorded_audio_attachment"
            // row, and the send menu later posts it through sendAudio.
            R.id.btnSendAudio -> {
                IOUtils.hideKeyBoard(
                        findViewById<EditText>(R.id.edtMessage).windowToken
                )
                if (IOUtils.isConnectingToInternet(context)) {
                    if (recordedSoundFilePath != null && !TextUtils.isEmpty(recordedSoundFilePath)) {
                        // A clip can be staged only after recording has stopped and playback is
                        // idle; otherwise the user is asked to record.
                        if (!isRecording && !mediaPlayer.isPlaying) {
                            multipleAttachments = ArrayList()
                            multipleAttachments.add(recordedSoundFilePath!!)
                            setAdapter(multipleAttachments, "recorded_audio_attachment")

                            findViewById<RelativeLayout>(R.id.lyRecord).visibility = View.GONE
                        } else {
                            Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_record_message),
                                    Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                } else {
                    Toast.makeText(
                            context,
                            resources.getString(R.string.internet_connection_is_not_working),
                            Toast.LENGTH_SHORT
                    ).show()
                }
            }
            else -> {
            }
        }
    }


    /**
     * Preselects "Worksheet", then lets the user confirm or switch to "Assignment". Cancel resets
     * subType to null, so the gate fires again next time. Every shown caller passes true, so OK
     * reopens the options menu.
     */
    private fun selectSubTypeForHomeConnect(isSend: Boolean) {
        subType = "Worksheet"

        val dialogBuilder = androidx.appcompat.app.AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.channel_subtype_dialog, null)
        dialogBuilder.setView(dialogView)

        worksheet = dialogView.findViewById(R.id.worksheet) as RadioButton
        assignment = dialogView.findViewById(R.id.assignment) as RadioButton
        val headerText = dialogView.findViewById(R.id.headerText) as TextView
        val cancelButton = dialogView.findViewById(R.id.cancelBtn) as Button
        val okButton = dialogView.findViewById(R.id.okBtn) as Button

        FontUtils.setFont(context, headerText, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_LARGE)
        FontUtils.setFont(context, worksheet, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE)
        FontUtils.setFont(context, assignment, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE)
        FontUtils.setFont(context, cancelButton, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE)
        FontUtils.setFont(context, okButton, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE)

        // Radio Buttons Checked Change Listener
        val listener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                worksheet.isChecked = worksheet === buttonView
                assignment.isChecked = assignment === buttonView
            }
        }

        worksheet.setOnCheckedChangeListener(listener)
        assignment.setOnCheckedChangeListener(listener)

        val alertDialog = dialogBuilder.create()

        // Cancel Button onClickListener
        cancelButton.setOnClickListener {
            subType = null
            alertDialog.dismiss()
        }

        // Ok Button onClickListener
        okButton.setOnClickListener {
            subType = if (worksheet.isChecked) "Worksheet" else "Assignment"
            if (!isSend)
                sendMessage()
            else
                openOptionsMenu()

            alertDialog.dismiss()
        }
        alertDialog.show()
    }

    /**
     * A single record button cycles through three states: start recording, then stop, then toggle
     * playback of the finished clip.
     */
    private fun doRecording() {
        //-------------------------------------------------HECKING FOR ALREADY RECORDED FILE---------------------------------
        if (isRecordingFinish) {
            try {
                // A second tap during playback stops it, resets the play icon and timer, and
                // returns without restarting.
                if (mediaPlayer.isPlaying) {
                    mediaPlayer.stop()
                    findViewById<ImageView>(R.id.btnRecord).setImageResource(R.drawable.btn_play)
                    if (timerIncreasing != null) {
                        temp = 0
                        timerIncreasing.cancel()
                        findViewById<TextView>(R.id.txtTicTicTime).text = ""
                    }
                    return
                }
                // A stopped MediaPlayer must be prepared again before it can start, so each
                // playback uses a fresh instance with the clip as its source.
                mediaPlayer.release()
                mediaPlayer = MediaPlayer()
                mediaPlayer.setDataSource(recordedSoundFilePath)
                mediaPlayer.prepare()
                mediaPlayer.start()
                // Starts the once-per-second counter; the completion listener below cancels it
                // when the clip ends.
                mediaPlayerTimer()
                mediaPlayer.setOnCompletionListener {
                    findViewById<ImageView>(R.id.btnRecord).setImageResource(R.drawable.btn_play)
                    findViewById<TextView>(R.id.txtTicTicTime).text = ""
                    if (timerIncreasing != null) {
                        temp = 0
                        timerIncreasing.cancel()
                        findViewById<TextView>(R.id.txtTicTicTime).text = ""
                    }
                }
                mediaPlayer.setOnPreparedListener { }
                findViewById<ImageView>(R.id.btnRecord).setImageResource(R.drawable.btn_record_stop)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else if (isRecording) {  //-----------------------------------SECOND CLICK TO STOP RECORDING-----------------------------
            stopMp3Recording()

            stopRecording()
        } else { //----------------------START RECORDING--------------------
            startRecording()
        }
    }

    /**
     * Sets the state flags before checking permission. When storage write is granted recording
     * starts at once; otherwise request code 0 starts it after the grant.
     */
    private fun startRecording() {
        try {
            isRecordingFinish = false
            isRecording = true

            val mediaStorageDir = File(
                    StorageUtil.getExternalFilesDir().path + "/School Diary/Media/School Diary Audio/"
            )
            // mkdir creates only the last directory level, so the parent directories must already
            // exist.
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdir()
            }

            if (ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_WRITE_EXTERNAL_STORAGE1
                )
            } else {
                startMp3Recording()

                // 240000 ms is a four-minute cap with one-second ticks; when it finishes,
                // Counter.onFinish stops the recording.
                counter = Counter(240000, 1000)
                counter?.start()
                findViewById<ImageView>(R.id.btnRecord).setImageResource(R.drawable.btn_record_stop)
            }

            findViewById<ImageView>(R.id.btnRecord).setImageResource(R.drawable.btn_record_stop)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * MediaRecorder.stop throws a RuntimeException when nothing usable was recorded, for example
     * right after start; it is logged, and the recorder is still released and nulled.
     */
    private fun stopMp3Recording() {
        try {
            if (myRecorder != null) {
                myRecorder?.stop()
                myRecorder?.release()
                myRecorder = null
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        } finally {
            myRecorder?.release()
            myRecorder = null
        }
    }

    /**
     * The file is named by the current time in milliseconds with an .mp3 extension, while the
     * recorder writes a 3GPP container with AAC audio.
     */
    private fun startMp3Recording() {
        recordedSoundFilePath =
                StorageUtil.getExternalFilesDir().path + "/School Diary/Media/School Diary Audio/" +
                        System.currentTimeMillis() + ".mp3"

        myRecorder = MediaRecorder()
        myRecorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
        myRecorder?.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        myRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        myRecorder?.setOutputFile(recordedSoundFilePath)

        // A failed prepare or start is only logged; isRecording stays true and the counter is
        // still started by the caller.
        try {
            myRecorder?.prepare()
            myRecorder?.start()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Flips the state so the next record tap plays the clip, then resets the label and icon and
     * cancels the countdown.
     */
    private fun stopRecording() {
        try {
            isRecordingFinish = true
            isRecording = false

            findViewById<TextView>(R.id.txtTicTicTime).text = ""
            findViewById<ImageView>(R.id.btnRecord).setImageResource(R.drawable.btn_play)
            if (counter != null) {
                temp = 0
                counter?.cancel()

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Shows the time remaining on the recording panel while recording and ends the recording when
     * the countdown expires.
     */
    private inner class Counter(millisInFuture: Long, countDownInterval: Long)
        : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            if (isRecording) {
                // Works in whole seconds. With 125000 ms left, diff is 125, hours is 2 and minutes
                // is 5, so the label shows "2:05"; with 45000 ms left it shows "45".
                val diff = millisUntilFinished / 1000
                val hours = diff / 60
                val minutes = diff % 60

                if (hours > 0) {
                    var minutesStr = "$minutes"
                    if (minutesStr.length == 1)
                        minutesStr = "0$minutesStr"
                    findViewById<TextView>(R.id.txtTicTicTime).text = "$hours:$minutesStr"
                } else
                    findViewById<TextView>(R.id.txtTicTicTime).text = "" + diff
            }
        }

        /**
         * Reaching the cap behaves like a second tap: the recorder is released and the panel
         * switches to playback mode.
         */
        override fun onFinish() {
            stopMp3Recording()
            stopRecording()
        }
    }

    /**
     * A cancelled Timer cannot be rescheduled, so any previous one is cancelled and a new one runs
     * the task at once and then every 1000 ms.
     */
    fun mediaPlayerTimer() {
        temp = 0
        if (::timerIncreasing.isInitialized)
            timerIncreasing.cancel()
        val timerTask = TimerIncreaseTask()
        timerIncreasing = Timer()
        timerIncreasing.schedule(timerTask, 0, 1000)
    }

    /**
     * Toggles a tag. For example, with [3, 5] assigned, clicking 5 gives [3] and clicking 7 gives
     * [3, 7]. An id not in allTags changes nothing, and the updated ids go back to the sheet.
     */
    override fun onTagClicked(tagId: Long) {
        allTags = TagQueries().getAllNoticeBoardTags(loggedInUserId)
        for (i in allTags.indices) {
            if (allTags[i].id == (tagId)) {
                var temp = 0
                // walk backwards so removals don't shift the indices still to visit
                for (j in assignedTags.indices.reversed()) {
                    if (tagId == assignedTags[j].id) {
                        // Counts removals; zero means the tag was not assigned, so it is added
                        // below.
                        temp++
                        assignedTags.removeAt(j)
                    }
                }
                if (temp == 0) {
                    assignedTags.add(Tags(allTags[i].id, allTags[i].name))
                }
            }
        }

        val assignedTagsId = ArrayList<Long>()
        for (i in assignedTags.indices) {
            assignedTagsId.add(assignedTags[i].id)
        }
        bottomSheetFragment.assignedTagsId = assignedTagsId
    }

    /**
     * Required by TagsBottomSheet.Listener; this screen does nothing when it is called.
     */
    override fun onTagAssigned(tag: AttachmentTag, position: Int) {

    }

    /**
     * Runs on the Timer's background thread: each second it has TicTicTimeUpdater show temp on the
     * UI thread and increments temp by one.
     */
    inner class TimerIncreaseTask : TimerTask() {
        val activity get() = this@CreateNoticeActivity

        override fun run() {
            runOnUiThread(TicTicTimeUpdater(this))
            temp = temp + 1
        }
    }

    /**
     * Returns the recording panel to its initial state; sendAudio and sendImage call it after
     * encoding, which is why sendAudio copies the path into a local first.
     */
    private fun clearRecording() {
        counter?.cancel()
        findViewById<ImageView>(R.id.btnRecord).setImageResource(R.drawable.btn_record)
        findViewById<TextView>(R.id.txtTicTicTime).text = ""
        isRecordingFinish = false
        isRecording = false
        recordedSoundFilePath = null
        counter = null
    }

    /**
     * Posts the recorded clip as a single audio/mp3 attachment along with the message text, tags,
     * reply flag and subtype.
     */
    private fun sendAudio() {

        val channelAttachment = Attachment()
        channelAttachment.mimeType = "audio/mp3"

        // Captured before clearRecording runs below, which sets recordedSoundFilePath to null.
        val message = recordedSoundFilePath
        channelMessage.text = findViewById<EditText>(R.id.edtMessage).text!!.toString()
        channelMessage.isReplyEnabled = replyEnableButton.isChecked

        channelMessage.hashTags = getAssignedTagNames()
        if (channelMessage.type == "notice" || channelMessage.type == "alert")
            channelMessage.subType = ""
        else
            channelMessage.subType = subType

        try {
            multipleAttachments = ArrayList()
            if (message != null) {
                multipleAttachments.add(message)
            }
            // The name keeps the leading slash (see getFileNameOnly).
            channelAttachment.fileName = getFileNameOnly(message)
            val inputStream = FileInputStream(message)
            val buffer = ByteArrayOutputStream()
            val data = ByteArray(1024)

            // Reads the whole file into memory in 1024-byte chunks, and read returns -1 at end of
            // file.
            var nRead = inputStream.read(data)
            while (nRead != -1) {
                buffer.write(data, 0, nRead)
                nRead = inputStream.read(data)
            }

            // Base64.DEFAULT inserts line breaks every 76 characters, and that text is what goes
            // into the attachment stream.
            val decodedString = Base64.encodeToString(buffer.toByteArray(), Base64.DEFAULT)
            inputStream.close()
            FileUtils.getFileExtension(message!!)
            channelAttachment.stream = decodedString

            clearRecording()
            val channelAttachmentList = ArrayList<Attachment>()
            channelAttachmentList.add(channelAttachment)
            channelMessage.attachments = channelAttachmentList

            val newInstance = GetDataFromServer(
                    object : IAsyncTaskCompleteListener<ResponseData> {
                        override fun OnTaskSuccess(
                                result: ResponseData,
                                id: Int
                        ) {
                            refreshChannel()
                            findViewById<ProgressView>(R.id.progressView).visibility = View.GONE
                            findViewById<ProgressView>(R.id.progressView).stop()
                        }

                        override fun OnTaskError(
                                result: ResponseData?,
                                id: Int
                        ) {
                            findViewById<ProgressView>(R.id.progressView).visibility = View.GONE
                            findViewById<ProgressView>(R.id.progressView).stop()
                        }
                    },
                    1, 2
            )

            findViewById<ProgressView>(R.id.progressView).visibility = View.VISIBLE
            findViewById<ProgressView>(R.id.progressView).start()
            Logger.logger("postData = " + Gson().toJson(channelMessage))
            newInstance.InitialiseRequest(
                    context,
                    "https://int.notices.example/api/channelMessages/multiple",
                    Gson().toJson(channelMessage),
                    loggedInUserId
            )
            // Returns to the compose view right after the request is issued, without waiting for
            // the response.
            findViewById<RelativeLayout>(R.id.lyRecord).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.lyCompose).visibility = View.VISIBLE

        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the text from the last "/" onward, slash included. For example, "/a/b/c.mp3" gives
     * "/c.mp3", a path with no slash gives the whole string, and null gives null.
     */
    private fun getFileNameOnly(path: String?): String? {
        var name: String? = null
        if (path != null) {
            name = path.substring(path.lastIndexOf("/"))
        }
        return name
    }

    /**
     * Encodes every path in filepaths as an image/jpg attachment, in order, and posts them all in
     * one message.
     */
    private fun sendImage(filepaths: ArrayList<String>, text: String) {
        val cAttachmentlist = ArrayList<Attachment>()
        val message1 = findViewById<EditText>(R.id.edtMessage).text.toString().trim { it <= ' ' }
        channelMessage.text = message1
        channelMessage.hashTags = getAssignedTagNames()
        channelMessage.isReplyEnabled = replyEnableButton.isChecked
        if (channelMessage.type == "notice" || channelMessage.type == "alert")
            channelMessage.subType = ""
        else
            channelMessage.subType = subType
        try {

            // Each file is read fully and Base64 encoded, so memory use grows with the total size
            // of the selected images.
            for (imgString in filepaths) {
                val mAttachment = Attachment()

                mAttachment.mimeType = "image/jpg"
                val path = imgString
                mAttachment.fileName = getFileNameOnly(path)
                val inputStream = FileInputStream(path)
                val buffer = ByteArrayOutputStream()
                val data = ByteArray(1024)

                var nRead = inputStream.read(data)
                while (nRead != -1) {
                    buffer.write(data, 0, nRead)
                    nRead = inputStream.read(data)
                }

                val decodedString = Base64.encodeToString(buffer.toByteArray(), Base64.DEFAULT)
                inputStream.close()
                FileUtils.getFileExtension(path)
                mAttachment.stream = decodedString
                clearRecording()

                cAttachmentlist.add(mAttachment)
            }
            Logger.logger("channelAttachment = " + Gson().toJson(cAttachmentlist))
            channelMessage.attachments = cAttachmentlist
            val newInstance = GetDataFromServer(
                    object : IAsyncTaskCompleteListener<ResponseData> {
                        override fun OnTaskSuccess(
                                result: ResponseData,
                                id: Int
                        ) {
                            refreshChannel()
                            findViewById<ProgressView>(R.id.progressView).visibility = View.GONE
                            findViewById<ProgressView>(R.id.progressView).stop()
                        }

                        override fun OnTaskError(
                                result: ResponseData?,
                                id: Int
                        ) {
                            findViewById<ProgressView>(R.id.progressView).visibility = View.GONE
                            findViewById<ProgressView>(R.id.progressView).stop()
                        }
                    },
                    1, 2
            )

            Logger.logger("postData = " + Gson().toJson(channelMessage))
            findViewById<ProgressView>(R.id.progressView).visibility = View.VISIBLE
            findViewById<ProgressView>(R.id.progressView).start()
            newInstance.InitialiseRequest(
                    context,
                    "https://int.notices.example/api/channelMessages/multiple",
                    Gson().toJson(channelMessage),
                    loggedInUserId
            )
            findViewById<RelativeLayout>(R.id.lyRecord).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.lyCompose).visibility = View.VISIBLE

        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Storage permission is checked before reading attachments; a grant with request code 4 calls
     * setPDFFile.
     */
    private fun sendPdf() {
        if (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_WRITE_EXTERNAL_STORAGE_PDF1
            )
        } else {
            setPDFFile()
        }
    }

    /**
     * Posts the picked files with their remembered mime type; the text is sent as typed,
     * untrimmed.
     */
    fun setPDFFile() {
        val cAttachmentlist = ArrayList<Attachment>()
        channelMessage.text = findViewById<EditText>(R.id.edtMessage).text.toString()
        channelMessage.hashTags = getAssignedTagNames()
        channelMessage.isReplyEnabled = replyEnableButton.isChecked
        if (channelMessage.type == "notice" || channelMessage.type == "alert")
            channelMessage.subType = ""
        else
            channelMessage.subType = subType

        try {
            // attachedFiles (PDF or audio picks) wins when non-empty and browsed documents are not
            // the current attachment; otherwise the browsed documents are used; if neither exists
            // the message goes out with an empty attachment list.
            if (attachmentType != "other_attachment" && attachedFiles != null && attachedFiles!!.size > 0) {
                for (doclist in attachedFiles!!) {
                    val file = doclist.file
                    cAttachmentlist.add(getAttactmentFromFile(file))
                }
            } else if (documents != null) {
                for (file in documents!!) {
                    cAttachmentlist.add(getAttactmentFromFile(file))
                }
            }
            channelMessage.attachments = cAttachmentlist

            val newInstance = GetDataFromServer(
                    object : IAsyncTaskCompleteListener<ResponseData> {
                        override fun OnTaskSuccess(
                                result: ResponseData,
                                id: Int
                        ) {
                            refreshChannel()
                            findViewById<ProgressView>(R.id.progressView).visibility = View.GONE
                            findViewById<ProgressView>(R.id.progressView).stop()
                        }

                        override fun OnTaskError(
                                result: ResponseData?,
                                id: Int
                        ) {
                            findViewById<ProgressView>(R.id.progressView).visibility = View.GONE
                            findViewById<ProgressView>(R.id.progressView).stop()
                        }
                    },
                    1, 2
            )

            findViewById<ProgressView>(R.id.progressView).visibility = View.VISIBLE
            findViewById<ProgressView>(R.id.progressView).start()
            Logger.logger("postData = " + Gson().toJson(channelMessage))
            newInstance.InitialiseRequest(
                    context,
                    "https://int.notices.example/api/channelMessages/multiple",
                    Gson().toJson(channelMessage),
                    loggedInUserId
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Encodes one file into an Attachment using its bare file name.
     */
    fun getAttactmentFromFile(file: File): Attachment {
        val mAttachment = Attachment()
        Logger.logger("multipleDocMimeType = $multipleDocMimeType")
        // The guessed type is kept local, so each file in the same send gets its own type.
        var mimeType = multipleDocMimeType
        if (mimeType.isNullOrEmpty())
            mimeType = IOUtils.getMimeType(this@CreateNoticeActivity, file.path)
        mAttachment.mimeType = mimeType
        try {
            val inputStream = FileInputStream(file)
            val buffer = ByteArrayOutputStream()
            val data = ByteArray(1024)

            var nRead = inputStream.read(data)
            while (nRead != -1) {
                buffer.write(data, 0, nRead)
                nRead = inputStream.read(data)
            }

            val decodedString = Base64.encodeToString(buffer.toByteArray(), Base64.DEFAULT)
            inputStream.close()
            Logger.logger("file.getName() = " + file.name)
            mAttachment.fileName = file.name
            mAttachment.stream = decodedString
            return mAttachment
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return mAttachment
    }

    /**
     * The adapter and multipleAttachments end up holding the same list object, so later edits to
     * one show in the other.
     */
    private fun setAdapter(filePaths: ArrayList<String>, type: String) {
        adapter.dataSource = filePaths
        multipleAttachments = ArrayList()
        multipleAttachments = filePaths

        // Records the key that the send and remove logic dispatch on, and gives the adapter a mime
        // type for displaying rows; an unknown key becomes "", which sends text only.
        when (type) {
            "other_attachment" -> {
                attachmentType = "other_attachment"
                adapter.attachmentType = "application/msword"
            }
            "audio_attachment" -> {
                attachmentType = "audio_attachment"
                adapter.attachmentType = "audio/mp3"
            }
            "pdf_attachment" -> {
                attachmentType = "pdf_attachment"
                adapter.attachmentType = "application/pdf"
            }
            "recorded_audio_attachment" -> {
                attachmentType = "recorded_audio_attachment"
                adapter.attachmentType = "audio/mp3"
            }
            "multiple_images" -> {
                attachmentType = "multiple_images"
                adapter.attachmentType = "image/jpg"
            }
            "single_image" -> {
                attachmentType = "single_image"
                adapter.attachmentType = "image/jpg"
            }
            else -> attachmentType = ""
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Handles every picker, camera and recorder result by request code, rebuilding the attachment
     * list from scratch each time.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val time = DateUtils.getCurrentTime()
        // Records the current time through setBackgroundTime on every returned result.
        setBackgroundTime(time, context)
        val files = ArrayList<String>()
        if (resultCode == Activity.RESULT_OK) {
            // Runs only for a successful result, so a cancelled picker keeps the shown list.
            adapter.dataSource.clear()
            multipleAttachments = ArrayList()
            try {
                IOUtils.hideKeyBoard(findViewById<EditText>(R.id.edtMessage).applicationWindowToken)
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            when (requestCode) {
                // Camera image (code 1): the URI is read back from where cameraFunction stored it.
                // Without storage permission, request code 3 resumes the work after the grant.
                1 -> // when click on camera button and image is clicked
                    try {
                        mImgURI = getCameraURI(context)
                        val selectedImagePath: String? = mImgURI.toString()
                        if (ContextCompat.checkSelfPermission(
                                        context,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            ActivityCompat.requestPermissions(
                                    this,
                                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_WRITE_EXTERNAL_STORAGE_IMAGE1
                            )
                        } else {
                            // On API 24 and later the file is only scanned and imageFilePath stays
                            // the path chosen in cameraFunction; older versions compress to a new
                            // file and use that path.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                BitmapUtils.scanFile(context, selectedImagePath)
                            } else {
                                imageFilePath = BitmapUtils.compressImage(selectedImagePath, context)
                                BitmapUtils.scanFile(context, imageFilePath)
                            }

                            if (checkModule(context, "EURO73", loggedInUserId)) {
                                isShow = true
                            }

                            if (imageFilePath != null && !TextUtils.isEmpty(imageFilePath)) {
                                files.add(imageFilePath!!)
                            }
                            setAdapter(files, "single_image")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(
                                context,
                                resources.getString(R.string.please_try_again),
                                Toast.LENGTH_SHORT
                        ).show()
                    }
                // Single-image result: a URI already inside the app's image directory is used as
                // is, while any other URI is compressed to a new file and scanned.
                2 ->
                    try {
                        mImgURI = data?.data
                        imageFilePath = BitmapUtils.compressImage(mImgURI.toString(), context)
                        if (mImgURI.toString().contains(StorageUtil.getExternalFilesDir().toString() + "/School Diary/Media/School Diary Images/")) {
                            imageFilePath = mImgURI.toString()
                        } else {
                            imageFilePath = BitmapUtils.compressImage(mImgURI.toString(), context)
                            BitmapUtils.scanFile(context, imageFilePath)
                        }

                        if (checkModule(context, "EURO73", loggedInUserId)) {
                            isShow = true
                        }

                        if (imageFilePath != null && !TextUtils.isEmpty(imageFilePath)) {
                            files.add(imageFilePath!!)
                        }

                        setAdapter(files, "single_image")

                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(
                                context,
                                resources.getString(R.string.please_try_again),
                                Toast.LENGTH_SHORT
                        ).show()
                    }
                // Each picked image that still exists is compressed and scanned, and the
                // compressed path is listed; missing files are skipped.
                6 -> {
                    // gallery multiple image picker
                    attachedFiles = data?.extras?.getSerializable("selected_array") as ArrayList<DocsDetails>

                    if (attachedFiles != null) {
                        for (docs in attachedFiles!!) {
                            if (docs.file.exists()) {
                                imageFilePath =
                                        BitmapUtils.compressImage(Uri.fromFile(docs.file).toString(), context)
                                BitmapUtils.scanFile(context, imageFilePath)

                                files.add(imageFilePath!!)
                            }
                        }
                    }
                    multipleAttachments = files
                    setAdapter(files, "multiple_images")
                }
                // PDF pick: existing files are listed only when there are at most ten. With
                // eleven, a toast appears and the list stays empty.
                7 -> {
                    // attachment
                    multipleDocMimeType = "application/pdf"
                    attachedFiles = data?.extras?.getSerializable("selected_array") as ArrayList<DocsDetails>

                    if (attachedFiles != null) {
                        for (docs in attachedFiles!!) {
                            if (docs.file.exists()) {
                                val file = docs.file
                                files.add(file.path)
                            }
                        }
                    }

                    if (files.size <= 10) {
                        multipleAttachments = files
                        setAdapter(files, "pdf_attachment")
                    } else {
                        Toast.makeText(
                                applicationContext,
                                "Maximum selection limit is ten.",
                                Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                // Audio pick: every existing file path is listed, with no limit on the count.
                8 -> {
                    // audio multiple picker
                    multipleDocMimeType = "audio/mp3"
                    attachedFiles = data?.extras?.getSerializable("selected_array") as ArrayList<DocsDetails>

                    if (attachedFiles != null) {
                        for (docs in attachedFiles!!) {
                            if (docs.file.exists()) {
                                val file = docs.file
                                files.add(file.path)
                            }
                        }
                    }
                    multipleAttachments = files
                    setAdapter(files, "audio_attachment")
                }
                // Every selected URI is read, from clipData for a multiple selection or from
                // data.data otherwise. Each path is listed, and each file is added to documents
                // only if it exists on disk.
                9 -> {
                    // other document
                    multipleDocMimeType = null
                    val uris = ArrayList<Uri?>()
                    val clip = data?.clipData
                    if (clip != null) {
                        for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri)
                    } else {
                        uris.add(data?.data)
                    }
                    documents = ArrayList()
                    for (uri in uris) {
                        files.add(IOUtils.getPathFromUri(context, uri))
                        val docPath = IOUtils.getPathFromUri(context, uri)
                        val file: File
                        if (docPath != null) {
                            file = File(docPath)
                            if (file.exists()) {
                                documents!!.add(file)
                            }
                        }
                    }
                    multipleAttachments = files
                    setAdapter(files, "other_attachment")
                }
                // A video picked from the gallery goes straight to the trimmer.
                PICK_VIDEO_FROM_GALLERY -> {
                    val selectedVideoUri: Uri? = data?.data
                    selectedVideoUri?.let { startTrimActivity(it) }
                }
                // Recorded video goes to the trimmer when storage write is granted. Otherwise
                // request code 20 is raised, and after the grant onRequestPermissionsResult starts
                // a new capture instead of reusing this result.
                CAPTURE_VIDEO ->
                    if (ContextCompat.checkSelfPermission(
                                    context,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        ActivityCompat.requestPermissions(
                                this,
                                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), RC_HANDLE_CAMERA_PERM
                        )
                    } else {
                        val selectedVideoUri = data?.data
                        selectedVideoUri?.let { startTrimActivity(it) }
                    }
            }
        }
    }

    /**
     * Hands the message text, reply flag and tags, along with the video URI, to TrimmerActivity
     * and finishes this screen without posting; the subtype is not set here.
     */
    private fun startTrimActivity(selectedVideoUri: Uri) {
        channelMessage.text = findViewById<EditText>(R.id.edtMessage).text!!.toString()
        channelMessage.isReplyEnabled = replyEnableButton.isChecked
        channelMessage.hashTags = getAssignedTagNames()
        val activity = Intent(this, TrimmerActivity::class.java)
        activity.putExtra("oldFilePath", selectedVideoUri.toString())
        activity.putExtra("channelMessage", channelMessage)
        startActivity(activity)
        finish()
    }

    /**
     * Returns tag names in selection order, and an empty list, never null, when none are assigned.
     */
    fun getAssignedTagNames(): List<String>? {
        val hashTags = ArrayList<String>()
        for (i in assignedTags.indices) {
            hashTags.add(assignedTags[i].name)
        }
        return hashTags
    }

    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked, and a denial does nothing, leaving the user to
        // tap again.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            when (requestCode) {
                // Code 0 repeats startRecording's granted branch; the flags were already set
                // before the request was made.
                PERMISSION_WRITE_EXTERNAL_STORAGE1 -> {
                    startMp3Recording()
                    counter = Counter(240000, 1000)
                    counter?.start()
                    findViewById<ImageView>(R.id.btnRecord).setImageResource(R.drawable.btn_record_stop)
                }
                // Code 1 comes from the microphone request on btnRecord and re-enters the record
                // toggle.
                PERMISSION_RECORD_AUDIO1 -> doRecording()
                // Code 3 finishes the camera image flow: it compresses and scans the image, then
                // previews it in CustomDialogClass with the activity title.
                PERMISSION_WRITE_EXTERNAL_STORAGE_IMAGE1 -> {
                    imageFilePath = BitmapUtils.compressImage(mImgURI.toString(), context)
                    BitmapUtils.scanFile(context, imageFilePath)
                    val imageBitmap = IOUtils.decodeFile(File(imageFilePath!!))

                    if (checkModule(context, "EURO73", loggedInUserId)) {
                        isShow = true
                    }
                    val cdd = CustomDialogClass(this, imageBitmap, title.toString(), isShow)
                    cdd.show()
                }
                // Code 4 continues a send that was waiting for storage access; code 20 restarts
                // video capture.
                PERMISSION_WRITE_EXTERNAL_STORAGE_PDF1 -> setPDFFile()
                RC_HANDLE_CAMERA_PERM -> captureVideoFromCamera()
            }
        }
    }

    /**
     * Mirrors the menu actions for choices made in the attachment options dialog, with the same
     * text and subtype gate; a null or unhandled option does nothing.
     */
    override fun onOptionSelected(option: AttachmentOptionsFragment.Option?) {
        when (option) {
            AttachmentOptionsFragment.Option.CAMERA -> {
                val message = findViewById<EditText>(R.id.edtMessage).text.toString().trim { it <= ' ' }
                if (checkModule(context, "EURO73", loggedInUserId)) {
                    if (!TextUtils.isEmpty(message)) {
                        if (isHomeConnect && subType == null)
                            selectSubTypeForHomeConnect(true)
                        else {
                            isImage = true
                            showDialog()
                        }
                    } else
                        Toast.makeText(
                                context,
                                resources.getString(R.string.please_enter_message),
                                Toast.LENGTH_SHORT
                        ).show()
                } else {
                    isImage = true
                    showDialog()
                }
            }
            AttachmentOptionsFragment.Option.GALLERY -> {
                val message = findViewById<EditText>(R.id.edtMessage).text.toString().trim { it <= ' ' }
                if (checkModule(context, "EURO73", loggedInUserId)) {
                    if (!TextUtils.isEmpty(message)) {
                        if (isHomeConnect && subType == null)
                            selectSubTypeForHomeConnect(true)
                        else
                            attachmentGalleryImageFunction()
                    } else
                        Toast.makeText(
                                context,
                                resources.getString(R.string.please_enter_message),
                                Toast.LENGTH_SHORT
                        ).show()
                } else {
                    attachmentGalleryImageFunction()
                }
            }
            AttachmentOptionsFragment.Option.PDF -> {
                val message = findViewById<EditText>(R.id.edtMessage).text.toString().trim { it <= ' ' }
                if (checkModule(context, "EURO73", loggedInUserId)) {
                    if (!TextUtils.isEmpty(message)) {
                        if (isHomeConnect && subType == null)
                            selectSubTypeForHomeConnect(true)
                        else
                            attachmentFunction()
                    } else
                        Toast.makeText(
                                context,
                                resources.getString(R.string.please_enter_message),
                                Toast.LENGTH_SHORT
                        ).show()
                } else {
                    attachmentFunction()
                }
            }
            AttachmentOptionsFragment.Option.AUDIO -> {
                val message = findViewById<EditText>(R.id.edtMessage).text.toString().trim { it <= ' ' }
                if (checkModule(context, "EURO73", loggedInUserId)) {
                    if (!TextUtils.isEmpty(message)) {
                        if (isHomeConnect && subType == null)
                            selectSubTypeForHomeConnect(true)
                        else
                            attachmentAudioFunction()
                    } else
                        Toast.makeText(
                                context,
                                resources.getString(R.string.please_enter_message),
                                Toast.LENGTH_SHORT
                        ).show()
                } else {
                    attachmentAudioFunction()
                }
            }
            AttachmentOptionsFragment.Option.RECORD_AUDIO -> {
                val message = findViewById<EditText>(R.id.edtMessage).text.toString().trim { it <= ' ' }
                if (checkModule(context, "EURO73", loggedInUserId)) {
                    if (!TextUtils.isEmpty(message)) {
                        if (isHomeConnect && subType == null)
                            selectSubTypeForHomeConnect(true)
                        else
                            setVisible(1)
                    } else
                        Toast.makeText(
                                context,
                                resources.getString(R.string.please_enter_message),
                                Toast.LENGTH_SHORT
                        ).show()
                } else {
                    setVisible(1)
                }
            }
            AttachmentOptionsFragment.Option.VIDEO -> {
                val message = findViewById<EditText>(R.id.edtMessage).text.toString().trim { it <= ' ' }
                if (checkModule(context, "EURO73", loggedInUserId)) {
                    if (!TextUtils.isEmpty(message)) {
                        if (isHomeConnect && subType == null) {
                            selectSubTypeForHomeConnect(true)
                        } else {
                            isImage = false
                            showDialog()
                        }
                    } else
                        Toast.makeText(
                                context,
                                resources.getString(R.string.please_enter_message),
                                Toast.LENGTH_SHORT
                        ).show()
                } else {
                    isImage = false
                    showDialog()
                }
            }
            // Document browsing is not gated on text or subtype, the same as the menu item.
            AttachmentOptionsFragment.Option.OTHER_DOCUMENT -> browseDocuments()
            else -> {
            }
        }
    }
}
