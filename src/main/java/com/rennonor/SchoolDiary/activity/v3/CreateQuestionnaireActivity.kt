/*
 * Lets a user build or edit a questionnaire of Question items for chosen grades and post it
 * through CreateQuestionnaireViewModel. The launching intent supplies the type, title, validity
 * window and grade ids, and may also carry an existing QuestionnairePayload to edit. The working
 * question list lives both in questionList and in the user's shared preferences under
 * "question_list". init clears that entry, the edit path and deletions save to it, onResume
 * reloads it into the adapter, and a successful post or a confirmed exit clears it again. Floating
 * buttons open CreateMcqsActivity to add multiple-choice, attachment or text questions. The
 * toolbar update action builds the payload and posts it, and the screen finishes when the view
 * model reports success.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.app.AlertDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.rey.material.widget.FloatingActionButton
import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.adapter.CreatingQuestionnairesAdapter
import com.rennonor.SchoolDiary.pojo.Question
import com.rennonor.SchoolDiary.pojo.QuestionnairePayload
import com.rennonor.SchoolDiary.services.models.QuestionAnswerType
import com.rennonor.SchoolDiary.util.Constants
import com.rennonor.SchoolDiary.util.DateUtils
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.viewmodels.CreateQuestionnaireViewModel

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar

/*
 * Public string keys for intent extras or saved values describing a question and a questionnaire's
 * title and validity.
 */
const val QUESTION = "question"
const val IS_TEXT = "isText"
const val IS_ATTACHMENT = "isAttachment"
const val IS_EDIT = "isView"
const val QUESTIONNAIRE_VALIDITY = "questionnaireValidity"
const val QUESTIONNAIRE_TITLE = "questionnaireTitle"
const val QUESTIONNAIRE_VALIDITY_FROM = "questionnaireValidityFrom"

/**
 * Screen state is held in fields filled once by init from the intent and views. Later changes come
 * from the adapter callbacks, the time picker, and the preference reload in onResume.
 */
