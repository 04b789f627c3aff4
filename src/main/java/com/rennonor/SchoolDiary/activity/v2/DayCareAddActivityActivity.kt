/*
 * Lets a caregiver pick daycare activities for one child, choose an entry time, then choose which
 * children to record them for before posting. onCreate wires view-model observers and then initUI
 * reads the intent extras and asks the view model for the activity list. The list arrives through
 * the activities observer, which builds the adapter. The Next menu item reduces the chosen
 * activities to their shared age groups and opens the child selector. The child list that comes
 * back, the date from the intent, the shown time and the selected activities are posted, and the
 * success observer closes the screen with RESULT_OK.
 */
package com.rennonor.SchoolDiary.activity.v2

import android.app.Activity
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rey.material.widget.Button
import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.BaseActivity
import com.rennonor.SchoolDiary.adapter.DayCareAddActivityAdapter
import com.rennonor.SchoolDiary.models.DayCareActivityModel
import com.rennonor.SchoolDiary.toJson
import com.rennonor.SchoolDiary.util.Common
import com.rennonor.SchoolDiary.util.DateUtils
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.viewmodels.DayCareAddActivityViewModel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import java.util.Calendar
import java.util.TimeZone

class DayCareAddActivityActivity : BaseActivity(), CoroutineScope {

    /**
     * Runs at construction, before onCreate inflates any layout, so vector drawables referenced
     * from resources can load on older platforms.
     */
    init {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    lateinit var llInner: LinearLayout

    val sJob: CompletableJob = SupervisorJob()

    /**
     * Main dispatcher plus a SupervisorJob, so a failing child coroutine does not cancel its
     * siblings or the scope.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob
    private lateinit var context: Context
    private lateinit var dateTime: Calendar
    private lateinit var llOuter: LinearLayout
    private lateinit var tvTimeValue: TextView
    private lateinit var removeTime: Button
    /**
     * Starts as just the child from the intent; it is replaced by the list returned from the child
     * selector.
     */
    private lateinit var _selectedChildIds: ArrayList<Long>
    lateinit var progressView: ProgressView
    private lateinit var recyclerView: RecyclerView
    private lateinit var daycareAddActivityAdapter: DayCareAddActivityAdapter
    private lateinit var dayCareViewModel: DayCareAddActivityViewModel

    /**
     * variables to store selected time
     */
    private var multipleEntryTime: String? = null
    private var childId: Long = 0
    private var gradeId: Long = 0
    private var childAge:Int = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout_2.daycare_add_activity_activity)
        context = this
        // Observers are registered before initUI assigns recyclerView, which is safe because
        // LiveData delivers values only once the activity is at least started, after onCreate has
        // returned.
        dayCareViewModel =
            ViewModelProviders.of(this).get(DayCareAddActivityViewModel::class.java).apply {
                activities.observe(this@DayCareAddActivityActivity, Observer {
                    Logger.logger("ArrayList ${it?.toJson()}")
                    // The adapter is rebuilt on every emission and is only assigned here, so
                    // startNextActivity and onActivityResult rely on at least one list having
                    // arrived.
                    daycareAddActivityAdapter =
                        DayCareAddActivityAdapter(this@DayCareAddActivityActivity, it!!)
                    recyclerView.adapter = daycareAddActivityAdapter
                    daycareAddActivityAdapter.notifyDataSetChanged()
                })
                // A post succeeded, so the progress view is stopped and the caller is told
                // RESULT_OK.
                onSuccessResponse.observe(this@DayCareAddActivityActivity, Observer {
                    progressView.stop()
                    progressView.visibility = View.GONE
                    setResult(Activity.RESULT_OK)
                    finish()
                })
                onErrorResponse.observe(this@DayCareAddActivityActivity , Observer {
                    progressView.stop()
                    progressView.visibility = View.GONE
                    llInner.visibility = View.VISIBLE
                    Toast.makeText(this@DayCareAddActivityActivity, it, Toast.LENGTH_LONG).show()
                })
            }

