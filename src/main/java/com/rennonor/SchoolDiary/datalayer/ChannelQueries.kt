/*
 * Reads and writes channel data in the per-user database: it loads ChannelMessages rows into
 * ChannelMessage objects with their ChannelAttachment rows, records a reply thread id for a
 * message, and replaces the stored channel list. Every method takes forUserId and goes through
 * getDb, so all statements for one user share the cached handle. Both message loaders map the same
 * columns row by row and call getChannelAttachments for each row while their own cursor is still
 * open, which costs one extra query per message. Cursors are closed in finally blocks, so a query
 * error still releases them.
 */
package com.rennonor.SchoolDiary.datalayer

import android.content.ContentValues
import android.database.Cursor
import android.text.TextUtils
import com.google.gson.Gson
import com.rennonor.SchoolDiary.pojo.Attachment
import com.rennonor.SchoolDiary.pojo.Channel
import com.rennonor.SchoolDiary.pojo.ChannelMessage
import com.rennonor.SchoolDiary.pojo.CreatedBy
import com.rennonor.SchoolDiary.util.Logger

class ChannelQueries : AppRennonorDbContext() {
    /**
     * Searches one message type in one academic year for text containing every space-separated
     * word, newest first, up to limit rows; a non-null lastUpdatedOn pages back to messages whose
     * updatedOn sorts strictly before it. Example: "math test" gives two "text like ?" clauses
     * bound to "%math%" and "%test%", after the type and any lastUpdatedOn.
     */
    fun getChannelSearchMessage(forUserId: Long, searchText: String, channelType: String, academicYearId: Long,
                                limit: Int, lastUpdatedOn: String?): ArrayList<ChannelMessage> {

        val channelMessages = ArrayList<ChannelMessage>()
        // Splitting on single spaces means an empty search or a doubled space yields an empty
        // word, bound as "%%", which matches any non-null text.
        val keyword = searchText.split(" ", ignoreCase = true)
        val selectQuery: String
        // Bound values in the order their placeholders appear in the query
        val selectionArgs = ArrayList<String>()
        selectionArgs.add(channelType)
        if (lastUpdatedOn == null) {
            // academicYearId and limit are written into the SQL text, while type and the words are
            // bound; COLLATE NOCASE makes the type match ignore letter case.
            selectQuery = "select * from ChannelMessages where type = ? COLLATE NOCASE AND academicYearId = $academicYearId AND" +
                    TextUtils.join(" AND ", keyword.map { " text like ? " }) + " order by updatedOn desc limit $limit"
        } else {
            // Added here, before the keyword patterns, because its placeholder comes before the
            // LIKE clauses.
            selectionArgs.add(lastUpdatedOn)
            selectQuery = "select * from ChannelMessages where type = ? COLLATE NOCASE AND academicYearId = $academicYearId AND updatedOn < ? AND" +
                    TextUtils.join(" AND ", keyword.map { " text like ? " }) + " order by updatedOn desc limit $limit"
        }
        // Each word is trimmed and wrapped in % wildcards so it may appear anywhere in text;
        // SQLite LIKE ignores ASCII case by default.
        keyword.mapTo(selectionArgs) { "%${it.trim()}%" }
        Logger.logger("Search_selectQuery = $selectQuery")
        var cursor: Cursor? = null
        try {
            cursor = getDb(forUserId).rawQuery(selectQuery, selectionArgs.toTypedArray())
            // moveToFirst is false for an empty result, so no matching rows give an empty list
            // rather than an error.
            if (cursor != null && cursor.moveToFirst()) {
                do {

                    val channelMessage = ChannelMessage()
                    channelMessage.messageId = cursor.getLong(cursor.getColumnIndex("messageId"))
                    channelMessage.createdOn = cursor.getString(cursor.getColumnIndex("createdOn"))
                    channelMessage.updatedOn = cursor.getString(cursor.getColumnIndex("updatedOn"))
                    channelMessage.channelId = cursor.getLong(cursor.getColumnIndex("channelId"))
                    // Only a stored 1 becomes true; 0 and any other value become false.
                    channelMessage.isSticky = integerToBoolean(cursor.getInt(cursor.getColumnIndex("sticky")))
                    channelMessage.isReplyEnabled = integerToBoolean(cursor.getInt(cursor.getColumnIndex("isReplyEnabled")))
                    channelMessage.threadId = cursor.getLong(cursor.getColumnIndex("replyThreadId"))
                    channelMessage.text = cursor.getString(cursor.getColumnIndex("text"))
                    channelMessage.type = cursor.getString(cursor.getColumnIndex("type"))
                    val createdBy = CreatedBy()
                    createdBy.firstName = cursor.getString(cursor.getColumnIndex("CreatedByFirstName"))
                    createdBy.lastName = cursor.getString(cursor.getColumnIndex("CreatedByLastName"))
                    // The creator is rebuilt from flat columns on the message row, not from a
                    // separate table.
                    createdBy.id = cursor.getLong(cursor.getColumnIndex("ChannelCreatedById"))
                    channelMessage.createdBy = createdBy
                    channelMessage.channelName = cursor.getString(cursor.getColumnIndex("channelName"))
                    channelMessage.status = cursor.getString(cursor.getColumnIndex("status"))
                    channelMessage.subType = cursor.getString(cursor.getColumnIndex("subType"))
                    channelMessage.academicYearId = cursor.getString(cursor.getColumnIndex("academicYearId"))
                    // An empty list, never null, is set when the message has no attachments.
                    val attachments = getChannelAttachments(forUserId, channelMessage.messageId)
                    channelMessage.attachments = attachments
                    channelMessages.add(channelMessage)
                } while (cursor.moveToNext())
            }
        } finally {
            cursor?.close()
        }
        return channelMessages
    }

