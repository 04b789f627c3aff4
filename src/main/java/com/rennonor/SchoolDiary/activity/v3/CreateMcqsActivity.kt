/*
 * Lets the user compose or edit a single quiz question and save it into the logged-in user's
 * stored question list. A question is either a choice question with a typed option list, or a text
 * or document question with its own prompt and marks fields. onCreate runs init, which reads the
 * intent extras, fills the form when editing, hides the choice widgets for text or attachment mode
 * and binds the adapter. The toolbar update action calls uploadData, which checks canProceed,
 * copies the form into question, merges it into the stored list, saves through the view model,
 * returns the question with result code 11 and finishes. Back and home both go through a
 * confirm-exit dialog.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.rey.material.widget.Button
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.adapter.CreatingMCQsAdapter
import com.rennonor.SchoolDiary.pojo.Question
import com.rennonor.SchoolDiary.services.models.QuestionAnswerType
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.viewmodels.CreateMCQViewModel
import com.rennonor.SchoolDiary.toJson

/*
 * A top-level result code; inside CountryConfigActivity, the companion's RESULT_CODE takes
 * precedence.
 */
const val RESULT_CODE = 11

/**
 * The mode flags and questionType are set in init, or by showDialog for questionType, and are read
 * later by uploadData and canProceed, so they must not change between those calls.
 */
