/*
 * Lets a user describe an event for a date range, optionally mark it a holiday and attach one
 * file, then posts it to the server for one audience type and adds it to the locally cached event
 * lists. onCreate reads the start and end times, the type and the recipient IDs from the launching
 * intent. The update menu action builds an Event, serializes it with Gson and runs
 * EventsTask.CreateEvent, whose listener updates the cache, bumps the summary counter and
 * broadcasts a refresh before closing the screen. Attachments come from a file picker, the camera
 * or a multi-document picker. Their results arrive in onActivityResult by request code, and each
 * ends in convertToAttachment, which fills the attachment field that the submit step reads.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.google.gson.Gson
import com.rey.material.widget.CheckBox
import com.squareup.picasso.Picasso
import com.rennonor.SchoolDiary.PreferenceManagerKt
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.activity.BaseActivity
import com.rennonor.SchoolDiary.async.EventsTask
import com.rennonor.SchoolDiary.async.TaskExecutor
import com.rennonor.SchoolDiary.listener.CustomListener
import com.rennonor.SchoolDiary.pojo.Attachment
import com.rennonor.SchoolDiary.pojo.DocsDetails
import com.rennonor.SchoolDiary.pojo.Event
import com.rennonor.SchoolDiary.util.BitmapUtils
import com.rennonor.SchoolDiary.util.Common
import com.rennonor.SchoolDiary.util.Constants
import com.rennonor.SchoolDiary.util.DateUtils
import com.rennonor.SchoolDiary.util.FileUtils
import com.rennonor.SchoolDiary.util.IOUtils
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.util.StorageUtil

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Random

/*
 * Declares a top-level Int constant for the image-capture attachment type.
 */
const val ATTACHMENT_TYPE_IMAGE_CAPTURE = 1888

/**
 * Relies on BaseActivity for loggedInUserId, which is sent as the creating user with the request.
 */
class CreateEventActivity : BaseActivity() {

