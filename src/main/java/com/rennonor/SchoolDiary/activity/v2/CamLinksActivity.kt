/*
 * Shows a two-column grid of live camera links for the logged-in user and opens the chosen one in
 * RtspPlayerActivity. The view model supplies three LiveData streams: the link list, a loading
 * flag and an error message. The activity observes them, feeds the list into
 * CamsRecyclerViewAdapter and toggles the empty-state layout. Loading runs once at the end of
 * onCreate and again on each pull-to-refresh, both through loadExternaLinks.
 */
package com.rennonor.SchoolDiary.activity.v2

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.valueOrDefault
import com.rennonor.SchoolDiary.activity.BaseActivity
import com.rennonor.SchoolDiary.activity.RtspPlayerActivity
import com.rennonor.SchoolDiary.adapter.CamsRecyclerViewAdapter
import com.rennonor.SchoolDiary.viewmodels.CamLinksActivityViewModel

class CamLinksActivity : BaseActivity() {

    private lateinit var progressView: ProgressView
    private lateinit var noCamsLayout: LinearLayout
    private lateinit var swipeContainer: SwipeRefreshLayout

    private val errorTxt : TextView by lazy {
        findViewById<TextView>(com.rennonor.R.id.errorText) as TextView
    }
    private lateinit var viewModel: CamLinksActivityViewModel
    private lateinit var camsRecylerView: RecyclerView
    private lateinit var camsAdapter: CamsRecyclerViewAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout_2.activity_cam_links)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        viewModel = ViewModelProviders.of(this).get(CamLinksActivityViewModel::class.java)

        // Registered before the views are looked up, which works because LiveData only delivers
        // once the activity is started, and by then onCreate has assigned every lateinit view.
        viewModel.externalLinks.observe(this) {externalLinks ->
            if (externalLinks == null) return@observe

            // The empty-state layout is shown only for an empty list, not for a null one, which is
            // skipped above.
            if (externalLinks.size > 0) {
                noCamsLayout.visibility = View.GONE
            }else{
                noCamsLayout.visibility = View.VISIBLE
            }

            // Each link becomes a (description, link) pair in a fresh ArrayList, the shape the
            // adapter takes.
            camsAdapter.updateLinks(ArrayList(externalLinks.map { Pair(it.description, it.link) }))
        }

        viewModel.loading.observe(this) {
            swipeContainer.isRefreshing = it ?: false

            // When loading ends with no links, for example after a failed first load, the empty
            // state is forced visible even if the list observer never fired.
            if (it == false && viewModel.externalLinks.value?.size.valueOrDefault(0) == 0) {
                noCamsLayout.visibility = View.VISIBLE
            }
        }

        viewModel.error.observe(this) { error->
            errorTxt.text = error ?: "NO LIVE CAM AVAILABLE"
            if (error != null && viewModel.externalLinks.value?.size.valueOrDefault(0) > 0) {
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
            }
        }

        camsAdapter = CamsRecyclerViewAdapter(ArrayList())
        // The tapped link string goes to the player under the "url" extra.
        camsAdapter.onCamClick = { link ->
            val i = Intent(this, RtspPlayerActivity::class.java)
            i.putExtra("url", link)
            startActivity(i)
        }

        progressView = findViewById<ProgressView>(com.rennonor.R.id.progressView)
        noCamsLayout = findViewById<LinearLayout>(R.id.noCamLayout)

        camsRecylerView = findViewById<RecyclerView>(R.id.camsRecyclerView).apply {
            // use a two-column grid layout manager
            layoutManager = GridLayoutManager(this@CamLinksActivity, 2)

            // specify an viewAdapter
            adapter = camsAdapter
        }
        camsAdapter.notifyDataSetChanged()

        swipeContainer = findViewById<SwipeRefreshLayout>(com.rennonor.R.id.swipeContainer).apply {
            setOnRefreshListener { viewModel.loadExternaLinks(loggedInUserId) }
            setColorSchemeColors(
                ContextCompat.getColor(this@CamLinksActivity, android.R.color.holo_blue_bright),
                ContextCompat.getColor(this@CamLinksActivity, android.R.color.holo_green_light),
                ContextCompat.getColor(this@CamLinksActivity, android.R.color.holo_orange_light),
                ContextCompat.getColor(this@CamLinksActivity, android.R.color.holo_red_light)
            )
        }

        viewModel.loadExternaLinks(loggedInUserId)
    }



    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            // Up/home closes the screen, and every item, handled or not, returns true.
            item.itemId == android.R.id.home -> finish()
        }
        return true
    }
}