class CreateQuestionnaireActivity : AppCompatActivity() {
    private lateinit var viewModel: CreateQuestionnaireViewModel
    /**
     * Backs the adapter. It is replaced rather than mutated when a newer list arrives, so every
     * replacement is followed by adapter.setQuestions.
     */
    var questionList = ArrayList<Question>()
    private var questionnaireTitleString: String = ""
    private var questionnaireValidityFrom: String = ""
    private var questionnaireValidity: String = ""
    private var questionnaireType: String = ""
    /**
     * Grade ids read from the "grade_details" extra and sent unchanged as gradeIds when posting.
     */
    private lateinit var selectedGrades: ArrayList<Long>
    private lateinit var preferences: SharedPreferences
    lateinit var adapter: CreatingQuestionnairesAdapter
    /**
     * Mirrors whether the floating menu is expanded, so onPause knows to collapse it.
     */
    var isFabOpen: Boolean = false
    /**
     * Maximum answer time in seconds. It stays 0 until an edited payload or the time picker sets it, and a nonzero
     * value forces canSubmitOnlyOnce on upload.
     */
    private var maxQuestionTiming: Int = 0
    private lateinit var showOnebyOneQuestion: CheckBox
    private lateinit var showProctoringBox: CheckBox
    private lateinit var showCorrectAnsButton: CheckBox
    /**
     * Zero means a new questionnaire. uploadData only sets the payload id when this is nonzero, so
     * a nonzero value identifies an existing questionnaire being edited.
     */
    private var questionnaireId: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout_2.activity_create_questionnaire)
        init()
    }

    private fun init() {
        // These four string extras are required: the !! turns a missing one into a
        // NullPointerException before the screen is built.
        questionnaireType = intent.getStringExtra(resources.getString(R.string.type))!!
        questionnaireValidityFrom = intent.getStringExtra("questionnaireValidityFrom")!!
        questionnaireValidity = intent.getStringExtra("questionnaireValidity")!!
        questionnaireTitleString = intent.getStringExtra("questionnaireTitle")!!
        selectedGrades = intent.getSerializableExtra("grade_details") as ArrayList<Long>
        showOnebyOneQuestion = findViewById(R.id.showOnebyOneQuestions)
        showProctoringBox = findViewById(R.id.showProctoring)
        showCorrectAnsButton = findViewById(R.id.showCorrectAns)
        findViewById<Toolbar>(R.id.toolbar).title = "Create $questionnaireType"
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.btn_back)
        findViewById<TextView>(R.id.questionnaireTitle).text = questionnaireTitleString
        // Shows the validity end parsed by DateUtils, formatted as short weekday, short month,
        // day, and 24-hour time.
        findViewById<TextView>(R.id.validTill).text = SimpleDateFormat("EEE, MMM d HH:mm").format(
            DateUtils.getDateFromString(questionnaireValidity)
        )
        // The proctoring checkbox is only offered to users holding the Is_Proctoring permission.
        // Otherwise it is hidden and stays unchecked unless an edited payload sets it.
        showProctoringBox.visibility = if(UserPreferenceManager.forUser(AppRennonor.getLoggedInUserId())
                .hasPermission(Constants.Permission.Is_Proctoring)
        ) View.VISIBLE else View.GONE
        preferences = UserPreferenceManager.forUser(AppRennonor.getLoggedInUserId())
            .getUserSharedPreferences()
        // Drops any list left from an earlier session before the edit branch below may store a
        // fresh one. Without this, onResume would show stale questions.
        preferences.edit().remove("question_list").apply()
        viewModel = ViewModelProviders.of(this)[CreateQuestionnaireViewModel::class.java]
        /*Setting Edited Questionnaire*/
        if (intent.getBooleanExtra("isEdit", false)) {
            val questionResponse =
                intent.getSerializableExtra("questionResponse") as QuestionnairePayload
            if (!questionResponse.questions.isNullOrEmpty()) {
                questionList = questionResponse.questions!!
                questionResponse.showOneByOneQuestions?.let { showOnebyOneQuestion.isChecked = it }
                questionResponse.canSubmitOnlyOnce?.let { findViewById<CheckBox>(R.id.submitOnlyOnce).isChecked = it }
                questionResponse.showProctoring?.let { showProctoringBox.isChecked = it }
                questionResponse.showCorrectAnswers?.let { showCorrectAnsButton.isChecked = it }
                // The answer-time label is only filled when the payload has a nonzero limit.
                if (questionResponse.maxAnswerTime != null && questionResponse.maxAnswerTime != 0) {
                    maxQuestionTiming = questionResponse.maxAnswerTime ?: 0
                    findViewById<TextView>(R.id.maxAnsTime).text =
                        questionResponse.maxAnswerTime.toString() + " seconds"
                }
            }
            // The payload must carry an id in edit mode; the !! throws otherwise. This id is what
            // makes uploadData send an id with the post.
            questionnaireId = questionResponse.id!!
            // Saving here matters because onResume runs after onCreate and replaces questionList
            // with whatever is in preferences. Skipping it would leave the edited questions out of
            // the adapter.
            viewModel.saveQuestionInPref(AppRennonor.getLoggedInUserId(), questionList)
        }
        viewModel.loading.observe(this, Observer {
            if (it == true) {
                findViewById<ProgressView>(R.id.progressView).start()
                findViewById<ProgressView>(R.id.progressView).visibility = View.VISIBLE
            } else {
                findViewById<ProgressView>(R.id.progressView).visibility = View.GONE
                findViewById<ProgressView>(R.id.progressView).stop()
            }
        })
        // On a successful post, clears the stored list so the next questionnaire starts empty,
        // then closes the screen.
        viewModel.posted.observe(this, Observer {
            if (it == true) {
                Logger.logger("posted", "Success")
                preferences.edit().remove("question_list").apply()
                finish()
            }
        })
        viewModel.deleted.observe(this, Observer {
            if (it == true) {
                Toast.makeText(this, resources.getString(R.string.remove_successfully), Toast.LENGTH_SHORT)
                    .show()
                Logger.logger("Deleted", "Success")
            }
        })
        viewModel.questions.observe(this, Observer {
            it?.let {
                questionList = it
                adapter.questions = questionList
                adapter.notifyDataSetChanged()
                findViewById<TextView>(R.id.noQuestionText).visibility =
                    if (questionList.isEmpty()) View.VISIBLE else View.GONE
            }
        })
        // Any error message stops the progress indicator and is shown as a long toast.
        viewModel.error.observe(this, Observer {
            findViewById<ProgressView>(R.id.progressView).visibility = View.GONE
            findViewById<ProgressView>(R.id.progressView).stop()
            Toast.makeText(this, it, Toast.LENGTH_LONG).show()
        })
        // Opens SelectGradesActivity with the current type, the displayed title, and the text of
        // the validTillText label.
        findViewById<MaterialButton>(R.id.buttonSelectedGrades).setOnClickListener {
            val intent = Intent(this, SelectGradesActivity::class.java)
            intent.putExtra(resources.getString(R.string.type), questionnaireType)
            intent.putExtra(
                "questionnaireTitle",
                findViewById<TextView>(R.id.questionnaireTitle).text.toString()
            )
            intent.putExtra(
                "questionnaireValidity",
                (findViewById<TextView>(R.id.validTillText)).text.toString()
            )
            startActivity(intent)
        }
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        // The adapter starts with whatever questionList holds at this point. In edit mode that is
        // the payload's questions; otherwise it is the initial empty list.
        adapter = CreatingQuestionnairesAdapter(questionList)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.notifyDataSetChanged()
        fabListeners()
        // Editing reopens CreateMcqsActivity in view mode with the question. DOCUMENTS adds
        // isAttachment and TEXT adds isText; any other type adds neither flag.
        adapter.onEditButtonClick = { question ->
            Logger.logger("onClick = onEditButtonClick")
            val intent = Intent(this, CreateMcqsActivity::class.java)
            intent.putExtra("isView",true)
            intent.putExtra("question", question as Serializable)
            when {
                question.type == QuestionAnswerType.DOCUMENTS -> intent.putExtra(
                    "isAttachment",
                    true
                )
                question.type == QuestionAnswerType.TEXT -> intent.putExtra("isText", true)
            }
            startActivity(intent)
        }
        adapter.onDeleteButtonClick = { question ->
            deleteQuestion(question)
            Logger.logger("onClick = onDeleteButtonClick")
        }
        // Unlike the edit callback, types other than DOCUMENTS or TEXT explicitly get isAttachment
        // set to false.
        adapter.onViewButtonClick = { question ->
            val intent = Intent(this, QuestionDetailsActivity::class.java)
            intent.putExtra("question", question as Serializable)
            when {
                question.type == QuestionAnswerType.DOCUMENTS -> intent.putExtra(
                    "isAttachment",
                    true
                )
                question.type == QuestionAnswerType.TEXT -> intent.putExtra("isText", true)
                else -> intent.putExtra("isAttachment", false)
            }
            startActivity(intent)
        }
        findViewById<TextView>(R.id.maxAnsTime).setOnClickListener {
            // The picker opens in 24-hour mode with hour 0. Its initial minute is derived from the
            // current label text through the DateUtils helpers.
            TimePickerDialog(
                this,
                timePickerListener,
                0,
                DateUtils.getHoursORMinutes(
                    DateUtils.format12TO24("" + findViewById<TextView>(R.id.maxAnsTime).text),
                    Calendar.MINUTE
                ),
                true
            ).show()
        }
    }

    /**
     * Asks for confirmation, then removes the question by equality. It saves the shortened list to
     * preferences and refreshes the adapter, so a later onResume reload does not bring the
     * question back.
     */
    private fun deleteQuestion(question: Question) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.app_name))
        builder.setPositiveButton(resources.getString(R.string.ok), null)
        builder.setNegativeButton(resources.getString(R.string.cancel), null)
        builder.setMessage(
            resources.getString(R.string.do_you_want_to_delete_this_entry).replace(
                "{0}",
                "remove"
            )
        )
        val dialog = builder.create()
        // The positive button's listener is attached in onShow because getButton only returns the
        // button once the dialog has been shown.
        dialog.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(dialogInterface: DialogInterface?) {
                // The question is only removed once the positive button is pressed
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                    questionList.remove(question)
                    viewModel.saveQuestionInPref(AppRennonor.getLoggedInUserId(), questionList)
                    adapter.questions = questionList
                    adapter.notifyDataSetChanged()
                    dialog.dismiss()
                }
            }
        })
        dialog.show()
    }

    /**
     * Wires the expandable floating menu. The local isOpen tracks the toggle state inside these
     * closures, while isFabOpen exposes it to onPause.
     */
    private fun fabListeners() {
        // The three mini buttons start hidden and only appear when the main button expands the
        // menu.
        findViewById<FloatingActionButton>(R.id.fabMcq).visibility = View.GONE
        findViewById<FloatingActionButton>(R.id.fabAttachMedia).visibility = View.GONE
        findViewById<FloatingActionButton>(R.id.fabText).visibility = View.GONE
        var isOpen = false
        val fabClose = AnimationUtils.loadAnimation(this, R.anim.fab_close)
        val fabOpen = AnimationUtils.loadAnimation(this, R.anim.fab_open)
        val fabClock = AnimationUtils.loadAnimation(this, R.anim.fab_rotate_clock)
        val fabAntiClock = AnimationUtils.loadAnimation(this, R.anim.fab_rotate_anticlock)
        // Each tap flips the menu. Closing hides the labels, plays the close and anticlockwise
        // animations, and disables clicks on two of the mini buttons. Opening shows them all and
        // plays the reverse animations.
        findViewById<FloatingActionButton>(R.id.createQuestion).setOnClickListener {
            if (isOpen) {
                isFabOpen = false
                findViewById<TextView>(R.id.textViewMcq).visibility = View.GONE
                findViewById<TextView>(R.id.textViewMedia).visibility = View.GONE
                findViewById<TextView>(R.id.tvText).visibility = View.GONE
                findViewById<FloatingActionButton>(R.id.fabAttachMedia).startAnimation(fabClose)
                findViewById<FloatingActionButton>(R.id.fabMcq).startAnimation(fabClose)
                findViewById<FloatingActionButton>(R.id.fabText).startAnimation(fabClose)
                findViewById<FloatingActionButton>(R.id.createQuestion).startAnimation(
                    fabAntiClock
                )
                findViewById<FloatingActionButton>(R.id.fabAttachMedia).isClickable = false
                findViewById<FloatingActionButton>(R.id.fabMcq).isClickable = false
                isOpen = false
            } else {
                isFabOpen = true
                findViewById<TextView>(R.id.textViewMcq).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textViewMedia).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvText).visibility = View.VISIBLE
                findViewById<FloatingActionButton>(R.id.fabMcq).visibility = View.VISIBLE
                findViewById<FloatingActionButton>(R.id.fabAttachMedia).visibility = View.VISIBLE
                findViewById<FloatingActionButton>(R.id.fabText).visibility = View.VISIBLE
                findViewById<FloatingActionButton>(R.id.fabAttachMedia).startAnimation(fabOpen)
                findViewById<FloatingActionButton>(R.id.fabMcq).startAnimation(fabOpen)
                findViewById<FloatingActionButton>(R.id.fabText).startAnimation(fabOpen)
                findViewById<FloatingActionButton>(R.id.createQuestion).startAnimation(fabClock)
                findViewById<FloatingActionButton>(R.id.fabAttachMedia).isClickable = true
                findViewById<FloatingActionButton>(R.id.fabMcq).isClickable = true
                isOpen = true
            }
        }

        // All three mini buttons launch CreateMcqsActivity with request code 11. The isAttachment
        // and isText extras choose between a multiple-choice, attachment or text question.
        findViewById<FloatingActionButton>(R.id.fabMcq).setOnClickListener {
            val intent = Intent(this@CreateQuestionnaireActivity, CreateMcqsActivity::class.java)
            intent.putExtra("isAttachment", false)
            startActivityForResult(intent, 11)
            isOpen = true
        }
        findViewById<FloatingActionButton>(R.id.fabAttachMedia).setOnClickListener {
            val intent = Intent(this@CreateQuestionnaireActivity, CreateMcqsActivity::class.java)
            intent.putExtra("isAttachment", true)
            startActivityForResult(intent, 11)
            isOpen = true
        }
        findViewById<FloatingActionButton>(R.id.fabText).setOnClickListener {
            val intent = Intent(this@CreateQuestionnaireActivity, CreateMcqsActivity::class.java)
            intent.putExtra("isAttachment", false)
            intent.putExtra("isText", true)
            startActivityForResult(intent, 11)
            isOpen = true
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_loader, menu)
        return true
    }

    /**
     * Every item reports handled. Home goes through the exit confirmation, and update posts only
     * when at least one question exists.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                showDialog()
            }
            R.id.action_update -> {
                if (questionList.isNotEmpty())
                    uploadData()
                else
                    Toast.makeText(
                        this,
                        resources.getString(R.string.enter_question),
                        Toast.LENGTH_SHORT
                    ).show()
            }
        }

        return true
    }

    /**
     * Assembles the payload from the intent values, the current title label and the checkbox
     * states, then hands it to the view model together with the logged-in user id.
     */
    private fun uploadData() {
        val title = findViewById<TextView>(R.id.questionnaireTitle).text.toString()
        val questionnairePayload = QuestionnairePayload().apply {
            if (questionnaireId != 0L)
                id = questionnaireId
            this.title = title
            type = questionnaireType
            gradeIds = selectedGrades
            this.questions = questionList
            validTill = questionnaireValidity
            canSubmitOnlyOnce = findViewById<CheckBox>(R.id.submitOnlyOnce).isChecked
            showOneByOneQuestions = showOnebyOneQuestion.isChecked
            showCorrectAnswers = showCorrectAnsButton.isChecked
            showProctoring = showProctoringBox.isChecked
            maxAnswerTime = maxQuestionTiming
            validFrom = questionnaireValidityFrom
            // A time limit overrides the checkbox. For example, picking 5 minutes gives
            // maxAnswerTime 300, so canSubmitOnlyOnce is sent as true even when it was left
            // unchecked.
            if (maxAnswerTime != 0)
                canSubmitOnlyOnce = true
        }
        viewModel.postQuestions(questionnairePayload, AppRennonor.getLoggedInUserId())
    }

    /**
     * Reloads the stored list each time the screen returns to the foreground. An empty or absent
     * stored list keeps the current questionList.
     */
    override fun onResume() {
        super.onResume()
        if (!UserPreferenceManager.forUser(AppRennonor.getLoggedInUserId(), this).questionList.isNullOrEmpty()) {
            questionList = UserPreferenceManager.forUser(AppRennonor.getLoggedInUserId(), this).questionList!!
            adapter.questions = questionList
            adapter.notifyDataSetChanged()
        }
        // Toggles between the empty-state text and the questions header according to the list
        // size.
        if (questionList.isEmpty()) {
            findViewById<TextView>(R.id.noQuestionText).visibility = View.VISIBLE
            findViewById<TextView>(R.id.questionsText).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.noQuestionText).visibility = View.GONE
            findViewById<TextView>(R.id.questionsText).visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_CODE) {
            data?.let { it ->
                var questions: Question? = it.getSerializableExtra("question") as Question?
            }
        }
    }

    /**
     * Collapses an expanded floating menu when the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        if (isFabOpen)
            closeFab()
    }

    /**
     * Plays the close animations, then hides the labels and mini buttons and clears their
     * animations. Resetting isFabOpen prevents onPause from repeating this.
     */
    private fun closeFab() {
        findViewById<FloatingActionButton>(R.id.createQuestion).startAnimation(
            AnimationUtils.loadAnimation(
                this,
                R.anim.fab_rotate_anticlock
            )
        )
        findViewById<FloatingActionButton>(R.id.fabAttachMedia).startAnimation(
            AnimationUtils.loadAnimation(
                this,
                R.anim.fab_close
            )
        )
        findViewById<FloatingActionButton>(R.id.fabMcq).startAnimation(
            AnimationUtils.loadAnimation(
                this,
                R.anim.fab_close
            )
        )
        findViewById<FloatingActionButton>(R.id.fabText).startAnimation(
            AnimationUtils.loadAnimation(
                this,
                R.anim.fab_close
            )
        )
        findViewById<TextView>(R.id.tvText).visibility = View.GONE
        findViewById<TextView>(R.id.textViewMcq).visibility = View.GONE
        findViewById<TextView>(R.id.textViewMedia).visibility = View.GONE
        findViewById<FloatingActionButton>(R.id.fabMcq).visibility = View.GONE
        findViewById<FloatingActionButton>(R.id.fabAttachMedia).visibility = View.GONE
        findViewById<FloatingActionButton>(R.id.fabText).visibility = View.GONE
        findViewById<FloatingActionButton>(R.id.fabMcq).clearAnimation()
        findViewById<FloatingActionButton>(R.id.fabAttachMedia).clearAnimation()
        findViewById<FloatingActionButton>(R.id.fabText).clearAnimation()
        isFabOpen = false
    }

    /**
     * Only the minute value is used; the hour is ignored. The label singularises at 1, and the
     * stored limit is minutes times 60, so 1 gives "1 minute" and 60 seconds.
     */
    var timePickerListener =
        TimePickerDialog.OnTimeSetListener { view, hour, minute ->
            if (minute == 1)
                findViewById<TextView>(R.id.maxAnsTime).text = "$minute minute"
            else
                findViewById<TextView>(R.id.maxAnsTime).text = "$minute minutes"
            maxQuestionTiming = minute * 60
        }

    /**
     * Re-registering the listeners starts a fresh local isOpen at false. This matches the
     * collapsed menu that closeFab left behind in onPause.
     */
    override fun onRestart() {
        super.onRestart()
        fabListeners()
    }

    /**
     * Back never finishes directly; it always goes through the exit confirmation.
     */
    override fun onBackPressed() {
        showDialog()
    }

    /**
     * The dialog cannot be cancelled by touching outside it or pressing back. Choosing Yes
     * discards the stored question list before finishing, and choosing No keeps the user on the
     * screen.
     */
    private fun showDialog() {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setMessage("Are you sure you want to exit without saving?").setCancelable(false)
            .setPositiveButton(
                "Yes",
                DialogInterface.OnClickListener { dialog, id ->
                    preferences.edit().remove("question_list").apply()
                    finish()
                })
            .setNegativeButton("No", DialogInterface.OnClickListener { dialog, id ->
                dialog.cancel()
            })
        builder.create().show()
    }
}
