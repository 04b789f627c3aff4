/*
 * Shows channel messages filtered by the tags a user picks as chips, and lets a message's tags be
 * edited from a bottom sheet. On creation it loads the selectable tags, builds the message
 * adapter, fetches a first unfiltered page on a background dispatcher sorted newest first, and
 * attaches the adapter once that page arrives. Adding or removing a chip rewrites tagIds and
 * reruns the query from the start. Reaching the list footer fetches the next page after the
 * adapter's lastMessageId. The same tagIds list object is handed to both the message adapter and
 * the filter adapter.
 */
package com.rennonor.SchoolDiary.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.tokenautocomplete.TokenCompleteTextView
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.adapter.FilterAdapter
import com.rennonor.SchoolDiary.adapter.channelmessages.ChannelAdapterListener
import com.rennonor.SchoolDiary.adapter.channelmessages.ChannelMessagesAdapter
import com.rennonor.SchoolDiary.datalayer.TagQueries
import com.rennonor.SchoolDiary.dialogs.TagsBottomSheet
import com.rennonor.SchoolDiary.pojo.ChannelMessage
import com.rennonor.SchoolDiary.pojo.NoticeBoardIds
import com.rennonor.SchoolDiary.pojo.TagAssignedType
import com.rennonor.SchoolDiary.pojo.TagType
import com.rennonor.SchoolDiary.pojo.Tags
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.view.ChipCompletionView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class ChannelUniversalSearch : AppCompatActivity(), TokenCompleteTextView.TokenListener<Tags>,
    CoroutineScope {

    /**
     * Work started with launch runs on the UI thread under sJob, so onDestroy can cancel all of it
     * in one call.
     */
    override val coroutineContext: CoroutineContext
        get() = sJob + Dispatchers.Main

    /**
     * A SupervisorJob keeps one failing child from cancelling its siblings or the scope.
     */
    val sJob = SupervisorJob()

    private var firstPageJob: Job? = null

    lateinit var list: RecyclerView
    private lateinit var filterAdapter: FilterAdapter
    lateinit var queries: TagQueries
    var data: ArrayList<Tags> = arrayListOf()
    lateinit var channelAdapter: ChannelMessagesAdapter
    var messages: ArrayList<ChannelMessage> = arrayListOf()
    /**
     * Read once when the activity is constructed, then passed to every query and to the bottom
     * sheet.
     */
    val loggedInUserId = AppRennonor.getLoggedInUserId()
    var tagIds: ArrayList<Long> = arrayListOf()
    /**
     * Ids of messages already loaded, passed to each query alongside the tag ids and the last
     * message id.
     */
    var messageIds: ArrayList<Long> = arrayListOf()
    var searchText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.channel_universal_search)
        setSupportActionBar(findViewById<Toolbar>(com.rennonor.R.id.toolbar))
        val mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setHomeAsUpIndicator(R.drawable.btn_back)
        }
        val bundle = Bundle()
        bundle.putString("EVENT_TEXT", "Universal tag filter screen used")
        mFirebaseAnalytics.logEvent("UNIVERSAL_TAG_FILTER_BUTTON_CLICKED", bundle)

        // Must run before FilterAdapter is built, because setData replaces the data list the
        // adapter receives.
        setData()
        queries = TagQueries()
        channelAdapter = ChannelMessagesAdapter(this, object : ChannelAdapterListener {
            override fun onTagClick(message: ChannelMessage) {
                // A single tapped message is wrapped in a list and sent with multiple selection
                // off, so the bottom sheet works on just this message.
                var list = arrayListOf<ChannelMessage>()
                list.add(message)
                tagBottomSheetShow(list, false)
            }

            override fun onReplyClick(message: ChannelMessage) {
                TODO("Not yet implemented")
            }

            override fun footerListener(position: Int) {


                // Runs synchronously when the adapter reports its footer. It asks for the next 20
                // after lastId. A non-empty result is appended to both messages and the adapter;
                // an empty one sets the adapter's view-more state to true.
                val lastId=channelAdapter.getLastMessageId()
                for (i in 0 until messages.size)
                {
                    messageIds.add(messages[i].messageId)
                }
                var result = queries.getAllTagsUnivarsalFilter(tagIds, searchText, 20, lastId,messageIds,loggedInUserId)

                if (result.size > 0) {
                    messages.addAll(result)
                    channelAdapter.addItems(result)
                } else {
                    channelAdapter.isViewMore = true
                }

            }

            override fun onMultiSelectionChanged(isEnabled: Boolean, count: Int) {
                Logger.logger("Multi selection clicked")
            }

        }, loggedInUserId, true, true)

        // tagIds is still empty here; chips added later change this same list.
        channelAdapter.filteredTagList = tagIds
        filterAdapter = FilterAdapter(this, R.layout.filter_adapter, data, tagIds)
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        list = findViewById(R.id.channelList) as RecyclerView
        list.setLayoutManager(layoutManager)

        findViewById<ChipCompletionView>(R.id.autocomplete_textview).setAdapter(filterAdapter)
        findViewById<ChipCompletionView>(R.id.autocomplete_textview).setTokenListener(this)
        // Width is in raw pixels, e.g. a 1080 px wide screen gives a 1030 px dropdown.
        findViewById<ChipCompletionView>(R.id.autocomplete_textview).setDropDownWidth((resources.displayMetrics.widthPixels) - 50)
        // The query and sort run on Dispatchers.Default; await resumes on Main, so submitList and
        // setAdapter touch views on the UI thread. The adapter is attached only after this first
        // page is ready.
        firstPageJob = launch {
            val result = async(Dispatchers.Default) {
                // Empty tag list and offset 0 give the unfiltered first page, which is re-sorted
                // by creation date, newest first.
                ArrayList(
                    queries.getAllTagsUnivarsalFilter(arrayListOf(), searchText, 20, 0,messageIds ,loggedInUserId)
                        .sortedWith(CreatedOnDescendingComparator<ChannelMessage>())
                )
            }

            messages = result.await()
            channelAdapter.submitList(messages)
            list.setAdapter(channelAdapter)

        }


    }


    private fun setData() {
        // Loads the notice board tags offered in the filter
        val forUserId = intent.getLongExtra("forUserId", 0)
        data = TagQueries().getAllNoticeBoardTags(forUserId)
    }

    /**
     * Each added chip restarts paging: messageIds is cleared, the query runs from offset 0 with
     * every selected tag, and messageIds is rebuilt from the new result.
     */
    override fun onTokenAdded(token: Tags) {
        Logger.logger("Chip Added:- " + token.name)
        firstPageJob?.cancel()
        messageIds.clear()
        tagIds.add(token.id)
        messages = queries.getAllTagsUnivarsalFilter(tagIds, null, 20, 0,ArrayList(),loggedInUserId)
        // Clears the view-more state that footerListener may have set while paging an earlier
        // filter.
        channelAdapter.isViewMore = false
        for (i in 0 until messages.size)
        {
            messageIds.add(messages[i].messageId)
        }
        Logger.logger("Dev messages:- "+Gson().toJson(messages))
        // The footer is offered only for a full page, e.g. 20 results show it and 7 hide it.
        channelAdapter.showViewMoreFooter = messages.size >= 20
        channelAdapter.submitList(messages)
        list.setAdapter(channelAdapter)
    }

    override fun onTokenRemoved(token: Tags) {
        Logger.logger("Chip removed:-" + token.name)
        messageIds.clear()
        tagIds.remove(token.id)
        // Removing the last chip empties the list rather than reloading the unfiltered page shown
        // at start.
        if (tagIds.size != 0) {
            messages = queries.getAllTagsUnivarsalFilter(tagIds, null, 20, 0,arrayListOf() ,loggedInUserId)
        } else {
            messages.clear()

        }
        for (i in 0 until messages.size)
        {
            messageIds.add(messages[i].messageId)
        }
        channelAdapter.isViewMore = false
        channelAdapter.showViewMoreFooter = messages.size >= 20
        channelAdapter.submitList(messages)
        list.setAdapter(channelAdapter)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.getItemId() == android.R.id.home) {

            this.finish()
        }
        // Returns true for every item, so all menu items count as handled; only home finishes the
        // screen.
        return true
    }


    /**
     * Builds one (messageId, attachmentId) pair per attachment, or a single pair with attachment 0
     * for a message that has none. It then splits the pairs into two lists with duplicates
     * removed, in first-seen order. Example: message 5 with attachments 11 and 12 plus message 6
     * with none gives messageIds [5, 6] and attachmentIds [11, 12, 0].
     */
    private fun tagBottomSheetShow(
        messages: ArrayList<ChannelMessage>,
        isMultipleSelection: Boolean
    ) {
        val queries = TagQueries()
        // Tags come from loggedInUserId here, while setData uses forUserId from the intent.
        val tagList = queries.getAllNoticeBoardTags(loggedInUserId)
        var channelMessage: ArrayList<ChannelMessage>?

        if (isMultipleSelection)
        // With multiple selection on, the adapter's selected messages replace the messages
        // argument.
        channelMessage =
            channelAdapter.allSelectedChanneMessage as ArrayList<ChannelMessage>
        else
            channelMessage = messages

        var noticeBoardIds = arrayListOf<NoticeBoardIds>()
        for (i in 0..channelMessage!!.size - 1) {

            if (channelMessage[i].attachments.size != 0) {

                for (j in 0..channelMessage[i].attachments.size - 1) {
                    noticeBoardIds.add(
                        NoticeBoardIds(
                            messages[i].messageId,
                            messages[i].attachments[j].attachmentId
                        )
                    )
                }
            } else {
                noticeBoardIds.add(NoticeBoardIds(messages[i].messageId, 0))
            }
        }

        var messageIdArray = arrayListOf<Long>()
        var attachmentIdArray = arrayListOf<Long>()

        for (i in 0 until noticeBoardIds.size) {
            messageIdArray.add(noticeBoardIds[i].noticeId)
            attachmentIdArray.add(noticeBoardIds[i].attachmentId)

        }
        // LinkedHashSet drops repeated ids and keeps the order in which they first appeared.
        val messageSet: Set<Long> = LinkedHashSet(messageIdArray)
        messageIdArray = ArrayList(messageSet)


        val attachmentIdSet: Set<Long> = LinkedHashSet(attachmentIdArray)
        attachmentIdArray = ArrayList(attachmentIdSet)
        val fragment: TagsBottomSheet = TagsBottomSheet.newInstance(10)
        fragment.show(supportFragmentManager, fragment.getTag())
        fragment.tagType = TagType.TYPE_TAGS_ASSIGN
        fragment.tagList = tagList
        fragment.tagAssignedType = TagAssignedType.NOTICE_TAGS
        fragment.messageIds = messageIdArray
        fragment.attachmentIds = attachmentIdArray
        fragment.loggedInUserId = loggedInUserId
    }

    override fun onDestroy() {
        // Cancels a first-page load still in flight so it cannot touch the adapter after
        // destruction. sJob itself stays active.
        sJob.cancelChildren()
        super.onDestroy()
    }

}
