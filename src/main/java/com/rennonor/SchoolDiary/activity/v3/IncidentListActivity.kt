/*
 * Shows the logged-in user's incident reports in a list backed by IncidentListViewModel's
 * LiveData. onCreate runs init, which gets the view model, wires the RecyclerView adapter and
 * requests a load. The observers registered after init then deliver sorted reports, delete results
 * and loading state to the adapter and progress view. Tapping a row opens
 * IncidentReportingActivity in view-only mode, and long-pressing asks to delete. A successful
 * delete, like every onResume, reloads the list, and menu items pass a status string to the view
 * model's filter.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.adapter.IncidentListAdapter
import com.rennonor.SchoolDiary.services.models.IncidentReportResponse
import com.rennonor.SchoolDiary.util.Constants
import com.rennonor.SchoolDiary.util.DateUtils
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.viewmodels.IncidentListViewModel

import kotlinx.android.synthetic.main.activity_incidence_list.*

import java.io.Serializable
import java.util.ArrayList

class IncidentListActivity : AppCompatActivity() {
    /**
     * Holds the last list received from reports; it starts empty so init can hand the adapter a
     * list before any load result arrives.
     */
    private var incidents: ArrayList<IncidentReportResponse> = ArrayList()
    private lateinit var viewModel: IncidentListViewModel
    private lateinit var adapter: IncidentListAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_incidence_list)
        // init assigns the lateinit viewModel and adapter, so it must run before the observers
        // below touch them.
        init()

        // A null emission is ignored, so the current rows and the progress view stay as they were.
        viewModel.reports.observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            incidents = it
            // Sorted in place with the DateUtils comparator before it reaches the adapter, so rows
            // always appear in that comparator's order.
            incidents.sortWith(DateUtils.DateComparatorForIncident())
            adapter.setIncidents(incidents)
            adapter.notifyDataSetChanged()
            progressView.stop()
            progressView.visibility = View.GONE
        })

        // Only true counts as success and triggers a reload for the same user; false or null hides
        // the progress view and shows a toast instead.
        viewModel.deleted.observe(this, Observer {
            if (it == true) {
                Logger.logger("finish")
                viewModel.loadIncidenceReports(AppRennonor.getLoggedInUserId(),null)
            } else {
                progressView.stop()
                progressView.visibility = View.GONE
                Toast.makeText(
                    this@IncidentListActivity,
                    resources.getString(R.string.oops_something_went_wrong_please_try_again_later),
                    Toast.LENGTH_SHORT
                ).show()
            }
        })

        viewModel.loading.observe(this, Observer {
            if (it == true) {
                progressView.start()
                progressView.visibility = View.VISIBLE
            } else {
                progressView.visibility = View.GONE
                progressView.stop()
            }
        })
    }

    private fun init() {
        val toolbar: Toolbar = findViewById(com.rennonor.R.id.toolbar)
        toolbar.title = "Incidents"
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // ViewModelProviders.of(this) returns the same view model instance across configuration
        // changes of this activity, so the loaded data survives rotation.
        viewModel = ViewModelProviders.of(this).get(IncidentListViewModel::class.java)

        val context = this
        val layoutManager = LinearLayoutManager(context)

        recyclerView.setHasFixedSize(true)

        recyclerView.layoutManager = layoutManager

        adapter = IncidentListAdapter(ArrayList())

        recyclerView.adapter = adapter

        // onResume follows onCreate, so on first launch this load is requested twice.
        viewModel.loadIncidenceReports(AppRennonor.getLoggedInUserId(),null)
        adapter.setIncidents(incidents)
        adapter.notifyDataSetChanged()

        adapter.setOnItemClick {
            val intent = Intent(this, IncidentReportingActivity::class.java)
            intent.putExtra("isEdit", true)
            intent.putExtra("canOnlyView", true)
            // The tapped report goes in the "incident" extra, with isEdit and canOnlyView both set
            // to true.
            intent.putExtra("incident", it as Serializable)
            startActivity(intent)
        }
        adapter.setOnItemLongClick {
            // Long press passes the report's id to showDialog; the deletion itself happens only if
            // the user confirms there.
            showDialog(it.id!!)
            val b: Boolean? = it.isDeleted
            if (b == true) {
                return@setOnItemLongClick
            }
        }

        val userPreferenceManager = UserPreferenceManager.forUser(AppRennonor.getLoggedInUserId(), context)
        val permissions = userPreferenceManager.permissions
        // The report button is made visible only when the user's stored permissions contain the
        // Incident_View value; otherwise it keeps the visibility set by the layout.
        if (permissions != null && permissions.contains(Constants.Permission.Incident_View.value)) {
            reportIncidence.visibility = View.VISIBLE
        }
        reportIncidence.setOnClickListener {
            val intent = Intent(this@IncidentListActivity, AllContactActivity::class.java)
            intent.putExtra("isEdit", false)
            startActivity(intent)
        }

    }

    /**
     * The list is fetched again each time the activity returns to the foreground, including after
     * the screens it started have closed.
     */
    override fun onResume() {
        super.onResume()
        viewModel.loadIncidenceReports(AppRennonor.getLoggedInUserId(),null)
    }

    /**
     * The positive button calls deleteIncident, and its outcome arrives through the deleted
     * observer; the negative button only dismisses the dialog.
     */
    private fun showDialog(incidentId: Long) {
        val delete = resources.getString(R.string.delete)
        val no = resources.getString(R.string.no)

        val dialog = AlertDialog.Builder(this)
            .setPositiveButton(
                delete
            ) { di, i ->
                viewModel.deleteIncident(
                    AppRennonor.getLoggedInUserId(),
                    incidentId
                )
            }
            .setNegativeButton(no) { _, _ -> }
            .create()

        dialog.setMessage(resources.getString(R.string.do_you_really_want_to_delete))
        dialog.show()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_filter_incidents, menu)
        return true
    }

    /**
     * Every item, including ones not listed here, returns true, so none is passed on to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        item.run {
            when (itemId) {
                android.R.id.home -> {
                    finish()
                }
                R.id.action_all -> {
                    viewModel.filterIncidentByStatus("all")
                }
                R.id.action_assigned_to -> {
                    viewModel.filterIncidentByStatus("assigned")
                }
                R.id.action_open -> {
                    viewModel.filterIncidentByStatus("open")
                }
                R.id.action_closed -> {
                    viewModel.filterIncidentByStatus("closed")
                }
            }
        }
        return true
    }
}
