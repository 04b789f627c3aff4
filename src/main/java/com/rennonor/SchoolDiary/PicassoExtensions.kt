/*
 * Loads an image into an ImageView with Picasso and also writes the loaded bitmap to a file under
 * the app's external files directory. The String overload only builds a request and hands it to
 * the RequestCreator overload, which adds a width-capping transformation and a Target. The Target
 * sets the bitmap on the view, saves it as PNG or JPEG, requests a media scan of the path and then
 * calls afterLoad; load failures go to onFailed.
 */
package com.rennonor.SchoolDiary

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.squareup.picasso.Target
import com.squareup.picasso.Transformation
import com.rennonor.SchoolDiary.util.BitmapUtils
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.util.StorageUtil
import java.io.File
import java.io.FileOutputStream

fun ImageView.loadAndSaveFromPicasso(
    url: String,
    fileName: String,
    mimeType: String? = null,
    afterLoad: ((bitmap: Bitmap, source: Picasso.LoadedFrom) -> Unit)? = null,
    onFailed: ((e: Exception, placeHolderDrawable: Drawable) -> Unit)? = null
) {
    val loadImgURL = Picasso.get().load(url)
    loadAndSaveFromPicasso(loadImgURL, fileName, mimeType, afterLoad, onFailed)
}

fun ImageView.loadAndSaveFromPicasso(
    requestCreator: RequestCreator,
    fileName: String,
    mimeType: String? = null,
    afterLoad: ((bitmap: Bitmap, source: Picasso.LoadedFrom) -> Unit)? = null,
    onFailed: ((e: Exception, placeHolderDrawable: Drawable) -> Unit)? = null
) {
    // Caps the width at 1920 while keeping the aspect ratio. A 3840x2160 source gives targetHeight
    // 1920*(2160/3840)=1080, so 1920x1080; narrower images pass through unchanged.
    val transformation = object : Transformation {
        override fun transform(source: Bitmap): Bitmap {
            if (source.width < 1920)
                return source
            val targetHeight = 1920 * (source.height.toDouble() / source.width)
            val result = Bitmap.createScaledBitmap(source, 1920, targetHeight.toInt(), false)
            // createScaledBitmap can return the source itself, so the source is recycled only when
            // a new bitmap was made.
            if (result != source) {
                source.recycle()
            }
            return result
        }

        // Picasso includes this key in the cache key of transformed results, so it must change if
        // the scaling rule changes.
        override fun key(): String {
            return "cropPosterTransformation1920"
        }
    }

    val imageView = this
    val listener = object : Target {
        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
            Logger.logger("onPrepareLoad method called.")
        }

        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
            e?.printStackTrace()
            // onFailed is called only when Picasso supplies both an exception and an error
            // drawable.
            if (e != null && errorDrawable != null)
                onFailed?.invoke(e, errorDrawable)
        }

        override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
            imageView.setImageBitmap(bitmap)

            // The directories in this path are not created here; if they don't exist,
            // createNewFile throws, the exception is printed and the file is not written.
            val path =
                "${StorageUtil.getExternalFilesDir().path}/School Diary/Media/School Diary Images/$fileName"
            val file = File(path)
            try {
                file.createNewFile()
                // The format follows mimeType: a value ending in "png" gives PNG, and anything
                // else, null included, gives JPEG. Images exactly 1920 wide, which includes every
                // scaled one, are saved at quality 80 and others at 100; PNG ignores quality.
                FileOutputStream(file).use { fos ->
                    bitmap.compress(
                        if (mimeType?.endsWith("png") == true) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG,
                        if (bitmap.width == 1920) 80 else 100,
                        fos
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Runs even when saving failed.
            BitmapUtils.scanFile(context, path)
            afterLoad?.invoke(bitmap, from)
        }
    }
    requestCreator.transform(transformation).into(listener)
    // Picasso holds a Target only weakly, so storing it in the view's tag keeps it reachable until
    // the load completes.
    imageView.tag = listener
}
