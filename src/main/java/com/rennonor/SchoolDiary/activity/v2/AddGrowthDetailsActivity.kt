/*
 * Lets the user record a child's height, weight or both for a chosen date and send the record to
 * the server. onCreate reads the Child from the launching intent, titles the toolbar with the
 * child's name and shows today's date. Taps on the calendar, height and weight rows open dialogs
 * that write their results into the dateShow, heightShow and weightShow text views. The update
 * menu action reads those views back, builds a GrowthResponse and posts it in a coroutine on the
 * main thread. onDestroy cancels any post still running.
 */
package com.rennonor.SchoolDiary.activity.v2

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.rey.material.widget.ProgressView
import com.roomorama.caldroid.CaldroidFragment
import com.roomorama.caldroid.CaldroidListener
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.services.models.GrowthResponse
import com.rennonor.SchoolDiary.tasks.GGrowthTask
import com.rennonor.SchoolDiary.util.DateUtils
import com.rennonor.SchoolDiary.util.Logger

import java.util.Calendar
import java.util.Date

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

@Suppress(
    "DEPRECATION",
    "CAST_NEVER_SUCCEEDS"
)
@SuppressLint("SetTextI18n")
class AddGrowthDetailsActivity : AppCompatActivity(), View.OnClickListener, CoroutineScope {

    lateinit var progressView: ProgressView
    lateinit var growthResponse: GrowthResponse
    lateinit var dateTime: String
    lateinit var children: Child
    /**
     * Taken from the application's dataTasksComponent when the activity object is constructed,
     * before onCreate runs.
     */
    private var growthTask: GGrowthTask = (AppRennonor.getAppContext() as AppRennonor).dataTasksComponent.growthTask
    lateinit var navMore: MenuItem
    /**
     * A SupervisorJob, so a failing post does not cancel the job and later posts can still be
     * launched; its children are cancelled in onDestroy.
     */
    val sJob: CompletableJob = SupervisorJob()

    /**
     * Main dispatcher, so code inside launch in postMethod can touch views and show toasts
     * directly.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob

    lateinit var dialogCaldroidFragment: CaldroidFragment


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.growth_entry_lay)
        progressView = findViewById(com.rennonor.R.id.progressView)
        // Stays empty until a calendar pick is accepted by the listener.
        dateTime = ""
        // The extra must be present and hold a Child, or this cast throws and the activity does
        // not start.
        children = intent.getSerializableExtra("child_details") as Child
        val toolbar = findViewById<View>(com.rennonor.R.id.toolbar) as androidx.appcompat.widget.Toolbar
        toolbar.title = children.firstName + " " + children.lastName
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)

        val calendar = Calendar.getInstance()
        val time = calendar.time
        // Today's date is formatted by DateUtils.getCommentDate from Date.toString(). The same
        // text is later sent as the record's date unless the calendar replaces it.
        val currentDate = DateUtils.getCommentDate(time.toString())
        Logger.logger("Date current :- " + DateUtils.getFeesDate(currentDate))

        val chooseDate = findViewById<TextView>(R.id.dateShow)
        chooseDate.text = currentDate
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // There is no early return, but the home id never matches action_update, so the update
        // branch is skipped.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        if (item.itemId == R.id.action_update) {

            // Started before validation, so every branch below has to stop it, either directly or
            // through postMethod.
            progressView.start()
            progressView.visibility = View.VISIBLE

            // "-- Select --" is the text the height and weight views hold until a dialog fills
            // them. The four branches cover neither, weight only, height only and both.
            if (findViewById<TextView>(R.id.heightShow).text.toString() == "-- Select --" && findViewById<TextView>(R.id.weightShow).text.toString() == "-- Select --")
            {
                Toast.makeText(this, "Please enter height and weight", Toast.LENGTH_LONG).show()
                progressView.stop()
                progressView.visibility = View.GONE
            } else if (findViewById<TextView>(R.id.heightShow).text.toString() == "-- Select --" && findViewById<TextView>(R.id.weightShow).text.toString() != "-- Select --") {
                val weight = findViewById<TextView>(R.id.weightShow).text.toString().toDouble()
                // The missing height is sent as 0.0. The date is read from dateShow, not from
                // dateTime.
                growthResponse = GrowthResponse(children.id, 1002, 0.0, weight, findViewById<TextView>(R.id.dateShow).text.toString())
                postMethod()
            } else if (findViewById<TextView>(R.id.heightShow).text.toString() != "-- Select --" && findViewById<TextView>(R.id.weightShow).text.toString() == "-- Select --") {
                val height = findViewById<TextView>(R.id.heightShow).text.toString().toDouble()
                growthResponse = GrowthResponse(children.id, 1002, height, 0.0, findViewById<TextView>(R.id.dateShow).text.toString())
                postMethod()
            } else if (findViewById<TextView>(R.id.heightShow).text.toString() != "-- Select --" && findViewById<TextView>(R.id.weightShow).text.toString() != "-- Select --") {
                val height = findViewById<TextView>(R.id.heightShow).text.toString().toDouble()
                val weight = findViewById<TextView>(R.id.weightShow).text.toString().toDouble()
                // Example: heightShow "120.5" and weightShow "22" become
                // GrowthResponse(children.id, 1002, 120.5, 22.0, dateShow text).
                growthResponse = GrowthResponse(children.id, 1002, height, weight, findViewById<TextView>(R.id.dateShow).text.toString())
                postMethod()
            }
        }
        // Returns true for every item, including items not handled above.
        return true
    }

    /**
     * Called only after growthResponse has been assigned, because reading the lateinit field
     * earlier would throw.
     */
    private fun postMethod() {

        launch {
            Logger.logger("GrowthResponse \n ${growthResponse.childId}")
            val growthResult = growthTask.postGrowthResponse(growthResponse)

            // On success the screen closes. On failure it stays open with the entered values, so
            // the user can press update again.
            if (growthResult) {
                progressView.visibility = View.INVISIBLE
                progressView.stop()

                Logger.logger("headers =  $growthResult")

                finish()

            } else {
                Toast.makeText(this@AddGrowthDetailsActivity, "Server Error ..", Toast.LENGTH_SHORT).show()
                progressView.visibility = View.INVISIBLE
                progressView.stop()
            }
        }

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        // menu_loader supplies the action_update item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_loader, menu)
        return true
    }

