/*
 * Lets the user pick the audience for a new event (grades, parents, staff or, for non-teachers,
 * the whole school) from tabbed lists, then hands the choice to CreateEventActivity. `init` loads
 * contacts and grades from the user's SQLite helper, and `setUpViewPager` builds one
 * SelectGradeOrContactFragment per tab, with the tab set depending on the user's role. Fragments
 * report their picks through `onOptionSelected` into the shared `selectedIds`, which is cleared
 * whenever the tab changes or the activity restarts. The toolbar's next action turns the current
 * tab index into an event type, and `goNext` forwards the dates, type and ids.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.toJson
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.db.SqliteHelper
import com.rennonor.SchoolDiary.fragments.SelectGradeOrContactFragment
import com.rennonor.SchoolDiary.pojo.MyContact
import com.rennonor.SchoolDiary.util.Logger

class SelectGradeOrContactActivity : AppCompatActivity(), SelectGradeOrContactFragment.Listener {

    /**
     * Built in init before setUpViewPager fills it, so it must not be read earlier.
     */
    lateinit var adapter: ViewPagerAdapter
    private var dateTime: Long = 0
    lateinit var db: SqliteHelper.DatabaseHandler
    private var endDateTime: Long = 0
    private var eventType = ""
    /**
     * Captured once when the activity object is constructed and reused for every preference lookup
     * below.
     */
    private var loggedInUserId = AppRennonor.getLoggedInUserId()
    /**
     * Callback that anyone may assign; it is invoked with true whenever the page changes or the
     * activity restarts, both points where the selection is reset.
     */
    var onFragmentChanged: ((isChanged: Boolean) -> Unit)? = null

    /**
     * Ids reported by the visible tab's fragment; goNext refuses to continue while this is empty.
     */
    var selectedIds: ArrayList<Long> = arrayListOf()

    private var startDateTime: Long = 0
    private var allContacts: ArrayList<MyContact> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout_2.activity_select_grade_or_contact)
        init()

    }

    private fun init() {
        val toolbar : Toolbar = findViewById(R.id.toolbar)
        toolbar.title = resources.getString(R.string.select_contacts)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // Missing extras default to 0, and those zeros are forwarded unchanged to the next screen.
        startDateTime = intent.getLongExtra("start_date", 0)
        endDateTime = intent.getLongExtra("end_date", 0)
        dateTime = intent.getLongExtra("DATE", 0)
        val fm = supportFragmentManager
        adapter = ViewPagerAdapter(fm)
        // The helper is looked up for the logged-in user, so each user reads their own contacts
        // and grades.
        db = AppRennonor.getSqliteHelper(AppRennonor.getLoggedInUserId()).mOpenHelper
        allContacts = db.getAllContacts(null)
        // Must run after adapter and allContacts are set, since it reads both.
        setUpViewPager()
        // Links the tabs to the pager so tab labels come from the adapter's getPageTitle.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                Logger.logger("page scrolled")
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            // Ids picked on one tab belong to another event type, so switching tabs drops them
            // before the user can press next.
            override fun onPageSelected(position: Int) {
                Logger.logger("page selected")
                onFragmentChanged?.invoke(true)


                selectedIds = arrayListOf()

            }
        })



    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_loader, menu)
        menu.findItem(R.id.action_update).setIcon(R.drawable.btn_header_next)
        return true
    }

    /**
     * Every item, including unknown ones, reports the event as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem) =
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            R.id.action_update -> {

                val role = UserPreferenceManager.forUser(loggedInUserId, this).userRole


                // Teachers have no school tab, so their tab indices are one lower than everyone
                // else's; these mappings must follow the tab order in setUpViewPager.
                if (role.equals("teacher", true)) {

                    when (findViewById<ViewPager>(R.id.viewPager).currentItem) {

                        0 -> goNext("grade")
                        1 -> goNext("parent")
                        2 -> goNext("staff")
                        else -> Toast.makeText(
                            this,
                            resources.getString(R.string.oops_something_went_wrong_please_try_again_later),
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                } else {

                    when (findViewById<ViewPager>(R.id.viewPager).currentItem) {

                        // The school tab asks for confirmation first; only Proceed in that dialog
                        // calls goNext("school").
                        0 -> showAlertDialog(
                            this,
                            resources.getString(R.string.app_name),
                            resources.getString(R.string.a_school_event_will_be_created), 0
                        )
                        1 -> goNext("grade")
                        2 -> goNext("parent")
                        3 -> goNext("staff")
                        else -> Toast.makeText(
                            this,
                            resources.getString(R.string.oops_something_went_wrong_please_try_again_later),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                Logger.logger("position adapter = " + selectedIds.toJson(),
                        "selectedContacts " + selectedIds.size)
                true
            }
            else -> {
                true
            }
        }


    private fun setUpViewPager() {

        val parents  : ArrayList<MyContact> = arrayListOf()
        val staff : ArrayList<MyContact> = arrayListOf()

        // Role matching is exact and case-sensitive: "user" goes to parents, "teacher" to staff,
        // and any other role appears on no tab.
        allContacts.forEach {
            Logger.logger("contact  = " + Gson().toJson(it))
            when {
                it.getRole() == "user" -> parents.add(it)
                it.getRole() == "teacher" -> staff.add(it)
            }
        }

        val grades = db.allGrades
        // The lists are typed as Any because the fragment factory takes mixed lists of grades or
        // contacts.
        val schoolGrade = ArrayList<Any>()
        val gradeList = ArrayList<Any>()

        val parentsList = ArrayList<Any>()
        val staffList = ArrayList<Any>()



        gradeList.addAll(grades)
        parentsList.addAll(parents)
        staffList.addAll(staff)


        // A single made-up entry stands for the whole school; it carries the current user's id, so
        // selecting it gives goNext one id to send.
        val contact = MyContact()
        contact.setFirstName(resources.getString(R.string.event_for_everyone))
        contact.setLastName(" ")
        contact.setId(UserPreferenceManager.forUser(loggedInUserId, this).currentUser?.getId() as Long)

        schoolGrade.add(contact)

        // The order of addFragment calls sets the tab indices used in onOptionsItemSelected; for
        // example, a teacher's parent tab is index 1, while a non-teacher's is index 2.
        if (UserPreferenceManager.forUser(loggedInUserId, this).userRole.equals("teacher", true)){

            adapter.addFragment(
                    SelectGradeOrContactFragment.newInstance(false, false, gradeList),
                    resources.getString(R.string.grade_event)
            )

            adapter.addFragment(
                    SelectGradeOrContactFragment.newInstance(true, false, parentsList),
                    resources.getString(R.string.parent_event)
            )

            adapter.addFragment(
                    SelectGradeOrContactFragment.newInstance(true, false, staffList),
                    resources.getString(R.string.staff_event)
            )

            findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        }else {

            adapter.addFragment(
                    SelectGradeOrContactFragment.newInstance(false, true, schoolGrade),
                    resources.getString(R.string.school_event)
            )

            adapter.addFragment(
                    SelectGradeOrContactFragment.newInstance(false, false, gradeList),
                    resources.getString(R.string.grade_event)
            )

            adapter.addFragment(
                    SelectGradeOrContactFragment.newInstance(true, false, parentsList),
                    resources.getString(R.string.parent_event)
            )

            adapter.addFragment(
                    SelectGradeOrContactFragment.newInstance(true, false, staffList),
                    resources.getString(R.string.staff_event)
            )

            findViewById<ViewPager>(R.id.viewPager).adapter = adapter

        }
    }

    /**
     * Keeps the fragment's list itself rather than a copy, so later changes the fragment makes to
     * it are seen here.
     */
    override fun onOptionSelected(selectedIds: java.util.ArrayList<Long>) {
        this.selectedIds = selectedIds
    }

    /**
     * Keeps fragments and titles in two parallel lists; addFragment appends to both together, so
     * position n always pairs a fragment with its own title.
     */
    class ViewPagerAdapter(manager: FragmentManager) : FragmentStatePagerAdapter(manager) {
        private val mFragmentList : MutableList<Fragment> = arrayListOf()
        private val mFragmentTitleList : MutableList<String> = arrayListOf()

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }

        // Forces the pager to recreate its pages whenever the data set changes
        override fun getItemPosition(item: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }

    /**
     * Coming back to this screen starts with an empty selection and tells the listener about it,
     * just as a tab change does.
     */
    override fun onRestart() {
        super.onRestart()
        onFragmentChanged?.invoke(true)

        selectedIds = arrayListOf()
    }

    /**
     * Drops the page listener registered in init so it no longer refers to this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<ViewPager>(R.id.viewPager).clearOnPageChangeListeners()
    }

    /**
     * Request code 100 matches the one goNext uses; a successful result is passed up to this
     * activity's caller, and this screen then closes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    /**
     * Only selectedButton 0 gets a Proceed button that acts; any other value shows an OK button
     * that just closes the dialog, and Cancel always just closes it.
     */
    private fun showAlertDialog(activity: Activity, title: String?, message: String?, selectedButton: Int) {
        val okButton = resources.getString(R.string.ok)
        val cancelButton = resources.getString(R.string.cancel)
        val proceedButton = resources.getString(R.string.proceed)

        val alertDialog = AlertDialog
                .Builder(activity)
                .setPositiveButton(if (selectedButton == 0) proceedButton else okButton) { di, i ->
                    when (selectedButton) {
                        0 -> goNext("school")
                    }
                }.setNegativeButton(cancelButton) { di, which ->

                }.create()
        if (title != null) alertDialog.setTitle(title)
        if (message != null) alertDialog.setMessage(message)
        alertDialog.show()
    }

    /**
     * The ids are copied into a LongArray so they can go as a single extra; for example,
     * selectedIds [5, 9] becomes IDS = [5, 9] with EVENT_TYPE "parent".
     */
    private fun goNext(eventType : String) {

        if (selectedIds.size > 0) {
            val intent = Intent(this, CreateEventActivity::class.java)
            intent.putExtra("start_date", startDateTime)
            intent.putExtra("end_date", endDateTime)
            intent.putExtra("EVENT_TYPE", eventType)
            val ids = LongArray(selectedIds.size)
            var in1 = 0
            for (aSelectedIds in selectedIds) {
                ids[in1++] = aSelectedIds
            }
            intent.putExtra("IDS", ids)
            startActivityForResult(intent, 100)
            // This screen closes as soon as the event screen is started.
            finish()

        } else {
            // With nothing selected, the message depends on the type: "grade" shows the grade
            // message, and every other type, including "school", shows the contact message.
            if (eventType.contains("grade"))

                Toast.makeText(this, resources.getString(R.string.please_select_atleast_one_grade), Toast.LENGTH_SHORT).show()
            else
                Toast.makeText(this, resources.getString(R.string.please_select_atleast_one_contact), Toast.LENGTH_SHORT).show()
        }
    }

}
