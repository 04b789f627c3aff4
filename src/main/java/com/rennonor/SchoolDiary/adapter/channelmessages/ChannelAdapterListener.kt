/*
 * Callbacks a channel message list raises for footer taps, multi-selection changes, and reply or
 * tag actions on a message.
 */
package com.rennonor.SchoolDiary.adapter.channelmessages

import com.rennonor.SchoolDiary.pojo.ChannelMessage

interface ChannelAdapterListener {

    fun footerListener(position: Int)

    fun onMultiSelectionChanged(isEnabled: Boolean, count: Int)

    fun onReplyClick(message: ChannelMessage)

    fun onTagClick(message: ChannelMessage)
}
