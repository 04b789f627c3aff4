/*
 * Lists one child's growth measurements and lets staff open a screen to add more. The child
 * arrives as the serialized "child_details" extra and is passed on unchanged to
 * AddGrowthDetailsActivity. onCreate starts the loading indicator, asks GrowthViewModel for the
 * measurements and observes its list, error, exception and success LiveData. Each list emission
 * replaces measurementsList and installs a fresh adapter. onResume asks for the measurements again
 * and rebinds the adapter to the last received list, so the list is refreshed on every return to
 * this screen.
 */
package com.rennonor.SchoolDiary.activity.v2

import android.content.Intent
import android.os.Bundle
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

import com.rey.material.widget.FloatingActionButton
import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.adapter.GrowthListAdapter
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.services.models.GrowthResponse
import com.rennonor.SchoolDiary.toJson
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.viewmodels.GrowthViewModel

class GrowthListActivity : AppCompatActivity() {

    /**
     * Set in onCreate from the intent extra; onResume reads children.id, and the lifecycle always
     * runs onCreate first.
     */
    lateinit var children:Child
    lateinit var progressView:ProgressView
    lateinit var viewModel:GrowthViewModel
    /**
     * Replaced rather than changed in place on each emission, so any adapter built from the old
     * list keeps showing the old data.
     */
    var measurementsList=ArrayList<GrowthResponse>()
    /**
     * Read once, when the activity object is constructed, and used both for loading and for the
     * role lookup in onResume.
     */
    val loggedInUserId=AppRennonor.getLoggedInUserId()
    lateinit var adapter:GrowthListAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.growth_activity)


        // The cast throws if the extra is absent or is not a Child, so callers must always supply
        // it.
        children=intent.getSerializableExtra("child_details") as Child

        val btnAddActivities= findViewById<FloatingActionButton>(R.id.btnAddActivities)
        val toolbar=findViewById<Toolbar>(R.id.toolbar)
        progressView=findViewById(R.id.progressView)
        val recyclerView=findViewById<RecyclerView>(R.id.recyclerView)

        toolbar.title="${children.firstName} ${children.lastName}"
        this.setSupportActionBar(toolbar)

        // The !! relies on setSupportActionBar having installed the toolbar on the line above.
        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        this.supportActionBar!!.setDisplayShowHomeEnabled(true)

        btnAddActivities.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                var intent= Intent(this@GrowthListActivity,
                    AddGrowthDetailsActivity::class.java)
                intent.putExtra("child_details",children)
                this@GrowthListActivity.startActivity(intent)
            }

        })

        // The indicator keeps spinning until one of the onError, onException or onSuccess
        // observers receives true.
        progressView.visibility= View.VISIBLE
        progressView.start()

        //load All Measurements
        viewModel=ViewModelProviders.of(this).get(GrowthViewModel::class.java)
        // ViewModelProviders.of(this) returns the same GrowthViewModel for this activity across
        // configuration changes.
        viewModel.loadMeasurements(loggedInUserId, children.id)

        // Starts with an adapter over the still-empty list, so the RecyclerView has something
        // bound before any data arrives.
        adapter=GrowthListAdapter(this,measurementsList)
        recyclerView.adapter=adapter
        adapter.notifyDataSetChanged()

        viewModel.measurementList.observe(this, object: Observer<ArrayList<GrowthResponse>>{
            override fun onChanged(list: ArrayList<GrowthResponse>?) {
                // The !! throws if the ViewModel ever posts a null list.
                measurementsList=list!!
                Logger.logger("Measurement List :- "+measurementsList.toJson())

                adapter=GrowthListAdapter(this@GrowthListActivity,measurementsList)
                recyclerView.adapter=adapter
                // The layout manager is first set here or in onResume, because onCreate's initial
                // binding does not set one.
                recyclerView.layoutManager= LinearLayoutManager(this@GrowthListActivity)
                adapter.notifyDataSetChanged()
            }

        })

        viewModel.onError.observe(this, object :Observer<Boolean>{
            override fun onChanged(t: Boolean?) {
                // Comparing with true treats a null value the same as false.
                if (t == true){
                    progressView.visibility=View.INVISIBLE
                    progressView.stop()
                    Toast.makeText(this@GrowthListActivity,"error_occured_At_server_please_try_again",Toast.LENGTH_LONG).show()
                }
            }

        })

        viewModel.onException.observe(this, object : Observer<Boolean>{
            override fun onChanged(t: Boolean?) {
                if (t == true){
                    progressView.visibility=View.INVISIBLE
                    progressView.stop()

                    // A server error shows a toast, but an exception shows the inline errorText
                    // view instead.
                    findViewById<TextView>(R.id.errorText).visibility=View.VISIBLE
                }
            }

        })

        viewModel.onSuccess.observe(this, object :Observer<Boolean>{
            override fun onChanged(t: Boolean?) {
               if (t== true){
                   progressView.visibility=View.INVISIBLE
                   progressView.stop()
               }
            }

        })
    }

    /**
     * Returns true for every item, so all menu events are consumed here; only home does anything.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return true
    }

    override fun onResume() {
        super.onResume()

        val userRole=UserPreferenceManager.forUser(loggedInUserId).userRole
        // The role check ignores case, so "Teacher" also passes; for other roles the button and
        // errorText keep their layout visibility.
        if (userRole.equals("branchAdmin", ignoreCase = true) || userRole.equals("teacher", ignoreCase = true)) {
            findViewById<FloatingActionButton>(R.id.btnAddActivities).visibility = View.VISIBLE
            findViewById<TextView>(R.id.errorText).visibility=View.GONE
        }

        //load All Measurements
        viewModel=ViewModelProviders.of(this).get(GrowthViewModel::class.java)
        // On the first start this repeats the request made in onCreate; later it picks up entries
        // saved in AddGrowthDetailsActivity.
        viewModel.loadMeasurements(loggedInUserId, children.id)

        // Binds to the last received list; the list observer swaps in a new adapter when fresh
        // data arrives.
        adapter=GrowthListAdapter(this,measurementsList)
        val recyclerView=findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter=adapter
        recyclerView.layoutManager= LinearLayoutManager(this)
        adapter.notifyDataSetChanged()
    }
}
