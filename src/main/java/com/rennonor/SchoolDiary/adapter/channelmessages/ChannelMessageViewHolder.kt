/*
 * Binds one channel message to a text row and forwards the row's taps to a
 * ChannelMessagesAdapterListener by adapter position. The click listeners are attached once in
 * init and read adapterPosition at tap time, so a recycled holder reports whichever message it
 * currently shows. bind fills the highlight, text, homework label, reply label, time and sender on
 * every reuse, and is open so subclasses can call it and then add their own views. The create
 * factory inflates the text layout.
 */
package com.rennonor.SchoolDiary.adapter.channelmessages

import android.content.Intent
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rey.material.widget.Button
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.activity.v3.ChannelMessageViewsActivity
import com.rennonor.SchoolDiary.pojo.ChannelMessage
import com.rennonor.SchoolDiary.util.DateUtils

open class ChannelMessageViewHolder(
    view: View,
    showViewsButton: Boolean,
    showNoticeName: Boolean,
    val adapterListener: ChannelMessagesAdapterListener
) :
    RecyclerView.ViewHolder(view) {

    val textMessage: TextView = view.findViewById(R.id.textMessage)
    val noticeName: TextView = view.findViewById(R.id.noticeName)
    val createdByTextView: TextView = view.findViewById(R.id.createdBy)
    val time: TextView = view.findViewById(R.id.time)
    val viewMessageButton: TextView = view.findViewById(R.id.viewMessageButton)
    val homeworkType: TextView = view.findViewById(R.id.homeworkType)
    val tagButton: Button = view.findViewById(R.id.tagBtn)
    val rootLayout: View = view.findViewById(com.rennonor.R.id.root)
    val rootBackground: View = view.findViewById(com.rennonor.R.id.rootLayout)
    val replyButton: Button = view.findViewById(R.id.replyButton)

    init {
        // The views listener is installed only when the button is shown, so a hidden button never
        // reports clicks.
        if (!showViewsButton) {
            viewMessageButton.visibility = View.GONE
        } else {
            viewMessageButton.visibility = View.VISIBLE
            viewMessageButton.setOnClickListener {
                adapterListener.onViewMessageButtonClick(adapterPosition)
            }
        }

        // noticeName is only ever made visible here, so when the flag is false it keeps the
        // layout's own visibility.
        if (showNoticeName)
            noticeName.visibility = View.VISIBLE

        tagButton.setOnClickListener {
            adapterListener.onTagButtonClick(adapterPosition)
        }

        replyButton.setOnClickListener {
            adapterListener.onReplyButtonClick(adapterPosition)
        }

        rootLayout.setOnLongClickListener {
            // Returning true consumes the long press, so the plain click listener does not also
            // fire.
            adapterListener.onLongItemClickListener(adapterPosition); true
        }

        rootLayout.setOnClickListener {
            adapterListener.onItemClickListener(adapterPosition)
        }

    }


    open fun bind(channelMessage: ChannelMessage) {
        // Selection comes from the listener, so the row must be rebound for a selection change to
        // recolour it. The literals exceed Int.MAX_VALUE, which makes them Long, so toInt() turns
        // them into the Int that setBackgroundColor expects.
        val bgColor = if (adapterListener.isMessageSelected(adapterPosition))
            0x9934B5E4.toInt()
        else
            0xFFFFFFFF.toInt()
        rootBackground.setBackgroundColor(bgColor)

        noticeName.text = "${itemView.resources.getString(R.string.noticeboard)}: ${channelMessage.channelName} - ${channelMessage.type}"

        if (channelMessage.text.isNullOrBlank()) {
            textMessage.visibility = View.GONE
        } else {
            textMessage.visibility = View.VISIBLE
            // This rewrites the message object's own text, turning newlines into <br> so
            // Html.fromHtml keeps the line breaks. Rebinding the same object finds no newlines
            // left to replace.
            channelMessage.text = channelMessage.text.toString().replace("\n", "<br>")
            // From API 24 the flag-taking overload is used; older releases only have the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                textMessage.text = Html.fromHtml(channelMessage.text, Html.FROM_HTML_MODE_LEGACY)
            else
                textMessage.text = Html.fromHtml(channelMessage.text)
        }

        // The type is compared ignoring case, but subType must equal "Assignment" exactly; any
        // other value, null included, shows the worksheet label.
        if (channelMessage.type.equals("Homework", true)) {
            homeworkType.visibility = View.VISIBLE
            if (channelMessage.subType == "Assignment") {
                homeworkType.text = itemView.context.getString(R.string.assignment)
            } else {
                homeworkType.text = itemView.context.resources.getString(R.string.worksheet)
            }
        } else {
            homeworkType.visibility = View.GONE
        }

        UserPreferenceManager.forUser(AppRennonor.getLoggedInUserId())
        // The label is set only for the "user" role or for messages someone else created;
        // otherwise the button keeps its existing text. currentUser!! throws if no current user is
        // stored.
        if (UserPreferenceManager.forUser(AppRennonor.getLoggedInUserId()).userRole.equals("user")) {
            replyButton.text = "Reply"
        } else if (channelMessage.createdBy.id != UserPreferenceManager.forUser(AppRennonor.getLoggedInUserId()).currentUser!!.id) {
            replyButton.text = "Reply"
        }

        // A formatting failure is only logged, so the time view keeps whatever text it already
        // had.
        try {
            time.text = DateUtils.getWallDisplayTime(itemView.context, channelMessage.updatedOn)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // For example, first "Ann" with last name null gives "Ann"; first null with last "Lee"
        // gives " Lee", which is trimmed to "Lee"; both blank fall back to the school admin
        // string.
        var creator = ""
        if (!channelMessage.createdBy.firstName.isNullOrBlank()) {
            creator = channelMessage.createdBy.firstName
        }
        if (!channelMessage.createdBy.lastName.isNullOrBlank()) {
            creator = creator + " " + channelMessage.createdBy.lastName
        }
        if (creator.isBlank()) {
            createdByTextView.text = itemView.context.resources.getString(R.string.school_admin)
        } else {
            createdByTextView.text = creator.trim()
        }
    }

    /**
     * Starts the views screen and passes the message id under the "MESSAGEID" extra.
     */
    open fun onViewsClick(channelMessage: ChannelMessage) {
        val intent = Intent(
            itemView.context,
            ChannelMessageViewsActivity::class.java
        )
        intent.putExtra("MESSAGEID", channelMessage.messageId)
        itemView.context.startActivity(intent)
    }

    companion object {

        /**
         * Inflates without attaching to the parent, because RecyclerView adds the row itself.
         */
        fun create(
            parent: ViewGroup,
            showViewsButton: Boolean,
            showNoticeName: Boolean,
            adapterListener: ChannelMessagesAdapterListener
        ): ChannelMessageViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.channel_message_list_item_text, parent, false)
            return ChannelMessageViewHolder(view, showViewsButton, showNoticeName, adapterListener)
        }

    }
}
