/*
 * Shows who has viewed a channel message, grouped by the date each viewer read it. onCreate reads
 * the message id and hands UserTask.GetMessgaeViewedList to TaskExecutor along with
 * getMessageViewedListener, which receives the JSON reply. onSuccess parses it into
 * UserViewMessage items, and createList buckets them by date key. The buckets are then flattened
 * into one list of DateHeader and UserDetailsItem rows for ViewedMessageAdapterKt. The progress
 * view is started before the request and stopped by whichever listener callback runs.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.BaseActivity
import com.rennonor.SchoolDiary.adapter.ViewedMessageAdapterKt
import com.rennonor.SchoolDiary.async.TaskExecutor
import com.rennonor.SchoolDiary.async.UserTask
import com.rennonor.SchoolDiary.listener.CustomListener
import com.rennonor.SchoolDiary.models.DateHeader
import com.rennonor.SchoolDiary.models.IMessageViews
import com.rennonor.SchoolDiary.models.UserDetailsItem
import com.rennonor.SchoolDiary.pojo.UserViewMessage
import com.rennonor.SchoolDiary.toJson
import com.rennonor.SchoolDiary.util.Common
import com.rennonor.SchoolDiary.util.DateUtils
import com.rennonor.SchoolDiary.util.Logger

class ChannelMessageViewsActivity : BaseActivity() {
    private lateinit var context: Context
    private lateinit var listView: RecyclerView
    private lateinit var progressView: ProgressView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel_message_views)
        context = this

        progressView = findViewById(R.id.progressView)
        listView = findViewById(R.id.listView)
        listView.layoutManager = LinearLayoutManager(context)

        Common.showActionBar(this, resources.getString(R.string.message_view), null)

        // The request is sent only when the intent carries extras. A missing MESSAGEID inside them
        // becomes 0 and is still sent, as the text "0".
        if (intent.extras != null) {
            val messageId = intent.getLongExtra("MESSAGEID", 0)
            Logger.logger("messageId  from Adaptor = $messageId")
            progressView.visibility = View.VISIBLE
            progressView.start()
            TaskExecutor.execute(
                UserTask.GetMessgaeViewedList(
                    context,
                    "" + messageId, getMessageViewedListener, loggedInUserId
                )
            )
        }
    }

    /**
     * Each callback hides and stops the progress view before it reports a result or an error.
     * Because this is a property initializer, the listener already exists when onCreate passes it
     * to the task.
     */
    var getMessageViewedListener: CustomListener.GetMessageViewListener =
        object : CustomListener.GetMessageViewListener {
            override fun onUnauthorized() {
                progressView.visibility = View.GONE
                progressView.stop()
                Toast.makeText(
                    context,
                    resources.getString(R.string.unauthorized_access),
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onSuccess(response: String) {
                progressView.visibility = View.GONE
                progressView.stop()
                if (!TextUtils.isEmpty(response)) {
                    val gson =
                        Gson()
                    // Any failure while parsing or building rows is caught, printed and reported
                    // through onError. No adapter is set in that case.
                    try {
                        // users who viewed the message
                        val viewMessageItemList = gson.fromJson<List<UserViewMessage>>(
                            response,
                            object :
                                TypeToken<List<UserViewMessage>>() {}.type
                        )

                        Logger.logger("authorizedPeopleList size = " + viewMessageItemList.size)

                        val authorizedPeopleListTest =
                            createList(ArrayList<UserViewMessage>(viewMessageItemList))

                        // a date header followed by the users seen on that date
                        val finalAuthorizedList = ArrayList<IMessageViews>()
                        // For example, viewers A and C under key k1 and B under k2 give
                        // [DateHeader(k1), A, C, DateHeader(k2), B], with each user wrapped in
                        // UserDetailsItem. Group order follows the HashMap's key iteration.
                        for (key in authorizedPeopleListTest.keys) {
                            finalAuthorizedList.add(DateHeader(key))

                            // The !! holds because the key comes from this same map's key set.
                            for (viewMessageDetailsItem in authorizedPeopleListTest[key]!!) {
                                finalAuthorizedList.add(UserDetailsItem(viewMessageDetailsItem))
                            }
                        }

                        Logger.logger("authorizedPeopleList size = ${finalAuthorizedList.toJson()}")
                        Log.d(
                            "VIEWMESSAGEADAPTER",
                            "timeandName==2=" + finalAuthorizedList.toJson()
                                .toString()
                        )
                        //set to adapter
                        val viewedMessageAdapter =
                            ViewedMessageAdapterKt(
                                context,
                                finalAuthorizedList
                            )
                        listView.adapter = viewedMessageAdapter
                        viewedMessageAdapter.notifyDataSetChanged()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        onError(resources.getString(R.string.msg_error))
                    }
                }
            }

            override fun onError(msg: String) {
                progressView.visibility = View.GONE
                progressView.stop()
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            }
        }

    /**
     * Groups viewers by the string DateUtils.getSeenCommentDate returns for each readDate, and
     * keeps input order within each group. Empty input gives an empty map. For a key already
     * present, the stored list is copied, extended and put back.
     */
    fun createList(authorizedPeopleList: ArrayList<UserViewMessage>): HashMap<String, ArrayList<UserViewMessage>> {
        val listHashMap =
            HashMap<String, ArrayList<UserViewMessage>>()

        for (i in authorizedPeopleList.indices) {
            if (listHashMap.containsKey(
                    DateUtils.getSeenCommentDate(
                        authorizedPeopleList[i].readDate
                    )
                )
            ) {
                val list =
                    ArrayList(listHashMap[DateUtils.getSeenCommentDate(authorizedPeopleList[i].readDate)]!!)
                list.add(authorizedPeopleList[i])

                listHashMap[DateUtils.getSeenCommentDate(authorizedPeopleList[i].readDate)] =
                    list
            } else {
                val list = ArrayList<UserViewMessage>()
                list.add(authorizedPeopleList[i])
                listHashMap[DateUtils.getSeenCommentDate(authorizedPeopleList[i].readDate)] = list
            }
        }
        return listHashMap
    }

    /**
     * Only the home button is acted on, by closing the screen. Every item is reported as consumed
     * by returning true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return true
    }
}
