/*
 * Lists the children of one grade, with live search, and opens a child's contact details on tap.
 * init sets up the toolbar and RecyclerView, then asks ChildrenByGradeViewModel to load children
 * for the logged-in user and the gradeId extra. After that the activity only reacts to the model's
 * error, filteredData and loading LiveData. Each keystroke in the search bar goes to
 * searchChildren, and the filteredData that results replaces the adapter's data. When the activity
 * extra is GRADEACTIVITY, leaving the screen restarts ContactActivity as a fresh task instead of
 * just returning.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.ContactActivity
import com.rennonor.SchoolDiary.activity.ContactDetailActivity
import com.rennonor.SchoolDiary.adapter.ChildrenByGradeAdapter
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.viewmodels.ChildrenByGradeViewModel

class ChildrenByGradeActivity : AppCompatActivity() {

    private lateinit var viewModel: ChildrenByGradeViewModel
    private lateinit var adapter: ChildrenByGradeAdapter


    /**
     * Only onTextChanged acts. On every change it sends the whole current text, or null, so the
     * matching itself is done by the view model.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            viewModel.searchChildren(s?.toString())
        }

        override fun afterTextChanged(s: Editable?) {}

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_children_by_grade)
        init()
    }


    private fun init() {
        // A missing or empty grade_details extra falls back to the generic grades title.
        if ((intent.getStringExtra("grade_details")) == null || intent.getStringExtra("grade_details")!!.isEmpty())  {
            findViewById<Toolbar>(R.id.toolbar)
                    .setTitle(resources.getString(R.string.grades))

        }else{
            findViewById<Toolbar>(R.id.toolbar)
                    .setTitle(intent.getStringExtra("grade_details"))
        }
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.recyclerView)
                .setHasFixedSize(true)

        findViewById<RecyclerView>(R.id.recyclerView)
                .layoutManager = layoutManager

        findViewById<EditText>(R.id.searchBar)
                .addTextChangedListener(textWatcher)

        // The adapter starts with an empty list, which filteredData emissions later replace.
        viewModel = ViewModelProviders.of(this).get(ChildrenByGradeViewModel::class.java)
        adapter = ChildrenByGradeAdapter(this, ArrayList())
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.notifyDataSetChanged()
        // A missing gradeId extra is passed as 0.
        viewModel.loadContactsFromDb(
                AppRennonor.getLoggedInUserId(),
                intent.getLongExtra("gradeId", 0)
        )

        // Every error emission shows the same generic toast and hides the progress view, whatever
        // value it carries.
        viewModel.error.observe(this, Observer {
            Toast.makeText(
                    this,
                    resources.getString(R.string.oops_something_went_wrong_please_try_again_later),
                    Toast.LENGTH_SHORT
            ).show()
            findViewById<ProgressView>(R.id.progressView).stop()
            findViewById<ProgressView>(R.id.progressView).visibility = View.GONE
        })
        // A null emission is ignored. An empty list still clears the adapter and shows the
        // no-children text; for example, a search with no matches empties the list and shows the
        // message.
        viewModel.filteredData.observe(this, Observer<ArrayList<Child>> { data ->
            if (data == null) return@Observer
            if (data.isEmpty()) {
                findViewById<TextView>(R.id.noChildTextView)
                        .visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.noChildTextView)
                        .visibility = View.GONE
            }
            adapter.setDataSource(data)
            adapter.notifyDataSetChanged()
        })
        // A null loading value counts as false and hides the progress view.
        viewModel.loading.observe(this, Observer<Boolean> { loading ->
            if (loading == true) {
                findViewById<ProgressView>(R.id.progressView).start()
                findViewById<ProgressView>(R.id.progressView).visibility = View.VISIBLE
            } else {
                findViewById<ProgressView>(R.id.progressView).visibility = View.GONE
                findViewById<ProgressView>(R.id.progressView).stop()
            }
        })
        adapter.setOnItemClick(object : (Child) -> Unit {
            override fun invoke(item: Child) {
                startNextActivity(item)
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The GRADEACTIVITY check ignores case. NEW_TASK together with CLEAR_TASK starts
                // ContactActivity on a cleared task, so the earlier back stack is dropped.
                if ((intent.getStringExtra("activity")) != null && (intent.getStringExtra("activity")!!.equals("GRADEACTIVITY", ignoreCase = true))) {
                    val intent = Intent(this, ContactActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    finish()
                } else {
                    finish()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    /**
     * ContactDetailActivity gets the parent's id as CONTACT_ID and this child's id as CHILD_ID,
     * both as strings. tag_ids carries a resource string, not an id.
     */
    private fun startNextActivity(child: Child){
        val intent = Intent(this, ContactDetailActivity::class.java)
        intent.putExtra("CONTACT_ID", child.parent.id.toString())
        intent.putExtra("tag_ids", resources.getString(R.string.children_and_parent_info))
        intent.putExtra("CHILD_ID", child.id.toString())
        startActivity(intent)
    }

    /**
     * Uses the same routing as the up button, so both ways out of the screen lead to the same
     * place.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if ((intent.getStringExtra("activity")) != null && intent.getStringExtra("activity")!!.equals("GRADEACTIVITY", ignoreCase = true)) {
            val intent = Intent(this, ContactActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        } else {
            finish()
        }
    }
}
