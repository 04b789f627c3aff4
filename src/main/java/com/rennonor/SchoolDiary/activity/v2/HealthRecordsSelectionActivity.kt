/*
 * Offers a choice between vaccination records and growth measurements, and both choices open
 * GradesSectionActivity. The "tag_ids" extra tells that activity which flow to show. The activity
 * is its own click listener, and clicks on any other view are ignored.
 */
package com.rennonor.SchoolDiary.activity.v2

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.GradesSectionActivity

class HealthRecordsSelectionActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.health_record_selection)

        val toolbar=findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        this.supportActionBar?.setDisplayShowHomeEnabled(true)
        // The title is set on the toolbar after it has become the support action bar.
        toolbar.title="Health Records"
    }

    override fun onClick(v: View?) {
        if (v!=null && v.id==R.id.vacciLayout){
            var intent= Intent(this, GradesSectionActivity::class.java)
            // "healthRecords" selects the vaccination flow and "growth" selects the measurement
            // flow.
            intent.putExtra("tag_ids","healthRecords")
            // If GradesSectionActivity is already on the back stack, the screens above it are
            // cleared and that instance receives the intent instead of a new one being created.
            intent.flags=(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
        }

        else if (v!=null && v.id==R.id.measurementLayout){
            var intent= Intent(this, GradesSectionActivity::class.java)
            intent.putExtra("tag_ids","growth")
            intent.flags= Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
        }
    }

    /**
     * Home closes this screen, and every menu item is reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return true
    }

    }
