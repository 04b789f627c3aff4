/*
 * Saves daycare media records into the StaticMedia table of a user's database and reads them back
 * as MediaDetails objects. The insert method writes one row per request, and every row from one
 * call gets the same timestamp. The read method scans every row, keeps only image types, and maps
 * each stored url to a file name under the app's external School Diary Images folder. A row is
 * returned only when that local file already exists, so the media file must be on disk before it
 * appears here. Both methods open the database through getDb with the given user id.
 */
package com.rennonor.SchoolDiary.datalayer

import android.content.ContentValues
import android.database.Cursor
import android.text.TextUtils
import android.util.Log
import com.rennonor.SchoolDiary.pojo.DaycareMediaRequest
import com.rennonor.SchoolDiary.pojo.MediaDetails
import com.rennonor.SchoolDiary.util.DateUtils
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.util.StorageUtil
import java.io.File
import java.util.Calendar

class MediaQueries : AppRennonorDbContext() {

    /**
     * Returns matches in the order the cursor yields them. An empty table, or images with no local
     * file, gives an empty list, and the cursor is closed even if reading throws.
     */
    fun getDaycarePhotosMediaPaths(forUserId: Long): ArrayList<MediaDetails> {
        val photoList = ArrayList<MediaDetails>()
        val selectQuery = "select * from StaticMedia"
        Logger.logger("selectQuery = $selectQuery")
        var cursor: Cursor? = null
        try {
            val db = getDb(forUserId)
            cursor = db.rawQuery(selectQuery, null)

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val tempPhotos = MediaDetails()
                    tempPhotos.mediaUrl = cursor
                            .getString(cursor.getColumnIndex("url"))
                    tempPhotos.type = cursor.getString(cursor.getColumnIndex("mimeType"))
                    val fileNameFromFile = cursor.getString(cursor.getColumnIndex("fileName"))
                    val fileName: String
                    // Using lastIndexOf keeps any earlier dots, so "trip.photo.jpg" becomes
                    // "trip.photo", while a name with no dot is kept whole.
                    if (fileNameFromFile.contains(".")) {
                        // strip the extension
                        val index = cursor.getString(cursor
                                .getColumnIndex("fileName")).lastIndexOf('.')
                        fileName = cursor.getString(cursor.getColumnIndex("fileName"))
                                .substring(0, index)

                    } else {
                        fileName = cursor.getString(cursor
                                .getColumnIndex("fileName"))
                    }

                    tempPhotos.fileName = fileName
                    // The split yields "image", so any mime type containing that word, such as
                    // "image/png", passes this check, not only JPEG.
                    if (tempPhotos.type
                                    .contains("image/jpg".split("/".toRegex()).dropLastWhile { it.isEmpty() }
                                            .toTypedArray()[0])) {
                        val file = File(tempPhotos.mediaUrl)
                        // Only the last path segment of the url is kept, so ".../abc/pic.jpg" maps
                        // to this folder plus "pic.jpg".
                        tempPhotos.mediaPath = StorageUtil.getExternalFilesDir().path + "/School Diary/Media/School Diary Images/" + file.name

                        Log.d("MediaQueries2", "addDaycarePhotosInStaticMedia3: " + tempPhotos.mediaPath)
                        Log.d("MediaQueries2", "addDaycarePhotosInStaticMedia4: " + file.name)

                        tempPhotos.contact = MediaDetails.Contact()
                        if (tempPhotos.mediaPath != null && !TextUtils.isEmpty(tempPhotos.mediaPath)) {
                            val f = File(
                                tempPhotos.mediaPath!!)
                            if (f.exists()) {
                                val ts = cursor.getString(cursor.getColumnIndex("timestamp"))
                                // Only the first ten characters of the stored timestamp are parsed
                                // before being converted to the server date format.
                                val formattedTS = DateUtils.getMediaDate(ts.substring(0, 10))
                                val dateInUTC = DateUtils.getDateInServerFormat(formattedTS)
                                tempPhotos.timestamp = dateInUTC
                                photoList.add(tempPhotos)
                            }
                        }
                    }

                } while (cursor.moveToNext())
            }
        } finally {
            cursor?.close()
        }
        return photoList
    }


    // stores daycare media in the StaticMedia table
    fun addDaycarePhotosInStaticMedia(forUserId: Long, referenceType: String, dateTime: Calendar, vararg mediaList: DaycareMediaRequest) {
        try {

            val db = getDb(forUserId)

            // The index walks mediaList in order. An exception on any item ends the loop and is
            // only printed, so rows inserted before it remain and later ones are skipped.
            var statement = 0
            val attachmentRequestSize = mediaList.size
            while (statement < attachmentRequestSize) {
                val attachmentRequest = mediaList[statement]
                val values = ContentValues()
                values.put("referenceId", attachmentRequest.referenceId)
                values.put("type", referenceType)
                values.put("fileName", attachmentRequest.fileName)
                values.put("mimeType", attachmentRequest.mimeType)
                values.put("url", attachmentRequest.url)
                values.put("thumbUrl", attachmentRequest.thumbUrl)
                // The date comes from dateTime rather than from each request, so all rows in one
                // call share it.
                values.put("timestamp", DateUtils.getDaycareDate(dateTime))
                Log.d("MediaQueries", "addDaycarePhotosInStaticMedia: " + attachmentRequest.url)
                Log.d("MediaQueries", "addDaycarePhotosInStaticMedia2: " + attachmentRequest.fileName)
                db.insert("StaticMedia", null, values)

                ++statement
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


}
