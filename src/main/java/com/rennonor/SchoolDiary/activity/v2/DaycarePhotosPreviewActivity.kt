/*
 * Shows a scrollable preview of daycare media passed in as a JSON string extra named "Media", and
 * saves that list to the local database for the logged-in user. onCreate sets the layout and
 * creates a MediaTask, then initViews parses the extra with Gson, sets up the toolbar with an up
 * button, and binds the parsed list to a DaycarePhotosPreviewAdapter in a vertical list. The up
 * button finishes the activity.
 */
package com.rennonor.SchoolDiary.activity.v2

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.BaseActivity
import com.rennonor.SchoolDiary.adapter.DaycarePhotosPreviewAdapter
import com.rennonor.SchoolDiary.pojo.DaycareMediaRequest
import com.rennonor.SchoolDiary.tasks.MediaTask
import com.rennonor.SchoolDiary.util.Logger
import java.lang.reflect.Type
import java.util.ArrayList

class DaycarePhotosPreviewActivity : BaseActivity() {

    private lateinit var toolbar: Toolbar
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var context: Context
    private lateinit var photosPreviewAdapter: DaycarePhotosPreviewAdapter
    private lateinit var mediaList: ArrayList<DaycareMediaRequest>
    private lateinit var mediaTask: MediaTask

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout_2.daycare_photos_preview_activity)

        context = this
        mediaTask = MediaTask()

        initViews()
    }

    private fun initViews() {
        val mediaObject = intent.getStringExtra("Media")
        Logger.logger("MediaObject** = $mediaObject")
        // The anonymous TypeToken subclass keeps the generic argument at runtime, so Gson builds
        // DaycareMediaRequest elements instead of generic maps.
        val listType: Type = object : TypeToken<ArrayList<DaycareMediaRequest>?>() {}.type
        mediaList = Gson().fromJson(mediaObject.toString(), listType)
        Logger.logger("mediaList = " + mediaList.size)

        toolbar = findViewById(com.rennonor.R.id.toolbar)
        toolbar.setTitle(context.resources.getString(R.string.photos_preview))
        (setSupportActionBar(toolbar))
        // supportActionBar is only set after setSupportActionBar above, so this order is needed
        // for the non-null assertion to hold.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.btn_back)

        recyclerView = findViewById(com.rennonor.R.id.recyclerView)
        recyclerView.setHasFixedSize(true)

        // use a linear layout manager
        layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager

        photosPreviewAdapter = DaycarePhotosPreviewAdapter(context, loggedInUserId, mediaList
        )
        recyclerView.adapter = photosPreviewAdapter
        photosPreviewAdapter.notifyDataSetChanged()

        // The same parsed list that the adapter shows is stored, keyed by the logged-in user id.
        db.addDaycareMedia(mediaList, loggedInUserId)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        // Returning true for every item marks all menu selections as handled, not only the up
        // button.
        return true
    }


}
