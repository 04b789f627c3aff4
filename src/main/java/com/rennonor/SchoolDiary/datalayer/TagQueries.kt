/*
 * Reads and writes tag data in a per-user SQLite database: a tag table (TagEntries), link tables
 * that tie tags to messages (NoticeTags) and to attachments (AttachmentTags), and queries that
 * filter channel messages by tag, type, age or search words. Every method first obtains the
 * database through getDb(forUserId) from the parent context, so each read and write goes to the
 * database of the user id passed in. Link writes look up an existing pair before inserting. The
 * message filters build a WHERE clause from tag ids, join ChannelMessages through NoticeTags to
 * TagEntries, and group by message id. They then fill ChannelMessage objects, whose attachments
 * are loaded separately through getChannelAttachments.
 */
package com.rennonor.SchoolDiary.datalayer

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteStatement
import android.text.TextUtils

import com.google.gson.Gson
import com.rennonor.SchoolDiary.pojo.Attachment
import com.rennonor.SchoolDiary.pojo.AttachmentTag
import com.rennonor.SchoolDiary.pojo.ChannelMessage
import com.rennonor.SchoolDiary.pojo.CreatedBy
import com.rennonor.SchoolDiary.pojo.NoticeTag
import com.rennonor.SchoolDiary.pojo.Tags
import com.rennonor.SchoolDiary.util.Logger

/**
 * Takes getDb from AppRennonorDbContext and keeps no fields of its own, so each call depends only
 * on its arguments and the database contents.
 */
class TagQueries : AppRennonorDbContext() {

    /**
     * Inserts one TagEntries row with the given id and name; the row id returned by insert is not
     * used by this method.
     */
    fun addTag(id: Long?, name: String, forUserId: Long) {
        val db = getDb(forUserId)
        val values = ContentValues()
        values.put("tagId", id)
        values.put("tagId", id)
        values.put("tagName", name)
        db!!.insert("TagEntries", null, values)
    }

