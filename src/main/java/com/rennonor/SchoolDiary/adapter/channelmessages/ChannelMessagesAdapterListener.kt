/*
 * Callbacks the message view holders call by adapter position for row, image and button taps, plus
 * selection and media-playing queries.
 */
package com.rennonor.SchoolDiary.adapter.channelmessages

interface ChannelMessagesAdapterListener {

    fun onItemClickListener(position: Int)

    fun onLongItemClickListener(position: Int)

    fun onViewMessageButtonClick(position: Int)

    fun onImageClick(position: Int)

    fun isMessageSelected(position: Int): Boolean

    fun onReplyButtonClick(position: Int)

    fun onTagButtonClick(position: Int)

    fun isMediaPlaying(position: Int): Boolean

}