class CreateMcqsActivity : AppCompatActivity() {
    private lateinit var adapter: CreatingMCQsAdapter
    private lateinit var viewModel: CreateMCQViewModel
    var marks = 0
    private var questionType: QuestionAnswerType? = null
    /**
     * canProceed counts this list to enforce the two-option minimum. In edit mode init replaces it
     * with the edited question's own options list.
     */
    private var optionList: ArrayList<CreatingMCQsAdapter.OptionData> = ArrayList()
    /**
     * Read from the "isView" extra. When true, init fills the form from the passed question, and
     * uploadData replaces the stored entry that has the same id instead of adding a second one.
     */
    private var isEdit = false
    private var isAttachment = false
    private var isText = false
    /**
     * Always assigned in init before any other use. uploadData mutates this object and returns it
     * to the caller.
     */
    private lateinit var question: Question
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout_2.activity_create_mcqs)
        init()
        // A true value ends the screen. uploadData also calls finish directly after saving.
        viewModel.getPosted().observe(this) {
            if (it == true) {
                Logger.logger("posted", "Success")
                finish()
            }
        }
        viewModel.getError().observe(this) {
            Toast.makeText(this@CreateMcqsActivity, it, Toast.LENGTH_LONG).show()
        }
    }

    private fun init() {
        findViewById<Toolbar>(R.id.toolbar).title = "Question"
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        viewModel = ViewModelProviders.of(this)
            .get(CreateMCQViewModel::class.java)
        // Falls back to a blank Question when no "question" extra was passed, for example when
        // creating a new question.
        question=if (intent.getSerializableExtra("question") != null) {
            intent.getSerializableExtra("question") as Question
        } else {
            Question()
        }
        isEdit = intent.getBooleanExtra("isView", false)
        isAttachment = intent.getBooleanExtra("isAttachment", false)
        isText = intent.getBooleanExtra("isText", false)
        if (isEdit){
            question = intent.getSerializableExtra("question") as Question
            // The choice form is restored only when the question has at least one option. Without
            // options, the fields stay blank and questionType stays null.
            if (!question.options.isNullOrEmpty()){
                optionList = question.options!!
                if (question.marks!=null){
                    findViewById<TextInputEditText>(R.id.marksEditText).setText(question.marks?.toString())
                }

                // These labels must match the items in showDialog. canProceed rejects the form
                // while the label still reads "Select Question type".
                when (question.type) {
                    QuestionAnswerType.SINGLECHOICE -> {
                        findViewById<TextView>(R.id.selectedType).text = "Single-select(radio buttons)"

                    }
                    QuestionAnswerType.MULTIPLECHOICE -> {
                        findViewById<TextView>(R.id.selectedType).text = "Multi-select(checkboxes)"
                    }
                    else -> {
                        findViewById<TextView>(R.id.selectedType).text = "Select Question type"

                    }
                }
                findViewById<TextInputEditText>(R.id.qNameText).setText(question.text)
                questionType = question.type
            }
            // Text and document questions use the separate prompt and marks fields, whether or not
            // they have options.
            if (question.type==QuestionAnswerType.TEXT||question.type==QuestionAnswerType.DOCUMENTS){
                findViewById<TextInputEditText>(R.id.imageQuestionEdt).setText(question.text)
                findViewById<TextInputEditText>(R.id.marksForDocumentEditText).setText(question.marks?.toString())
            }
        }

        // Text or attachment mode hides the choice widgets and shows only the single prompt
        // layout.
        if (isText||isAttachment){
            findViewById<ConstraintLayout>(R.id.constraintLayout).visibility=View.GONE
            findViewById<RecyclerView>(R.id.recyclerView).visibility=View.GONE
            findViewById<CardView>(R.id.selectQuestionTypeLayout).visibility=View.GONE
            findViewById<LinearLayout>(R.id.imageQuestionLayout).visibility=View.VISIBLE
        }
        val linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
        // The single-choice flag is fixed when the adapter is built. Picking a type later in
        // showDialog updates questionType and rebuilds the adapter with the new flag.
        adapter = CreatingMCQsAdapter(optionList, questionType == QuestionAnswerType.SINGLECHOICE)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.notifyDataSetChanged()
        findViewById<CardView>(R.id.selectQuestionTypeLayout).setOnClickListener { showDialog() }

        findViewById<Button>(R.id.addOption).setOnClickListener {
            onAddField()
        }
        if (questionType==QuestionAnswerType.DOCUMENTS){
            findViewById<LinearLayout>(R.id.optionLayout).visibility=View.GONE
            findViewById<Button>(R.id.addOption).visibility=View.GONE
            findViewById<RecyclerView>(R.id.recyclerView).visibility=View.GONE
        }
    }


    private fun onAddField() {
        // isNullOrBlank also rejects whitespace-only input, so "   " shows the toast and adds
        // nothing.
        if (findViewById<TextInputEditText>(R.id.optionEdtText).text.isNullOrBlank()) {
            Toast.makeText(this, "Please enter valid options", Toast.LENGTH_SHORT)
                .show()
        } else {
            val singleOption = CreatingMCQsAdapter.OptionData()
            singleOption.text = findViewById<TextInputEditText>(R.id.optionEdtText).text.toString()
            optionList.add(singleOption)
            adapter.notifyDataSetChanged()
            // Clears the input so the next option can be typed.
            findViewById<TextInputEditText>(R.id.optionEdtText).setText("")
        }
    }

    private fun uploadData() {
            if (canProceed()) {

                // Attachment mode is checked first, so if both extras are true the question is
                // saved as DOCUMENTS.
                if (isAttachment){
                    question.text=findViewById<TextInputEditText>(R.id.imageQuestionEdt).text.toString()
                    question.type=QuestionAnswerType.DOCUMENTS
                    try {
                        // Parses the marks text as a float: "2.5" gives 2.5f. Empty or non-numeric
                        // text throws, and marks fall back to 0f.
                        question.marks=findViewById<TextInputEditText>(R.id.marksForDocumentEditText).text.toString().toFloat()
                    }catch (e:Exception){
                        question.marks=0f
                    }
                    // With no options, a placeholder "default option" is added so the saved
                    // question always has at least one option. init's edit path needs that before
                    // it will restore the type.
                    if (optionList.isEmpty()){
                        val list= CreatingMCQsAdapter.OptionData()
                        list.text="default option"
                        optionList.add(list)
                        question.options=optionList
                    }else{
                        question.options=optionList
                    }

                }else if (isText){
                    question.text=findViewById<TextInputEditText>(R.id.imageQuestionEdt).text.toString()
                    question.type=QuestionAnswerType.TEXT
                    try {
                        question.marks=findViewById<TextInputEditText>(R.id.marksForDocumentEditText).text.toString().toFloat()
                    }catch (e:Exception){
                        question.marks=0f
                    }
                    if (optionList.isEmpty()){
                        val list= CreatingMCQsAdapter.OptionData()
                        list.text="default option"
                        optionList.add(list)
                        question.options=optionList
                    }else{
                        question.options=optionList
                    }
                }else{
                    question.text = findViewById<TextInputEditText>(R.id.qNameText).text.toString()
                    question.type=questionType
                    try {
                        question.marks=findViewById<TextInputEditText>(R.id.marksEditText).text.toString().toFloat()
                    }catch (e:Exception){
                        question.marks=0f
                    }
                    // Choice questions take their options from the adapter's list rather than from
                    // optionList.
                    question.options = adapter.optionList
                }

                // Reads the stored list for the logged-in user and may get null or an empty list
                // on first use.
                var  questionList = UserPreferenceManager.forUser(AppRennonor.getLoggedInUserId(),this).questionList
                // With nothing stored yet, a new list is started that holds only this question.
                if (questionList.isNullOrEmpty()){
                    questionList = ArrayList()
                    questionList.add(question)
                }else{
                    // The old entry is removed only when editing a question that has an id.
                    // Otherwise the question is simply appended as a new entry.
                    if (isEdit){
                        if (question.id!=null){
                            // Replace the stored copy of the edited question
                            val existing = questionList.firstOrNull { it.id == question.id }
                            // Removes every stored entry whose id equals the id of the first match
                            // found above.
                            if (existing != null) {
                                questionList.removeIf(QuestionRemovalPredicate(existing))
                            }
                        }
                    }
                    questionList.add(question)
                }
                viewModel.saveQuestionInPref(AppRennonor.getLoggedInUserId(), questionList )
                Logger.logger("questions ${questionList.size}= ${questionList.toJson()}")
                val intent=Intent()
                intent.putExtra("question",question)
                // Result code 11 plus the "question" extra let the calling screen read back the
                // saved question.
                setResult(RESULT_CODE,intent)
                finish()
            }
    }
    /**
     * Matches stored questions by id. It reads the captured question through a safe call, so a
     * null capture compares ids against null.
     */
    private class QuestionRemovalPredicate(private val question: Question?) : java.util.function.Predicate<Question> {
        override fun test(t: Question): Boolean {
            return t.id == question?.id
        }

    }
    private fun showDialog() {
        // Resets the label before the dialog opens. Dismissing without a pick leaves the
        // placeholder, so canProceed fails even though questionType keeps its earlier value.
        findViewById<TextView>(R.id.selectedType).text = "Select Question type"
        val items = arrayOf("Single-select(radio buttons)", "Multi-select(checkboxes)")

        val mBuilder = AlertDialog.Builder(this@CreateMcqsActivity)
        mBuilder.setTitle("Select Question type")
        mBuilder.setItems(items) { dialogInterface: DialogInterface, i: Int ->
            findViewById<TextView>(R.id.selectedType).text = items[i]
            // Indexes follow the items array: 0 is single-select and 1 is multi-select.
            when (i) {
                0 -> {
                    questionType = QuestionAnswerType.SINGLECHOICE
                }
                1 -> {
                    questionType = QuestionAnswerType.MULTIPLECHOICE
                }
            }
            adapter = CreatingMCQsAdapter(optionList, questionType == QuestionAnswerType.SINGLECHOICE)
            findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            dialogInterface.dismiss()
        }
        val mDialog = mBuilder.create()
        mDialog.show()
    }

    /**
     * Checks only the fields of the active mode, marks each bad field with an error and keeps
     * going, so every problem shows at once. It returns false if any check failed.
     */
    private fun canProceed(): Boolean {
        var valid = true
        if (isText){
            if (findViewById<TextInputEditText>(R.id.imageQuestionEdt).text.isNullOrBlank()){
                valid = false
                findViewById<TextInputLayout>(R.id.imageQuestionTextLayout).error="Please enter a question."
            }
        }else if (isAttachment){
            if (findViewById<TextInputEditText>(R.id.imageQuestionEdt)!=null){
                if (findViewById<TextInputEditText>(R.id.imageQuestionEdt).text.isNullOrBlank()){
                    valid = false
                    findViewById<TextInputEditText>(R.id.imageQuestionEdt).error="Please enter a question."
                }
            }

        }else{
            // A case-insensitive comparison with the placeholder label shows whether a type was
            // picked.
            if (findViewById<TextView>(R.id.selectedType)!=null){
                if (findViewById<TextView>(R.id.selectedType).text.toString()
                        .equals("Select Question type", true)) {
                    valid = false
                    findViewById<TextView>(R.id.selectedType).error = "Please select question type."
                } else {
                    findViewById<TextView>(R.id.selectedType).error = null
                }
            }
            if (findViewById<TextInputEditText>(R.id.qNameText)!=null){
                if (findViewById<TextInputEditText>(R.id.qNameText).text.isNullOrBlank()) {
                    valid = false
                    findViewById<TextInputEditText>(R.id.qNameText).error = "Please enter a question."
                }
            }
            // Two or more options pass. With one option the toast appears and the form is
            // rejected.
            if (optionList.isEmpty() || optionList.size < 2) {
                valid = false
                Toast.makeText(this, "Options should be more than two.", Toast.LENGTH_SHORT)
                    .show()
            }
        }

        return valid
    }

    /**
     * Back is routed through the same confirm dialog as the toolbar home button.
     */
    override fun onBackPressed() {
        showAlertDialog()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_loader, menu)
        return true
    }

    /**
     * Returns true for every item, so all menu selections are treated as handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                showAlertDialog()

            }
            R.id.action_update -> {
                uploadData()
            }
        }
        return true
    }
    private fun showAlertDialog() {

        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        // setCancelable(false) means the dialog can only be left through Yes or No. Yes finishes
        // and discards any unsaved edits.
        builder.setMessage("Are you sure you want to exit without saving?")
            .setCancelable(false)
            .setPositiveButton("Yes") { _, _ ->
                finish()
            }
            .setNegativeButton("No") { dialog, _ ->
                dialog.dismiss()
            }
        val alert: AlertDialog = builder.create()
        alert.show()
    }
}
