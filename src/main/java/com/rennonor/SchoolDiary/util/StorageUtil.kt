/*
 * Picks an external directory and saves byte data into the shared Downloads collection, choosing
 * the storage route by Android release and taking the context from AppRennonor.
 */
package com.rennonor.SchoolDiary.util

import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import androidx.annotation.RequiresApi

import com.rennonor.SchoolDiary.AppRennonor

import java.io.File

object StorageUtil {

    fun getExternalFilesDir(): File {
        return if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
        {
            // The !! throws if the app's external directory is unavailable and null comes back.
            AppRennonor.getAppContext().getExternalFilesDir(null)!!

        }
        else{
            // Older releases fall back to the shared external storage root
            Environment.getExternalStorageDirectory()

        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun saveFileToStorage(data: ByteArray, fileName: String, mimeType: String): Uri? {

        try {
            // Releases before Q write straight into the public Downloads folder and return a file
            // Uri; Q and later go through MediaStore instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                downloadsDir.mkdirs()
                val file = File(downloadsDir, fileName)
                file.writeBytes(data)
                return Uri.fromFile(file)
            }

            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
            }

            val resolver = AppRennonor.getAppContext().contentResolver

            // A null insert result skips the write and is returned unchanged.
            val imageUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)

            imageUri?.let {
                // use closes the stream even when write throws; a null stream writes nothing, yet
                // the Uri is still returned.
                resolver.openOutputStream(it).use { outputStream ->
                    outputStream?.write(data)
                }
            }

            return imageUri
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        return null
    }
}
