/*
 * Screen that shows a set of photo files passed in its launching intent and posts them, with
 * chosen headers, for the children picked in an embedded selection fragment. The view model's
 * LiveData drive the UI: the files list refills and resizes the grid, the posting flag swaps a
 * progress spinner for the update menu item, and a true posted flag closes the screen. Tapping
 * update launches the post in a coroutine on the main dispatcher, bound to a supervisor job whose
 * children are cancelled in onDestroy. The child ids sent are the ones read from the fragment at
 * the most recent onResume.
 */
package com.rennonor.SchoolDiary.activity.v2

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.GridView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.BaseActivity
import com.rennonor.SchoolDiary.adapter.DaycareGridPhotoPostAdapter
import com.rennonor.SchoolDiary.adapter.DaycarePhotoPostAdapter
import com.rennonor.SchoolDiary.util.DateUtils
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.viewmodels.DaycarePhotoUploadViewModel
import java.util.Calendar
import java.util.TimeZone
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class DaycarePhotoPostActivity : BaseActivity(), CoroutineScope {

    /**
     * Being a SupervisorJob, one failed launch does not cancel the scope, so a later tap on update
     * can still start a new post.
     */
    val sJob: CompletableJob = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob
    private lateinit var context: Context
    private lateinit var viewModel: DaycarePhotoUploadViewModel

    private lateinit var postAdapter: DaycarePhotoPostAdapter
    private lateinit var layoutManager: RecyclerView.LayoutManager

    private lateinit var progressView: ProgressView
    private lateinit var recyclerView: RecyclerView
    private lateinit var gridView: GridView

    private lateinit var menuUpdate: MenuItem

    private lateinit var toolbar: Toolbar
    private var childId: Long = 0

    private lateinit var multipleChildFragment: com.rennonor.SchoolDiary.fragments.DayCareMultipleSelectChildFragment
    private lateinit var childIds: ArrayList<Long>

    private lateinit var dateTime: Calendar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout_2.daycare_photo_post_activity)
        context = this

        viewModel = ViewModelProviders.of(this)[DaycarePhotoUploadViewModel::class.java]

        // LiveData delivers only once the activity is at least started, so these observers run
        // after initViews has set the views they touch.
        viewModel.getFiles().observe(this, Observer { files ->

            files?.let {
                // Grid height is set in pixels from the file count: one to three files give 350,
                // and four or more give 700. A new adapter is built on every emission.
                if (it.size <= 3) {
                    val layoutParams = gridView.layoutParams
                    layoutParams.height = 350
                    gridView.layoutParams = layoutParams
                } else {
                    val layoutParams = gridView.layoutParams
                    layoutParams.height = 700
                    gridView.layoutParams = layoutParams
                }
                val gridAdapter = DaycareGridPhotoPostAdapter(context, it)
                gridView.adapter = gridAdapter
                gridAdapter.notifyDataSetChanged()

            }
        })

        // While posting, the update item is hidden so another post cannot be started from the
        // menu; it reappears when the flag goes false or null.
        viewModel.posting.observe(this, Observer {
            if (it == true) {
                progressView.visibility = View.VISIBLE
                progressView.start()
                menuUpdate.isVisible = false
            } else {
                progressView.stop()
                progressView.visibility = View.GONE
                menuUpdate.isVisible = true
            }
        })

        // Only a true value closes the screen; null or false leave it open.
        viewModel.posted.observe(this, Observer {
            it?.let {
                if (it) {
                    finish()
                } else {
                    Toast.makeText(context, resources.getString(R.string.oops_something_went_wrong_please_try_again_later), Toast.LENGTH_SHORT).show()
                }
            }
        })

        viewModel.error.observe(this, Observer {
            it?.let { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
        })

        initViews()
        initData()
    }

    fun initData() {
        // The launching intent must supply the file list under "tag_ids", since a missing extra
        // makes the non-null assertion throw.
        val files = intent.getStringArrayListExtra("tag_ids")
        Logger.logger("files@# = ${Gson().toJson(files)}")
        viewModel.updateFiles(files!!)
    }

    fun initViews() {

        // Missing extras default to 0, so an absent "DateIntent" puts the date at the epoch start.
        childId = intent.getLongExtra("child_id", 0)
        Logger.logger("ChildIdPhoto = $childId")
        dateTime = Calendar.getInstance()
        dateTime.timeZone = TimeZone.getDefault()
        dateTime.timeInMillis = intent.getLongExtra("DateIntent", 0)
        Logger.logger("dateTime = " + DateUtils.getDaycareDate(dateTime))

        gridView = findViewById(R.id.grid_view)
        progressView = findViewById(com.rennonor.R.id.progressView)
        recyclerView = findViewById(com.rennonor.R.id.recyclerView)
        recyclerView.setHasFixedSize(true)
        layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager

        toolbar = findViewById(com.rennonor.R.id.toolbar)
        toolbar.title = context.resources.getString(R.string.photos)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.btn_back)

        // The cast requires the layout to host this exact fragment type under that id.
        multipleChildFragment = supportFragmentManager.findFragmentById(R.id.multipleChildFragment) as com.rennonor.SchoolDiary.fragments.DayCareMultipleSelectChildFragment

        // The adapter works on the view model's headersList, and its selectedHeaders are read only
        // when update is tapped.
        val list = viewModel.getHeadersList()
        postAdapter = DaycarePhotoPostAdapter(context, list)
        recyclerView.adapter = postAdapter

        postAdapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // Re-read on every resume, so the ids posted are those selected as of the last resume.
        childIds = multipleChildFragment.selectedChildIds
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        val menuInflater = this.menuInflater
        menuInflater.inflate(R.menu.menu_loader, menu)

        // Kept so the posting observer can hide and show this item.
        menuUpdate = menu.findItem(R.id.action_update)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            R.id.action_update -> {

                Logger.logger("headers = ${postAdapter.selectedHeaders}")

                // Runs in this activity's scope, so leaving the screen cancels an unfinished post
                // through onDestroy.
                launch {

                    viewModel.postPhotos(loggedInUserId, childIds, postAdapter.selectedHeaders, dateTime)
                }
            }

            android.R.id.home -> {

                finish()
            }
        }
        // Returns true for every item, including ids not handled above.
        return true
    }

    override fun onDestroy() {
        // Cancels only the launched children, leaving sJob itself active.
        sJob.cancelChildren()
        super.onDestroy()
    }
}