    /**
     * Returns every ChannelAttachment row for one message, in no set order since no ORDER BY is
     * given, as Attachment objects with id, file name, MIME type and both URLs.
     */
    fun getChannelAttachments(forUserId: Long, messageId: Long): ArrayList<Attachment> {
        val selectQuery = "SELECT  * FROM ChannelAttachment WHERE messageId =$messageId"
        var cursor: Cursor? = null
        val attachmentArrayList = ArrayList<Attachment>()
        try {
            cursor = getDb(forUserId).rawQuery(selectQuery, null)
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val attachment = Attachment()
                    attachment.attachmentId = cursor.getLong(cursor.getColumnIndex("attachmentId"))
                    attachment.fileName = cursor.getString(cursor.getColumnIndex("fileName"))
                    attachment.mimeType = cursor.getString(cursor.getColumnIndex("mimeType"))
                    attachment.thumbUrl = cursor.getString(cursor.getColumnIndex("thumbUrl"))
                    attachment.url = cursor.getString(cursor.getColumnIndex("url"))
                    attachmentArrayList.add(attachment)
                } while (cursor.moveToNext())
            }
        } finally {
            cursor?.close()
        }

        return attachmentArrayList
    }

    /**
     * Sets replyThreadId on the ChannelMessages row whose messageId matches; if no row matches,
     * nothing is changed and no error is raised.
     */
    fun saveThreadIdInDB(threadId: Long, channelMessageId: Long, forUserId: Long) {

        val contentValues = ContentValues()
        // The id is put as its decimal string; the loaders read it back with getLong.
        contentValues.put("replyThreadId", threadId.toString())

        getDb(forUserId).update("ChannelMessages", contentValues, "messageId = ?", arrayOf(channelMessageId.toString()))
    }

    /**
     * Loads up to limit messages of one type from one channel, newest updatedOn first, each with
     * its attachments. Unlike the search, type is compared without COLLATE NOCASE, so it must
     * match case exactly, and there is no paging by lastUpdatedOn.
     */
    fun getChannelTabMessages(channelId: Long, limit: Int, type: String, forUserId: Long): ArrayList<ChannelMessage> {
        // Select All Query
        val selectQuery: String =
                "SELECT  * FROM ChannelMessages WHERE channelId = $channelId AND type= ? ORDER BY updatedOn DESC limit $limit"

        var cursor: Cursor? = null
        // looping through all rows and adding to list
        val channelMessages = ArrayList<ChannelMessage>()
        try {
            cursor = getDb(forUserId).rawQuery(selectQuery, arrayOf(type))
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val channelMessage = ChannelMessage()
                    channelMessage.messageId = cursor.getLong(cursor.getColumnIndex("messageId"))
                    channelMessage.createdOn = cursor.getString(cursor.getColumnIndex("createdOn"))
                    channelMessage.updatedOn = cursor.getString(cursor.getColumnIndex("updatedOn"))
                    channelMessage.channelId = cursor.getLong(cursor.getColumnIndex("channelId"))
                    channelMessage.isSticky = integerToBoolean(cursor.getInt(cursor.getColumnIndex("sticky")))
                    channelMessage.isReplyEnabled = integerToBoolean(cursor.getInt(cursor.getColumnIndex("isReplyEnabled")))
                    channelMessage.threadId = cursor.getLong(cursor.getColumnIndex("replyThreadId"))
                    channelMessage.text = cursor.getString(cursor.getColumnIndex("text"))
                    channelMessage.type = cursor.getString(cursor.getColumnIndex("type"))
                    val createdBy = CreatedBy()
                    createdBy.firstName = cursor.getString(cursor.getColumnIndex("CreatedByFirstName"))
                    createdBy.lastName = cursor.getString(cursor.getColumnIndex("CreatedByLastName"))
                    createdBy.id = cursor.getLong(cursor.getColumnIndex("ChannelCreatedById"))
                    channelMessage.createdBy = createdBy
                    channelMessage.channelName = cursor.getString(cursor.getColumnIndex("channelName"))
                    channelMessage.status = cursor.getString(cursor.getColumnIndex("status"))
                    channelMessage.subType = cursor.getString(cursor.getColumnIndex("subType"))
                    channelMessage.academicYearId = cursor.getString(cursor.getColumnIndex("academicYearId"))
                    val attachments = getChannelAttachments(forUserId, channelMessage.messageId)
                    channelMessage.attachments = attachments
                    channelMessages.add(channelMessage)
                } while (cursor.moveToNext())
            }

        } finally {
            cursor?.close()
        }
        return channelMessages
    }

    /**
     * Replaces the whole stored channel list: every row of ChennelList is deleted, then one row is
     * inserted per channel, so a null channels list leaves the table empty. pinnedChannels and
     * unPinnedChannels only supply isPinned for channels whose channelId they contain.
     */
    fun addChannels(
            forUserId: Long,
            channels: ArrayList<Channel>?,
            pinnedChannels: ArrayList<Channel>,
            unPinnedChannels: ArrayList<Channel>
    ) {
        Logger.logger("Adding Channel start=" + Gson().toJson(channels))
        // truncate the table
        getDb(forUserId).delete("ChennelList", null, null)
        if (channels != null) {
            for (channel in channels) {
                val values = ContentValues()
                values.put("channelId", channel.channelId)
                values.put("name", channel.name)
                values.put("canWrite", channel.isCanWrite)
                values.put("type", channel.type)
                values.put("unreadMessagesCount", channel.unreadMessagesCount)
                values.put("unreadNewsMessagesCount", channel.unreadNewsMessagesCount)
                values.put("unreadAlertMessagesCount", channel.unreadAlertMessagesCount)
                values.put("unreadHomeworkMessagesCount", channel.unreadHomeworkMessagesCount)
                values.put("vcURL", channel.vcUrl)
                values.put("wbURL", channel.wbUrl)
                values.put("vcLastNVideoUsers", channel.vcLastNVideoUsers)
                values.put("wbURL", channel.wbUrl)
                values.put("channelGradeId", channel.gradeId)

                for (pin_channel in pinnedChannels) {
                    if (channel.channelId == pin_channel.channelId) {
                        values.put("isPinned", pin_channel.isPinned)
                        break
                    }
                }

                // Checked after the pinned list, so a channel present in both ends with the
                // unpinned entry's isPinned, since a later put replaces the earlier value. A
                // channel in neither list gets no isPinned value, and the insert leaves that
                // column to its default.
                for (upin_channel in unPinnedChannels) {
                    if (channel.channelId == upin_channel.channelId) {
                        values.put("isPinned", upin_channel.isPinned)
                        break
                    }
                }


                // Inserting Row
                values.put("showVcIcon", if (channel.isEnableVC) 1 else 0)
                // Each insert goes through getDb, which hands back the same cached handle for this
                // user.
                getDb(forUserId).insert("ChennelList", null, values)
            }
        }
    }

    /**
     * Maps SQLite's integer booleans: only exactly 1 is true, so 2 or -1 read as false.
     */
    fun integerToBoolean(integer: Int): Boolean {
        return integer == 1
    }
}
