/*
 * Shows the periods of one grade for a single day and opens attendance for a chosen period or for
 * the whole day. init reads the day (epoch millis) and the Grade from the launching intent,
 * formats the day as year-month-day and asks PeriodListViewModel to load the list. The four
 * observers registered in onCreate then switch the header texts, the empty message and the
 * progress spinner as the list, loading, error and success values change. The toolbar menu opens a
 * Caldroid date dialog, and picking today or an earlier day reloads the list for that day.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rey.material.widget.ProgressView
import com.roomorama.caldroid.CaldroidFragment
import com.roomorama.caldroid.CaldroidListener
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.v2.AttandanceActivity
import com.rennonor.SchoolDiary.adapter.PeriodListAdapter
import com.rennonor.SchoolDiary.pojo.Grade
import com.rennonor.SchoolDiary.services.models.PeriodResponse
import com.rennonor.SchoolDiary.util.DateUtils
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.viewmodels.PeriodListViewModel
import com.rennonor.SchoolDiary.toJson

import java.io.Serializable
import java.util.Calendar
import java.util.Date

class PeriodListActivity : AppCompatActivity() {

    /**
     * A new fragment is built on each showCalendar call; the listener dismisses it after a valid
     * pick.
     */
    private var dialogCaldroidFragment: CaldroidFragment? = null
    private lateinit var viewModel: PeriodListViewModel
    /**
     * Read once when the activity is constructed and sent with every load request.
     */
    var loggedInUserId = AppRennonor.getLoggedInUserId()
    /**
     * Epoch millis of the shown day. It starts as now, is replaced in init by the intent extra and
     * again by each accepted calendar pick, and is forwarded to AttandanceActivity.
     */
    private var date = Date().time
    private lateinit var periodListAdapter: PeriodListAdapter
    /**
     * Assigned only by the periodList observer, just before the adapter gets the same list, so
     * rows can only be tapped once it is set.
     */
    private lateinit var periodList: ArrayList<PeriodResponse>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout_2.activity_period_list)
        // Must run before the observers below, because viewModel is a lateinit assigned inside
        // init.
        init()

        // Each emission shows both general-attendance views, then either the no-periods text or
        // the period header, and replaces the adapter data.
        viewModel.periodList.observe(this, object : Observer<ArrayList<PeriodResponse>> {
            override fun onChanged(it: ArrayList<PeriodResponse>) {
                periodList = it
                findViewById<TextView>(R.id.textGeneralAttendance).visibility = View.VISIBLE
                findViewById<TextView>(R.id.generalHeaderText).visibility = View.VISIBLE
                if (periodList.isEmpty()) {
                    findViewById<TextView>(R.id.tvNoPeriods).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tvNoPeriods).visibility = View.GONE
                    findViewById<TextView>(R.id.periodHeaderText).visibility = View.VISIBLE
                }
                periodListAdapter.dataSource = periodList
                Logger.logger("ArrayList== ${it.toJson()}")

            }
        })

        // A null or false value counts as not loading and hides the spinner with GONE.
        viewModel.loading.observe(this, object : Observer<Boolean?> {
            override fun onChanged(it: Boolean?) {
                if (it == true) {
                    findViewById<ProgressView>(R.id.progressView).start()
                    findViewById<ProgressView>(R.id.progressView).visibility = View.VISIBLE
                } else {
                    findViewById<ProgressView>(R.id.progressView).visibility = View.GONE
                    findViewById<ProgressView>(R.id.progressView).stop()
                }
            }
        })

        // On error every header and the empty text are shown. The spinner is hidden with
        // INVISIBLE, so it keeps its layout space, unlike the loading observer.
        viewModel.onError.observe(this, object : Observer<Boolean?> {
            override fun onChanged(it: Boolean?) {
                if (it == true) {
                    findViewById<TextView>(R.id.textGeneralAttendance).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.generalHeaderText).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvNoPeriods).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.periodHeaderText).visibility = View.VISIBLE
                    findViewById<ProgressView>(R.id.progressView).visibility = View.INVISIBLE
                    findViewById<ProgressView>(R.id.progressView).stop()
                    Toast.makeText(
                        this@PeriodListActivity,
                        resources.getString(R.string.error_occured_At_server_please_try_again),
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
            }
        })

        // Success only stops the spinner; the list itself arrives through periodList.
        viewModel.onSuccess.observe(this, object : Observer<Boolean?> {
            override fun onChanged(it: Boolean?) {
                if (it == true) {
                    findViewById<ProgressView>(R.id.progressView).visibility = View.INVISIBLE
                    findViewById<ProgressView>(R.id.progressView).stop()
                }
            }
        })
    }

    fun init() {
        findViewById<Toolbar>(R.id.toolbar).title = "Periods"
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.btn_back)


        val intent = intent.extras



        // The intent must carry extras, or the non-null assertion throws. A missing "DateIntent"
        // key makes getLong return 0, the epoch start.
        date = intent!!.getLong("DateIntent")


        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = date
        // Calendar.MONTH is zero-based, hence the +1. No zero padding is added, so month index 2
        // and day 5 give "<year>-3-5".
        var datePost =
            "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(Calendar.DAY_OF_MONTH)}"
        // Throws if "grade_details" is absent or is not a Grade.
        val grade = getIntent().extras!!.getSerializable("grade_details") as Grade


        // A formatting failure is only printed; the toolbar is then left without a subtitle.
        try {
            findViewById<Toolbar>(R.id.toolbar).subtitle =
                DateUtils.getBirthday(DateUtils.getLongToString(date.toString()))
        } catch (e: Exception) {
            e.printStackTrace()

        }
        // ViewModelProviders.of returns the same instance across configuration changes, but
        // loadPeriodList below still runs on every init.
        viewModel = ViewModelProviders.of(this).get(PeriodListViewModel::class.java)

        viewModel.loadPeriodList(loggedInUserId, grade.id, datePost)

        val layoutManager = LinearLayoutManager(this)

        // Starts empty; rows appear only after the first periodList emission.
        periodListAdapter = PeriodListAdapter(arrayListOf())

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView).adapter = periodListAdapter

        // it is the tapped PeriodResponse. Its periodId and the full list go to
        // AttandanceActivity, along with the same date and grade.
        periodListAdapter.onItemClick = {

            val intent = Intent(this@PeriodListActivity, AttandanceActivity::class.java)
            intent.putExtra("DateIntent", date)
            intent.putExtra("ISTODAY", true)
            intent.putExtra("isGrade", true)
            intent.putExtra("grade_details", grade)
            intent.putExtra("periodId", it.periodId)
            // The ArrayList is passed as Serializable so the whole list fits in one extra.
            intent.putExtra("allPeriods", periodList as Serializable)
            startActivity(intent)
        }

        // Whole-day attendance: periodId 0 and no allPeriods extra, otherwise the same extras as a
        // period tap.
        findViewById<TextView>(R.id.textGeneralAttendance).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@PeriodListActivity, AttandanceActivity::class.java)
                intent.putExtra("DateIntent", date)
                intent.putExtra("ISTODAY", true)
                intent.putExtra("isGrade", true)
                intent.putExtra("grade_details", grade)
                intent.putExtra("periodId", 0)
                startActivity(intent)
            }
        })


    }

    /**
     * Returns true for every item, so the event is always treated as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> this@PeriodListActivity.finish()
            R.id.action_update -> showCalendar()
        }
        return true
    }

    /**
     * The dialog title is passed through the "dialogTitle" argument before the fragment is shown.
     */
    fun showCalendar() {
        dialogCaldroidFragment = CaldroidFragment()
        dialogCaldroidFragment!!.caldroidListener = listener
        val bundle = Bundle()
        bundle.putString(
            "dialogTitle",
            resources.getString(R.string.select_a_date)
        )
        dialogCaldroidFragment!!.setArguments(bundle)
        dialogCaldroidFragment!!.show(supportFragmentManager, "CALDROID_DIALOG_FRAGMENT")
    }

    /**
     * Created at construction; it only touches viewModel when a date is picked, after init has
     * assigned it.
     */
    val listener = object : CaldroidListener() {
        override fun onCaldroidViewCreated() {

        }

        // The pick is compared with the current instant. Any day after today is rejected, while
        // today itself passes because it begins at or before now.
        override fun onSelectDate(date: Date, view: View) {
            val currentDate = Calendar.getInstance()
            // Future dates are rejected
            if (date > currentDate.time) {
                Toast.makeText(
                    applicationContext,
                    resources.getString(R.string.please_select_current_or_previous_date),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // Updates the shared field so later attendance launches use the new day.
                this@PeriodListActivity.date = date.time
                val calendar: Calendar = Calendar.getInstance()
                calendar.timeInMillis = date.time
                try {
                    findViewById<Toolbar>(R.id.toolbar).subtitle =
                        DateUtils.getBirthday(DateUtils.getLongToString(date.time.toString()))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Built the same way as in init: unpadded year-month-day with a 1-based month.
                val datePojo =
                    "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(
                        Calendar.DAY_OF_MONTH
                    )}"

                // Reads the same Grade extra as init, from the activity's own intent.
                val grade =
                    intent.extras!!.getSerializable("grade_details") as Grade

                // Fetches the new day's periods; the periodList observer refreshes the screen.
                viewModel.loadPeriodList(loggedInUserId, grade.id, datePojo)

                // Only a valid pick closes the dialog; a rejected pick leaves it open for another
                // choice.
                if (dialogCaldroidFragment != null) {
                    dialogCaldroidFragment!!.dismiss()
                }

            }
        }

        override fun onChangeMonth(month: Int, year: Int) {

        }

        override fun onLongClickDate(date: Date, view: View) {

        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflates the menu that supplies R.id.action_update, which onOptionsItemSelected maps to
        // showCalendar.
        menuInflater.inflate(R.menu.menu_staff_attendance, menu)
        menu!!.findItem(R.id.action_update)
        return true
    }
}
