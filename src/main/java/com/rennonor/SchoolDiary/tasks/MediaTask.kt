/*
 * Reads and stores a user's daycare photo media records by passing through to MediaQueries,
 * stamping new entries with the current local time.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.datalayer.MediaQueries
import com.rennonor.SchoolDiary.pojo.DaycareMediaRequest
import com.rennonor.SchoolDiary.pojo.MediaDetails
import com.rennonor.SchoolDiary.util.DateUtils
import com.rennonor.SchoolDiary.util.Logger
import java.util.Calendar
import java.util.TimeZone

class MediaTask {
    private val mediaQueries = MediaQueries()

    fun getDaycarePhotosMediaPaths(forUserId: Long): ArrayList<MediaDetails> =
        mediaQueries.getDaycarePhotosMediaPaths(forUserId)

    fun addDaycarePhotosInStaticMedia(
        forUserId: Long,
        referenceType: String,
        vararg mediaList: DaycareMediaRequest?
    ) {
        // One timestamp in the default time zone is shared by every item added in this call.
        val dateTime = Calendar.getInstance().apply {
            timeZone = TimeZone.getDefault()
        }
        Logger.logger("dateTime = ${DateUtils.getDaycareDate(dateTime)}")

        mediaQueries.addDaycarePhotosInStaticMedia(
            forUserId,
            referenceType,
            dateTime,
            *mediaList.filterNotNull().toTypedArray()
        )

    }
}