    val listener: CaldroidListener = object : CaldroidListener() {
        override fun onSelectDate(date: Date?, view: View?) {
            val calendar = Calendar.getInstance()
            val currentDate = calendar.time
            // Rejects any date that is a later instant than now: it shows a toast and leaves the
            // calendar open.
            if (date!!.compareTo(currentDate) > 0) {
                Toast.makeText(applicationContext, resources.getString(R.string.please_select_current_or_previous_date),
                        Toast.LENGTH_SHORT).show()
            } else {
                // An accepted date is stored in server format and the dialog held in
                // dialogCaldroidFragment is dismissed. A rejected pick leaves the date shown as it is.
                dateTime = DateUtils.getDateInServerFormat(date)
                dialogCaldroidFragment.dismiss()
                val chooseDate = findViewById<TextView>(R.id.dateShow)
                chooseDate.text = DateUtils.getCommentDate(dateTime)
            }
        }
    }

    private fun showCalendar() {
        // A new fragment is created on each tap and replaces the field, so the listener always
        // dismisses the most recent one.
        dialogCaldroidFragment = CaldroidFragment()
        dialogCaldroidFragment.setCaldroidListener(listener)
        dialogCaldroidFragment.show(supportFragmentManager, "Caldroid Calendar Fragment")
    }

    /**
     * Dispatches on the id of the tapped row. Other ids are ignored.
     */
    override fun onClick(v: View) {

        if (v.id == R.id.ll_calendar) {
            showCalendar()
        } else if (v.id == R.id.ll_Height) {
            // Height and weight share one dialog layout. Only the section and submit button for
            // the chosen measurement are made visible.
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.body_measurement_dialog)
            dialog.setTitle("Height")

            val toolbar = dialog.findViewById<View>(R.id.toolbarDialog) as Toolbar
            toolbar.title = "Height"
            val submitBtn = dialog.findViewById<View>(R.id.submitBtnHeight) as Button
            val height = dialog.findViewById<View>(R.id.heightEnter) as EditText
            val heightLay = dialog.findViewById<View>(R.id.heightDialog) as LinearLayout
            heightLay.visibility = View.VISIBLE
            submitBtn.visibility = View.VISIBLE

            submitBtn.setOnClickListener {
                // Empty input shows a toast and keeps the dialog open. Any other text is copied as
                // entered into heightShow, and the unit label is revealed.
                if (height.text.toString() == "") {
                    Toast.makeText(this@AddGrowthDetailsActivity, "Enter the height", Toast.LENGTH_LONG).show()
                } else {
                    findViewById<TextView>(R.id.heightShow).text = height.text
                    findViewById<TextView>(R.id.heightUnit).visibility = View.VISIBLE
                    dialog.dismiss()
                }
            }
            dialog.show()
        } else if (v.id == R.id.ll_Weight) {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.body_measurement_dialog)
            dialog.setTitle("Weight")

            val toolbar = dialog.findViewById<View>(R.id.toolbarDialog) as Toolbar
            toolbar.title = "Weight"
            val submitBtn = dialog.findViewById<View>(R.id.submitBtnWeight) as Button
            val weight = dialog.findViewById<View>(R.id.weightEnter) as EditText
            val weightLay = dialog.findViewById<View>(R.id.weightDialog) as LinearLayout
            weightLay.visibility = View.VISIBLE
            submitBtn.visibility = View.VISIBLE

            submitBtn.setOnClickListener {
                // Same rule as for height: empty input is refused, and otherwise the value goes to
                // weightShow and the weight unit is shown.
                if (weight.text.toString() == "") {
                    Toast.makeText(this@AddGrowthDetailsActivity, "Enter the weight", Toast.LENGTH_LONG).show()
                } else {
                    findViewById<TextView>(R.id.weightShow).text = weight.text
                    findViewById<TextView>(R.id.weightUnit).visibility = View.VISIBLE
                    dialog.dismiss()
                }
            }

            dialog.show()
        }
    }

    override fun onDestroy() {
        // Cancels only the children, so a post still in flight cannot update views or call finish
        // on a destroyed activity. sJob itself stays active.
        sJob.cancelChildren()
        super.onDestroy()
    }
}
