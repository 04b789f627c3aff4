/*
 * Shows the first attachment of a channel message in one image slot. `bind` runs the base binding,
 * then hands the first attachment to `processAttachment`. That method picks a source: a local copy
 * under the external files directory if one exists, otherwise a remote URL. It sizes the container
 * from the screen height and chooses the scale type and picture by mime type. Both `loadImage`
 * overloads go through Glide with the same placeholder, and clicks report the current adapter
 * position to the listener.
 */
package com.rennonor.SchoolDiary.adapter.channelmessages

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.Attachment
import com.rennonor.SchoolDiary.pojo.ChannelMessage
import com.rennonor.SchoolDiary.util.IOUtils
import com.rennonor.SchoolDiary.util.StorageUtil

import java.io.File

open class SingleImageViewHolder(
    view: View, showViewsButton: Boolean, showNoticeName: Boolean,
    adapterListener: ChannelMessagesAdapterListener
) : ChannelMessageViewHolder(view, showViewsButton, showNoticeName, adapterListener) {

    val lyImages: LinearLayout = view.findViewById(R.id.lyImages)
    val image: ImageView = view.findViewById(R.id.image1)
    val imagePlay: ImageView = view.findViewById(R.id.imgPlay1)
    /**
     * Computed once per holder; local copies are looked up under root + "/School
     * Diary/Media/School Diary Images/" + file name.
     */
    private val root = StorageUtil.getExternalFilesDir().path

    companion object {
        fun create(
            parent: ViewGroup, showViewsButton: Boolean, showNoticeName: Boolean,
            adapterListener: ChannelMessagesAdapterListener
        ): SingleImageViewHolder {
            // attachToRoot is false so the RecyclerView, not the inflater, adds the view to the
            // parent.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout_2.channel_message_list_item_image1, parent, false)
            return SingleImageViewHolder(view, showViewsButton, showNoticeName, adapterListener)
        }
    }

    init {
        // adapterPosition is read when the click happens, not at bind time, so it follows items
        // that moved after binding.
        image.setOnClickListener { adapterListener.onImageClick(adapterPosition) }
        // Returning true consumes the long press, so the plain click listener does not also fire.
        image.setOnLongClickListener { adapterListener.onLongItemClickListener(adapterPosition); true }
    }

    override fun bind(channelMessage: ChannelMessage) {
        super.bind(channelMessage)
        // Requires at least one attachment; an empty list throws here.
        val attachment = channelMessage.attachments[0]
        processAttachment(attachment, image, imagePlay)
    }

    fun processAttachment(
        attachment: Attachment, imageView: ImageView,
        playImageView: ImageView
    ) {
        // Holders are recycled, so the play overlay is hidden first and only the video branch
        // turns it back on.
        playImageView.visibility = View.GONE

        //decide which url to use - local file or remote url
        val filePath =
            root + "/School Diary/Media/School Diary Images/" + attachment.fileName

        val customUrl: String?

        val file = File(filePath)
        // A downloaded file wins. For remote "image/jpg" the thumbnail is preferred, falling back
        // to url. Other types use url. customUrl is only read by the image branch.
        customUrl = if (file.exists()) {
            filePath
        } else {
            if (attachment.mimeType.equals("image/jpg", ignoreCase = true)) {
                attachment.thumbUrl ?: attachment.url
            } else {
                attachment.url
            }
        }

        val metrics = itemView.context.resources.displayMetrics
        val height = metrics.heightPixels
        val params = lyImages.layoutParams
        // Changes the existing params object in place, e.g. a 2400 px tall screen gives 2400 / 3.3
        // = 727.27, truncated to 727 px.
        params.height = (height / 3.3).toInt()
        // Branches are tested top to bottom. "image/jpeg" fails the exact "image/jpg" test but
        // matches contains("jpeg"). A "video/mp4" type never reaches the image branch.
        when {
            attachment.mimeType.contains("video/mp4") -> {
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                playImageView.visibility = View.VISIBLE
                // Only the thumbnail is loaded for video; the play overlay marks it as playable.
                if (attachment.thumbUrl != null) loadImage(
                    attachment.thumbUrl!!,
                    imageView
                )
            }
            attachment.mimeType.contains("audio") -> {
                imageView.scaleType = ImageView.ScaleType.CENTER
                loadImage(R.drawable.btn_play, imageView)
                // The icon mirrors the listener's playback state for this row: a stop icon while
                // playing, otherwise the play icon.
                val isPlaying = adapterListener.isMediaPlaying(adapterPosition)
                if (isPlaying) loadImage(
                    R.drawable.btn_record_stop,
                    imageView
                ) else loadImage(R.drawable.btn_play, imageView)
            }
            attachment.mimeType.equals("application/pdf", ignoreCase = true) -> {
                imageView.scaleType = ImageView.ScaleType.CENTER
                loadImage(R.drawable.pdf_icon, imageView)
            }
            attachment.mimeType.equals("image/jpg", ignoreCase = true) ||
                attachment.mimeType.contains("jpeg", ignoreCase = true) ||
                attachment.mimeType.contains("png", ignoreCase = true) -> {
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                loadImage(customUrl!!, imageView)
            }
            else -> {
                imageView.scaleType = ImageView.ScaleType.CENTER
                // Any other type gets an icon resource chosen by IOUtils from the mime type.
                loadImage(IOUtils.getFileIcon(attachment.mimeType), imageView)
            }
        }
    }

    /**
     * A string naming an existing file is loaded as a File; anything else goes to Glide as a URL
     * string. The local path from processAttachment therefore takes the file route.
     */
    fun loadImage(url: String, imageView: ImageView) {
        val file = File(url)
        if (file.exists())
            Glide.with(itemView.context)
                .load(file)
                .placeholder(R.drawable.photo_icon)
                .into(imageView)
        else
            Glide.with(itemView.context)
                .load(url)
                .placeholder(R.drawable.photo_icon)
                .into(imageView)
    }

    /**
     * Used here with drawable resource ids.
     */
    fun loadImage(layoutId: Int, imageView: ImageView) {
        Glide.with(itemView.context)
            .load(layoutId)
            .placeholder(R.drawable.photo_icon)
            .into(imageView)
    }

}
