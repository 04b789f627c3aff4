/*
 * Lets the user pick contacts from the logged-in user's list, or only view a given list, and then
 * hands the selection on. init reads the intent extras and builds the adapter over
 * selectedContacts. It then either shows those contacts directly (view-only mode) or asks the view
 * model to load contacts from the database, and LiveData observers for error, filtered data and
 * loading drive the list and the progress view. Each edit in the search bar goes to the view
 * model, whose filtered data refills the adapter. The menu shows a next action normally, a trim
 * action in edit mode and neither in view-only mode.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.adapter.AllContactsAdapter
import com.rennonor.SchoolDiary.viewmodels.AllContactsViewModel

import kotlinx.android.synthetic.main.activity_all_contact.*

import java.util.ArrayList

class AllContactActivity : AppCompatActivity() {
    /**
     * Set from the "canOnlyView" extra. When true, the search bar and both menu actions are hidden
     * and no database load happens.
     */
    private var canOnlyView = false
    /**
     * Set from the "isEdit" extra; it makes the menu show the trim action instead of the next
     * action.
     */
    private var isEdit = false
    private lateinit var viewModel: AllContactsViewModel
    private lateinit var adapter: AllContactsAdapter
    /**
     * Starts empty and is replaced by the "selectedContacts" extra when one is present. The same
     * list is handed to the adapter, and its size gates both menu actions.
     */
    var selectedContacts: ArrayList<Any> = ArrayList()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_contact)
        init()
    }

    private fun init() {
        toolbar.title = "Select contacts"
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        val layoutManager = LinearLayoutManager(this@AllContactActivity)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = layoutManager
        searchBar.addTextChangedListener(textWatcher)
        // The mode flags have to be read before the adapter is built, because canOnlyView is
        // passed into its constructor.
        this.canOnlyView = intent.getBooleanExtra("canOnlyView", false)
        this.isEdit = intent.getBooleanExtra(
            "isEdit",
            false
        )
        viewModel = ViewModelProviders.of(this)[AllContactsViewModel::class.java]
        // The list is only replaced when the extra exists, so a caller that sends nothing gets an
        // empty selection.
        if (intent.getSerializableExtra("selectedContacts") != null) {
            selectedContacts = intent.getSerializableExtra("selectedContacts") as ArrayList<Any>
        }
        // The adapter starts with no rows; rows arrive later through setDataSource.
        adapter = AllContactsAdapter(this, arrayListOf(), canOnlyView, selectedContacts)
        recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
        if (canOnlyView) {
            // View-only mode shows just the passed-in contacts without search
            searchContainer.visibility = View.GONE
            adapter.dataSource = selectedContacts
            adapter.notifyDataSetChanged()

        } else {
            viewModel.loadContactsFromDb(AppRennonor.getLoggedInUserId())

        }
        // Every error shows the same generic toast and hides the progress view, whatever the error
        // value is.
        viewModel.error.observe(this, Observer {
            Toast.makeText(
                this,
                resources.getString(R.string.oops_something_went_wrong_please_try_again_later),
                Toast.LENGTH_SHORT
            ).show()
            progressView.stop()
            progressView.visibility = View.GONE

        })
        // Null emissions are ignored, so the rows already shown stay in place.
        viewModel.filteredData.observe(this, Observer { contacts ->
            contacts?.let {
                adapter.dataSource = contacts
                adapter.notifyDataSetChanged()
            }
        })
        viewModel.loading.observe(this, Observer { t ->
            if (t == true) {
                progressView.start()
                progressView.visibility = View.VISIBLE
            } else {
                progressView.visibility = View.GONE
                progressView.stop()

            }
        })
    }


    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Runs on every keystroke with the whole current text, and passes null when the text
            // is null.
            viewModel.searchChildren(s?.toString())

        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_next_button, menu)
        menuInflater.inflate(R.menu.menu_trim, menu)
        val trim = menu.findItem(R.id.trim)
        val menuItem = menu.findItem(R.id.action_next_button)
        if (isEdit) {
            trim.isVisible = true
            menuItem.isVisible = false

        } else {
            trim.isVisible = false
            menuItem.isVisible = true
        }
        // Checked last so that view-only mode overrides whichever action isEdit turned on. For
        // example, canOnlyView and isEdit both true leaves both actions hidden.
        if (canOnlyView) {
            trim.isVisible = false
            menuItem.isVisible = false
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }

            R.id.action_next_button -> {
                // With an empty selection it only shows a toast and the screen stays open.
                if (selectedContacts.size > 0)
                    startNextActivity()
                else {
                    Toast.makeText(
                        this,
                        "No contact selected. Please select at least one contact",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            R.id.trim -> {
                if (selectedContacts.size > 0) {
                    // Sends the list back to the caller that started this screen for a result,
                    // under the same key that init reads.
                    val intent = Intent()
                    intent.putExtra(
                        "selectedContacts",
                        selectedContacts as java.io.Serializable
                    )
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    Toast.makeText(
                        this,
                        "No contact selected. Please select at least one contact",
                        Toast.LENGTH_SHORT
                    ).show()
                }

            }
        }
        // Returns true for every item, including ids not handled above.
        return true
    }

    private fun startNextActivity() {
        val intent = Intent(this, IncidentReportingActivity::class.java)
        intent.putExtra(
            "selectedContacts",
            adapter.selectedContacts as java.io.Serializable
        )
        startActivity(intent)
        // Finishing removes this screen, so pressing back on the report screen does not come back
        // here.
        finish()
    }

}
