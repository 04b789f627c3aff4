/*
 * Reads chat rows from chatDetailTable in the database that getDb returns for a user. One query
 * gathers media entries between two users; the other finds the earliest timestamp. Each query
 * closes its cursor in a finally block.
 */
package com.rennonor.SchoolDiary.datalayer

import android.database.Cursor
import android.text.TextUtils
import com.rennonor.SchoolDiary.pojo.MediaDetails
import com.rennonor.SchoolDiary.util.Logger

class WallQueries : AppRennonorDbContext() {

    // media messages exchanged between the two users that have a local path
    fun getMediaBetweenTwoUsers(forUserId: Long, otherUserId: Long): ArrayList<MediaDetails> {
        val records = ArrayList<MediaDetails>()

        // Both ID columns are matched against the same pair, so messages either way match, and so
        // do rows a user addressed to themselves.
        val selectQuery =
            "SELECT  * FROM chatDetailTable" +
                    " WHERE createdById IN ($forUserId, $otherUserId)" +
                    " AND  recipientId IN ($forUserId, $otherUserId)" +
                    " AND msgType IS NOT NULL AND  msgType != ''"

        Logger.logger("selectQuery getAllMediaPaths = $selectQuery")

        var cursor: Cursor? = null
        // There is no catch here, so a query failure reaches the caller once the cursor is closed.
        try {
            cursor = getDb(forUserId).rawQuery(selectQuery, null)
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val item = MediaDetails()
                    item.mediaUrl = cursor.getString(cursor.getColumnIndex("mediaUrl"))
                    item.mediaPath = cursor.getString(cursor.getColumnIndex("mediaPath"))
                    item.type = cursor.getString(cursor.getColumnIndex("msgType"))

                    // The contact always holds the recipient's names, whichever of the two users
                    // created the row.
                    val contact = MediaDetails.Contact()
                    contact.firstName = cursor.getString(
                        cursor.getColumnIndex("recipientFirstName")
                    )
                    contact.lastName = cursor.getString(cursor.getColumnIndex("recipientLastname"))

                    item.contact = contact

                    item.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"))

                    // Rows with a null or empty mediaPath are filtered here rather than in SQL, so
                    // they are read and dropped.
                    if (item.mediaPath != null && !TextUtils.isEmpty(item.mediaPath)) {
                        records.add(item)
                    }
                } while (cursor.moveToNext())
            }

        } finally {
            cursor?.close()
        }
        return records
    }

    // timestamp of the oldest stored chat message, or "" if there is none
    fun getOlderThanDateAndTime(forUserId: Long): String {
        val selectQuery = "SELECT * from chatDetailTable ORDER BY timestamp ASC LIMIT 1"
        val db = getDb(forUserId)
        var creationDate = ""
        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery(selectQuery, null)
            if (cursor != null) {
                // Because of LIMIT 1 this loop runs at most once; with no rows, creationDate keeps
                // its initial value.
                while (cursor.moveToNext()) {
                    creationDate = cursor.getString(cursor.getColumnIndex("timestamp"))
                }
            }
        } catch (e: Exception) {
            // The failure is printed and swallowed, so the caller gets whatever creationDate held.
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return creationDate
    }

}
