/*
 * Lets staff create an incident report, or view and update one, covering a date, a status, an
 * incident type, details, the people involved, photos of the incident and of its resolution, and
 * whether parents are informed. onCreate runs init, which reads the intent extras, wires the
 * IncidentReportViewModel observers and, in edit mode, fills the form through showData.
 * setListeners then wires the inputs, and setFocus locks the form for the "user" role. Inputs land
 * in fields (server-format dates, status, type, split contact lists, Base64 attachment lists),
 * which checkForNullFields validates and submitReport packs into one IncidentReportResponse for
 * viewModel.postEntry. Contact, gallery and camera results return through onActivityResult under
 * request codes 88, 6 and ATTACHMENT_TYPE_IMAGE_CAPTURE.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.roomorama.caldroid.CaldroidFragment
import com.roomorama.caldroid.CaldroidListener
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.adapter.DaycareGridPhotoPostAdapter
import com.rennonor.SchoolDiary.adapter.IncidentTypeSpinnerAdapter
import com.rennonor.SchoolDiary.fragments.ImagePreviewFragment
import com.rennonor.SchoolDiary.getCameraURI
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.pojo.MediaDetails
import com.rennonor.SchoolDiary.pojo.MyContact
import com.rennonor.SchoolDiary.services.models.ChildIncidentResponse
import com.rennonor.SchoolDiary.services.models.IncidentAttachment
import com.rennonor.SchoolDiary.services.models.IncidentMedia
import com.rennonor.SchoolDiary.services.models.IncidentReportResponse
import com.rennonor.SchoolDiary.services.models.IncidentType
import com.rennonor.SchoolDiary.services.models.IncidentTypeResponse
import com.rennonor.SchoolDiary.services.models.UserIncidentResponse
import com.rennonor.SchoolDiary.setCameraURI
import com.rennonor.SchoolDiary.toJson
import com.rennonor.SchoolDiary.util.BitmapUtils
import com.rennonor.SchoolDiary.util.DateUtils
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.util.StorageUtil
import com.rennonor.SchoolDiary.viewmodels.IncidentReportViewModel
import kotlinx.android.synthetic.main.activity_incidence_reporting.*
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Calendar
import java.util.Date
import java.util.Random

/**
 * One screen serves both modes, chosen by the "isEdit" extra: a new report uses the type spinner
 * and sends everything, while an edited report shows its stored type as text and sends only its id
 * with the status, resolution and parent fields.
 */
class IncidentReportingActivity : AppCompatActivity() {

