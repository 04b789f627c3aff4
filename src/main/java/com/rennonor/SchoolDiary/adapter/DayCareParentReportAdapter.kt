/*
 * Feeds a RecyclerView with a parent's daycare report: each DayCareParentResponse becomes either a
 * titled block of up to six key/value rows or a photo card. getItemViewType chooses the layout
 * from the item's header key and from its predecessor, onCreateViewHolder inflates the matching
 * holder, and onBindViewHolder fills it. Photo cards share header, hashtag and tap handling
 * through the ImageViewHolder interface. Tapping a photo card sends the item's media as JSON to
 * DaycarePhotosPreviewActivity. Images come from the app's external files folder when a copy
 * exists there, and are otherwise loaded through Picasso from the thumbnail URL.
 */
package com.rennonor.SchoolDiary.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.v2.DaycarePhotosPreviewActivity
import com.rennonor.SchoolDiary.pojo.DayCareParentResponse
import com.rennonor.SchoolDiary.pojo.DaycareMediaRequest
import com.rennonor.SchoolDiary.pojo.FieldEntry
import com.rennonor.SchoolDiary.util.FontUtils
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.util.StorageUtil
import com.rennonor.SchoolDiary.toJson

import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * The adapter reads parentResponses by position and never changes it, so the caller must notify
 * the adapter after editing the list.
 */
