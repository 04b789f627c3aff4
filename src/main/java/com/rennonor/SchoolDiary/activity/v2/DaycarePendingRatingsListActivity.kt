/*
 * Shows one child's pending daycare ratings and posts them all at once. onResume reads the pending
 * dates from the logged-in user's preferences and turns each into an unrated entry for the
 * adapter. The update menu action posts only when every date has a rating above zero. Posting runs
 * in a main-thread coroutine tied to sJob and shows the progress view while it runs. On success
 * the activity finishes, back presses are ignored during the post, and onDestroy cancels any
 * coroutine still running.
 */
package com.rennonor.SchoolDiary.activity.v2

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.activity.BaseActivity
import com.rennonor.SchoolDiary.adapter.DaycarePendingRatingsAdapter
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.pojo.DaycareRating
import com.rennonor.SchoolDiary.pojo.DaycareRatings
import com.rennonor.SchoolDiary.tasks.DaycareTask
import com.rennonor.SchoolDiary.util.DateUtils
import com.rennonor.SchoolDiary.util.Logger

import java.util.Date

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class DaycarePendingRatingsListActivity : BaseActivity(), CoroutineScope {
    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling the others, and onDestroy
     * cancels its children.
     */
    val sJob: CompletableJob = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob
    private val daycareTask: DaycareTask = (AppRennonor.getAppContext() as AppRennonor).dataTasksComponent.daycareTask
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: DaycarePendingRatingsAdapter
    private lateinit var child: Child
    private lateinit var progressView: ProgressView
    private lateinit var dates: ArrayList<Date>
    /**
     * Set to true while a post is in flight and read by onBackPressed.
     */
    private var isGoingBack: Boolean = false
    private var isPosting: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout_2.daycare_pending_ratings_list)
        init()
    }

    private fun init() {
        recyclerView = findViewById(com.rennonor.R.id.recyclerView)

        val linearLayoutManager = LinearLayoutManager(this)

        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = linearLayoutManager
        progressView = findViewById(com.rennonor.R.id.progressView)

        // Requires a Child in the "child_details" extra; the cast throws if it is missing or of
        // another type.
        child = intent.getSerializableExtra("child_details") as Child
        val toolbar = findViewById<Toolbar>(com.rennonor.R.id.toolbar)
        toolbar.title = resources.getString(R.string.ratings)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.btn_back)
    }

    override fun onResume() {
        super.onResume()
        // Read again on every resume, so the list follows the stored pending dates each time the
        // screen returns.
        dates = UserPreferenceManager.forUser(loggedInUserId, this@DaycarePendingRatingsListActivity).pendingRatingsList
        Logger.logger("parentResponses == " + child.id + " " + dates.size)


        // With no pending dates there is nothing to rate, so the activity is asked to finish.
        if (dates.size == 0) finish()
        adapter = DaycarePendingRatingsAdapter(
                this@DaycarePendingRatingsListActivity,
                child.id, dates.map {
            // Each date becomes a rating of 0 on its time-truncated day. For example, three dates
            // give three zero ratings that the user then fills in through the adapter.
            DaycareRating(0, DateUtils.truncateTime(it))
        }.toCollection(ArrayList())
        )

        recyclerView.adapter = adapter

        adapter.notifyDataSetChanged()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_loader, menu)
        // Once the menu is created, the up arrow shown in init is turned off again.
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.action_update -> {
                // Counts entries rated above zero. With three dates and two rated, 2 < 3, so the
                // toast shows and nothing is posted.
                if (adapter.list.filter { it.rating > 0 }.toCollection(ArrayList()).size < dates.size) {
                    Toast.makeText(this@DaycarePendingRatingsListActivity, resources.getString(R.string.please_fill_the_data), Toast.LENGTH_SHORT).show()
                } else if (!isPosting) {
                    isPosting = true
                    launch {
                        progressView.visibility = View.VISIBLE
                        progressView.start()
                        isGoingBack = true
                        isPosting = true

                        // Suspends until the task returns; only entries rated above zero are sent.
                        val status: Boolean = daycareTask.postMultipleRatings(loggedInUserId, DaycareRatings(
                                ratings = adapter.list.filter { it.rating > 0 }.toCollection(ArrayList())), child.id)
                        Logger.logger("headers = $adapter $status")

                        progressView.visibility = View.GONE
                        progressView.stop()
                        isGoingBack = false
                        // On success the screen closes. On failure a message shows and the screen
                        // stays so the user can try again.
                        if (status)
                            finish()
                        else {
                            Toast.makeText(this@DaycarePendingRatingsListActivity,
                                    resources.getString(R.string.oops_something_went_wrong_please_try_again_later),
                                    Toast.LENGTH_SHORT).show()
                            isPosting = false
                        }
                    }
                }
            }
        }

        return true
    }

    override fun onDestroy() {
        // Cancels a post still in flight when the activity goes away; sJob itself is left active.
        sJob.cancelChildren()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back is swallowed while a post is running.
        if (!isGoingBack)
            super.onBackPressed()
    }
}