    /**
     * Set in onCreateOptionsMenu and null until the menu is built, which is why visibleProgressBar
     * checks it before toggling.
     */
    private var menuUpdate: MenuItem? = null
    /**
     * Audience type from the EVENT_TYPE extra. It becomes the request path suffix and chooses
     * which cached list onSuccess appends to.
     */
    private var event_type: String? = null
    /**
     * Epoch milliseconds from the start_date and end_date extras, or 0 when an extra is absent.
     * They are formatted into the event's dateTime and endDateTime on submit.
     */
    private var startDateTime: Long = 0
    private var endDateTime: Long = 0
    /**
     * Recipient IDs from the IDS extra, copied into event.ids on submit.
     */
    private lateinit var list: LongArray
    /**
     * Set to startDateTime. It drives the action bar date, the server-format dateTime written on
     * success and the check for whether the event is today.
     */
    private lateinit var cal: Calendar
    /**
     * Built fresh on each submit. onSuccess reads it, which works because only the submit path
     * starts the create task.
     */
    private lateinit var event: Event
    private lateinit var context: Context
    /**
     * Last result of convertToAttachment. A later pick replaces it, and submit attaches whatever
     * is here at that moment.
     */
    private var attachment: Attachment? = null
    /**
     * Documents from the multi-document picker's selected_array extra. setPDFFile accepts the list
     * only when it holds exactly one entry.
     */
    private var attachedFiles: List<DocsDetails>? = null
    private var multipleDocMimeType: String? = null
    /**
     * Path of the file being attached, shared by the camera launch, the result callbacks and
     * convertToAttachment. Reading it before any assignment throws, because it is lateinit.
     */
    private lateinit var imageFilePath: String
    /**
     * Content URI from the file picker, kept while storage permission is requested under code 2.
     */
    private var pickedFileUri: Uri? = null
    /**
     * Handles the create request's outcome. onSuccess receives the new event id and the user the
     * request was made for, then edits that user's cached data instead of refetching it.
     */
    var addEventListener: CustomListener.ResponseListener = object : CustomListener.ResponseListener {
        override fun onSuccess(eventId: String, forUserId: Long) {
            visibleProgressBar(false)
            val preferenceManager = UserPreferenceManager.forUser(forUserId, context)
            var eventDetails = preferenceManager.eventDetails
            // dateTime is rewritten from cal in server format, replacing the value sent in the
            // request, so the cached copies built below carry the server format.
            event.dateTime = DateUtils.getDateInServerFormat(cal.time)
            // eventStatus is set only when this module check passes: a teacher's event is cached
            // as pendingApproval and any other role's as approved. Otherwise the status is left
            // unset.
            if (Common.checkModule(context, "G7W64J", forUserId)) {
                if (preferenceManager.userRole == "teacher") {
                    event.eventStatus = "pendingApproval"
                } else {
                    event.eventStatus = "approved"
                }
            }
            // The converted event goes into the list matching event_type. If the cached details or
            // that list is null, nothing is added, but the details are still written back below.
            if ("school" == event_type) {
                if (eventDetails != null) {
                    if (eventDetails.schoolEvents != null)
                        eventDetails.schoolEvents.addAll(
                            IOUtils.eventToSchoolEvent(
                                event,
                                eventId,
                                cal
                            )
                        )
                }
            } else if ("grade" == event_type) {
                if (eventDetails != null) {
                    if (eventDetails.gradeEvents != null)
                        eventDetails.gradeEvents.addAll(
                            IOUtils.eventToGradeEvent(
                                event,
                                eventId,
                                cal,
                                forUserId
                            )
                        )
                }
            } else if ("staff" == event_type) {
                if (eventDetails != null) {
                    if (eventDetails.staffEvents != null)
                        eventDetails.staffEvents.addAll(
                            IOUtils.eventToStaffEvents(
                                event,
                                eventId,
                                cal,
                                forUserId
                            )
                        )
                }
            } else {
                // Any type other than school, grade or staff, including parent, lands in
                // parentEvents.
                if (eventDetails != null) {
                    if (eventDetails.parentEvents != null)
                        eventDetails.parentEvents.addAll(
                            IOUtils.eventToParentEvents(
                                event,
                                eventId,
                                cal,
                                forUserId
                            )
                        )
                }
            }

            Logger.logger("eventDetails = " + Gson().toJson(eventDetails))
            // Writing the modified object back through the preference manager is what persists the
            // appended event.
            preferenceManager.eventDetails = eventDetails
            // Only an event starting today touches the summary. For example, events at 3 becomes
            // 4, and NEED_SUMMARY_REFRESH is raised so the summary is reloaded elsewhere.
            if (android.text.format.DateUtils.isToday(cal.timeInMillis)) {
                val summary = preferenceManager.summary
                if (summary != null) {
                    summary.events = summary.events + 1
                    preferenceManager.summary = summary
                    Constants.NEED_SUMMARY_REFRESH = true
                }
            }
            // Receivers of this action can reload their event lists before this screen finishes.
            val intent = Intent()
            intent.action = "com.rennonor.refreshevent"
            sendBroadcast(intent)
            finish()
        }

        // On failure only the progress state is cleared and the update action reappears, so the
        // same input can be submitted again.
        override fun onError(msg: String, forUserId: Long) {
            visibleProgressBar(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout_2.activity_create_event)
        // Assigned first, because the listener, the dialogs and the result handlers all use
        // context.
        context = this
        savedInstanceState?.getString("imageFilePath")?.let { imageFilePath = it }
        startDateTime = intent.getLongExtra("start_date", 0)
        endDateTime = intent.getLongExtra("end_date", 0)
        event_type = intent.getStringExtra("EVENT_TYPE")
        val df = SimpleDateFormat("dd MMM")
        // The IDS extra is required; the !! throws if the launching intent omits it.
        list = intent.getLongArrayExtra("IDS")!!
        Logger.logger("list IDS = " + Gson().toJson(list))
        cal = Calendar.getInstance()
        cal.timeInMillis = startDateTime
        // In English the title is built from the raw type, for example "Create grade Event", with
        // the start date as "dd MMM" below it.
        if (PreferenceManagerKt.getLanguage(context) == "en") {
            Common.showActionBar(
                this,
                "Create " + event_type + " Event",
                df.format(cal.time)
            )
        } else {
            // Other languages take the title from string resources. A type outside these four
            // leaves showActionBar uncalled.
            when (event_type) {
                "school" -> Common.showActionBar(
                    this,
                    resources.getString(R.string.create_school_event),
                    df.format(cal.time)
                )
                "grade" -> Common.showActionBar(
                    this,
                    resources.getString(R.string.create_grade_event),
                    df.format(cal.time)
                )
                "parent" -> Common.showActionBar(
                    this,
                    resources.getString(R.string.create_parent_event),
                    df.format(cal.time)
                )
                "staff" -> Common.showActionBar(
                    this,
                    resources.getString(R.string.create_staff_event),
                    df.format(cal.time)
                )
            }
        }

        // Opens the keyboard on the description field so typing can start right away.
        IOUtils.showKeyBoard(findViewById<EditText>(R.id.edtEventDescription))
        // Tapping the attach label opens the source chooser dialog.
        findViewById<TextView>(R.id.attachMediaText).setOnClickListener {
            uploadImageOnClick()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (::imageFilePath.isInitialized) outState.putString("imageFilePath", imageFilePath)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.menu_loader, menu)
        // The update action is kept so visibleProgressBar can hide it during a request.
        menuUpdate = menu.findItem(R.id.action_update)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_update -> {
                // Length of the untrimmed description text, so spaces count.
                val description: Int =
                    findViewById<EditText>(R.id.edtEventDescription).text.toString().length
                // At least two characters are needed: "a" only shows the toast, while "ab" is
                // submitted.
                if (description > 1) {
                    event = Event()
                    // Both times are formatted with DateUtils.getDateOfBirthFormat for the
                    // request.
                    event.dateTime = DateUtils.getDateOfBirthFormat(startDateTime)
                    event.endDateTime = DateUtils.getDateOfBirthFormat(endDateTime)
                    event.description =
                        findViewById<EditText>(R.id.edtEventDescription).text.toString()
                    event.isHoliday = findViewById<CheckBox>(R.id.isHoliday).isChecked
                    if (attachment != null) {
                        // Attached only if a pick has produced one; otherwise the event is sent
                        // without an attachment.
                        event.setAttachment(attachment)
                    }
                    // event.ids takes an ArrayList, so the primitive LongArray is copied element
                    // by element.
                    val list1: ArrayList<Long> = java.util.ArrayList()
                    for (l: Long in list) {
                        list1.add(l)
                    }
                    event.ids = list1
                    // Hiding the update action here means it can't be tapped again until the
                    // listener reports back.
                    visibleProgressBar(true)

                    // The path is "/" plus the type, for example "/grade", and the body is the
                    // event as JSON. The trailing true is passed through to EventsTask unchanged.
                    TaskExecutor.execute(
                        EventsTask.CreateEvent(
                            context,
                            addEventListener,
                            "/" + event_type,
                            Gson().toJson(event),
                            loggedInUserId,
                            true
                        )
                    )
                    // The result is set as soon as the task is queued, not when the server
                    // answers. The screen stays open until onSuccess calls finish.
                    setResult(RESULT_OK)
                } else {
                    Toast.makeText(
                        applicationContext,
                        resources.getString(R.string.please_add_description),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            // Up navigation closes the screen without sending anything.
            android.R.id.home -> finish()
        }
        return true
    }

    /**
     * Toggles the indeterminate progress indicator and sets the update action to the opposite
     * visibility.
     */
    private fun visibleProgressBar(visible: Boolean) {
        setSupportProgressBarIndeterminateVisibility(visible)
        if (menuUpdate != null) {
            menuUpdate!!.isVisible = !visible
        }
    }

    /**
     * Opens a system picker for images and common office, text and PDF files; the result comes
     * back under request code 2.
     */
    private fun browseImages() {
        val mimeTypes: Array<String> = arrayOf(
            "image/*",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "text/plain",
            "application/pdf"
        )

        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.type = if (mimeTypes.size == 1) mimeTypes[0] else "*/*"
            if (mimeTypes.isNotEmpty()) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            }
        } else {
            var mimeTypesStr: String = ""
            for (mimeType: String in mimeTypes) {
                mimeTypesStr += "$mimeType|"
            }
            mimeTypesStr = mimeTypesStr.substring(0, mimeTypesStr.length - 1)
            intent.type = mimeTypesStr
        }
        startActivityForResult(
            Intent.createChooser(intent, "ChooseFile"),
            2
        )
    }

    /**
     * Dialog item 0 opens the file picker, item 1 opens the camera, and any other item opens the
     * multi-document picker.
     */
    private fun uploadImageOnClick() {
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this)
        alertDialog.setTitle(resources.getString(R.string.choose_image_source))
        alertDialog.setItems(R.array.choose_attachment)
        { dialog: DialogInterface, item: Int ->
            when (item) {
                0 -> {
                    browseImages()
                    dialog.dismiss()
                }
                1 -> {
                    cameraFunction()
                    dialog.dismiss()
                }
                else -> {
                    // The multi-document picker action is launched with request code 9, whose
                    // result is read as a selected_array list.
                    multipleDocMimeType = "application/pdf"
                    val intent = Intent("com.rennonor.ACTION_DOC_MULTIPLE_PICK")
                    intent.putExtra("tag_ids", "PDF")
                    startActivityForResult(
                        intent, 9
                    )
                    dialog.dismiss()
                }
            }
        }
        alertDialog.show()
    }

