/*
 * Shows the user's notice board channels in an expandable list grouped under headers. The list is
 * first built from the locally stored channels and then refreshed from a server fetch. onCreate
 * builds the adapter from the stored copy, shows a shimmer placeholder when nothing is stored, and
 * calls loadChannels. That fetch's success callback collects pinned channels and hands off to
 * setPinnedItems, which writes through ChannelQueries, re-reads db and regroups the channels for
 * the adapter. A long press on a "Grade" channel starts multi-selection, and a contextual action
 * mode then either opens the notice composer for the selected channels or pins or unpins them.
 * pinnedChannels and unPinnedChannels are shared by the fetch callback and the pin action and
 * passed on every setPinnedItems call.
 */
package com.rennonor.SchoolDiary.activity.v2

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.activity.BaseActivity
import com.rennonor.SchoolDiary.activity.ChannelUniversalSearch
import com.rennonor.SchoolDiary.activity.v3.CreateNoticeActivity
import com.rennonor.SchoolDiary.adapter.ChannelListAdapter
import com.rennonor.SchoolDiary.async.GetDataFromServer
import com.rennonor.SchoolDiary.datalayer.ChannelQueries
import com.rennonor.SchoolDiary.listener.IAsyncTaskCompleteListener
import com.rennonor.SchoolDiary.pojo.Channel
import com.rennonor.SchoolDiary.pojo.ChannelMessage
import com.rennonor.SchoolDiary.pojo.ResponseData
import com.rennonor.SchoolDiary.pojo.UserResponse
import com.rennonor.SchoolDiary.toJson
import com.rennonor.SchoolDiary.util.ChannelSortUtil
import com.rennonor.SchoolDiary.util.Common
import com.rennonor.SchoolDiary.util.Constants
import com.rennonor.SchoolDiary.util.Logger
import com.google.gson.reflect.TypeToken
import java.io.Serializable
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