    /**
     * Request code for the camera intent, matched again in onActivityResult.
     */
    private val ATTACHMENT_TYPE_IMAGE_CAPTURE = 1888
    /**
     * Incident photos: Base64 attachments picked in this session for a new report, or, in edit
     * mode, the stored attachments that the incident grid previews by position.
     */
    private var incidentAttachments = ArrayList<IncidentAttachment>()
    /**
     * Stored resolution attachments from the edited report, used only to build previews when a
     * resolution grid item is tapped.
     */
    private var resolutionmediaAttachments = java.util.ArrayList<IncidentAttachment>()
    /**
     * Resolution photos picked in this session, already Base64-encoded; submitReport sends this
     * list as resolutionAttachments.
     */
    private var attachments = java.util.ArrayList<IncidentAttachment>()
    /**
     * Mixed list of Child and MyContact objects; sortContacts splits it into childUserIds and
     * myContactsUserIds for the payload.
     */
    private var selectedContacts = ArrayList<Any>()
    private lateinit var myContactsUserIds: java.util.ArrayList<UserIncidentResponse>
    private var loggedInUserId: Long = AppRennonor.getLoggedInUserId()
    private lateinit var statusList: ArrayList<String>
    private lateinit var imageFilePath: String
    private lateinit var viewModel: IncidentReportViewModel
    private lateinit var childUserIds: java.util.ArrayList<ChildIncidentResponse>
    /**
     * Label of the chosen status spinner entry; the "Select incident status" placeholder counts as
     * no choice.
     */
    private var status: String = ""
    /**
     * Resolution date in server format, set by resolutionDateListener or copied from the edited
     * report.
     */
    private var dateResolution: String = ""
    /**
     * Incident date in server format; the label in dateOfIncident is what validation checks.
     */
    private var dateIncident: String = ""
    private lateinit var calendar: CaldroidFragment
    private var incidentId = 0L
    /**
     * Spinner picks carry only incidentTypeId, while edited reports carry the stored type with its
     * name.
     */
    private var type: IncidentType? = null
    /**
     * Set once btnCancel switches to free-text type entry; validation then skips the spinner check
     * and submitReport builds the type from the typed text.
     */
    private var addingNewType: Boolean = false
    private var isEdit = false
    /**
     * Records which attach button was tapped last, so returned images go to the resolution list or
     * the incident list.
     */
    private var isResolutionMedia = false
    private var canOnlyView = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_incidence_reporting)
        init()
        // setListeners reads isEdit and statusList, so it has to run after init has set them.
        setListeners()
        // Runs last because setOnClickListener marks a view clickable again, so the isClickable =
        // false calls would be undone if listeners were attached afterwards.
        setFocus()
    }

    /**
     * For the "user" role the form becomes read-only: the parent switch is hidden and every input
     * and attach button is disabled, so that role can only read the report.
     */
    private fun setFocus() {
        //make view only
        if (UserPreferenceManager.forUser(AppRennonor.getLoggedInUserId()).userRole!!.equals(
                "user", true)
        ) {
            switch_layout.visibility = View.GONE
            spinnerIncidentTypeCard.isEnabled = false
            dateOfIncident.isClickable = false
            layoutDescription.isEnabled = false
            detailsOfIncident.isEnabled = false
            textSelectedContacts.isClickable = false
            statusSpinner.isEnabled = false
            incidentAttachmentButton.isClickable = false
            layoutActionTaken.isEnabled = false
            resolution.isEnabled = false
            resolutionDate.isClickable = false
            attachResolutionMedia.isClickable = false
        }
    }

    /**
     * Sets up the toolbar, the placeholder labels and the status list, reads the launch extras,
     * and subscribes to the view model's LiveData. Incident types are fetched only for a new
     * report, because edit mode shows the stored type as text.
     */
    private fun init() {
        val toolbar = findViewById<Toolbar>(com.rennonor.R.id.toolbar)
        toolbar.title = "Incidents"
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        dateOfIncident.text = "Select Date of incident"
        resolutionDate.text = "Select Resolution date"
        // Index 0 is a placeholder that validation rejects; the other labels are sent to the
        // server exactly as written.
        statusList = arrayListOf(
            "Select incident status",
            "Open",
            "Closed",
            "Assigned"
        )
        // The activity must be started with extras, because the !! on intent.extras throws
        // otherwise.
        if (intent.extras!!.getSerializable("selectedContacts") != null) {
            selectedContacts =
                intent.extras!!.getSerializable("selectedContacts") as ArrayList<Any>

            textSelectedContacts.text = "Selected contacts : " + selectedContacts.size

        }

        viewModel = ViewModelProviders.of(this).get(IncidentReportViewModel::class.java)
        isEdit = intent.extras!!.getBoolean("isEdit")
        canOnlyView = intent.extras!!.getBoolean("canOnlyView")
        // Splits contacts passed at launch; onActivityResult runs it again when the contact picker
        // returns.
        sortContacts(selectedContacts)

        if (isEdit) {
            showData()
        } else {
            viewModel.getIncidentTypes(loggedInUserId)
        }


        viewModel.incidentTypes.observe(this, androidx.lifecycle.Observer {
            if (it != null && it.isNotEmpty()) {
                // Inserts a placeholder with id 0 at index 0 of the received list, so the spinner
                // opens on the prompt, and a pick of it leaves a type with id 0 that validation
                // rejects.
                it.add(0, IncidentTypeResponse(0L, "Select incident type"))
                val spinnerAdapter = IncidentTypeSpinnerAdapter(this, it)
                spinnerIncidentType.adapter = spinnerAdapter
                progressView.stop()
                progressView.visibility = View.GONE

            } else {
                progressView.stop()
                progressView.visibility = View.GONE

            }
        })
        // true means the report was stored, so the screen closes; any other value keeps the form
        // open with an error toast.
        viewModel.posted.observe(this, androidx.lifecycle.Observer {
            if (it == true) {
                Logger.logger("finish")
                finish()
            } else {
                progressView.stop()
                progressView.visibility = View.GONE

                Toast.makeText(
                    this,
                    resources.getString(R.string.oops_something_went_wrong_please_try_again_later),
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
        viewModel.reports.observe(this, androidx.lifecycle.Observer {
            if (it != null) {

                progressView.stop()
                progressView.visibility = View.GONE
            } else {
                progressView.stop()
                progressView.visibility = View.GONE
            }
        })
        viewModel.error.observe(this, androidx.lifecycle.Observer {
            Toast.makeText(
                this,
                resources.getString(R.string.oops_something_went_wrong_please_try_again_later),
                Toast.LENGTH_SHORT
            ).show()
            progressView.stop()
            progressView.visibility = View.GONE
        })
        viewModel.loading.observe(this, androidx.lifecycle.Observer {
            if (it == true) {
                progressView.start()
                progressView.visibility = View.VISIBLE
            } else {
                progressView.visibility = View.GONE
                progressView.stop()
            }
        })

        // Holds "True" or "False" and mirrors it into the switch label, which submitReport reads
        // back to set informToParent.
        var statusToParent = ""

        switch_toParent.setOnCheckedChangeListener { buttonView, isChecked ->
            statusToParent = isChecked.let {
                if (isChecked) "True"
                else "False"
            }
            switch_toParent.text = statusToParent

        }

    }


    /**
     * Fills the form from the "incident" extra and turns it into an update form: media attachment
     * and the type spinner are hidden, the stored type is shown as text, and the date and details
     * become non-editable. Contacts from the report are appended to selectedContacts as Child and
     * MyContact objects.
     */
    private fun showData() {
        val incidentReportResponse =
            intent.getSerializableExtra("incident") as IncidentReportResponse
        // An edited report has to carry an id, because the !! throws otherwise; submitReport sends
        // this id to update the report.
        incidentId = incidentReportResponse.id!!
        attachIncidentMediaText.visibility = View.GONE
        incidentAttachmentButton.visibility = View.GONE

        typeOfIncidentEdt.visibility = View.VISIBLE
        spinnerIncidentTypeCard.visibility = View.INVISIBLE
        layoutTypeEdt.visibility = View.VISIBLE

        btnCancel.visibility = View.GONE
        //make view only
        dateOfIncident.isFocusable = false
        dateOfIncident.isClickable = false
        dateOfIncident.isEnabled = false
        detailsOfIncident.isFocusable = false
        typeOfIncidentEdt.isFocusable = false
        if (incidentReportResponse.incidentType != null && incidentReportResponse.incidentType?.typeOfIncident != null
                && incidentReportResponse.incidentType?.typeOfIncident?.isNotBlank()!!
            ) {
            typeOfIncidentEdt.setText(incidentReportResponse.incidentType?.typeOfIncident)
            // Keeping the stored type, including its name, lets the type check in
            // checkForNullFields pass without a spinner choice.
            type = incidentReportResponse.incidentType
        }
        if (incidentReportResponse.informToParent == true) {
            switch_toParent.isChecked = true
            // The label becomes "true" in lower case; submitReport compares it with "True"
            // ignoring case, so parents stay marked as informed.
            switch_toParent.text = incidentReportResponse.informToParent.toString()
        }

        if (incidentReportResponse.resolutionAttachments != null) {
            resolutionmediaAttachments = incidentReportResponse.resolutionAttachments!!
        }
        if (incidentReportResponse.incidentAttachments != null) {
            attachIncidentMediaText.visibility = View.VISIBLE
            incidentAttachments = incidentReportResponse.incidentAttachments!!
        }

        dateIncident = incidentReportResponse.dateOfIncident
        status = incidentReportResponse.incidentStatus
        incidentReportResponse.students?.forEach {
            val child = Child()
            child.id = it.childId!!
            child.firstName = it.childName
            selectedContacts.add(child)
        }
        incidentReportResponse.users?.forEach {
            val myContact = MyContact()
            myContact.id = it.userId!!
            myContact.firstName = it.userName
            selectedContacts.add(myContact)
        }

        val spinnerArrayAdapter =
            ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, statusList)
        statusSpinner.adapter = spinnerArrayAdapter
        val position = spinnerArrayAdapter.getPosition(status)
        statusSpinner.setSelection(position)
        // Counted from the report's own student and user lists; a missing list counts as 0, so 2
        // students and no users shows "Selected contacts : 2".
        val contactsCount =
            (incidentReportResponse.students?.size ?: 0) + (incidentReportResponse.users?.size ?: 0)
        textSelectedContacts.text = "Selected contacts : " + contactsCount
        detailsOfIncident.setText(incidentReportResponse.detailsOfIncident)
        if (incidentReportResponse.dateOfIncident.isNullOrBlank().not()) {
            dateOfIncident.text =
                "Date of incident : " + DateUtils.getCommentDate(incidentReportResponse.dateOfIncident)
        }
        if (incidentReportResponse.resolutionDate.isNullOrBlank().not()) {
            dateResolution = incidentReportResponse.resolutionDate!!
            resolutionDate.text =
                "Resolution date : " + DateUtils.getCommentDate(incidentReportResponse.resolutionDate)
        }
        if (incidentReportResponse.resolution.isNullOrBlank().not()) {
            resolution.setText(incidentReportResponse.resolution)
        }
        // Only non-blank media paths are shown; both grids are filled with isUrl true, so these
        // server paths are displayed but never Base64-encoded or sent again.
        val resolutionMediaPath = java.util.ArrayList<String>()
        val incidentMediaPath = java.util.ArrayList<String>()
        incidentReportResponse.resolutionAttachments?.forEach { path ->
            if (path.mediaPath.isNullOrBlank().not()) {
                resolutionMediaPath.add(path.mediaPath!!)
            }
        }
        incidentReportResponse.incidentAttachments?.forEach { path ->
            if (path.mediaPath.isNullOrBlank().not()) {
                incidentMediaPath.add(path.mediaPath!!)
            }
        }

        if (resolutionMediaPath.size != 0) {
            attachResolutionMediaText.visibility = View.VISIBLE
            setImagesToGrid(resolutionMediaPath, true, true)
        }
        if (incidentMediaPath.size != 0) {
            setImagesToGrid(incidentMediaPath, true, false)
        }
    }

    /**
     * Rebuilds both payload lists from scratch on every call. A Child goes to childUserIds with
     * its full name. A MyContact with role "user" also goes to childUserIds, named by first and
     * last name, and any other MyContact goes to myContactsUserIds. Objects of other types are
     * skipped.
     */
    private fun sortContacts(selectedContacts: ArrayList<Any>) {
        childUserIds = java.util.ArrayList()
        myContactsUserIds = java.util.ArrayList()
        selectedContacts.forEach { contact ->
            when (contact) {
                is Child -> {
                    val item = ChildIncidentResponse()
                    item.childId = contact.id
                    item.childName = contact.fullName
                    childUserIds.add(item)
                }
                is MyContact -> {
                    // Role is compared ignoring case, so "User" and "USER" are also filed as
                    // students.
                    if (contact.role.equals("user", true)) {
                        val item = ChildIncidentResponse()
                        item.childId = contact.id
                        item.childName = contact.firstName + " " + contact.lastName
                        childUserIds.add(item)
                    } else {
                        val item = UserIncidentResponse()
                        item.userId = contact.id
                        item.userName = contact.firstName + " " + contact.lastName
                        myContactsUserIds.add(item)
                    }

                }
            }
        }

    }

    /**
     * Marks a spinner as invalid by reddening the TextView it currently shows and replacing its
     * text with "Please select " plus the field name. Only the displayed text changes, and nothing
     * happens when the spinner has no selected view.
     */
    private fun setError(spinner: Spinner, from: String) {
        if (spinner.selectedView != null) {
            val errorText = spinner.selectedView as TextView
            errorText.error = ""
            errorText.setTextColor(Color.RED)
            errorText.text = "Please select " + from
        }
    }

    /**
     * Wires date pickers, attach buttons, the free-text type switch, the contact picker and both
     * spinners. Listeners only write to fields; nothing is validated or sent until the menu action
     * runs checkForNullFields.
     */
    private fun setListeners() {
        dateOfIncident.setOnClickListener {
            showCalendar(false)
        }

        // Setting isResolutionMedia before the source dialog decides where the images land when
        // onActivityResult returns.
        attachResolutionMedia.setOnClickListener {
            isResolutionMedia = true
            uploadImageOnClick()
        }

        incidentAttachmentButton.setOnClickListener {
            isResolutionMedia = false
            uploadImageOnClick()
        }

        // Switches from the type spinner to a typed type name; nothing in this class switches
        // back.
        btnCancel.setOnClickListener {
            addingNewType = true
            btnCancel.visibility = View.INVISIBLE
            spinnerIncidentTypeCard.visibility = View.INVISIBLE

            typeOfIncidentEdt.visibility = View.VISIBLE
            layoutTypeEdt.visibility = View.VISIBLE
        }

        textSelectedContacts.setOnClickListener {
            // Passes the current selection to the contact picker; its result returns under request
            // code 88 and replaces selectedContacts.
            val i = Intent(this, AllContactActivity::class.java)
            i.putExtra("selectedContacts", selectedContacts)
            i.putExtra("isEdit", true)
            i.putExtra("canOnlyView", canOnlyView)
            startActivityForResult(i, 88);
        }

        resolutionDate.setOnClickListener {
            showCalendar(true)
        }
        // In edit mode showData has already set this adapter and selected the stored status, so a
        // second adapter would reset that selection.
        if (!isEdit) {
            val arrayAdapter = ArrayAdapter<String>(
                this,
                R.layout.support_simple_spinner_dropdown_item,
                statusList
            )
            statusSpinner.adapter = arrayAdapter
        }

        statusSpinner.onItemSelectedListener = object :
            AdapterView.OnItemClickListener,
            AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
            }

            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                // A spinner reports its initial position 0 once laid out, so status holds the
                // placeholder label until a real status is picked.
                status = statusSpinner.getItemAtPosition(p2) as String
            }

            override fun onItemClick(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
            }
        }

        spinnerIncidentType.prompt = "Select incident type"
        spinnerIncidentType.onItemSelectedListener = object :
            AdapterView.OnItemClickListener,
            AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
            }

            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                // Builds a fresh type holding only the picked id; picking the placeholder gives id
                // 0 and no name, which checkForNullFields rejects.
                val it = spinnerIncidentType.getItemAtPosition(p2) as IncidentTypeResponse
                type = IncidentType()
                type!!.incidentTypeId = it.id

            }


            override fun onItemClick(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
            }
        }

    }

    /**
     * Creates a new Caldroid dialog on every tap and keeps it in calendar, so the matching
     * listener can dismiss the dialog on a valid pick.
     */
    private fun showCalendar(isForResolutionDate: Boolean) {


        calendar = CaldroidFragment()
        if (isForResolutionDate) {
            calendar.setCaldroidListener(resolutionDateListener)
        } else {
            calendar.setCaldroidListener(listener)
        }

        val bundle = Bundle()

        bundle.putString("dialogTitle", resources.getString(R.string.select_a_date))
        calendar.arguments = bundle

        calendar.show(supportFragmentManager, "CALDROID_DIALOG_FRAGMENT");
    }

    /**
     * Rejects any date after the current moment with a toast and leaves the dialog open; a valid
     * date updates the label and dateIncident, then closes the dialog.
     */
    internal val listener = object : CaldroidListener() {
        override fun onSelectDate(date: Date, view: View) {
            val today = Calendar.getInstance()
            if (date > today.time) {
                Toast.makeText(
                    applicationContext,
                    resources.getString(R.string.please_select_current_or_previous_date),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                dateOfIncident.text =
                    "Date of incident : " + DateUtils.getCommentDate(date)

                // The label keeps the display format for the user, while dateIncident keeps the
                // server format that goes into the payload.
                dateIncident = DateUtils.getDateInServerFormat(date)

                calendar.dismiss()
            }

        }

        override fun onChangeMonth(month: Int, year: Int) {
        }

        override fun onLongClickDate(date: Date, view: View) {
        }

        override fun onCaldroidViewCreated() {
        }
    }
    /**
     * Same rule as listener, but writes resolutionDate's label and dateResolution.
     */
    private val resolutionDateListener = object : CaldroidListener() {
        override fun onSelectDate(date: Date, view: View) {
            val today = Calendar.getInstance()
            if (date > today.time) {
                Toast.makeText(
                    applicationContext,
                    resources.getString(R.string.please_select_current_or_previous_date),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                resolutionDate.text =
                    "Resolution date : " + DateUtils.getCommentDate(date)

                dateResolution = DateUtils.getDateInServerFormat(date)

                calendar.dismiss()
            }

        }

        override fun onChangeMonth(month: Int, year: Int) {
        }

        override fun onLongClickDate(date: Date, view: View) {
        }

        override fun onCaldroidViewCreated() {
        }
    }

    /**
     * The trim item starts validation and submission, so it is hidden for the "user" role,
     * matching the read-only form set up by setFocus.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_trim, menu)
        val item = menu?.findItem(R.id.trim)
        if (UserPreferenceManager.forUser(AppRennonor.getLoggedInUserId()).userRole!!.equals(
                "user", true)) {
            item!!.isVisible = false
        } else {
            item!!.isVisible = true
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.trim) {
            checkForNullFields()
        } else if (item.itemId == android.R.id.home) {
            finish()
        }

        return true
    }

    /**
     * Every check runs before the result is used, so all failing fields are marked at once;
     * submitReport runs only when none failed. The type check fails when type is null, when it has
     * no name and id 0 (the spinner placeholder), or when its name equals the placeholder, unless
     * free-text entry is active. For example, a spinner pick with id 5 passes, while the
     * placeholder with id 0 fails.
     */
    private fun checkForNullFields() {
        var isDataValid = true

        // Checks the label instead of dateIncident, because the label leaves its placeholder only
        // after a valid pick or when an edited report has a date.
        if (dateOfIncident.text.isNullOrBlank() || dateOfIncident.text.equals("Select Date of incident")) {
            dateOfIncident.error = "Please select a Date"
            isDataValid = false
        } else {
            dateOfIncident.error = null
        }
        if (status.isBlank() || status.equals("Select incident status")) {
            val errorText = statusSpinner
            setError(errorText, "incident status")
            isDataValid = false
        }
        // The !! on incidentTypeId is reached only when the type exists and has no name, which is
        // always the case for a spinner pick.
        if ((type == null || (type?.typeOfIncident.isNullOrBlank() && type?.incidentTypeId!! == 0L)
                    || type?.typeOfIncident.equals("Select incident type", true))
            && !addingNewType
        ) {
            Toast.makeText(this, "Please select incident .", Toast.LENGTH_SHORT).show()
            val errorText = spinnerIncidentType
            setError(errorText, "incident type")
            isDataValid = false
        }
        if (detailsOfIncident.text.isNullOrBlank()) {
            detailsOfIncident.error = "please enter details Of incident."
            isDataValid = false
        }
        if (dateOfIncident.text.isNullOrBlank().not()) {
            if (dateOfIncident.text.equals("Select Date of incident")) {
                Toast.makeText(this, "Please select date of incident.", Toast.LENGTH_SHORT).show()
                isDataValid = false
            }
        } else {
            Toast.makeText(this, "Please select date of incident.", Toast.LENGTH_SHORT).show()
            isDataValid = false
        }
        // In free-text mode the typed name must not be blank, because it becomes the whole
        // incident type.
        if (addingNewType && typeOfIncidentEdt.text.toString().isBlank()) {
            layoutTypeEdt.error = "Please enter incident type."
            isDataValid = false
        }
        if (isDataValid) {
            submitReport()
        }
    }

    /**
     * Packs the form into one IncidentReportResponse and hands it to viewModel.postEntry; the
     * posted and error observers from init handle the result. Status, dates, resolution text,
     * resolution attachments, the type and the parent flag are always sent.
     */
    private fun submitReport() {
        progressView.start()
        progressView.visibility = View.VISIBLE
        val incidentResponse = IncidentReportResponse(
            raisedByUserId = loggedInUserId,
            dateOfIncident = dateIncident,
            incidentStatus = status
        )
        incidentResponse.resolution = resolution.text.toString()
        incidentResponse.resolutionDate = dateResolution

        // Holds only resolution images picked in this session, or an empty list when none were
        // picked.
        incidentResponse.resolutionAttachments = attachments

        if (addingNewType) {
            type = IncidentType()
            type?.typeOfIncident = typeOfIncidentEdt.text.toString()
        }
        incidentResponse.incidentType = type
        // An update sends the report id and leaves out contacts, details, incident attachments and
        // the created date; only a new report sends those, stamped with the current time.
        if (isEdit) {
            incidentResponse.id = incidentId
        } else {
            incidentResponse.students = childUserIds
            incidentResponse.users = myContactsUserIds
            incidentResponse.detailsOfIncident = detailsOfIncident.text.toString()
            incidentResponse.incidentAttachments = incidentAttachments
            val calendar = Calendar.getInstance()
            incidentResponse.createdDate = DateUtils.getDateInServerFormat(calendar.time)
        }
        // Derived from the switch label that the toggle listener or showData writes, not from
        // isChecked; for example, a label of "true" or "True" gives informToParent true.
        if (switch_toParent.text.toString().equals("True", true)) {
            incidentResponse.informToParent = true
        } else {
            incidentResponse.informToParent = false
        }



        Logger.logger("PAYLOAD = " + incidentResponse.toJson())

        viewModel.postEntry(incidentResponse, loggedInUserId)

    }

    private fun uploadImageOnClick() {
        val mBuilder = AlertDialog.Builder(this)
        mBuilder.setTitle(resources.getString(R.string.choose_image_source))
        // Item 0 of choose_profile_pic opens the gallery picker and item 1 the camera; each closes
        // the dialog after starting its intent.
        mBuilder.setItems(
            R.array.choose_profile_pic
        ) { di, which ->
            when (which) {
                0 -> {
                    galleryFunction()
                    di.dismiss()
                }
                1 -> {
                    cameraFunction()
                    di.dismiss()
                }
            }
        }.show()
    }

    private fun galleryFunction() {
        // Custom multiple-pick action handled by another screen; its result returns under request
        // code 6 with the chosen paths in "all_path".
        val intent = Intent("com.rennonor.ACTION_MULTIPLE_PICK")
        intent.putExtra("NEEDTEXT", false)
        intent.putExtra("tag_ids", "photo")
        startActivityForResult(intent, 6)
    }

    private fun cameraFunction() {
        val rand = Random()
        imageFilePath =
            StorageUtil.getExternalFilesDir().toString() + "/School Diary/Media/School Diary Images/" + "School_Diary_" + rand.nextInt(
                100000
            ) + ".jpg"
        val outputFileUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            FileProvider.getUriForFile(
                this, "com.rennonor.provider",
                File(imageFilePath)
            )
        } else {

            Uri.fromFile(File(imageFilePath))
        }
        setCameraURI(outputFileUri.toString(), this)
        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri)
        startActivityForResult(captureIntent, ATTACHMENT_TYPE_IMAGE_CAPTURE)
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled picker or camera leaves the form
     * unchanged. The request code picks the branch: 88 for contacts, the capture code for the
     * camera, and 6 for the gallery.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.logger("Attached Text= $requestCode")
        if (resultCode == RESULT_OK) {
            try {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            when (requestCode) {
                88 -> {
                    // The picker returns the full selection, so it replaces the old list, and
                    // sortContacts rebuilds the payload lists from it.
                    selectedContacts = data?.getSerializableExtra("selectedContacts") as ArrayList<Any>
                    textSelectedContacts.text = "Selected contacts : " + selectedContacts.size
                    sortContacts(selectedContacts)
                }
                ATTACHMENT_TYPE_IMAGE_CAPTURE -> {
                    try {
                        val imageUri = getCameraURI(this@IncidentReportingActivity)
                        // Without write permission the permission is requested with code 3 and
                        // this photo is not added to a grid.
                        if (ContextCompat.checkSelfPermission(
                                this@IncidentReportingActivity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            Logger.logger("Attached Text= $imageUri")
                            ActivityCompat.requestPermissions(
                                this,
                                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                3
                            )
                        } else {
                            // On Android 7.0 and later the file written at imageFilePath is used
                            // as it is and only scanned. Older versions compress the camera file
                            // into a new file and use that path instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                BitmapUtils.scanFile(
                                    this@IncidentReportingActivity,
                                    imageUri.toString()
                                )
                            } else {
                                imageFilePath = BitmapUtils.compressImage(
                                    imageUri.toString(),
                                    this@IncidentReportingActivity
                                )
                                BitmapUtils.scanFile(
                                    this@IncidentReportingActivity,
                                    imageFilePath
                                )
                            }
                            // The grid and the matching attachment list are replaced by this
                            // single photo.
                            val imagePathArray = ArrayList<String>()
                            imagePathArray.add(imageFilePath)
                            setImagesToGrid(imagePathArray, false, isResolutionMedia)
                            Logger.logger("filePath =1 $imageFilePath")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(
                            this@IncidentReportingActivity,
                            resources.getString(R.string.please_try_again),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                6 -> {
                    // Paths already inside the app's images folder are used as they are. Any other
                    // path is compressed into a new file whose path is used instead, and the
                    // original is scanned.
                    val galleryImagePathArray = data!!.getStringArrayListExtra("all_path")
                    Logger.logger("Attached Text=" + data.getStringExtra("TEXT"))
                    try {
                        if (galleryImagePathArray != null) {
                            if (galleryImagePathArray.size > 0) {

                                val filepath = java.util.ArrayList<String>()
                                for (i in 0 until galleryImagePathArray.size) {
                                    if (galleryImagePathArray[i].contains(StorageUtil.getExternalFilesDir().toString() + "/School Diary/Media/School Diary Images/")) {
                                        filepath.add(galleryImagePathArray[i])

                                    } else {
                                        val imagePath =
                                            BitmapUtils.compressImage(galleryImagePathArray[i], this)
                                        filepath.add(imagePath)
                                        BitmapUtils.scanFile(this, galleryImagePathArray[i])
                                    }
                                }
                                Logger.logger("filePath = " + Gson().toJson(filepath))

                                if (filepath.size > 0) {
                                    setImagesToGrid(filepath, false, isResolutionMedia)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(
                            this@IncidentReportingActivity,
                            resources.getString(R.string.please_try_again),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

        }
    }

    /**
     * Shows the given paths in the resolution grid or the incident grid, sizing its height by the
     * number of images: 1-3 give 350, 4-6 give 700, 7-9 give 1050, and more give 1400 (5 images,
     * for example, give 700). Each call replaces that grid's adapter with only these paths. When
     * isUrl is false, the paths are also Base64-encoded and replace the attachment list chosen by
     * isResolutionMedia.
     */
    private fun setImagesToGrid(
        imagePathArray: ArrayList<String>,
        isUrl: Boolean,
        isResolution: Boolean
    ) {
        // isUrl marks paths that are already uploaded and need no Base64 conversion
        if (isResolution) {
            gridViewResolution.visibility = View.VISIBLE
            val gridViewLayoutParams = gridViewResolution.layoutParams
            when (imagePathArray.size) {
                in 1..3 -> {
                    gridViewLayoutParams.height = 350
                }
                in 4..6 -> {
                    gridViewLayoutParams.height = 700
                }
                in 7..9 -> {
                    gridViewLayoutParams.height = 1050
                }
                in 9..imagePathArray.size -> {
                    gridViewLayoutParams.height = 1400
                }
            }
            val adapter = DaycareGridPhotoPostAdapter(this, imagePathArray)
            gridViewResolution.layoutParams = gridViewLayoutParams
            gridViewResolution.adapter = adapter
            adapter.notifyDataSetChanged()
        } else {
            gridViewIncidentAttachments.visibility = View.VISIBLE
            val gridViewLayoutParams = gridViewIncidentAttachments.layoutParams
            when (imagePathArray.size) {
                in 1..3 -> {
                    gridViewLayoutParams.height = 350
                }
                in 4..6 -> {
                    gridViewLayoutParams.height = 700
                }
                in 7..9 -> {
                    gridViewLayoutParams.height = 1050
                }
                in 9..imagePathArray.size -> {
                    gridViewLayoutParams.height = 1400
                }
            }
            val adapter = DaycareGridPhotoPostAdapter(this, imagePathArray)
            gridViewIncidentAttachments.layoutParams = gridViewLayoutParams
            gridViewIncidentAttachments.adapter = adapter
            adapter.notifyDataSetChanged()
        }
        // In edit mode tapping an image opens a preview at the tapped position, built from the
        // stored attachment list of that grid, or from the shown paths for newly picked
        // resolution photos.
        if (isEdit) {
            gridViewIncidentAttachments.setOnItemClickListener { _, _, position, _ ->
                val ft = supportFragmentManager.beginTransaction()
                val imagePreviewFragment =
                    ImagePreviewFragment(position, convertToMediaDetails(incidentAttachments))
                imagePreviewFragment.show(ft, "ImagePreviewFragment")
            }
            gridViewResolution.setOnItemClickListener { _, _, position, _ ->
                val ft = supportFragmentManager.beginTransaction()
                val imagePreviewFragment = ImagePreviewFragment(
                    position,
                    if (isResolution && !isUrl) pathsToMediaDetails(imagePathArray)
                    else convertToMediaDetails(resolutionmediaAttachments)
                )
                imagePreviewFragment.show(ft, "ImagePreviewFragment")
            }
        }


        // The target list follows the isResolutionMedia field, which the last tapped attach button
        // set, not the isResolution parameter.
        if (!isUrl) {
            if (isResolutionMedia) {
                attachments = convertToBase64(imagePathArray)
            } else {
                incidentAttachments = convertToBase64(imagePathArray)
            }
        }
    }

    /**
     * Maps stored attachments to MediaDetails for the preview, using mediaPath as the URL and the
     * fixed type "image/jpg", one entry per attachment in the same order as the grid.
     */
    private fun convertToMediaDetails(attachments: java.util.ArrayList<IncidentAttachment>): ArrayList<MediaDetails> {
        val mediaDetails = ArrayList<MediaDetails>()
        for (attachment in attachments) {
            val details = MediaDetails()
            details.fileName = attachment.media?.fileName
            details.mediaUrl = attachment.mediaPath
            details.type = "image/jpg"
            mediaDetails.add(details)
        }
        return mediaDetails
    }

    /**
     * Maps shown image paths to MediaDetails for the preview, in the same order as the grid.
     */
    private fun pathsToMediaDetails(paths: ArrayList<String>): ArrayList<MediaDetails> {
        val mediaDetails = ArrayList<MediaDetails>()
        for (path in paths) {
            val details = MediaDetails()
            details.fileName = File(path).name
            details.mediaUrl = path
            details.type = "image/jpg"
            mediaDetails.add(details)
        }
        return mediaDetails
    }

    /**
     * Reads each file fully in 1024-byte chunks and Base64-encodes it with DEFAULT flags, which
     * wrap the output with line breaks. Each file becomes one attachment named after the file with
     * type "image/jpg". A missing or unreadable file stops the loop, and the attachments built
     * before it are returned.
     */
    private fun convertToBase64(filePaths: ArrayList<String>): ArrayList<IncidentAttachment> {
        val attachments = java.util.ArrayList<IncidentAttachment>()
        try {
            for (imageFilePath in filePaths) {
                val incidentMedia = IncidentMedia()
                val attachment = IncidentAttachment()
                val imgFile = File(imageFilePath)
                /******** Here goes image to Byte Array  */
                val FH = FileInputStream(imgFile)

                val os = ByteArrayOutputStream()
                val b = ByteArray(1024)
                var readNum: Int
                while (FH.read(b).also { readNum = it } != -1) {
                    os.write(b, 0, readNum)
                }
                val byteArrString =
                    Base64.encodeToString(os.toByteArray(), Base64.DEFAULT)
                FH.close()

                Logger.logger("file.getName() = ${imgFile.name}")
                incidentMedia.fileName = imgFile.name
                incidentMedia.mimeType = "image/jpg"
                incidentMedia.stream = byteArrString
                attachment.media = incidentMedia

                attachments.add(attachment)
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return attachments
    }
}
