/*
 * Shows daycare media thumbnails in a RecyclerView. When a bound row's file already exists in the
 * external files folder, under the last path segment of its URL, that cached copy is shown first.
 * Every row then loads its URL through Picasso and saves the result under that same name. After
 * the load it records the media through MediaTask. The storage root and MediaTask are created once
 * per adapter and shared by all rows.
 */
package com.rennonor.SchoolDiary.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.loadAndSaveFromPicasso
import com.rennonor.SchoolDiary.pojo.DaycareMediaRequest
import com.rennonor.SchoolDiary.tasks.MediaTask
import com.rennonor.SchoolDiary.util.BitmapUtils
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.util.StorageUtil
import java.io.File

class DaycarePhotosPreviewAdapter(
    private val context: Context,
    private val loggedInUserId: Long,
    private val mediaList: ArrayList<DaycareMediaRequest>
) : RecyclerView.Adapter<DaycarePhotosPreviewAdapter.Holder>(){

    private val root = StorageUtil.getExternalFilesDir().path
    private val mediaTask = MediaTask()
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): Holder {
        val packet = LayoutInflater.from(viewGroup.context)
        // The layout is inflated with a null parent, so the root layout params declared in XML are
        // not applied.
        val v = packet.inflate(R.layout_2.daycare_photos_preview_adapter, null, false)
        return Holder(v)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        Logger.logger("mediaList = ${mediaList.size}")
        Logger.logger("mediaName = ${mediaList[position].fileName}")
        Logger.logger("mediaURL = ${mediaList[position].url}")
        if (mediaList.size > 0) {
            loadImageFromLocal(mediaList, holder.imageView, position)
        }
    }

    private fun loadImageFromLocal(
        mediaList: ArrayList<DaycareMediaRequest>,
        imageView: ImageView,
        position: Int
    ) {
        val media = mediaList[position]
        // For example, a URL ending in /photos/a1.jpg maps to the file a1.jpg inside School Diary
        // Images under the root.
        val file = File("$root/School Diary/Media/School Diary Images/" + getNewFileName(media))
        if (file.exists()){
            BitmapUtils.scanFile(context, file.path)
            Picasso.get().load(file).placeholder(R.drawable.photo_icon).into(imageView)
            // The network load still runs after a local hit, so the cached image shows first and
            // the fresh download replaces it.
            loadImage(loggedInUserId, media, imageView)
        } else{
            loadImage(loggedInUserId, media, imageView)
        }
    }

    private fun getNewFileName(media: DaycareMediaRequest): String {
        val file = File(media.url)
        Logger.logger( "Url_name = ${file.name}")
        return file.name
    }

    private fun loadImage(
        forUserId: Long,
        media: DaycareMediaRequest,
        imageView: ImageView
    ) {
        Logger.logger("load_media_url = ${media.url}")
        val load = Picasso.get().load(media.url).placeholder(R.drawable.photo_icon)
        // The callback ignores its error and result arguments, so the record call does not depend
        // on them.
        imageView.loadAndSaveFromPicasso(load, getNewFileName(media), media.mimeType) { e, result ->
            mediaTask.addDaycarePhotosInStaticMedia(forUserId, "fieldEntryAttachment", media)
        }
    }

    /**
     * The list is held by reference, not copied, so outside changes appear only after the adapter
     * is notified.
     */
    override fun getItemCount(): Int {
        return mediaList.size
    }

    inner class Holder(v: View) : RecyclerView.ViewHolder(v) {
        var imageView: ImageView = v.findViewById(R.id.imageView)
    }
}