class ChannelListActivityKotlin : BaseActivity() {
    /**
     * Current channel list: the stored copy in onCreate, then the parsed server response, then the
     * db re-read done in setPinnedItems.
     */
    private var channels: ArrayList<Channel>? = null
    /**
     * Headers and header-keyed map built once in onCreate for the adapter; setPinnedItems passes
     * fresh local copies straight to the adapter instead of updating these fields.
     */
    private lateinit var channelHeaders: ArrayList<String>
    private lateinit var itemList: HashMap<String, List<Channel>>
    private lateinit var listview: ExpandableListView
    private lateinit var channelAdapter: ChannelListAdapter
    private lateinit var progressView: ProgressView
    var userResponse: UserResponse? = null
    private lateinit var context: Context
    /**
     * Accumulators handed to ChannelQueries.addChannels; both lists are cleared before each fetch
     * result or pin action gathers its entries.
     */
    val pinnedChannels = ArrayList<Channel>()
    val unPinnedChannels = ArrayList<Channel>()
    /**
     * Message taken from the "forword" extra; when present, tapping a channel forwards it to
     * ChannelActivity and closes this screen.
     */
    private var message: ChannelMessage? = null
    /**
     * Only read here: it picks the pin action's title and whether selected channels get isPinned
     * set to true or false; while false, the action is titled with the unpin string.
     */
    var isPinnedSelection = false
    /**
     * While true, item taps toggle selection through onListItemCheck instead of opening the
     * channel.
     */
    private var multiSelectionEnabled = false
    private var mActionMode: ActionMode? = null
    /**
     * Passed to every ChannelSortUtil call so sorting, headers and grouping follow the college
     * layout when set.
     */
    var isCollege: Boolean = false
    lateinit var prefs: UserPreferenceManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout_2.channel_list_activity)
        context = this

        progressView = findViewById(com.rennonor.R.id.progressView)
        userResponse = UserPreferenceManager.forUser(loggedInUserId, context).currentUser
        prefs= UserPreferenceManager.forUser(loggedInUserId, context)


        // The !! throws if there is no current user or isCollege is null.
        isCollege = prefs.currentUser?.isCollege!!
        message = intent.getSerializableExtra("forword") as ChannelMessage?
        listview = findViewById<View>(R.id.listChild) as ExpandableListView
        val etSearch = findViewById<View>(com.rennonor.R.id.searchBar) as EditText
        // The in-screen search bar stays hidden; searching goes through the action_search menu
        // item instead.
        etSearch.visibility = View.GONE
        Common.showActionBar(this, resources.getString(R.string.noticeboard), null)
        // With no stored channels, the shimmer placeholder replaces the spinner until the
        // loadChannels callback hides it; otherwise stored channels are shown at once.
        channels = db.channels
        if (channels.isNullOrEmpty()) {
            progressView.visibility = View.GONE
            progressView.stop()
            findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).visibility = View.VISIBLE
            findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).startShimmer()
        } else {
            findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).visibility = View.GONE
            findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).stopShimmer()
        }
        // Sort first, then derive headers and the header-to-channels map from the same sorted
        // list, so the adapter's groups and children match.
        channels = ChannelSortUtil.sortList(channels, isCollege)
        channelHeaders = ChannelSortUtil.getChannelHeaders(channels, isCollege)
        itemList = ChannelSortUtil.getHashMapChannel(channels, isCollege)
        channelAdapter = ChannelListAdapter(context, itemList, channelHeaders)
        listview.setAdapter(channelAdapter)
        channelAdapter.notifyDataSetChanged()
        // Only "Grade" channels can start multi-selection; long presses on other types are
        // ignored.
        channelAdapter.setOnLongClick {
            if (it.type == "Grade") {
                multiSelectionEnabled = true
                onListItemCheck(it)
            }
        }
        channelAdapter.setOnItemClick { channel ->
            if (multiSelectionEnabled) {
                onListItemCheck(channel)
            } else {
                val intent = Intent(context, ChannelActivity::class.java)
                // The channel goes over as JSON, and its gradeId is saved in preferences before
                // ChannelActivity opens.
                intent.putExtra("CHANNEL", channel.toJson())
                prefs.channelGradeId = channel.gradeId
                // A stored academic-year index picks from the user's academicYears; otherwise the
                // year flagged isCurrentYear is sent, and if several are flagged the last one wins
                // because each putExtra overwrites.
                if (AppRennonor.getSelectedAcademicYear() != null) {
                    val academicYear = userResponse?.academicYears?.get(AppRennonor.getSelectedAcademicYear()!!)
                    // The !! throws if the list or the entry at that index is missing.
                    intent.putExtra("academic_year", academicYear!!.id)
                } else {
                    for (academicYear in userResponse?.academicYears!!) {
                        if (academicYear.isCurrentYear) {
                            intent.putExtra("academic_year", academicYear.id)
                        }
                    }
                }
                // When forwarding, finish() removes this list from the back stack after the
                // message is handed on.
                if (message != null) {
                    intent.putExtra("forword", message as Serializable?)
                    startActivity(intent)
                    finish()
                } else {
                    startActivity(intent)
                }
            }
        }

        loadChannels()
    }

    /**
     * Starts or ends the action mode from the adapter's selectedCount. Example: first selection
     * gives count 1 with no mode, so a mode starts titled "1" plus the selected string;
     * deselecting to 0 finishes it, and onDestroyActionMode then resets the selection state.
     */
    private fun onListItemCheck(channel: Channel) {
        if (channel.type == "Grade") {
            val hasCheckedItems = channelAdapter.selectedCount > 0
            // the first channel picked tells whether the selection is to be pinned or unpinned
            if (mActionMode == null) isPinnedSelection = !channel.isPinned
            if (hasCheckedItems && mActionMode == null) // there are some selected items, start the actionMode
                mActionMode = startActionMode(ActionModeCallback()) else if (!hasCheckedItems && mActionMode != null) // there no selected items, finish the actionMode
                mActionMode!!.finish()
            mActionMode?.setTitle(java.lang.String.valueOf(channelAdapter.selectedCount) + " " + resources.getString(R.string.selected))
        }
    }

    /**
     * Shows the spinner and asks GetDataFromServer for the channel list; the callbacks below hide
     * the spinner and shimmer on both success and error.
     */
    private fun loadChannels() {
        progressView.visibility = View.VISIBLE
        progressView.start()
        val server = GetDataFromServer(object : IAsyncTaskCompleteListener<ResponseData> {
            override fun OnTaskSuccess(result: ResponseData, requestType: Int) {
                if (result.response != null) {
                    // TypeToken keeps the generic element type so Gson builds an ArrayList of
                    // Channel.
                    val listType = object : TypeToken<ArrayList<Channel?>?>() {}.type
                    channels = Gson().fromJson(result.response, listType)
                    // With at least two channels and "AllTeacher" first, the first two swap.
                    // Example: [AllTeacher, Grade 5] becomes [Grade 5, AllTeacher].
                    if (!channels.isNullOrEmpty() && channels!!.size > 1 && channels!![0].type == "AllTeacher") {
                        Collections.swap(channels, 0, 1)
                    }
                    // Pinned flags are gathered from the stored copy before setPinnedItems writes
                    // the new list, and are passed with it to addChannels.
                    pinnedChannels.clear()
                    unPinnedChannels.clear()
                    val channelList = db.channels
                    if (channelList != null) {
                        for (channel in channelList) {
                            if (channel.isPinned) {
                                pinnedChannels.add(channel)
                            }
                        }
                    }
                    setPinnedItems()
                    expandGroups()
                }
                // Indicators are hidden even when the response body is null, in which case the
                // list keeps its stored contents.
                findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).visibility = View.GONE
                findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).stopShimmer()
                progressView.visibility = View.GONE
                progressView.stop()
            }

            // On failure only the indicators are hidden; the channels built from db in onCreate
            // stay on screen.
            override fun OnTaskError(result: ResponseData?, requestType: Int) {
                progressView.visibility = View.GONE
                progressView.stop()
                findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).visibility = View.GONE
                findViewById<ShimmerFrameLayout>(R.id.shimmerLayout).stopShimmer()
            }
        }, 2, 1)
        server.InitialiseRequest(context, "https://server.example/api/channels", null, loggedInUserId)
    }

    /**
     * Expands groups on every resume. A branchAdmin with more than two groups gets only the first
     * two expanded, for example groups 0 and 1 of 5; everyone else gets all groups expanded.
     */
    override fun onResume() {
        super.onResume()
        expandGroups()
    }

    /** Expands the groups as onResume describes; also once the load has filled them. */
    private fun expandGroups() {
        val chairmen = prefs.userRole.equals("branchAdmin", ignoreCase = true)
        if (chairmen) {
            if (channelAdapter.groupCount > 2) {
                listview.expandGroup(0)
                listview.expandGroup(1)
            } else {
                for (i in 0 until channelAdapter.groupCount) listview.expandGroup(i)
            }
        } else {
            for (i in 0 until channelAdapter.groupCount) listview.expandGroup(i)
        }
    }

    /**
     * Persists channels with the pin lists, re-reads them from db, sorts them, orders each group
     * by pinned state, then pushes the new headers and map into the existing adapter.
     */
    fun setPinnedItems() {
        ChannelQueries().addChannels(loggedInUserId, channels, pinnedChannels, unPinnedChannels)
        channels = db.channels
        channels = ChannelSortUtil.sortList(channels, isCollege)
        val channelHeaders = ChannelSortUtil.getChannelHeaders(channels, isCollege)
        val itemList = ChannelSortUtil.sortChannelsByPinned(ChannelSortUtil.getHashMapChannel(channels, isCollege))
        channelAdapter.setChannelList(itemList)
        channelAdapter.setHeaderItems(channelHeaders)
        channelAdapter.notifyDataSetChanged()
    }

    /**
     * Help is hidden for one module or two app flavors, calendar is always hidden and refresh
     * always shown. Behind a second module check, approval items depend on role: branchAdmin or
     * coordinator shows navMore, teacher hides only approve, subAdmin, user and staff hide
     * approve, reject and pending. Any other role keeps the XML defaults. Without that module, all
     * three approval items are hidden.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_channel, menu)
        if (Common.checkModule(context, "EURO73", loggedInUserId) || Constants.APP_FLAVOR === Constants.AppFlavor.Daycarez || Constants.APP_FLAVOR === Constants.AppFlavor.Euro_Daycarez) {
            val item = menu.findItem(R.id.action_help)
            item.isVisible = false
        }
        val calender = menu.findItem(R.id.action_calendar)
        calender.isVisible = false
        val item = menu.findItem(R.id.action_refresh)
        item.isVisible = true
        if (Common.checkModule(context, "G7W64J", loggedInUserId)) {
            if (prefs.userRole.equals("branchAdmin", ignoreCase = true) ||
                prefs.userRole.equals("coordinator", ignoreCase = true)) {
                val approve_reject_by_admin = menu.findItem(R.id.navMore)
                approve_reject_by_admin!!.isVisible = true
            } else if (prefs.userRole.equals("teacher", ignoreCase = true)) {
                val approve = menu.findItem(R.id.action_approve)
                approve!!.isVisible = false
            } else if (prefs.userRole.equals("subAdmin", ignoreCase = true) || prefs.userRole.equals("user", ignoreCase = true)) {
                val approve = menu.findItem(R.id.action_approve)
                approve!!.isVisible = false
                val reject = menu.findItem(R.id.action_reject)
                reject!!.isVisible = false
                val pending = menu.findItem(R.id.action_pending_approval)
                pending!!.isVisible = false
            } else if (prefs.userRole.equals("staff", ignoreCase = true)) {
                val approve = menu.findItem(R.id.action_approve)
                approve!!.isVisible = false
                val reject = menu.findItem(R.id.action_reject)
                reject!!.isVisible = false
                val pending = menu.findItem(R.id.action_pending_approval)
                pending!!.isVisible = false
            }
        } else {
            val approve = menu.findItem(R.id.action_approve)
            approve!!.isVisible = false
            val reject = menu.findItem(R.id.action_reject)
            reject!!.isVisible = false
            val pending = menu.findItem(R.id.action_pending_approval)
            pending!!.isVisible = false
        }
        return true
    }

    /**
     * Returns true for every item, including ids not matched below.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
            R.id.action_help -> {
                Common.navigateToHelp(context, "https://www.youtube.com/watch?v=K_6WjHk7imE")
            }
            // Approve and reject open the same screen; the boolean "all_approval_reject" extra
            // tells it which list to show.
            R.id.action_approve -> {
                val intent = Intent(context, ChannelApprovalRejectActivity::class.java)
                intent.putExtra("all_approval_reject", true)
                startActivity(intent)
            }
            R.id.action_reject -> {
                val rejects = Intent(context, ChannelApprovalRejectActivity::class.java)
                rejects.putExtra("all_approval_reject", false)
                startActivity(rejects)
            }
            R.id.action_refresh -> {
                progressView.visibility = View.VISIBLE
                progressView.start()
                loadChannels()
            }
            // Evaluating the academicYear property runs its getter, which opens the academic-year
            // dialog.
            R.id.action_calendar -> academicYear
            R.id.action_pending_approval -> {
                val pending = Intent(context, ChannelApprovalPendingActivity::class.java)
                startActivity(pending)
            }
            R.id.action_search -> {
                val intent_search = Intent(this, ChannelUniversalSearch::class.java)
                intent_search.putExtra("forUserId", loggedInUserId)
                startActivity(intent_search)
            }
        }
        return true
    }

    // Shows a single-choice dialog of the user's academic years
    val academicYear: Unit
        get() {
            // Being a getter, each read builds and shows a new dialog; the !! throws when
            // userResponse is null.
            val academicYearList = userResponse!!.academicYears
            val records = arrayOfNulls<CharSequence>(academicYearList.size)
            // -1 means no preselected row. The current year's index is used unless AppRennonor holds
            // a stored selection, which takes priority. Example: two years with the second current
            // and nothing stored gives index 1.
            var selectedIndex = -1
            for (i in academicYearList.indices) {
                val academicYear = academicYearList[i]
                records[i] = academicYear.label
                if (academicYear.isCurrentYear) {
                    selectedIndex = i
                }
                if (AppRennonor.getSelectedAcademicYear() != null) {
                    selectedIndex = AppRennonor.getSelectedAcademicYear()!!
                }
            }
            val builder = AlertDialog.Builder(this)
            builder.setTitle(context.resources.getString(R.string.select_an_academic_year))
            // The chosen index is stored in AppRennonor, and channel taps later use it to pick the
            // academic_year extra.
            builder.setSingleChoiceItems(records, selectedIndex, DialogInterface.OnClickListener { dialog, which ->
                AppRennonor.setSelectedAcademicYear(which)
                val academicYear = userResponse!!.academicYears[which]
                dialog.dismiss()
            })
            val alert = builder.create()
            alert.show()
        }

    /**
     * Clears any selection and multi-select state so the screen comes back in plain tap mode.
     */
    override fun onStop() {
        super.onStop()
        channelAdapter.removeSelection()
        mActionMode?.finish()
        mActionMode = null
        multiSelectionEnabled = false
    }

    /**
     * Contextual action bar shown while "Grade" channels are selected; onListItemCheck creates it
     * and onDestroyActionMode tears down its state.
     */
    private inner class ActionModeCallback : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            val inflater = mode.menuInflater
            inflater.inflate(R.menu.menu_next_update, menu)
            val update_text = menu.findItem(R.id.action_update)
            val pinUpinText = menu.findItem(R.id.action_pin)
            pinUpinText.isVisible = true
            if (isPinnedSelection) {
                pinUpinText.title = context.resources.getString(R.string.pin)
            } else {
                pinUpinText.title = context.resources.getString(R.string.unpin)
            }
            // The update action from the shared menu resource is hidden here.
            if (update_text != null) update_text!!.isVisible = false
            return true
        }

        /**
         * Returning false means the menu built in onCreateActionMode is never changed afterwards.
         */
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.action_next -> {
                    if (channelAdapter.selectedChannels.size > 0) {
                        val intent = Intent(context, CreateNoticeActivity::class.java)
                        // Selected channels go to CreateNoticeActivity as a JSON string under
                        // "channel_list".
                        intent.putExtra("channel_list", Gson().toJson(channelAdapter.selectedChannels).toString())
                        Logger.logger("selectedChannel 1=" + Gson().toJson(channelAdapter.selectedChannels))
                        startActivity(intent)
                    } else Toast.makeText(context, resources.getString(R.string.please_select_atleast_one_child), Toast.LENGTH_SHORT).show()
                }
                R.id.action_pin -> {
                    if (channelAdapter.selectedChannels.size > 0) {
                        // Every channel currently flagged pinned is added to pinnedChannels before
                        // the selection is applied.
                        pinnedChannels.clear()
                        unPinnedChannels.clear()
                        if (channels != null) {
                            for (channel in channels!!) {
                                if (channel.isPinned) {
                                    pinnedChannels.add(channel)
                                }
                            }
                        }
                        // Pinning sets isPinned on each selected channel and appends it to
                        // pinnedChannels; unpinning clears the flag and appends it to
                        // unPinnedChannels.
                        if (isPinnedSelection) { // Pinned Channels
                            for (channel in channelAdapter.selectedChannels) {
                                channel.isPinned = true
                            }
                            pinnedChannels.addAll(channelAdapter.selectedChannels)
                            val removeDup = pinnedChannels.distinctBy { it.channelId }
                            pinnedChannels.clear()
                            pinnedChannels.addAll(removeDup)

                        } else { // Unpinned Channels
                            for (channel in channelAdapter.selectedChannels) {
                                channel.isPinned = false
                            }
                            unPinnedChannels.addAll(channelAdapter.selectedChannels)
                            val removeDup = unPinnedChannels.distinctBy { it.channelId }
                            unPinnedChannels.clear()
                            unPinnedChannels.addAll(removeDup)
                            pinnedChannels.removeAll { p -> removeDup.any { it.channelId == p.channelId } }
                        }
                        // Writes the changed pin state through addChannels and rebuilds the
                        // grouped list.
                        setPinnedItems()
                    } else
                        Toast.makeText(context, resources.getString(R.string.please_select_atleast_one_child), Toast.LENGTH_SHORT).show()
                }

            }
            // Finishing the mode triggers onDestroyActionMode, which clears the selection
            // whichever action was taken.
            mode.finish() // Action picked, so close the CAB
            return false

        }

        /**
         * Resets the same state as onStop, so later taps open channels again instead of toggling
         * selection.
         */
        override fun onDestroyActionMode(mode: ActionMode) {
            channelAdapter.removeSelection()
            mActionMode = null
            multiSelectionEnabled = false
        }
    }
}
