/*
 * Shows one ListView whose adapter the tabs switch between staff contacts and grade names, both
 * read once from the logged-in user's database in onCreate. Only the grades list reacts to taps.
 * Only users whose role isn't "user" get the grades tab. The add item shows only for roles other
 * than "user" and "teacher".
 */
package com.rennonor.SchoolDiary.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.tabs.TabLayout
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.activity.v2.AdmitNewChildActivity
import com.rennonor.SchoolDiary.activity.v3.ChildrenByGradeActivity
import com.rennonor.SchoolDiary.adapter.ContactAdapter
import com.rennonor.SchoolDiary.util.IOUtils

/**
 * The school's directory on the device: its staff, and for staff also the grades; a grade opens
 * its children and their parents (ChildrenByGradeActivity, which comes back here on leaving), and staff
 * admit a new child (AdmitNewChildActivity, opened with no contact).
 */
class ContactActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact)
        title = getString(R.string.module_contacts)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val loggedInUserId = AppRennonor.getLoggedInUserId()
        val db = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper
        // Lists every UserInfo row whose role isn't 'user', so parents don't appear here.
        val contacts = ContactAdapter(this, R.layout.tags_contacts_list_item,
            IOUtils.getContactItemsFromContact(db.getAllContacts("SELECT  * FROM UserInfo WHERE role != 'user'")), loggedInUserId)
        val grades = db.allGrades
        // The names follow the order of grades, so one position indexes both.
        val gradeNames = ArrayAdapter(this, android.R.layout.simple_list_item_1, grades.map { it.displayText })

        val listView = findViewById<ListView>(R.id.contactListView)
        listView.emptyView = findViewById(R.id.noContactsTextView)
        listView.adapter = contacts
        listView.setOnItemClickListener { _, _, position, _ ->
            if (listView.adapter === gradeNames) {
                val intent = Intent(this, ChildrenByGradeActivity::class.java)
                intent.putExtra("gradeId", grades[position].id)
                intent.putExtra("grade_details", grades[position].name)
                intent.putExtra("activity", "GRADEACTIVITY")
                startActivity(intent)
            }
        }

        val tabLayout = findViewById<TabLayout>(R.id.contactTabLayout)
        tabLayout.addTab(tabLayout.newTab().setText(R.string.module_contacts))
        // With a single tab, onTabSelected never switches away from contacts.
        if (!UserPreferenceManager.forUser(loggedInUserId).userRole.equals("user", ignoreCase = true)) {
            tabLayout.addTab(tabLayout.newTab().setText(R.string.contact_grades))
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Position 0 is the contacts tab, added first; any other position shows grades.
                listView.adapter = if (tab.position == 0) contacts else gradeNames
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val role = UserPreferenceManager.forUser(AppRennonor.getLoggedInUserId()).userRole
        if (!role.equals("user", ignoreCase = true) && !role.equals("teacher", ignoreCase = true)) {
            menuInflater.inflate(R.menu.menu_add, menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        if (item.itemId == R.id.action_add) {
            // Opened with only the new-admission title, without a contact or child id.
            startActivity(Intent(this, AdmitNewChildActivity::class.java)
                .putExtra("tag_ids", getString(R.string.new_admission)))
        }
        return true
    }
}