    /**
     * On KitKat and later, starts the multi-document picker under request code 7. In every case it
     * then opens a chooser for document types under request code 9.
     */
    private fun browseDocuments() {

        val mimetypes = arrayOf(
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .doc & .docx
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation", // .ppt & .pptx
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xls & .xlsx
            "text/plain",
            "application/pdf"
        )

        val i = Intent(Intent.ACTION_OPEN_DOCUMENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val intent1 = Intent("com.rennonor.ACTION_DOC_MULTIPLE_PICK")
            intent1.putExtra("tag_ids", "PDF")
            startActivityForResult(
                intent1,
                7
            )
        } else {
            var mimeTypesStr = ""
            for (mimeType in mimetypes) {
                mimeTypesStr += "$mimeType|"
            }
            i.type = mimeTypesStr.substring(0, mimeTypesStr.length - 1)
        }
        startActivityForResult(Intent.createChooser(i, "ChooseFile"), 9)
    }

    /**
     * Builds a random file name in the app's external media folder, from School_Diary_0.jpg to
     * School_Diary_99999.jpg, and asks the camera to write the photo there.
     */
    private fun cameraFunction() {
        val random = Random()
        imageFilePath =
            StorageUtil.getExternalFilesDir().toString() + "/School Diary/Media/School Diary Images/School_Diary_" + random.nextInt(
                100000
            ) + ".jpg"
        val imageFileUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                context,
                "com.rennonor.provider",
                File(imageFilePath)
            )
        } else {
            Uri.fromFile(File(imageFilePath))
        }
        // The URI is saved in preferences so the 1888 result handler can read it back.
        PreferenceManagerKt.setCameraURI(imageFileUri.toString(), this)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri)
        startActivityForResult(intent, ATTACHMENT_TYPE_IMAGE_CAPTURE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Cancelled or failed results are ignored, leaving any earlier attachment in place.
        if (resultCode == RESULT_OK) {
            try {
                // Keeps the keyboard hidden when returning from the picker or camera; a failure
                // here is only logged.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (requestCode == 2) {
                val uri = intent?.data
                // Without storage permission, the picker result is not read yet. The URI is kept
                // and permission is requested with code 2, whose grant resolves it.
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    pickedFileUri = uri
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        2
                    )
                } else
                    try {
                        // Resolves the picked content URI to a file path through
                        // FileUtils.getPath. Any failure shows the exception message and a retry
                        // toast.
                        val path = FileUtils.getPath(this, uri)
                        imageFilePath = path
                        Logger.logger("filePath isPdf = testingPath $imageFilePath")
                        convertToAttachment(imageFilePath)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.errorLog(e.stackTrace.toString())
                        Toast.makeText(context, e.message.toString(), Toast.LENGTH_SHORT).show()
                        Toast.makeText(
                            context,
                            resources.getString(R.string.please_try_again),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
            } else if (requestCode == ATTACHMENT_TYPE_IMAGE_CAPTURE) {
                try {
                    // The camera URI saved by cameraFunction is read back here.
                    val cameraURI = PreferenceManagerKt.getCameraURI(this)
                    if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        ActivityCompat.requestPermissions(
                            this,
                            arrayOf(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ),
                            3
                        )
                    } else {
                        // On N and later the photo is only media-scanned, and imageFilePath keeps
                        // the path set in cameraFunction. Earlier versions compress it first and
                        // switch imageFilePath to the compressed file.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            BitmapUtils.scanFile(this, cameraURI.toString())
                        } else {
                            imageFilePath = BitmapUtils.compressImage(cameraURI.toString(), this)
                            BitmapUtils.scanFile(context, imageFilePath)
                        }
                        convertToAttachment(imageFilePath)
                        Logger.logger("filePath =1 $imageFilePath")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(
                        this,
                        resources.getString(R.string.please_try_again),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else if (requestCode == 9) {
                intent?.data
                attachedFiles = intent?.extras?.getSerializable("selected_array") as? List<DocsDetails>
                if (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ),
                        1
                    )
                } else {
                    try {
                        // Both the result intent and its extras are required; a missing one throws
                        // into the catch below, which shows the retry toast.
                        val bundle = intent!!.extras
                        attachedFiles = bundle!!.getSerializable("selected_array") as List<DocsDetails>?
                        sendPdf()
                        Logger.logger("filePath isPdf = testingPath $imageFilePath")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.errorLog(e.stackTrace.toString())
                        Toast.makeText(
                            context,
                            resources.getString(R.string.please_try_again),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }
    }

    /**
     * Shows the attachment card, chooses a preview from the MIME type, then reads the whole file
     * and stores its name, type and Base64 content in the attachment field.
     */
    private fun convertToAttachment(filePath: String): Attachment? {
        findViewById<CardView>(R.id.attachmentLayout).visibility = View.VISIBLE
        val mimeType = IOUtils.getMimeType(this, filePath)
        Logger.logger("file mimeType = $mimeType")
        findViewById<TextView>(R.id.fileName).text = File(filePath).name
        // Only types containing "image/jpg" get a Picasso preview. PDFs get the PDF icon, and
        // other types get the icon from IOUtils.getFileIcon; the preview image is hidden for both.
        if (mimeType.contains("image/jpg")) {
            findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.image_placeholder)
            Picasso.get().load(filePath).centerInside().into(findViewById<ImageView>(R.id.attachmentImage))
        } else if (mimeType.contains("application/pdf")) {
            findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.vector_pdf)
            findViewById<ImageView>(R.id.attachmentImage).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.icon).setImageResource(
                IOUtils.getFileIcon(
                    mimeType
                )
            )
            findViewById<ImageView>(R.id.attachmentImage).visibility = View.GONE
        }
        // A new Attachment is created before reading. If the read fails, the field is cleared, so
        // submit sends the event without an attachment.
        attachment = Attachment()
        try {
            val file = File(filePath)
            val fis = FileInputStream(file)
            val bos = ByteArrayOutputStream()
            val b = ByteArray(1024)
            var read: Int
            // Reads in 1024-byte chunks until read returns -1. A 2500-byte file arrives as 1024,
            // 1024 and 452 bytes.
            while (fis.read(b).also { read = it } != -1) {
                bos.write(b, 0, read)
            }
            val bytes = bos.toByteArray()
            // Base64.DEFAULT breaks the output into lines, so the encoded stream contains
            // newlines.
            val encoded = Base64.encodeToString(bytes, Base64.DEFAULT)
            fis.close()
            Logger.logger("file.getName() = " + file.name)
            if (attachment != null) {
                attachment!!.fileName = file.name
                attachment!!.mimeType = mimeType
                attachment!!.stream = encoded
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            attachment = null
        } catch (e: IOException) {
            e.printStackTrace()
            attachment = null
        }
        return attachment
    }

    /**
     * A grant for request code 1 resumes through setPDFFile, which reads attachedFiles. Code 2
     * resumes the file pick and code 3 the camera photo.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 1) {
            setPDFFile()
        } else if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 2) {
            try {
                imageFilePath = FileUtils.getPath(this, pickedFileUri)
                convertToAttachment(imageFilePath)
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(context, resources.getString(R.string.please_try_again), Toast.LENGTH_SHORT).show()
            }
        } else if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 3) {
            try {
                val cameraURI = PreferenceManagerKt.getCameraURI(this)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    BitmapUtils.scanFile(this, cameraURI.toString())
                } else {
                    imageFilePath = BitmapUtils.compressImage(cameraURI.toString(), this)
                    BitmapUtils.scanFile(context, imageFilePath)
                }
                convertToAttachment(imageFilePath)
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(context, resources.getString(R.string.please_try_again), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Checks storage permission again before handling the picked documents. Without it, it
     * requests permission with code 1, whose grant calls setPDFFile.
     */
    private fun sendPdf() {
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) ActivityCompat.requestPermissions(
            this, arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), 1
        )
        else
            setPDFFile()
    }

    /**
     * Turns the multi-picker selection into the attachment.
     */
    private fun setPDFFile() {
        val array = ArrayList<DocsDetails>()
        // Exactly one document is accepted, so the loop runs once. A null list or two selected
        // files only shows the limit toast and leaves the earlier attachment in place.
        if (attachedFiles != null && attachedFiles!!.size == 1) for (details in attachedFiles!!) {
            val file = details.file
            val path = file.path
            imageFilePath = path
            convertToAttachment(imageFilePath)
        } else Toast.makeText(this, "The maximum selection limit is one", Toast.LENGTH_SHORT)
            .show()
    }
}