    /**
     * Returns every stored tag as a Tags object sorted by name; any exception while reading is
     * printed and the tags collected up to that point are still returned.
     */
    fun getAllNoticeBoardTags(forUserId: Long):ArrayList<Tags>
    {
        val tags = ArrayList<Tags>()
        var cursor: Cursor? = null
        try {
            cursor = getDb(forUserId).rawQuery("SELECT * FROM TagEntries", null)
            // On a fresh cursor moveToNext lands on the first row, so an empty table skips the
            // loop and yields an empty list.
            if (cursor != null && (cursor.moveToNext())) {
                do {

                    val tagId = cursor!!.getLong(cursor.getColumnIndex("tagId"))
                    val tagName = cursor!!.getString(cursor.getColumnIndex("tagName"))

                    tags.add(Tags(id = tagId, name = tagName))
                } while (cursor!!.moveToNext())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs in finally, so the cursor is closed whether reading finished or threw.
            if (cursor != null)
                cursor.close()
        }
        // sortedBy uses String ordering, which is case-sensitive, so "Zoo" sorts before "art"; the
        // List it returns is copied back into an ArrayList to match the return type.
        return ArrayList(tags.sortedBy { tags-> tags.name })
    }

    /**
     * Inserts each message-tag pair that is not yet stored, writing (messageId, tagId, isOwned) in
     * the table's column order because the INSERT names no columns.
     */
    fun addNoticeTag(assignedTags: ArrayList<NoticeTag>,  forUserId: Long)
    {
        val db = getDb(forUserId)
        for (i in 0 until assignedTags.size) {
            val query = "SELECT * FROM NoticeTags WHERE tagId = " + assignedTags.get(i).tagId + " AND  messageId = " + assignedTags.get(i).messageId + " "
            val cursor = db.rawQuery(query, null)
            // An existing row for this tagId and messageId means the pair is already linked, so
            // the item is skipped and repeated calls leave one row per pair.
            if (cursor.moveToFirst()) {
                continue
            }
            var sqlInsert: SQLiteStatement? = null
            if (db != null) {
                sqlInsert = db.compileStatement("INSERT OR REPLACE INTO NoticeTags VALUES (?,?,?);")
            }
            // Each inserted pair gets its own transaction, so items written before a later failure
            // stay committed.
            db.beginTransaction()
            if (assignedTags.size > 0) {
                sqlInsert?.bindLong(1, assignedTags.get(i).messageId)
                sqlInsert?.bindLong(2, assignedTags.get(i).tagId)
                // isOwned is stored as text, e.g. 1 becomes "1"; getNoticeTags turns it back into
                // an Int with toInt.
                sqlInsert?.bindString(3, "" + assignedTags.get(i).isOwned)
                sqlInsert?.execute()
            }
            // Marking the transaction successful before endTransaction makes it commit; without
            // this call endTransaction rolls the insert back.
            db.setTransactionSuccessful()
            db.endTransaction()
        }
    }
    /**
     * Inserts each attachment-tag pair not yet stored, as (attachmentId, tagId, isOwned) in column
     * order, with the same skip-if-present check and one transaction per item as addNoticeTag.
     */
    fun addAttachmentTag(tags: ArrayList<AttachmentTag>,  forUserId: Long)
    {
        val db = getDb(forUserId)
        for (i in 0 until tags.size) {
            val query = "SELECT * FROM AttachmentTags WHERE tagId = " + tags.get(i).tagId + " AND  attachmentId = " + tags.get(i).attachmentId + " "
            val cursor = db.rawQuery(query, null)
            if (cursor.moveToFirst()) {
                continue
            }
            var sqlInsert: SQLiteStatement? = null
            if (db != null) {
                sqlInsert = db.compileStatement("INSERT OR REPLACE INTO AttachmentTags VALUES (?,?,?);")
            }
            db.beginTransaction()
            if (tags.size > 0) {
                // The attachment id goes to the first column and the tag id to the second, the
                // reverse of the argument order in the lookup query above.
                sqlInsert?.bindLong(1, tags.get(i).attachmentId)
                sqlInsert?.bindLong(2, tags.get(i).tagId)
                sqlInsert?.bindString(3, "" + tags.get(i).isOwned)
                sqlInsert?.execute()
            }
            db.setTransactionSuccessful()
            db.endTransaction()
        }
    }
    /**
     * Deletes the NoticeTags row for each message-tag pair in the list; a pair that is not stored
     * deletes nothing and raises no error.
     */
    fun deleteNoticeTag(tag: ArrayList<NoticeTag>,  forUserId: Long)
    {
        val db = getDb(forUserId)
        for (i in 0 until tag.size) {
            val query = "messageId = " + tag.get(i).messageId + " AND tagId = " + tag.get(i).tagId
            db?.delete("NoticeTags", query, null)
        }
    }
    /**
     * Deletes the AttachmentTags row for each attachment-tag pair in the list; absent pairs are
     * ignored.
     */
    fun deleteAttachmentTag(tag: ArrayList<AttachmentTag>,  forUserId: Long)
    {
        val db = getDb(forUserId)
        for (i in 0 until tag.size) {
            val query = "attachmentId = " + tag.get(i).attachmentId + " AND tagId = " + tag.get(i).tagId
            db?.delete("AttachmentTags", query, null)
        }
    }

    /**
     * Runs one joined query per message id and appends the results in input order, so repeated ids
     * give repeated tags and an empty list gives an empty result. The inner join drops link rows
     * whose tagId has no TagEntries row, because the tag name comes from that table.
     */
    fun getNoticeTags(messageId: ArrayList<Long>, forUserId: Long): ArrayList<NoticeTag>
    {
        val db = getDb(forUserId)
        val noticeTag = ArrayList<NoticeTag>()
        for (i in 0 until messageId.size) {
            val tags = ArrayList<NoticeTag>()
            val query =
                "SELECT TagEntries.tagName, NoticeTags.tagId, NoticeTags.messageId, NoticeTags.isOwned FROM NoticeTags INNER JOIN  TagEntries ON TagEntries.tagId = NoticeTags.tagId WHERE messageId = ${messageId[i]}"
            var cursor: Cursor? = null
            try {
                cursor = db!!.rawQuery(query, null)
                if (cursor != null && (cursor.moveToNext())) {
                    do {

                        val tagId = cursor.getLong(cursor.getColumnIndex("tagId"))
                        val tagName = cursor.getString(cursor.getColumnIndex("tagName"))
                        val messageId = cursor.getLong(cursor.getColumnIndex("messageId"))
                        // isOwned comes back as text and is converted with toInt, so "1" becomes
                        // 1. Non-numeric text throws NumberFormatException, which leaves the
                        // method after the finally block closes the cursor.
                        val isOwned = cursor.getString(cursor.getColumnIndex("isOwned"))

                        tags.add(
                            NoticeTag(
                                tagId = tagId,
                                tagName = tagName,
                                messageId = messageId,
                                isOwned = isOwned.toInt()
                            )
                        )
                    } while (cursor.moveToNext())
                }
            } finally {
                cursor?.close()
            }

            noticeTag.addAll(tags)
        }
        return noticeTag
    }

    /**
     * Returns the tags linked to one attachment, joined with TagEntries for their names; links to
     * unknown tag ids are left out by the inner join.
     */
    fun getAttachmentTags(attachmentId: Long,forUserId: Long): ArrayList<AttachmentTag>
    {
        val db = getDb(forUserId)
        val tags = ArrayList<AttachmentTag>()
        val query =
            "SELECT TagEntries.tagName, AttachmentTags.tagId, AttachmentTags.attachmentId, AttachmentTags.isOwned FROM AttachmentTags INNER JOIN  TagEntries ON TagEntries.tagId = AttachmentTags.tagId WHERE attachmentId = $attachmentId"
        val cursor = db!!.rawQuery(query, null)
        if (cursor != null && (cursor.moveToNext())) {
            do {

                val tagId = cursor.getLong(cursor.getColumnIndex("tagId"))
                val tagName = cursor.getString(cursor.getColumnIndex("tagName"))
                val attachmentId = cursor.getLong(cursor.getColumnIndex("attachmentId"))

                // Read as text and converted with toInt below, matching the string form written by
                // addAttachmentTag.
                val isOwned = cursor.getString(cursor.getColumnIndex("isOwned"))

                tags.add(
                    AttachmentTag(
                        tagId = tagId,
                        tagName = tagName,
                        attachmentId = attachmentId,
                        isOwned = isOwned.toInt()
                    )
                )
            } while (cursor.moveToNext())
        }
        return tags
    }

    /**
     * Returns the highest tagId in TagEntries, using the initial 0 only if the query returns no
     * row.
     */
    fun getTagId(forUserId: Long): Long? {
        val db = getDb(forUserId)
        var tagId: Long? = 0
        var cursor: Cursor? = null
        cursor = db!!.rawQuery("SELECT MAX(tagId) FROM TagEntries", null)
        // An aggregate query without GROUP BY yields exactly one row, so the loop body runs once.
        if (cursor != null && (cursor.moveToFirst())) {
            do {
                tagId = cursor.getLong(0)
            } while (cursor.moveToNext())
        }
        return tagId
    }

    /**
     * Returns the url of every ChannelAttachment linked to any of the given tags; an attachment
     * matching two of the tags appears twice, since nothing groups the rows.
     */
    fun getAttachmentsTagsForMyDownlaods(tagIds: ArrayList<Long>,forUserId: Long): ArrayList<String>
    {
        val db = getDb(forUserId)
        val temp = ArrayList<String>()
        var cursor: Cursor? = null
        var tags = ""
        for (i in 0 until tagIds.size) {
            // Builds an OR chain, e.g. ids [3, 7] give "TagEntries.tagId = '3' OR TagEntries.tagId
            // = '7'", with each id written as a quoted literal.
            tags += "TagEntries.tagId = '" + tagIds.get(i) + "'"
            if (!(i == tagIds.size - 1)) {
                tags += " OR "
            }
        }
        cursor = db!!.rawQuery(
            " SELECT ChannelAttachment.url FROM ChannelAttachment INNER JOIN AttachmentTags ON ChannelAttachment.attachmentId = AttachmentTags.attachmentId INNER JOIN TagEntries ON AttachmentTags.tagId = TagEntries.tagId WHERE $tags ",
            null
        )
        if (cursor != null && (cursor.moveToNext())) {
            do {
                val attachmentUrl = cursor.getString(cursor.getColumnIndex("url"))
                temp.add(attachmentUrl)
            } while (cursor.moveToNext())
        }
        return temp
    }

    /**
     * Returns up to limit messages of one channel that carry any of the given tags, newest
     * updatedOn first. The results can be narrowed further to one type and to messages updated
     * strictly before lastUpdatedOn.
     */
    fun getAllNoticeBoardTagsFilter(
        tagIds: ArrayList<Long>,
        channelId: Long,
        limit: Int,
        forUserId: Long,
        type: String,
        lastUpdatedOn: String?
    ): ArrayList<ChannelMessage> {
        val db = getDb(forUserId)
        val messagess = ArrayList<ChannelMessage>()
        var tags = ""
        for (i in 0 until tagIds.size) {
            // The opening parenthesis is added only while the clause is still empty, i.e. before
            // the first id.
            if (tags.equals("")) {
                tags += " ( "
            }
            tags += "TagEntries.tagId = " + tagIds.get(i)
            if (!(i == tagIds.size - 1)) {
                tags += " OR "
            }
        }

        // For ids [3, 7] the clause becomes " AND  ( TagEntries.tagId = 3 OR TagEntries.tagId = 7)
        // "; with no ids no tag condition is added, so any message with at least one NoticeTags
        // row in the channel can match.
        if (tags.length > 0) {
            tags += ") "
            tags = " AND " + tags
        }
        // Bound in the order the placeholders appear in the query
        val selectionArgs = ArrayList<String>()
        // "all" turns off the type filter and selects the query without the type placeholder
        // below; otherwise type is the first argument because its placeholder comes before the tag
        // and date conditions.
        if (!type.equals("all")) {
            selectionArgs.add(type)
        }
        if (lastUpdatedOn != null) {
            // The comparison is strict, so a message whose updatedOn equals lastUpdatedOn is not
            // returned.
            tags += " AND ChannelMessages.updatedOn < ? "
            selectionArgs.add(lastUpdatedOn)
        }
        // The joins produce one row per matching tag, and GROUP BY messageId folds them to one row
        // per message; LIMIT counts these grouped rows.
        val query: String =
            if (!type.equals("all"))
                " SELECT * FROM ChannelMessages INNER JOIN NoticeTags ON ChannelMessages.messageId = NoticeTags.messageId INNER JOIN TagEntries ON NoticeTags.tagId = TagEntries.tagId WHERE ChannelMessages.channelId = $channelId  AND ChannelMessages.type = ?  $tags GROUP BY ChannelMessages.messageId ORDER BY ChannelMessages.updatedOn  DESC LIMIT $limit"
            else
            " SELECT * FROM ChannelMessages INNER JOIN NoticeTags ON ChannelMessages.messageId = NoticeTags.messageId INNER JOIN TagEntries ON NoticeTags.tagId = TagEntries.tagId WHERE ChannelMessages.channelId = $channelId $tags GROUP BY ChannelMessages.messageId ORDER BY ChannelMessages.updatedOn  DESC LIMIT $limit"

        val messageIds: ArrayList<Long> = ArrayList()
        val cursor = db.rawQuery(
            query,
            selectionArgs.toTypedArray()
        )
        if (cursor != null && (cursor.moveToFirst())) {
            do {
                val message = ChannelMessage()

                message.messageId =
                    cursor.getLong(cursor.getColumnIndex("messageId"))

                messageIds.add(message.messageId)

                message.createdOn =
                    cursor.getString(cursor.getColumnIndex("createdOn"))
                message.updatedOn =
                    cursor.getString(cursor.getColumnIndex("updatedOn"))
                message.channelId =
                    cursor.getLong(cursor.getColumnIndex("channelId"))
                message.sticky =
                    integerToBoolean(cursor.getInt(cursor.getColumnIndex("sticky")))

                message.replyEnabled =
                    integerToBoolean(cursor.getInt(cursor.getColumnIndex("isReplyEnabled")))

                message.threadId =
                    cursor.getLong(cursor.getColumnIndex("replyThreadId"))

                message.text = cursor.getString(cursor.getColumnIndex("text"))
                message.type = cursor.getString(cursor.getColumnIndex("type"))
                message.messageReadUsersCount =
                    cursor.getLong(cursor.getColumnIndex("messageReadUsersCount"))
                message.readByMe =
                    cursor.getInt(cursor.getColumnIndex("readByMe"))
                val createdBy = CreatedBy()
                createdBy.firstName =
                    cursor.getString(cursor.getColumnIndex("CreatedByFirstName"))
                createdBy.lastName =
                    cursor.getString(cursor.getColumnIndex("CreatedByLastName"))
                createdBy.id = cursor.getLong(cursor.getColumnIndex("ChannelCreatedById"))
                message.createdBy = createdBy
                // Attachments are loaded with a separate query for each message row.
                message.attachments = getChannelAttachments(message.messageId, forUserId)
                message.channelName =
                    cursor.getString(cursor.getColumnIndex("channelName"))
                message.status =
                    cursor.getString(cursor.getColumnIndex("status"))
                message.subType =
                    cursor.getString(cursor.getColumnIndex("subType"))
                message.academicYearId =
                    cursor.getString(cursor.getColumnIndex("academicYearId"))
                messagess.add(message)
            } while (cursor.moveToNext())
        }

        return messagess
    }

    /**
     * Returns all ChannelAttachment rows for one message as Attachment objects, or an empty list
     * when there are none; the cursor is closed in finally even if a read throws.
     */
    fun getChannelAttachments(messageId: Long,forUserId: Long): ArrayList<Attachment> {
        val db = getDb(forUserId)
        var attachmentCursor: Cursor? = null
        val attachments = ArrayList<Attachment>()
        val messageQuery = "SELECT  * FROM ChannelAttachment" +
                " WHERE messageId = $messageId"
        try {
            attachmentCursor = db?.rawQuery(messageQuery, null)
            if (attachmentCursor != null && (attachmentCursor.moveToFirst())) {
                do {
                    val attachment = Attachment()
                    attachment.attachmentId =
                        attachmentCursor.getLong(attachmentCursor.getColumnIndex("attachmentId"))
                    attachment.fileName =
                        attachmentCursor.getString(attachmentCursor.getColumnIndex("fileName"))
                    attachment.mimeType =
                        attachmentCursor.getString(attachmentCursor.getColumnIndex("mimeType"))
                    attachment.thumbUrl =
                        attachmentCursor.getString(attachmentCursor.getColumnIndex("thumbUrl"))
                    attachment.url = attachmentCursor.getString(attachmentCursor.getColumnIndex("url"))
                    attachments.add(attachment)
                } while (attachmentCursor.moveToNext())
            }
        } finally {
            attachmentCursor?.close()

        }
        return attachments
    }

    /**
     * Searches messages by tag ids and/or search words, skipping ids listed in messageIds and
     * ordering by message id descending. olderThan restricts results to smaller message ids, which
     * allows paging.
     */
    fun getAllTagsUnivarsalFilter(
        tagIds: ArrayList<Long>,
        searchText: String?,
        limit: Int,
        olderThan: Long?,
        messageIds: ArrayList<Long>,
        forUserId: Long
    ): ArrayList<ChannelMessage> {
        val db = getDb(forUserId)
        val messages = ArrayList<ChannelMessage>()
        var query = ""
        var tags = ""
        // For ids [3, 7] this yields " ( TagEntries.tagId = 3 OR TagEntries.tagId = 7)"; no ids
        // leaves tags empty.
        for (i in 0 until tagIds.size) {
            if (i == 0) {
                tags += " ( "
            }
            tags += "TagEntries.tagId = " + tagIds.get(i)
            if (!(i == tagIds.size - 1)) {
                tags += " OR "
            } else {
                tags += ")"
            }
        }
        // One bound LIKE pattern per search word, in query order
        val selectionArgs = ArrayList<String>()
        var text = ""
        if (searchText != null) {
            // Every word must appear in the text: "maths test" gives the args "%maths%" and
            // "%test%" and the group " (  text like ?  AND  text like ? ) ". A double space yields
            // an empty token whose pattern "%%" matches any non-null text.
            val term = searchText.replace(",,", "")
            val tokens = term.split(" ", ignoreCase = true)
            // Without a tag clause the word group stands alone; with one it is joined by AND, so a
            // message must match a tag and all words.
            if (tags.equals("")) {
                text += " ( "
                text += TextUtils.join(" AND ", tokens
                    .map {
                        inSearchText ->
                        run {
                            selectionArgs.add("%" + inSearchText.trim() + "%")
                            " text like ? "
                        }
                    })

                text += ") "
            } else {
                text += " AND ("
                text += TextUtils.join(" AND ", tokens
                    .map {
                            inSearchText ->
                        run {
                            selectionArgs.add("%" + inSearchText.trim() + "%")
                            " text like ? "
                        }
                    })
                text += ")"
            }
        }
        tags = tags + text
        // A zero or null id adds no upper bound on the message id
        if (olderThan != null && olderThan != 0.toLong()) {
            // The existing conditions are wrapped in parentheses so the OR chain of tags stays
            // inside the bound, e.g. olderThan 500 gives "ChannelMessages.messageId < 500 AND (
            // ... ) ".
            tags = "ChannelMessages.messageId < $olderThan AND ( $tags ) "
        }
        // Tag conditions refer to TagEntries, so the joined query is needed only when tag ids are
        // given; otherwise ChannelMessages is queried alone.
        if (tagIds.size != 0) {
            query = " SELECT * FROM ChannelMessages " +
                    "INNER JOIN NoticeTags ON ChannelMessages.messageId = NoticeTags.messageId " +
                    "INNER JOIN TagEntries ON NoticeTags.tagId = TagEntries.tagId " +
                    "WHERE $tags GROUP BY ChannelMessages.messageId ORDER BY MAX(ChannelMessages.messageId)" +
                    " DESC LIMIT $limit"

        } else {
            query = "select * from ChannelMessages where $tags GROUP BY messageId ORDER BY MAX(ChannelMessages.messageId)" +
                    " DESC LIMIT $limit"
        }


        val tagsIds: ArrayList<Long> = ArrayList()
        val cursor = db.rawQuery(
            query,
            selectionArgs.toTypedArray()
        )
        if (cursor != null && (cursor.moveToFirst())) {
            do {
                val message = ChannelMessage()

                message.messageId =
                    cursor.getLong(cursor.getColumnIndex("messageId"))


                // Ids the caller already holds and ids already collected are skipped. LIMIT is
                // applied by the query before this filtering, so fewer than limit messages can
                // come back.
                if (!messageIds.contains(message.messageId)) {

                    if (!messages.any { tempMessage ->
                            tempMessage.messageId == message.messageId
                        }) {
                        tagsIds.add(message.messageId)

                        message.createdOn =
                            cursor.getString(cursor.getColumnIndex("createdOn"))


                        message.updatedOn =
                            cursor.getString(cursor.getColumnIndex("updatedOn"))
                        message.channelId =
                            cursor.getLong(cursor.getColumnIndex("channelId"))
                        message.sticky =
                            integerToBoolean(cursor.getInt(cursor.getColumnIndex("sticky")))
                        message.text = cursor.getString(cursor.getColumnIndex("text"))
                        message.type = cursor.getString(cursor.getColumnIndex("type"))
                        val createdBy = CreatedBy()
                        createdBy.firstName =
                            cursor.getString(cursor.getColumnIndex("CreatedByFirstName"))
                        createdBy.lastName =
                            cursor.getString(cursor.getColumnIndex("CreatedByLastName"))
                        createdBy.id = cursor.getLong(cursor.getColumnIndex("ChannelCreatedById"))
                        message.createdBy = createdBy
                        message.channelName =
                            cursor.getString(cursor.getColumnIndex("channelName"))
                        message.status =
                            cursor.getString(cursor.getColumnIndex("status"))
                        message.subType =
                            cursor.getString(cursor.getColumnIndex("subType"))
                        message.academicYearId =
                            cursor.getString(cursor.getColumnIndex("academicYearId"))
                        message.attachments = getChannelAttachments(message.messageId, forUserId)
                        messages.add(message)
                    }
                }
            } while (cursor.moveToNext())
        }
        // The collected messages are serialized to JSON only for the log line; the returned list
        // is the same one built above.
        val gson = Gson()
        var jsonTag = gson.toJson(messages)

        Logger.logger("Dev getChannelMessages  " + olderThan + " =" + jsonTag)


        return messages
    }
    /**
     * Only 1 maps to true; 0, 2 and -1 all map to false.
     */
    fun integerToBoolean(i: Int) = i == 1
}
