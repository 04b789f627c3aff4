/*
 * Shows a progress spinner while the store vendors for one child load, then hands the result to
 * VendorListActivity and closes itself. onCreate reads the child, sets up the toolbar and spinner,
 * and calls getData. getData issues the request and observes the view model's vendor and error
 * LiveData. Either outcome finishes this screen, so it does not stay in the back stack.
 */
package com.rennonor.SchoolDiary.activity.v2

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.v3.VendorListActivity
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.viewmodels.StoreLoadingActivityViewModel

import java.util.Calendar

class StoreLoadingActivity : AppCompatActivity() {
    /**
     * Captured once, when the activity object is constructed; onCreate does not re-read it.
     */
    private val loggedInUserId = AppRennonor.getLoggedInUserId()
    private lateinit var progressView: ProgressView
    private lateinit var child: Child
    private lateinit var storeViewModel: StoreLoadingActivityViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout_2.activity_store_kit_or_catagories)
        progressView = findViewById(com.rennonor.R.id.progressView)

        // The caller must pass a Child under child_details; the unchecked cast throws when the
        // extra is absent or of another type.
        child = intent.getSerializableExtra("child_details") as Child
        storeViewModel = ViewModelProviders.of(this).get(StoreLoadingActivityViewModel::class.java)
        val toolbar = findViewById<Toolbar>(com.rennonor.R.id.toolbar)
        toolbar.title = resources.getString(R.string.store)
        toolbar.subtitle = child.fullName
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.btn_back)
        progressView.start()
        progressView.visibility = View.VISIBLE
        getData()
    }

    fun getData() {
        // Observers are attached after the request is made; LiveData delivers its latest value to
        // a newly active observer, so a result set in between still arrives.
        storeViewModel.getVendors(loggedInUserId, child!!.id)
        val storeProducts = storeViewModel.storeVendors
        storeProducts.observe(this, Observer { data ->
            val intent = Intent(this@StoreLoadingActivity, VendorListActivity::class.java)
            intent.putExtra("child_details", child)
            intent.putExtra("storeProducts", data)
            intent.putExtra("load_cart", true)
            val calendar = Calendar.getInstance()
            // attendance_date carries the current time in epoch milliseconds.
            intent.putExtra("attendance_date", calendar.timeInMillis)
            // CLEAR_TOP with SINGLE_TOP reuses an existing vendor list instance in the task, which
            // then receives this intent through onNewIntent instead of being recreated.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
            finish()
        })
        // On any error the spinner stops, a network toast appears and the screen closes; the error
        // value itself is only logged.
        storeViewModel.onError.observe(this, Observer {
            progressView.stop()
            progressView.visibility = View.INVISIBLE
            Logger.logger("storeType error = $it")
            Toast.makeText(
                this@StoreLoadingActivity,
                resources.getString(R.string.please_check_network_connection),
                Toast.LENGTH_SHORT
            ).show()
            finish()
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        // Every menu item is reported as handled, though only the up button closes the screen.
        return true
    }
}