        initUI()
        initData()

    }

    private fun initData() {
        dayCareViewModel.loadActivities(loggedInUserId, childId)
    }

    private fun initUI() {

        Common.showActionBar(this@DayCareAddActivityActivity, resources.getString(R.string.add_activity), null)
        this._selectedChildIds = arrayListOf()
        progressView = ProgressView(context)
        dateTime = Calendar.getInstance()
        dateTime.timeZone = TimeZone.getDefault()
        // Defaults to 0 when the extra is absent, which puts the calendar at the epoch; this date
        // is what gets posted.
        val dateIntent = intent.getLongExtra("DateIntent", 0)
        dateTime.timeInMillis = dateIntent
        llOuter = findViewById(R.id.llOuter)
        llInner = findViewById(R.id.llInner)
        recyclerView = findViewById(com.rennonor.R.id.recyclerView)
        val linearLayoutManager = LinearLayoutManager(this)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = linearLayoutManager
        progressView = findViewById(com.rennonor.R.id.progressView)
        tvTimeValue = findViewById(R.id.tvTimeValue)
        removeTime = findViewById(R.id.removeTime)
        childId = intent.getLongExtra("child_id", 0)
        gradeId = intent.getLongExtra("gradeId", 0)
        dayCareViewModel.loadActivities(loggedInUserId, childId)
        // A value of 0 makes startNextActivity skip the age-based sorting.
        childAge = dayCareViewModel.getChildById(loggedInUserId, childId)
        this._selectedChildIds.add(this.childId)

        // The time label starts at the current time, and its text, not multipleEntryTime, is what
        // gets posted.
        tvTimeValue.text = DateUtils.currentSystemTimeForDayCare(context)

        multipleEntryTime = tvTimeValue.text as String


        tvTimeValue.setOnClickListener { chooseTime(tvTimeValue) }

        removeTime.setOnClickListener {
            // The placeholder text is what onActivityResult checks to send an empty entry time.
            tvTimeValue.text = context.resources.getString(R.string.day_care_selete)
            multipleEntryTime = ""

        }

    }


    private fun chooseTime(time: TextView?) {
        // The picker is seeded by converting the shown 12-hour label to 24-hour form and
        // extracting the hour and minute.
        val hr = DateUtils.getHoursORMinutes(DateUtils.format12TO24(time?.text.toString()), Calendar.HOUR_OF_DAY)

        val min = DateUtils.getHoursORMinutes(DateUtils.format12TO24(time?.text.toString()), Calendar.MINUTE)

        // Passing false opens the dialog in 12-hour mode, matching the label format.
        val timePickerDialog =
            TimePickerDialog(context, d, hr, min, false)

        timePickerDialog.apply {
            show()
        }
    }

    /**
     * Writes the picked time back in 12-hour form, so the next chooseTime call can parse it again.
     */
    internal var d =
        TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
            tvTimeValue.text = DateUtils.format24TO12(hourOfDay, minute)
            multipleEntryTime = tvTimeValue.text as String
        }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.apply { inflate(R.menu.menu_next_button, menu) }
        return true
    }

    /**
     * Returns true for every item, including ones not listed, so none fall through to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.action_next_button -> {
                startNextActivity()
            }
        }
        return true
    }


    private fun startNextActivity() {

        // Keeps the source entries whose value is in the adapter's selected set, preserving source
        // order.
        val selectedActivities =
            daycareAddActivityAdapter.activitiesSource.filter { it.value in daycareAddActivityAdapter.selectedActivities }

        if (selectedActivities.isNotEmpty()) {
            // age groups shared by every selected activity
            val filteredData = selectedActivities
                .flatMap { it.ageGroups }
                .groupBy { it }.filter { it.value.size == selectedActivities.size }.keys.toList()

            val intent = Intent()
            intent.setClass(this, DayCareFilteredChildSelectorActivity::class.java)
            intent.putExtra("child_list", _selectedChildIds)

            intent.putExtra("tag_ids", "multiple_child")
            intent.putExtra("childAge", childAge)

            // sortedWith is stable, so groups whose min and max bracket the age get key 0 and move
            // ahead, while the rest keep their order. For example, at age 3, groups [5–8] and
            // [2–4] become [2–4] then [5–8].
            if (childAge>0) {

                // groups that cover the child's age come first
                val sortedWith = filteredData.sortedWith(compareBy<DayCareActivityModel.DayCareActivityGroup> {
                    when {
                        it.minAge <= childAge && it.maxAge >= childAge -> 0
                        else -> 1
                    }
                })

                Logger.logger("sortedGroups: ${sortedWith.toJson()}")
                intent.putExtra("filteredData", sortedWith.toJson())

            } else {
                intent.putExtra("filteredData", filteredData.toJson())
            }
            // The selected children come back in onActivityResult under "child_list".
            startActivityForResult(intent, 1)

        } else {
            Toast.makeText(
                this,
                "No activity selected",
                Toast.LENGTH_SHORT
            ).show()
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // The form is hidden while the post is in flight.
            llInner.visibility = View.INVISIBLE
            _selectedChildIds = data?.getSerializableExtra("child_list") as ArrayList<Long>
            if (this._selectedChildIds.size != 0) {
                progressView.visibility = View.VISIBLE
                progressView.start()

                // Maps the removed-time placeholder to an empty string and sends any other label
                // text as shown.
                val entryTime =
                    if (tvTimeValue.text.toString() == context.resources.getString(R.string.day_care_selete))
                        ""
                    else tvTimeValue.text.toString()

                // The outcome arrives through onSuccessResponse or onErrorResponse. On error a
                // toast is shown and the form is shown again.
                dayCareViewModel.postActivities(
                    loggedInUserId,
                    this._selectedChildIds,
                    DateUtils.getDaycareDate(dateTime),
                    entryTime,
                    daycareAddActivityAdapter.selectedActivities
                )

            } else {
                // Nothing is posted when the selector returns an empty list, and the screen stays
                // open.
                progressView.stop()
                progressView.visibility = View.GONE
                llInner.visibility = View.VISIBLE
                Toast.makeText(
                    this,
                    "No child selected. Please select at least one child",
                    Toast.LENGTH_SHORT
                ).show()
            }

            Logger.logger(
                "selectedIDs = \$${this._selectedChildIds.size} ${DateUtils.getDaycareDate(dateTime)} ${tvTimeValue.text} ${daycareAddActivityAdapter.selectedActivities}"
            )
        }
    }

    override fun onDestroy() {
        // cancelChildren cancels only the running coroutines, while sJob itself stays active.
        sJob.cancelChildren()//Whenever OnDestroy is called we cancel all its children coroutine too
        super.onDestroy()
    }

}
