/*
 * Lets a user pick grades for a questionnaire and then opens CreateQuestionnaireActivity with
 * them. init must run before onCreate observes the view model, because it creates the view model
 * and the adapter. In edit mode, the grades already saved on the incoming response go into the
 * adapter's selection, and the converted payload is passed on to the next screen. Search text
 * flows to the view model, and its filtered list comes back into the adapter.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.adapter.SelectGradesAdapter
import com.rennonor.SchoolDiary.pojo.Grade
import com.rennonor.SchoolDiary.pojo.QuestionnairePayload
import com.rennonor.SchoolDiary.services.models.QuestionnaireResponse
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.util.QuestionnaireUtils
import com.rennonor.SchoolDiary.viewmodels.SelectGradesViewModel

import kotlinx.android.synthetic.main.select_grades_activity.*

class SelectGradesActivity : AppCompatActivity() {

    // Created in init. Only the filtered-grade LiveData and the search call are used here.
    private lateinit var viewModel : SelectGradesViewModel
    private lateinit var adapter: SelectGradesAdapter
    // Starts empty. In edit mode it is replaced by the response's gradeIds before the adapter
    // receives it.
    private var selectedGrades:ArrayList<Long> = ArrayList()
    // Nothing shown here assigns it, so unchecking select-all clears every row.
    private var checkBoxEnable: Boolean = false
    private var isEdit:Boolean = false
    // Assigned only when isEdit is true. Every read is guarded by isEdit so the lateinit is never
    // read uninitialised.
    private lateinit var convertedResponse:QuestionnairePayload

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.select_grades_activity)
        init()
        viewModel.getFilteredData().observe(this,Observer<ArrayList<Grade>?>{
            // A null list is ignored, so the adapter keeps its previous rows.
            if(it == null) return@Observer
            adapter.dataSource = it
            adapter.notifyDataSetChanged()
        })
        viewModel.getLoading().observe(this,Observer<Boolean?>{
            if(it ==true){
            }else{
            }
        })
    }

    private fun init() {
        isEdit = intent.getBooleanExtra("isEdit",false)
        if(isEdit){
            // The cast assumes an edit launch always carries a serialized QuestionnaireResponse.
            var questionnaireResponse = intent.getSerializableExtra("questionnaireResponse") as QuestionnaireResponse
            convertedResponse =QuestionnaireUtils.convertQuestionnaireResponse(questionnaireResponse,
                intent.getStringExtra(resources.getString(R.string.type))!!)
            selectedGrades = questionnaireResponse.gradeIds
        }
        viewModel = ViewModelProviders.of(this).get(SelectGradesViewModel::class.java)
        viewModel.loadGrades(AppRennonor.getLoggedInUserId())
        // The adapter starts with no rows until the filtered data arrives. The callback receives
        // each row's new checked state.
        adapter = SelectGradesAdapter(this,ArrayList(), selectedGrades,{isSelected ->
            if(!isSelected){
                // Deselecting any single grade unchecks select-all, so the box never claims all
                // are chosen while one is not.
                selectAllCheckBox.isChecked=false
            }
        })
        recyclerViewList.layoutManager = LinearLayoutManager(this)
        recyclerViewList.adapter = adapter
        adapter.notifyDataSetChanged()
        searchBar.addTextChangedListener(textWatcher)
        selectAllCheckBox.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The click listener reads isChecked after the box has toggled, so it sees the new
                // state.
                Logger.logger("select all checked: ${selectAllCheckBox.isChecked} ")
                if(selectAllCheckBox.isChecked){
                    adapter.setAllChecked(true)
                }else{
                    if(!checkBoxEnable){
                       adapter.setAllChecked(false)
                    }
                }
            }

        })
    }

    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Runs on every keystroke, so each edit re-filters the list. A null sequence is passed
            // as null.
            viewModel.searchGrades(s?.toString())
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_next_button,menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            // The toolbar back arrow closes the screen without saving the selection.
            android.R.id.home ->finish()
            R.id.action_next_button->{
                startNextActivity()
            }
        }
        // It returns true for every item, including ones not handled above.
        return true
    }
    private fun startNextActivity() {
        Logger.logger("adapter.selectedGrades ${adapter.selectedGrades}")
        var intent = Intent(this,CreateQuestionnaireActivity::class.java)
        // The questionnaire's type, title and validity dates are copied unchanged from the
        // launching intent.
        intent.putExtra(resources.getString(R.string.type),this.intent.getStringExtra(resources.getString(R.string.type)))
        intent.putExtra("questionnaireTitle",this.intent.getStringExtra("questionnaireTitle"))
        intent.putExtra("questionnaireValidityFrom",this.intent.getStringExtra("questionnaireValidityFrom"))
        intent.putExtra("questionnaireValidity",this.intent.getStringExtra("questionnaireValidity"))
        if(isEdit){
            // The let adds nothing: the isEdit check alone keeps convertedResponse from being read
            // before it is assigned.
            convertedResponse.let {
                intent.putExtra("isEdit",true)
                intent.putExtra("questionResponse",convertedResponse)
            }
        }
        // The adapter's current selection is sent, not the initial list, so edits made on this
        // screen are kept.
        intent.putExtra("grade_details", adapter.selectedGrades)
        startActivity(intent)
        // Finishing removes this screen from the back stack, so back from the next screen does not
        // return here.
        finish()
    }
}
