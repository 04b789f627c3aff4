/*
 * Extends the single-image row with a second image and a "+ n" counter for further attachments.
 * Taps on the second image or the counter go to onImageClick, and long presses go to
 * onLongItemClickListener, both by adapter position. bind lets the parent fill the shared fields
 * and then fills the second slot and the counter.
 */
package com.rennonor.SchoolDiary.adapter.channelmessages

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.ChannelMessage

class MultipleImageViewHolder(
    view: View, showViewsButton: Boolean,
    showNoticeName: Boolean, adapterListener: ChannelMessagesAdapterListener
) :
    SingleImageViewHolder(view, showViewsButton, showNoticeName, adapterListener) {

    val image2: ImageView = view.findViewById(R.id.image2)
    val imagePlay2: ImageView = view.findViewById(R.id.imgPlay2)
    val textPlus: TextView = view.findViewById(R.id.textPlus)

    init {
        image2.setOnClickListener { adapterListener.onImageClick(adapterPosition) }
        // Returning true consumes the long press, so onImageClick is not also triggered.
        image2.setOnLongClickListener { adapterListener.onLongItemClickListener(adapterPosition); true }
        textPlus.setOnClickListener { adapterListener.onImageClick(adapterPosition) }
        textPlus.setOnLongClickListener { adapterListener.onLongItemClickListener(adapterPosition); true }
    }

    override fun bind(channelMessage: ChannelMessage) {
        super.bind(channelMessage)
        // Index 1 needs at least two attachments; with fewer it throws IndexOutOfBoundsException,
        // so this holder suits only messages with two or more.
        processAttachment(channelMessage.attachments[1], image2, imagePlay2)

        val size = channelMessage.attachments.size
        // The two shown images are not counted: 5 attachments display "+ 3", while exactly 2 hide
        // the counter.
        if (size > 2) {
            textPlus.visibility = View.VISIBLE
            textPlus.text = "+ ${size - 2}"
        } else {
            textPlus.visibility = View.GONE
        }

    }

    companion object {

        fun create(
            parent: ViewGroup,
            showViewsButton: Boolean,
            showNoticeName: Boolean,
            adapterListener: ChannelMessagesAdapterListener
        ): MultipleImageViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.channel_message_list_item_image2, parent, false)
            return MultipleImageViewHolder(view, showViewsButton, showNoticeName, adapterListener)
        }

    }

}
