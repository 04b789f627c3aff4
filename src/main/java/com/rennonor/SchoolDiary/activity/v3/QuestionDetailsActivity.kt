/*
 * Shows one question passed in through the launching Intent: its text, a label for its answer
 * type, its total marks and, for choice questions, a numbered option list built by
 * QuestionDetailsAdapter. onCreate reads the extras "question", "isText" and "isAttachment" once
 * and fills the views from them, and nothing refreshes them afterwards. The toolbar's Up arrow is
 * the only menu action that does anything, and it closes the screen.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.Question
import com.rennonor.SchoolDiary.services.models.QuestionAnswerType
import com.rennonor.SchoolDiary.util.FontUtils

class QuestionDetailsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question_details)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = "Question details"
        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar?)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.btn_back)
        val context = this
        FontUtils.setFont(context, findViewById(R.id.totalMarks), FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE)
        FontUtils.setFont(context, findViewById(R.id.questionText), FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_LARGE)
        FontUtils.setFont(context, findViewById(R.id.questionTypeText), FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_EXTRA_LARGE)
        FontUtils.setFont(context, findViewById(R.id.questionTitle), FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_EXTRA_LARGE)
        // The "question" extra must hold a serialized Question, because if it is absent the
        // non-null cast throws and the screen never opens.
        val question = intent.getSerializableExtra("question") as Question
        // Both flags default to false, so a caller that passes neither gets the option list.
        val isText = intent.getBooleanExtra("isText", false)
        val isAttachment = intent.getBooleanExtra("isAttachment", false)
        findViewById<TextView>(R.id.questionText).text = question.text
        // Any type other than these four leaves the label with whatever text the layout already
        // gives it.
        when (question.type) {
            QuestionAnswerType.SINGLECHOICE -> findViewById<TextView>(R.id.questionTypeText).text = "(Single choice)"
            QuestionAnswerType.MULTIPLECHOICE -> findViewById<TextView>(R.id.questionTypeText).text = "(Multiple choice)"
            QuestionAnswerType.TEXT -> findViewById<TextView>(R.id.questionTypeText).text = "(Text)"
            QuestionAnswerType.DOCUMENTS -> findViewById<TextView>(R.id.questionTypeText).text = "(Requires image)"
            else -> {
            }
        }
        // Zero marks hides the label entirely, and any other value is shown in Float's string
        // form, so 5f reads "Total marks : 5.0".
        if (question.marks == 0f) {
            findViewById<TextView>(R.id.totalMarks).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.totalMarks).text = "Total marks : " + question.marks
            findViewById<TextView>(R.id.totalMarks).visibility = View.VISIBLE
        }
        // Text and attachment questions have no options to list
        if (isText || isAttachment) {
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        } else {
            val layoutManager = LinearLayoutManager(context)
            findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
            // This branch runs only when both flags are false, and then the question's options
            // must be non-null or the !! throws.
            val adapter = QuestionDetailsAdapter(question.options!!, context)
            findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Every menu item is reported as handled by returning true, but only the Up arrow
     * (android.R.id.home) acts, by finishing the activity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                this.finish()
                true
            }
            else -> true
        }
    }
}
