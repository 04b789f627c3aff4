/*
 * Shows one child's daycare activity entries for a date passed in the intent, and opens the add
 * screen for that same child, grade and date. onCreate gets the view model and starts its load,
 * then initUI reads the intent extras and wires the toolbar, list and add button. onResume queries
 * daycareTask each time the screen comes to the foreground, so entries saved on the add screen
 * show up once it closes. The dateTime Calendar built in initUI is shared by the add navigation
 * and the onResume query.
 */
package com.rennonor.SchoolDiary.activity.v2

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rey.material.widget.FloatingActionButton
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.BaseActivity
import com.rennonor.SchoolDiary.adapter.DayCareActivitiesListAdapter
import com.rennonor.SchoolDiary.tasks.DaycareTask
import com.rennonor.SchoolDiary.util.DateUtils
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.viewmodels.DayCareActivitiesListViewModel
import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone

class DayCareActivitiesListActivity : BaseActivity() {
    private val SCREEN_HEADER_KEY = "s9d7za"
    private lateinit var btnAddActivity: FloatingActionButton
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var activitiesListAdapter: DayCareActivitiesListAdapter
    /**
     * Stays 0 when the intent has no "child_id" extra.
     */
    private var childId: Long = 0
    /**
     * Stays 0 when the intent has no "gradeId" extra.
     */
    private var gradeId: Long = 0
    private val daycareTask: DaycareTask = (AppRennonor.getAppContext() as AppRennonor).dataTasksComponent.daycareTask
    private lateinit var activitiesListViewModel: DayCareActivitiesListViewModel
    private lateinit var txtTAg: TextView
    /**
     * Set in initUI from the "DateIntent" extra, then read by navigateToAddActivity and onResume.
     */
    private lateinit var dateTime: Calendar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.daycare_activities_list_activity)
        activitiesListViewModel = ViewModelProviders.of(this).get(
            DayCareActivitiesListViewModel::class.java
        )
        activitiesListViewModel.showProgress.observe(this, Observer { })
        activitiesListViewModel.loadActivities()
        // Must run in onCreate, because onResume reads dateTime, txtTAg and activitiesListAdapter,
        // which are only set here.
        initUI()
    }

    fun initUI() {
        childId = intent.getLongExtra("child_id", 0)
        gradeId = intent.getLongExtra("gradeId",  0)


        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setHasFixedSize(true)

        txtTAg = findViewById(R.id.tvNoActivity)
        btnAddActivity = findViewById(com.rennonor.R.id.btnAddActivities)
        layoutManager = LinearLayoutManager(this)
        val recyclerViewDaycare = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerViewDaycare.layoutManager = layoutManager
        val toolbar = findViewById<Toolbar>(com.rennonor.R.id.toolbar)
        toolbar.title = resources.getString(R.string.activities)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.btn_back)

        dateTime = Calendar.getInstance()
        dateTime.timeZone = TimeZone.getDefault()
        // With no "DateIntent" extra this becomes epoch millisecond 0 in the default time zone.
        dateTime.timeInMillis = intent.getLongExtra("DateIntent", 0)

        // The adapter starts with an empty list and gets its rows only from onResume.
        activitiesListAdapter = DayCareActivitiesListAdapter(
            this, ArrayList(),
            childId, this, supportFragmentManager, loggedInUserId
        )
        val recyclerViewActivitiesList = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerViewActivitiesList.adapter = activitiesListAdapter
        btnAddActivity.setOnClickListener {
            navigateToAddActivity()
        }

        btnAddActivity.setOnClickListener {
            navigateToAddActivity()
        }
    }

    /**
     * Returns true for every item, so all menu items count as handled, but only the home arrow
     * closes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return true
    }

    private fun navigateToAddActivity() {
        val intent = Intent()
        intent.setClass(this, DayCareAddActivityActivity::class.java)
        intent.putExtra("child_id", childId)
        // dateTime.time.time turns the Calendar back into epoch milliseconds, the same form this
        // screen read from "DateIntent".
        intent.putExtra("DateIntent", dateTime.time.time)
        intent.putExtra("gradeId",  gradeId)
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        // The lookup uses the logged-in user, SCREEN_HEADER_KEY, the date as formatted by
        // DateUtils.getDaycareDate, and the child id.
        val activitiesList = daycareTask.getActivitiesFieldEntries(
            loggedInUserId,
            SCREEN_HEADER_KEY,
            DateUtils.getDaycareDate(dateTime),
            childId
        )
        // On an empty result the message is shown and the adapter's rows are cleared.
        if (activitiesList.size == 0) {
            txtTAg.text = resources.getString(R.string.no_recent_activity)
            txtTAg.visibility = View.VISIBLE
            activitiesListAdapter.daycareActivities = activitiesList
            activitiesListAdapter.notifyDataSetChanged()
        } else {
            // INVISIBLE hides the message but keeps its space in the layout.
            txtTAg.visibility = View.INVISIBLE
            activitiesListAdapter.daycareActivities = activitiesList
            activitiesListAdapter.notifyDataSetChanged()

        }
        Logger.logger("onResume : DAta Activities from DB " + activitiesList.size)
    }
}
