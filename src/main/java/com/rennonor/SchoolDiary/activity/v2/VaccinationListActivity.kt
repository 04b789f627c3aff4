/*
 * Shows a child's immunization schedule in a RecyclerView with a progress spinner while it loads.
 * onCreate records the current month and year, cancels a notification, sets up the views, resolves
 * the child and starts the view model load, then observes the view model's list, error, exception
 * and success LiveData. Each list emission rebuilds a VaccinationListAdapter sorted by schedule
 * year and scoped to the recorded month, while the three status streams hide the spinner.
 */
package com.rennonor.SchoolDiary.activity.v2

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.toJson
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.BaseActivity
import com.rennonor.SchoolDiary.adapter.VaccinationListAdapter
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.services.models.ImmunizationResponse
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.viewmodels.ImmunizationsListViewModel

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class VaccinationListActivity : BaseActivity() {
    private lateinit var context: Context
    private lateinit var recyclerView: RecyclerView
    private lateinit var progressView: ProgressView

    private lateinit var viewModel: ImmunizationsListViewModel

    private lateinit var vaccinationAdapter: VaccinationListAdapter

    /**
     * Holds Calendar.MONTH, which counts from zero, so in March this is 2; passed with changedYear
     * to every adapter built here.
     */
    private var changedMonth = 0
    private var changedYear = 0
    val cal = Calendar.getInstance() // locale-specific
    /**
     * Created with the activity and shared by recyclerView and every adapter instance.
     */
    val layoutManager = LinearLayoutManager(this)

    private var isNotification: Boolean = false
    private var immunizationId: Long = 0

    /**
     * Starts empty and is replaced by each list emission from the view model.
     */
    private var vaccinationList: ArrayList<ImmunizationResponse> = ArrayList()
    private var child: Child? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout_2.vaccination_list_activity)
        this.context = this

        cal.time = Date()
        changedMonth = cal.get(Calendar.MONTH)
        changedYear = cal.get(Calendar.YEAR)


        Logger.logger("####" + cal)

        val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Cancels whatever notification is posted under this id.
        mNotificationManager.cancel(46531)

        // initViews must run first: it assigns recyclerView and progressView, which initData and
        // the lines below use, and it reads context, assigned above.
        initViews()
        initData()

        progressView.visibility = View.VISIBLE
        progressView.start()

        // On every emission the non-null list is stored, copied in ascending schedule year and
        // shown through a fresh adapter in the mode picked by the "isNotification" extra.
        viewModel.immunizationList.observe(this) {
            vaccinationList = it!!
            // sortedBy is stable, so entries with the same year keep their emitted order.
            val sortedList = it.sortedBy { sortedList -> sortedList.scheduleDate.year }.toCollection(ArrayList())

            vaccinationAdapter =
                VaccinationListAdapter(this, sortedList, layoutManager, changedMonth, changedYear, isNotification)
            if (isNotification) {
                vaccinationAdapter.loadImmunizationByNotification(immunizationId)
            } else {
                vaccinationAdapter.loadListForCurrentMonth()
            }
            recyclerView.adapter = vaccinationAdapter
            vaccinationAdapter.notifyDataSetChanged()

            Logger.logger("ArrayList==1 ${it.toJson()}")
        }

        // Error and exception both stop the spinner and only react to true; they differ in the
        // message shown.
        viewModel.onError.observe(this) {
            if (it == true) {
                progressView.visibility = View.INVISIBLE
                progressView.stop()
                Toast.makeText(
                    this,
                    context.resources.getString(R.string.error_occured_At_server_please_try_again),
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        viewModel.onException.observe(this) {
            if (it == true) {
                progressView.visibility = View.INVISIBLE
                progressView.stop()
                Toast.makeText(this, context.resources.getString(R.string.no_data_available), Toast.LENGTH_LONG)
                    .show()
            }
        }

        viewModel.onSuccess.observe(this) {
            if (it == true) {
                progressView.visibility = View.INVISIBLE
                progressView.stop()
            }
        }
    }


    /**
     * The child comes from the serializable "child_details" extra when present, otherwise from db
     * by the "CHILDID" extra, which defaults to 0. intent.extras!! throws if the intent has no
     * extras, and child!! throws if neither source yields a child.
     */
    private fun initData() {
        val bundle = intent.extras!!
        if (bundle.containsKey("child_details")) {
            child = intent.getSerializableExtra("child_details") as Child
        }

        if (child == null) {
            val childId = intent.getLongExtra("CHILDID", 0L)
            Logger.logger("ChildId = $childId")

            child = db.getChildByID(childId)
        }

        // The view model is scoped to this activity; loadImmunizations starts the fetch whose
        // results arrive through the LiveData observed in onCreate.
        viewModel = ViewModelProviders.of(this).get(ImmunizationsListViewModel::class.java)
        viewModel.loadImmunizations(loggedInUserId, child!!.id)

        isNotification = intent.getBooleanExtra("isNotification", false)
        // The "isNotification" extra picks the adapter mode: true builds it with the notification
        // flag and focuses it on the immunizationId extra, false lists the recorded month.
        if (isNotification) {
            immunizationId = intent.getLongExtra("immunizationId", 0L)
            val sortedList = vaccinationList.sortedBy { it.scheduleDate.year }.toCollection(ArrayList())
            vaccinationAdapter =
                VaccinationListAdapter(context, sortedList, layoutManager, changedMonth, changedYear, true)
            vaccinationAdapter.loadImmunizationByNotification(immunizationId)
            recyclerView.adapter = vaccinationAdapter
            vaccinationAdapter.notifyDataSetChanged()
        }

        Logger.logger("isNotification $isNotification $immunizationId")
        Logger.logger("vaccinationList = ${vaccinationList.toJson()}")
        Logger.logger("month Click === $changedMonth")
        if (!isNotification) {
            val sortedList = vaccinationList.sortedBy { sortedList -> sortedList.scheduleDate.year }.toCollection(ArrayList())
            vaccinationAdapter =
                VaccinationListAdapter(context, sortedList, layoutManager, changedMonth, changedYear, false)
            vaccinationAdapter.loadListForCurrentMonth()
            recyclerView.adapter = vaccinationAdapter
            vaccinationAdapter.notifyDataSetChanged()
        }
    }

    //region INITS
    private fun initViews() {
        progressView = findViewById(com.rennonor.R.id.progressView)
        recyclerView = findViewById(com.rennonor.R.id.recyclerView)

        val toolbar = findViewById<Toolbar>(com.rennonor.R.id.toolbar)

        // Fixed size lets RecyclerView skip relayout of itself when adapter contents change.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = layoutManager

        toolbar.title = context.resources.getString(R.string.vaccination)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.btn_back)
    }
//endregion

    // On Selecting Action Bar Home Button
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the home/up item closes the screen, yet true is returned for every item, so no item
        // falls through to the superclass.
        when (item.itemId) {
            android.R.id.home -> this.finish()
        }
        return true
    }
}
