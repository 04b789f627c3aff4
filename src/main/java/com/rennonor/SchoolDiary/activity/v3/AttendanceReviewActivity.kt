/*
 * Reviews a grade's marked attendance before it is sent. AttandanceActivity hands over the marks
 * ("attendanceObject"), the day ("dateTime"), the period ("periodId", 0 for the whole day), the day's
 * periods ("allPeriods") and the grade ("gradeId"). The children are split into a present tab
 * (present, late arrival, half day) and an absent tab (absent, leave); each tab is a
 * ChildrenAttendanceReviewFragment that shows every child's periods of the day. The menu sorts the
 * children by roll number or by name and submits the marks (POST attendance); on success the
 * screen closes with RESULT_OK, which closes AttandanceActivity too.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.BaseActivity
import com.rennonor.SchoolDiary.adapter.ViewPagerAdapter
import com.rennonor.SchoolDiary.async.AttendanceTask
import com.rennonor.SchoolDiary.async.TaskExecutor
import com.rennonor.SchoolDiary.fragments.ChildrenAttendanceReviewFragment
import com.rennonor.SchoolDiary.listener.CustomListener
import com.rennonor.SchoolDiary.pojo.AttendanceResponse
import com.rennonor.SchoolDiary.pojo.ChildrenAttendanceList
import com.rennonor.SchoolDiary.services.models.PeriodResponse
import com.rennonor.SchoolDiary.util.Common
import com.rennonor.SchoolDiary.util.IOUtils
import java.text.SimpleDateFormat
import java.util.Calendar

class AttendanceReviewActivity : BaseActivity() {

    private lateinit var attendances: ArrayList<AttendanceResponse>
    private val pages = ArrayList<ChildrenAttendanceReviewFragment>()
    private var dateTime = 0L
    private var periodId = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance_review)
        @Suppress("UNCHECKED_CAST")
        attendances = ArrayList(intent.getSerializableExtra("attendanceObject") as List<AttendanceResponse>)
        dateTime = intent.getLongExtra("dateTime", 0)
        periodId = intent.getLongExtra("periodId", 0)
        @Suppress("UNCHECKED_CAST")
        val allPeriods = intent.getSerializableExtra("allPeriods") as ArrayList<PeriodResponse>? ?: ArrayList()
        val gradeId = intent.getLongExtra("gradeId", 0)

        val calendar = Calendar.getInstance()
        calendar.timeInMillis = dateTime
        // The same unpadded year-month-day as the period list sends.
        val date = "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(Calendar.DAY_OF_MONTH)}"
        Common.showActionBar(this, getString(R.string.review), SimpleDateFormat("dd MMM").format(calendar.time))

        val present = ArrayList<ChildrenAttendanceList>()
        val absent = ArrayList<ChildrenAttendanceList>()
        for (attendance in attendances) {
            val child = attendance.child
            val row = ChildrenAttendanceList(child.fullName, child.id, child.rollNumber)
            if (attendance.attendance_Mode in 1..3) present.add(row) else absent.add(row)
        }
        pages.add(ChildrenAttendanceReviewFragment(PRESENT, gradeId, date, present, allPeriods))
        pages.add(ChildrenAttendanceReviewFragment(ABSENT, gradeId, date, absent, allPeriods))
        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(pages[0], "${getString(R.string.present)} (${present.size})")
        adapter.addFragment(pages[1], "${getString(R.string.absent)} (${absent.size})")
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = adapter
        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(viewPager)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_attendance_review, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.action_sort_roll_number -> pages.forEach { it.onDataSetChange(true) }
            R.id.action_sort_name -> pages.forEach { it.onDataSetChange(false) }
            R.id.action_update -> submit()
        }
        return true
    }

    private fun submit() {
        val payload = Gson().toJson(IOUtils.AttendanceModelToAttendanceRequest(attendances, dateTime, periodId))
        TaskExecutor.execute(AttendanceTask.PostAttendance(this, object : CustomListener.AttendancePostListener {
            override fun onSuccess(response: String?) {
                Toast.makeText(this@AttendanceReviewActivity, R.string.attendance_submitted, Toast.LENGTH_SHORT).show()
                setResult(RESULT_OK)
                finish()
            }

            override fun onError(error: String?) {
                Toast.makeText(this@AttendanceReviewActivity,
                    error ?: getString(R.string.oops_something_went_wrong_please_try_again_later), Toast.LENGTH_SHORT).show()
            }
        }, payload, false, loggedInUserId))
    }

    companion object {
        const val ABSENT = 0
        const val PRESENT = 1
    }
}