class DayCareParentReportAdapter(private val context: Context, private val parentResponses: ArrayList<DayCareParentResponse>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The media folder path is read once, when the adapter is built, and is reused for every image
     * lookup.
     */
    private val root: String = StorageUtil.getExternalFilesDir().path

    /**
     * Both photo holders implement these members, so onBindViewHolder can fill the shared header,
     * hashtag and tap parts with a single type check.
     */
    interface ImageViewHolder {
        var textMessage: TextView
        var container: ConstraintLayout
        var headerImage: ImageView
        var headerText: TextView
        var hashTagsContainer: View
        var horizontalLineView: View
    }

    /**
     * TYPE_FIELD_ENTRIES uses the sub layout, while TYPE_HEADER falls to the else branch with the
     * full layout. Both are wrapped in FieldEntriesHolder, so both layouts must contain every view
     * id that class looks up.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_FIELD_ENTRIES -> FieldEntriesHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.daycare_parent_report_adapter_sub, viewGroup, false))
            SINGLE_IMAGE_TYPE -> SingleImageViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.daycare_timeline_photo_adapter, viewGroup, false))
            MULTIPLE_IMAGE_TYPE -> MultipleImageViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.daycare_timeline_multiple_photo_adapter, viewGroup, false))
            else -> FieldEntriesHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.daycare_parent_report_adapter, viewGroup, false))
        }
    }

    override fun getItemCount(): Int {
        return parentResponses.size
    }

    /**
     * A non-photo item that follows one with the same headerName and the same non-null time is
     * treated as a continuation. For example, two consecutive items named Lunch with time
     * 2021-03-04T12:00:00Z give TYPE_HEADER at the first position and TYPE_FIELD_ENTRIES at the
     * second. If either time is null, both items get TYPE_HEADER.
     */
    override fun getItemViewType(position: Int): Int {
        val response = parentResponses[position]

        // Photo entries use an image layout, picked by the number of attached media
        if (response.headerKey.equals("m97ekj")) {
            // Each field with key a5ghe8 counts as one attached image. Zero or one such field
            // gives SINGLE_IMAGE_TYPE; two or more give MULTIPLE_IMAGE_TYPE.
            val images = response.fields.filter { it.key == "a5ghe8" }

            return if (images.size > 1) {
                MULTIPLE_IMAGE_TYPE
            } else {
                SINGLE_IMAGE_TYPE
            }
        } else if (position > 0) {
            val previousResponse = parentResponses[position -1]

            if (previousResponse.headerName == response.headerName && previousResponse.time != null && previousResponse.time == response.time) {
                return TYPE_FIELD_ENTRIES
            }
        }

        return TYPE_HEADER
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            // Headers and continuations share one binder because both holders are
            // FieldEntriesHolder.
            TYPE_HEADER, TYPE_FIELD_ENTRIES -> onBindFieldEntriesViewHolder(holder as DayCareParentReportAdapter.FieldEntriesHolder, position)
            SINGLE_IMAGE_TYPE -> {
                val imageViewHolder = holder as DayCareParentReportAdapter.SingleImageViewHolder
                val image = parentResponses[position].fields.firstOrNull { it.key == "a5ghe8" }
                // If the item has no image field, the placeholder icon is set so a recycled view
                // does not keep an earlier photo.
                if (image != null) loadImage(image.media, imageViewHolder.image) else imageViewHolder.image.setImageResource(R.drawable.photo_icon)
            }
            MULTIPLE_IMAGE_TYPE -> {
                val imageViewHolder = holder as DayCareParentReportAdapter.MultipleImageViewHolder
                val images = parentResponses[position].fields.filter { it.key == "a5ghe8" }.toTypedArray()

                // Indexes 0 and 1 are in range because this view type is chosen only when there
                // are at least two image fields.
                loadImage(images[0].media, imageViewHolder.image1)
                loadImage(images[1].media, imageViewHolder.image2)

                // Only two thumbnails are shown, and the rest are counted in the badge. For
                // example, five images give "+3", while exactly two images hide the badge.
                if (images.size > 2) {
                    imageViewHolder.imageCountTextView.visibility = View.VISIBLE
                    imageViewHolder.imageCountTextView.text = "+${images.size - 2}"
                } else {
                    imageViewHolder.imageCountTextView.visibility = View.GONE
                }
            }
        }

        // An empty listener replaces whatever the whole row carried from an earlier binding.
        holder.itemView.setOnClickListener { }

        when (holder) {
            is DayCareParentReportAdapter.ImageViewHolder -> {

                // When the item above is also a photo entry, the header is hidden. The line is
                // made INVISIBLE rather than GONE, so it still takes up its space. The else branch
                // must restore all three views, because holders are recycled.
                if (position > 0 && parentResponses[position -1].headerKey == "m97ekj") {
                    holder.headerImage.visibility = View.GONE
                    holder.headerText.visibility = View.GONE
                    holder.horizontalLineView.visibility = View.INVISIBLE
                } else {
                    holder.headerImage.visibility = View.VISIBLE
                    holder.headerText.visibility = View.VISIBLE
                    holder.horizontalLineView.visibility = View.VISIBLE
                    holder.headerText.text = parentResponses[position].headerName
                    holder.headerImage.setImageResource(R.drawable.daycare_timeline_photos)
                }

                val fields = parentResponses[position].fields
                val text = fields.firstOrNull { it.key == "m3wd4r" }?.value

                // A null, blank or "--" value hides the hashtag area. Otherwise its text is
                // replaced on every bind.
                if (text.isNullOrBlank() || text == "--") {
                    holder.hashTagsContainer.visibility = View.GONE
                } else {
                    holder.textMessage.text = text
                    holder.hashTagsContainer.visibility = View.VISIBLE
                }

                // The listener captures position at bind time and rebuilds the media list from the
                // current fields when tapped. The list is passed as a JSON string under the
                // "Media" extra.
                holder.container.setOnClickListener {
                    Logger.logger("MediaObject = ${parentResponses[position].fields.filter { it.key == "a5ghe8" }.toTypedArray().toJson()}")


                    val list = ArrayList<DaycareMediaRequest>()
                    for (field in parentResponses[position].fields.filter { it.key == "a5ghe8" }.toTypedArray()) {
                        list.add(field.media)

                        Logger.logger("list = ${list.toJson()}")
                    }

                    val intent = Intent(context, DaycarePhotosPreviewActivity::class.java)
                    intent.putExtra("Media", list.toJson())
                    context.startActivity(intent)
                }
            }
        }
    }

    /**
     * Uses the local copy in the School Diary Images folder when a file with that fileName exists,
     * and otherwise uses thumbUrl. If thumbUrl is null, no request is made and the view is left
     * unchanged.
     */
    fun loadImage(daycareMedia: DaycareMediaRequest, imageView: ImageView) {
        val path = "$root/School Diary/Media/School Diary Images/${daycareMedia.fileName}"
        var imageUrl: String? = null

        if (File(path).exists()) {
            imageUrl = path
        } else {
            imageUrl = daycareMedia.thumbUrl
        }

        imageUrl?.let {
            loadImage(it, imageView)
        }
    }

    /**
     * A string that names an existing file is loaded as a File. Anything else is given to Picasso
     * as a URI string. In both cases the photo icon shows until the load finishes.
     */
    fun loadImage(url: String, imageView: ImageView) {
        val file = File(url)
        if (file.exists()) {
            Picasso.get().load(file)
                .placeholder(R.drawable.photo_icon)
                .into(imageView)
        } else {
            Picasso.get().load(url)
                .placeholder(R.drawable.photo_icon)
                .into(imageView)
        }
    }

    /**
     * Chooses the row icon from the header key, and two keys share the snack icon. Any key not
     * listed, including a misspelled one, falls back to menu_daycare_1.
     */
    private fun getHeaderImageResourceId(headerKey: String): Int {
        return when (headerKey) {
            "a39vrr" -> R.drawable.daycare_timeline_checkin
            "a38jdg" -> R.drawable.daycare_timeline_checkout
            "3g1wg5" -> R.drawable.daycare_timeline_breakfast
            "dc22gh" -> R.drawable.daycare_timeline_lunch
            "ee21ui" -> R.drawable.daycare_timeline_dinner
            "efh2t5" -> R.drawable.daycare_timeline_snack
            "wq3vto" -> R.drawable.daycare_timeline_snack
            "bgd33q" -> R.drawable.daycare_timeline_water
            "swk1l3" -> R.drawable.daycare_timeline_milk
            "cb26j9" -> R.drawable.daycare_timeline_juice
            "vf3h9q" -> R.drawable.daycare_timeline_soup
            "03e032" -> R.drawable.daycare_timeline_diaper
            "2a4486" -> R.drawable.daycare_timeline_cloth
            "cfe767" -> R.drawable.daycare_timeline_accident
            "ba0a08" -> R.drawable.daycare_timeline_medication
            "a3dca6" -> R.drawable.daycare_timeline_nap
            "0fda61" -> R.drawable.daycare_timeline_learning
            "f3b605" -> R.drawable.daycare_timeline_request
            "b8ed7f" -> R.drawable.daycare_timeline_mood
            "s9d7za" -> R.drawable.daycare_timeline_activity
            else -> R.drawable.menu_daycare_1
        }
    }

    fun onBindFieldEntriesViewHolder(holder: FieldEntriesHolder, position: Int) {
        val response = parentResponses[position]

        holder.txtTitle.text = response.headerName
        // Null or empty times clear the label, so a recycled holder does not show an earlier time.
        if (!response.time.isNullOrEmpty()) {
            val time: String = getOnlyTimeFromDatetime(response.time)
            holder.timeValue.text = time
        } else {
            holder.timeValue.text = ""
        }

        val fieldEntries = response.fields

        // The holder has exactly six rows. Fields after the sixth are not shown, and rows without
        // a field are set to GONE so that recycled rows disappear.
        for (i in 0..5) {
            if (fieldEntries.size > i) {

                val fieldEntry = fieldEntries[i]

                holder.keyTextViews[i].text = fieldEntry.keyName
                holder.linearLayouts[i].visibility = View.VISIBLE
                // For field f94c74 the value is shown only as an emoji drawable, and its text is
                // cleared. A value not in this list leaves both the drawable and the text empty.
                if (fieldEntry.key == "f94c74") {
                        if (fieldEntry.value == ":smile:") {
                            holder.valueTextViews[i].setCompoundDrawablesWithIntrinsicBounds(R.drawable.emoji_smile, 0, 0, 0)
                        } else if (fieldEntry.value == ":neutral_face:") {
                            holder.valueTextViews[i].setCompoundDrawablesWithIntrinsicBounds(R.drawable.emoji_neutral, 0, 0, 0)
                        } else if (fieldEntry.value == ":cry:") {
                            holder.valueTextViews[i].setCompoundDrawablesWithIntrinsicBounds(R.drawable.emoji_cry, 0, 0, 0)
                        } else if (fieldEntry.value == ":blush:") {
                            holder.valueTextViews[i].setCompoundDrawablesWithIntrinsicBounds(R.drawable.awesome, 0, 0, 0)
                        } else if(fieldEntry.value == ":horrible:") {
                            holder.valueTextViews[i].setCompoundDrawablesWithIntrinsicBounds(R.drawable.horrible, 0, 0, 0)
                        } else {
                            holder.valueTextViews[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        }
                    holder.valueTextViews[i].text = ""
                } else {
                    // Non-emoji rows clear the compound drawable, because the same TextView may
                    // have shown an emoji in an earlier binding.
                    holder.valueTextViews[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    holder.valueTextViews[i].text = fieldEntry.value
                }
            } else {
                holder.linearLayouts[i].visibility = View.GONE
            }
        }

        holder.imageView.setImageResource(getHeaderImageResourceId(response.headerKey))
    }

    /**
     * Parses an ISO-style UTC timestamp and formats it as a 12-hour clock time in the device's
     * default time zone. For example, "2021-03-04T14:05:00Z" on a device set to UTC gives "02:05
     * PM". Input that does not match the pattern gives an empty string.
     */
    private fun getOnlyTimeFromDatetime(timeStr: String): String {
        var timeValue = ""
        try {
            // The 'T' and 'Z' are quoted literals, so the input must end in Z. Offsets such as
            // +02:00 or fractional seconds make parse throw.
            val inputSdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
            inputSdf.timeZone = TimeZone.getTimeZone("UTC")
            val timeResponse: Date = inputSdf.parse(timeStr)
            val outputSdf = SimpleDateFormat("hh:mm a")
            timeValue = outputSdf.format(timeResponse)
        } catch (e: ParseException) {
            e.printStackTrace()
            return timeValue
        }

        try {
            Logger.logger("TimeValue = $timeValue")
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return timeValue
    }

    /**
     * Looks up every row view once and applies the fonts when the holder is created. The key,
     * value and layout views are collected into three parallel lists so the binder can address row
     * i by index.
     */
    inner class FieldEntriesHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        internal var imageView: ImageView
        internal var txtTitle: TextView
        internal var timeValue: TextView
        internal var txtItem1: TextView
        internal var txtItem2: TextView
        internal var txtItem3: TextView
        internal var txtItem4: TextView
        internal var txtItem5: TextView
        internal var txtItem6: TextView
        internal var tvItemValue1: TextView
        internal var tvItemValue2: TextView
        internal var tvItemValue3: TextView
        internal var tvItemValue4: TextView
        internal var tvItemValue5: TextView
        internal var tvItemValue6: TextView
        internal var layout1: LinearLayout
        internal var layout2: LinearLayout
        internal var layout3: LinearLayout
        internal var layout4: LinearLayout
        internal var layout5: LinearLayout
        internal var layout6: LinearLayout
        /**
         * Index 0 to 5 of these lists match txtItem1 to txtItem6, tvItemValue1 to tvItemValue6 and
         * layout1 to layout6, in that order.
         */
        internal var keyTextViews = ArrayList<TextView>()
        internal var valueTextViews = ArrayList<TextView>()
        internal var linearLayouts = ArrayList<LinearLayout>()

        init {

            imageView = itemView.findViewById(R.id.imageView)

            txtTitle = itemView.findViewById(R.id.txtTitle)
            FontUtils.setFont(context, txtTitle, FontUtils.MYRIADPRO_SEMIBOLD, 0f)

            timeValue = itemView.findViewById(R.id.timeValue)
            FontUtils.setFont(context, timeValue, FontUtils.MYRIADPRO_REGULAR, 0f)

            txtItem1 = itemView.findViewById(R.id.txtItem1)
            FontUtils.setFont(context, txtItem1, FontUtils.MYRIADPRO_SEMIBOLD, 0f)

            txtItem2 = itemView.findViewById(R.id.txtItem2)
            FontUtils.setFont(context, txtItem2, FontUtils.MYRIADPRO_SEMIBOLD, 0f)

            txtItem3 = itemView.findViewById(R.id.txtItem3)
            FontUtils.setFont(context, txtItem3, FontUtils.MYRIADPRO_SEMIBOLD, 0f)

            txtItem4 = itemView.findViewById(R.id.txtItem4)
            FontUtils.setFont(context, txtItem4, FontUtils.MYRIADPRO_SEMIBOLD, 0f)

            txtItem5 = itemView.findViewById(R.id.txtItem5)
            FontUtils.setFont(context, txtItem5, FontUtils.MYRIADPRO_SEMIBOLD, 0f)

            txtItem6 = itemView.findViewById(R.id.txtItem6)
            FontUtils.setFont(context, txtItem6, FontUtils.MYRIADPRO_SEMIBOLD, 0f)

            keyTextViews.add(txtItem1)
            keyTextViews.add(txtItem2)
            keyTextViews.add(txtItem3)
            keyTextViews.add(txtItem4)
            keyTextViews.add(txtItem5)
            keyTextViews.add(txtItem6)

            tvItemValue1 = itemView.findViewById(R.id.tvItemValue1)
            FontUtils.setFont(context, tvItemValue1, FontUtils.MYRIADPRO_REGULAR, 0f)

            tvItemValue2 = itemView.findViewById(R.id.tvItemValue2)
            FontUtils.setFont(context, tvItemValue2, FontUtils.MYRIADPRO_REGULAR, 0f)

            tvItemValue3 = itemView.findViewById(R.id.tvItemValue3)
            FontUtils.setFont(context, tvItemValue3, FontUtils.MYRIADPRO_REGULAR, 0f)

            tvItemValue4 = itemView.findViewById(R.id.tvItemValue4)
            FontUtils.setFont(context, tvItemValue4, FontUtils.MYRIADPRO_REGULAR, 0f)

            tvItemValue5 = itemView.findViewById(R.id.tvItemValue5)
            FontUtils.setFont(context, tvItemValue5, FontUtils.MYRIADPRO_REGULAR, 0f)

            tvItemValue6 = itemView.findViewById(R.id.tvItemValue6)
            FontUtils.setFont(context, tvItemValue6, FontUtils.MYRIADPRO_REGULAR, 0f)

            valueTextViews.add(tvItemValue1)
            valueTextViews.add(tvItemValue2)
            valueTextViews.add(tvItemValue3)
            valueTextViews.add(tvItemValue4)
            valueTextViews.add(tvItemValue5)
            valueTextViews.add(tvItemValue6)

            layout1 = itemView.findViewById(R.id.layout1)
            layout2 = itemView.findViewById(R.id.layout2)
            layout3 = itemView.findViewById(R.id.layout3)
            layout4 = itemView.findViewById(R.id.layout4)
            layout5 = itemView.findViewById(R.id.layout5)
            layout6 = itemView.findViewById(R.id.layout6)

            linearLayouts.add(layout1)
            linearLayouts.add(layout2)
            linearLayouts.add(layout3)
            linearLayouts.add(layout4)
            linearLayouts.add(layout5)
            linearLayouts.add(layout6)
        }
    }

    /**
     * Holds a single photo view plus the header, hashtag and container views required by
     * ImageViewHolder.
     */
    inner class SingleImageViewHolder(itemView: View): RecyclerView.ViewHolder(itemView), DayCareParentReportAdapter.ImageViewHolder {
        var image = itemView.findViewById<ImageView>(R.id.image1)
        override var textMessage = itemView.findViewById<TextView>(R.id.hashTagsText)
        /**
         * The container id is taken from com.rennonor.R, not from the app's own R class.
         */
        override var container = itemView.findViewById<ConstraintLayout>(com.rennonor.R.id.container)
        override var headerImage = itemView.findViewById<ImageView>(R.id.headerImage)
        override var headerText = itemView.findViewById<TextView>(R.id.txtTitle)
        override var hashTagsContainer = itemView.findViewById<View>(R.id.hashTagsContainer)
        override var horizontalLineView = itemView.findViewById<View>(R.id.horizontalLineView)

        init {
            FontUtils.setFont(context, headerText, FontUtils.MYRIADPRO_SEMIBOLD, 0f)
        }
    }

    /**
     * Same as SingleImageViewHolder, but with two photo views and a count badge for images beyond
     * the second.
     */
    inner class MultipleImageViewHolder(itemView: View): RecyclerView.ViewHolder(itemView), DayCareParentReportAdapter.ImageViewHolder {
        var image1: ImageView = itemView.findViewById(R.id.image1)
        var image2: ImageView = itemView.findViewById(R.id.image2)
        override var textMessage: TextView = itemView.findViewById(R.id.hashTagsText)
        override var container = itemView.findViewById<ConstraintLayout>(com.rennonor.R.id.container)
        override var headerImage = itemView.findViewById<ImageView>(R.id.headerImage)
        override var headerText = itemView.findViewById<TextView>(R.id.txtTitle)
        override var hashTagsContainer = itemView.findViewById<View>(R.id.hashTagsContainer)
        override var horizontalLineView = itemView.findViewById<View>(R.id.horizontalLineView)
        /**
         * The badge is shown and filled only when there are more than two images.
         */
        var imageCountTextView = itemView.findViewById<TextView>(R.id.imagesCount)

        init {
            FontUtils.setFont(context, headerText, FontUtils.MYRIADPRO_SEMIBOLD, 0f)
        }
    }

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder. Each must stay distinct.
     */
    companion object {
        private val TYPE_HEADER = 0
        private val TYPE_FIELD_ENTRIES = 1
        private val SINGLE_IMAGE_TYPE = 2
        private val MULTIPLE_IMAGE_TYPE = 3
    }
}
