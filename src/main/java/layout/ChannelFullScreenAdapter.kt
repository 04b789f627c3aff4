/*
 * Shows a list of attachments full screen in a pager, one inflated zoomable image layout per page.
 * instantiateItem inflates the page, passes zoom state from the TouchImageView to
 * touchImageViewListener and, for attachments whose MIME type passes the image check, adds the
 * page and loads the image. Loading prefers a copy already saved in School Diary/Media/School
 * Diary Images under the external files directory. Otherwise Glide fetches the attachment URL,
 * shows the bitmap and writes it to that folder under a name built from the attachment id,
 * renaming the attachment to match. Each path is checked to resolve inside that folder before the
 * file is read or written.
 */
package layout

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatDelegate
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.rennonor.R
import com.rennonor.SchoolDiary.pojo.Attachment
import com.rennonor.SchoolDiary.util.BitmapUtils
import com.rennonor.SchoolDiary.util.StorageUtil
import com.rennonor.SchoolDiary.view.TouchImageView
import com.rennonor.SchoolDiary.view.TouchImageView.TouchImageViewListener
import java.io.File
import java.io.FileOutputStream

class ChannelFullScreenAdapter(var _activity: Context, var attachments: List<Attachment>, var loggedInUserId: Long) : PagerAdapter() {

    /**
     * Reassigned on every instantiateItem, so it holds the attachment of the most recently created
     * page, not the one on screen.
     */
    lateinit var attachment: Attachment
    var touchImageViewListener: TouchImageViewListener? = null
    private val root = StorageUtil.getExternalFilesDir().path

    private var mCurrentView: View? = null

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object` as RelativeLayout
    }

    /**
     * Stores the container, not the page object passed in.
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        mCurrentView = container
    }

    override fun getCount(): Int {
        return this.attachments.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        // Turns on vector drawables from resources for the views inflated after it.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        val inflater = _activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val viewLayout = inflater.inflate(R.layout.layout_fullscreen_image, container,
                false)

        val imgDisplay = viewLayout.findViewById<View>(R.id.imgDisplay) as TouchImageView
        imgDisplay.touchListener = object : TouchImageViewListener {
            override fun onTouchUpdate(zoomable: Boolean) {
                touchImageViewListener?.onTouchUpdate(zoomable)
            }

        }

        attachment = attachments[position]

        // Takes the part before the first slash and accepts it if it occurs inside the string
        // image/jpg: image/png gives image and passes, while video/mp4 gives video and fails. A
        // page that fails is returned without being added to the container.
        if ("image/jpg".contains(attachment.mimeType.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0])) {
            val folder = root + "/School Diary/Media/School Diary Images/" + attachment.fileName

            loadImageFromLocal(imgDisplay, attachment, folder)
            container.addView(viewLayout)
        }
        return viewLayout
    }

    private fun loadImageFromLocal(imgDisplay: ImageView, attachment: Attachment, folder: String) {
        var file = File(folder)
        // The local copy is used only when it exists and its canonical path lies inside the images
        // folder; otherwise the image is fetched from the URL.
        if (file.exists() && isInsideFolder(File(root, "School Diary/Media/School Diary Images"), file)) {
            BitmapUtils.scanFile(_activity, folder)
            Glide.with(_activity)
                    .load(file)
                    .into(imgDisplay)
        } else {
            val originalUrl = attachment.url
            Glide.with(_activity)
                    .load(originalUrl)
                    .asBitmap()
                    .into(object : SimpleTarget<Bitmap>() {

                        override fun onResourceReady(bitmap: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {

                            imgDisplay.setImageBitmap(bitmap)

                            // The new name is stored on the attachment, so a later page for it
                            // finds the saved copy at this path.
                            attachment.fileName = getNewFileName(attachment)

                            val mPath = StorageUtil.getExternalFilesDir().toString() + "/School Diary/Media/School Diary Images/"
                            val directory = File(mPath)

                            if (!directory.exists())
                                directory.mkdirs()

                            val file = File(directory, attachment.fileName)
                            val fOut: FileOutputStream?
                            try {
                                // Returns before any stream is opened if the derived name would
                                // resolve outside the directory.
                                if (!isInsideFolder(directory, file))
                                    return
                                fOut = FileOutputStream(file)
                                val subType = attachment.mimeType.substringAfter("/").lowercase()
                                // Any subtype other than jpeg or jpg is written as PNG, and PNG
                                // ignores the quality value of 100.
                                val format = if (subType == "jpeg" || subType == "jpg") Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG
                                bitmap?.compress(format, 100, fOut)
                                fOut!!.flush()
                                fOut.close()
                                BitmapUtils.scanFile(_activity, file.path)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                    })
        }
    }

    private fun isInsideFolder(base: File, file: File): Boolean {
        return try {
            // The added separator makes the base folder itself and sibling folders with longer
            // names fail: with base /x/Images, both /x/Images/../a.jpg, which becomes /x/a.jpg,
            // and /x/ImagesOld/a.jpg return false. An exception while resolving the paths also
            // returns false.
            file.canonicalPath.startsWith(base.canonicalPath + File.separator)
        } catch (e: Exception) {
            false
        }
    }

    private fun getNewFileName(attachment: Attachment): String {
        var fileName = attachment.fileName
        var fileNameWO = fileName

        if (fileName.lastIndexOf('.') != -1) {
            fileNameWO = fileName.substring(0, fileName.lastIndexOf('.'))
        }
        // photo.png with id 42 and type image/jpeg gives photo_42.jpeg, and notes, which has no
        // dot, gives notes_42.jpeg. Only the last dot is cut, so a.b.png keeps a.b.
        return fileNameWO + "_" + attachment.attachmentId + "." + attachment.mimeType.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
    }

    /**
     * Removes the page view that instantiateItem returned as the page object.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as RelativeLayout)
    }
}
