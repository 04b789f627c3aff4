/*
 * Stores and reads daycare data for one user in SQLite, linking group ids to child ids in
 * DaycareGroups and attaching field entries to groups in FieldEntries. Every method gets its
 * database from getDb(forUserId). Group membership is written first, and field entries then point
 * at a group through daycaregroupid. Reads join the two tables, so a child's entries are found
 * through the groups that child belongs to. Other queries turn a child's dob in milliseconds into
 * an age in months and sort children into age buckets.
 */
package com.rennonor.SchoolDiary.datalayer

import android.content.ContentValues
import android.database.Cursor
import android.text.TextUtils
import android.util.Log
import com.rennonor.SchoolDiary.models.DayCareActivityModel
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.pojo.DaycareChildrenGroupResponse
import com.rennonor.SchoolDiary.pojo.DaycareMediaRequest
import com.rennonor.SchoolDiary.pojo.FieldEntry
import com.rennonor.SchoolDiary.toJson
import com.rennonor.SchoolDiary.util.Logger
import java.util.ArrayList
import java.util.Collections

class DaycareQueries : AppRennonorDbContext() {
    /**
     * Inserts one DaycareGroups row for each (group, child) pair, so group 7 with childIds [3, 4]
     * writes two rows. Existing rows are not checked, so a repeated pair is passed to insert
     * again. If any group has null childIds, the !! throws, and rows inserted for earlier groups
     * stay.
     */
    fun addGroups(forUserId: Long, groupsArrayList: ArrayList<DaycareChildrenGroupResponse>) {
        Logger.logger("DaycareGroupsSize =${groupsArrayList.size}")
        for (i in 0 until groupsArrayList.size) {
            for (j in 0 until groupsArrayList[i].childIds!!.size) {
                val values = ContentValues()
                values.put("daycaregroupid", groupsArrayList[i].id)
                values.put("childId", groupsArrayList[i].childIds!![j])
                getDb(forUserId).insert("DaycareGroups", null, values)
                Logger.logger("GroupsInsertedaddGroups = $values")
            }
        }
    }

    /**
     * Same row shape as addGroups but for a single group id; an empty list inserts nothing.
     */
    fun addInsertedGroups(forUserId: Long, groupId: Long, childIds: ArrayList<Long>) {
        getDb(forUserId).run {
            childIds.forEach { childId ->
                val values = ContentValues()
                values.put("daycaregroupid", groupId)
                values.put("childId", childId)
                insert("DaycareGroups", null, values)
                Logger.logger("GroupsInsertedPost = $values")
            }
        }
    }

    /**
     * Replaces a group's membership by deleting all of its rows and then re-inserting the new
     * child ids. Example: group 5 had 2 rows and childIds is [8], so 2 rows are deleted and 1 is
     * inserted.
     */
    fun updateGroupChildren(forUserId: Long, groupId: Long, childIds: ArrayList<Long>? = null) {
        val whereClause = "daycaregroupid = $groupId"
        getDb(forUserId).run {
            val deletedRows = delete("DaycareGroups", whereClause, null)
            // Re-insertion needs at least one deleted row. If group 5 had no rows, or childIds is
            // null or empty, no rows are inserted and the group's FieldEntries are deleted
            // instead.
            if (deletedRows > 0 && childIds != null && childIds.isNotEmpty()) {
                addInsertedGroups(forUserId, groupId, childIds)
            } else {
                //in case the group is empty in db we just delete its field entries
                delete("FieldEntries", "daycaregroupid = $groupId", null)
            }
        }
    }

    /**
     * Writes one FieldEntries row per kept field, each tagged with the same headerKey, timestamp
     * and groupId.
     */
    fun addGroupFieldEntries(forUserId: Long, groupId: Long, headerKey: String, fields: ArrayList<FieldEntry>, timestamp: String) {
        Logger.logger("groupId_FE =$groupId")
        // Any exception is only printed, so rows inserted before the failure remain and the caller
        // gets no signal.
        try {

            getDb(forUserId).run {
                // Drops only the a5ghe8 entries whose media url is null; every other key passes
                // whatever its media holds.
                fields.filter { it.key != "a5ghe8" || it.media?.url != null }.forEach { fieldEntry ->
                    val values = ContentValues()
                    values.put("correlationid", fieldEntry.correlationId)
                    values.put("key", fieldEntry.key)
                    values.put("value", fieldEntry.value)
                    values.put("timestamp", timestamp)
                    values.put("headerkey", headerKey)
                    values.put("daycaregroupid", groupId)
                    // The four media columns are filled only for a5ghe8 rows and are left unset
                    // for other keys.
                    if (fieldEntry.key == "a5ghe8") {
                        values.put("url", fieldEntry.media.url)
                        values.put("fileName", fieldEntry.media.fileName)
                        values.put("mimeType", fieldEntry.media.mimeType)
                        values.put("thumbUrl", fieldEntry.media.thumbUrl)
                    }

                    insert("FieldEntries", null, values)
                    Logger.logger("Field Added " + fieldEntry.correlationId + values)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Returns an empty list when the group has no rows.
     */
    fun getChildIdsFromGroup(forUserId: Long, groupId: Long): ArrayList<Long> {
        val query = "SELECT childId FROM DaycareGroups WHERE daycaregroupid = $groupId"
        Logger.logger("DBQuery =$query")
        val childIds = arrayListOf<Long>()
        var cursor: Cursor? = null
        try {
            cursor = getDb(forUserId).rawQuery(query, null)
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val colIndex = cursor.getColumnIndex("childId")
                    Logger.logger("index: $colIndex")
                    val childId = cursor.getLong(colIndex)
                    Logger.logger("index childId: $childId")
                    childIds.add(childId)
                } while (cursor.moveToNext())
            }
        } finally {
            // Runs on success and on exception, so the cursor is released either way.
            cursor?.close()
        }
        return childIds
    }

    /**
     * True when at least one entry at the given timestamp, under any of the header keys, belongs
     * to a group the child is in.
     */
    fun hasFilledHeader(forUserId: Long, childId: Long, time: String, vararg headerKeys: String): Boolean {
        // One placeholder per header key. For keys ("A", "B") the clause is "in (?, ?)", bound as
        // [time, "A", "B"], with time first to match the timestamp placeholder.
        val query = "select count(*) from FieldEntries fe, DaycareGroups g where g.daycaregroupid = fe.daycaregroupid " +
                "and g.childId = $childId and fe.timestamp = ? and fe.headerkey in (" +
                headerKeys.map { "?" }.joinToString(", ") + ")"
        getDb(forUserId).rawQuery(query, arrayOf(time) + headerKeys).use { cursor ->
            cursor.moveToFirst()
            // count(*) always yields exactly one row, so column 0 after moveToFirst is the total.
            return cursor.getInt(0) > 0
        }
    }

    /**
     * Entries for this header and date that belong to groups the child is in, with photo ordering
     * when requested.
     */
    fun getAllFieldEntries(forUserId: Long, headerKey: String, timestamp: String, childId: Long, forPhotoModule: Boolean): ArrayList<FieldEntry> {
        return getFieldEntries(forUserId, headerKey, timestamp, childId, false, forPhotoModule)
    }

    /**
     * Entries for this header and date from every group, not only the child's, with the child's
     * groups placed first.
     */
    fun getPreFilledItems(forUserId: Long, headerKey: String, timestamp: String, childId: Long): ArrayList<FieldEntry> {
        return getFieldEntries(forUserId, headerKey, timestamp, childId, true, false)
    }

    /**
     * The when checks prefilled before forPhotoModule, so passing both true gives the prefilled
     * query.
     */
    private fun getFieldEntries(forUserId: Long, headerKey: String, selectedDate: String, childId: Long, prefilled: Boolean, forPhotoModule: Boolean): ArrayList<FieldEntry> {
        val fieldEntries = ArrayList<FieldEntry>()
        val query = when {
            // No child filter here; the CASE sorts rows from the child's groups ahead of the rest.
            // distinct collapses copies of an entry that the join repeats once per group member.
            prefilled -> "select distinct f.* from FieldEntries f, DaycareGroups g where g.daycaregroupid = f.daycaregroupid and f.headerkey = ?" +
                    " and f.timestamp = ? order by case when g.childId = $childId then 0 else 1 end"

            // Same filter as the default branch, but sorted by group id, largest first.
            forPhotoModule -> "select distinct f.* from FieldEntries f, DaycareGroups g where g.daycaregroupid = f.daycaregroupid and f.headerkey = ?" +
                    " and f.timestamp = ? and g.childId = $childId ORDER BY g.daycaregroupid desc"

            else -> "select distinct f.* from FieldEntries f, DaycareGroups g where g.daycaregroupid = f.daycaregroupid and f.headerkey = ?" +
                    " and f.timestamp = ? and g.childId = $childId"
        }
        Log.e("DBBB", " : $query")
        Logger.logger("query = $query")
        val cursor = getDb(forUserId).rawQuery(query, arrayOf(headerKey, selectedDate))
        if (cursor != null && cursor.moveToFirst()) {
            do {
                val fieldEntry = FieldEntry()
                fieldEntry.correlationId = cursor.getInt(cursor.getColumnIndex("correlationid"))
                fieldEntry.key = cursor.getString(cursor.getColumnIndex("key"))
                fieldEntry.value = cursor.getString(cursor.getColumnIndex("value"))
                fieldEntry.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"))
                fieldEntry.headerKey = cursor.getString(cursor.getColumnIndex("headerkey"))
                fieldEntry.groupId = cursor.getLong(cursor.getColumnIndex("daycaregroupid"))

                // The media object is built only for a5ghe8 rows; other entries keep whatever
                // media FieldEntry starts with.
                if (fieldEntry.key == "a5ghe8") {
                    val media = DaycareMediaRequest()
                    media.url = cursor.getString(cursor.getColumnIndex("url"))
                    media.fileName = cursor.getString(cursor.getColumnIndex("fileName"))
                    media.mimeType = cursor.getString(cursor.getColumnIndex("mimeType"))
                    media.thumbUrl = cursor.getString(cursor.getColumnIndex("thumbUrl"))
                    fieldEntry.media = media
                }

                fieldEntries.add(fieldEntry)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return fieldEntries
    }

    /**
     * Removes the child from every group that has entries at this timestamp. It then deletes field
     * entries only for those groups that are left with no members.
     */
    fun deleteAllFieldEntriesForChild(forUserId: Long, childId: Long, timestamp: String) {
        val tempTableQuery = "insert into groups_temp select distinct g.daycaregroupid from FieldEntries f, DaycareGroups g" +
                " where g.daycaregroupid = f.daycaregroupid and g.childId = '$childId' and f.timestamp = ?;"

        val groupQuery = "delete from DaycareGroups where childId = '$childId' and daycaregroupid in (select id from groups_temp);"

        getDb(forUserId).run {
            // Dropping and recreating the temp table keeps group ids from an earlier call out of
            // this run.
            execSQL("drop table if exists groups_temp;")
            execSQL("CREATE TEMPORARY TABLE groups_temp (id integer);")
            // Collects the child's groups that have entries at the timestamp.
            execSQL(tempTableQuery, arrayOf(timestamp))
            // Only the child's own membership rows are removed, and only for the collected groups.
            execSQL(groupQuery)

            // The left join keeps collected group ids that have no DaycareGroups row left.
            // Example: group 9 had only child 1, so all of group 9's entries are deleted, at every
            // timestamp. If child 2 is still in group 9, its entries stay.
            val deleteFieldEntriesQuery = "delete from FieldEntries where FieldEntries.daycaregroupid in " +
                    "(SELECT groups_temp.id  FROM groups_temp LEFT OUTER JOIN DaycareGroups  " +
                    "ON DaycareGroups.daycaregroupid = groups_temp.id where DaycareGroups.childId is null);"
            execSQL(deleteFieldEntriesQuery)

            // Logged after the statements have already run.
            Logger.logger("query = " + "drop table if exists groups_temp;")
            Logger.logger("query1 = " + "CREATE TEMPORARY TABLE groups_temp (id integer);")
            Logger.logger("query2 = $tempTableQuery")
            Logger.logger("query3 = $groupQuery")
            Logger.logger("query4 = $deleteFieldEntriesQuery")
        }
    }

    /**
     * Maps each requested group id to "firstname lasttname" strings of its members. Groups with no
     * member in children are absent from the map.
     */
    fun getGroupChildren(forUserId: Long, groupIds: Array<Long>): Map<Long, List<String>> {
        val query = "select dg.daycaregroupid, c.firstname || ' ' || c.lasttname from daycaregroups dg, children c where c.id = " +
                "dg.childid and " + "dg.daycaregroupid in (" + TextUtils.join(", ", Collections.nCopies(groupIds.size, "?")) + ")"
        // Group ids are bound as strings, one per "?" generated above.
        val cursor = getDb(forUserId).rawQuery(query, groupIds.map { "$it" }.toTypedArray())
        cursor.moveToFirst()
        val childrenPairs = arrayListOf<Pair<Long, String>>()
        if (cursor != null && cursor.moveToFirst()) {
            do {
                val daycareGroupId = cursor.getLong(0)
                val childName = cursor.getString(1)
                childrenPairs += (daycareGroupId to childName)
            } while (cursor.moveToNext())
        }

        cursor.close()
        // groupBy keeps names in cursor order within each group.
        return childrenPairs.groupBy({ it.first }) { it.second }
    }

    /**
     * Age comes from year and month differences only, ignoring the day. Example: dob March 2020
     * and now January 2024 gives y=4, m=-2, so 46. 'now' and unixepoch are both UTC in SQLite, and
     * dob/1000 converts milliseconds to seconds.
     */
    fun getChildAgeInMonths(forUserId: Long, childId: Long): Int {
        val query = "select (y * 12 + m) from (select strftime('%Y', 'now') - strftime('%Y', dob/1000, 'unixepoch') y, " +
                "strftime('%m', 'now') - strftime('%m', dob/1000, 'unixepoch') m from children where id = $childId) "
        val cursor = getDb(forUserId).rawQuery(query, null)
        cursor.moveToFirst()
        // Stays 0 when no child has this id; if several rows come back, the last one wins.
        var months = 0
        if (cursor != null && cursor.moveToFirst()) {
            do {
                months = cursor.getInt(0)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return months
    }

    /**
     * Returns children from DaycareChildren whose age in months falls inside any age group's
     * inclusive range. They are keyed "Same Age" when inside the first group's range and
     * "Different Age" otherwise. Example: groups [12..24] and [25..36] put a 30-month child under
     * Different Age and leave out a 40-month child.
     */
    fun getChildrenList(forUserId: Long, ageGroups: Array<DayCareActivityModel.DayCareActivityGroup>): Map<String, List<Child>> {
        if (ageGroups.isEmpty())
            // The query reads ageGroups[0], so an empty array is rejected before any SQL is built.
            throw Throwable("Age groups count should have at least one age group")

        val query = "select * from " +
                "(select case when months >= ${ageGroups[0].minAge}" +
                " and months <= ${ageGroups[0].maxAge} then 1 else 0 end sameagegroup, * from " +
                "(select *, (y * 12 + m) as months from (select c.*, strftime('%Y', 'now') - strftime('%Y', c.dob/1000, 'unixepoch') y, " +
                "strftime('%m', 'now') - strftime('%m', c.dob/1000, 'unixepoch') m from DaycareChildren dc, Children c where c.id = dc.id))\n" +
                "where " +
                ageGroups.map { "(months >= ${it.minAge} and months <= ${it.maxAge})" }.joinToString(" or ") +
                ") order by sameagegroup desc"

        val cursor = getDb(forUserId).rawQuery(query, null)
        val children = arrayListOf<Pair<String, Child>>()
        if (cursor != null && cursor.moveToFirst()) {
            do {
                val child = Child()
                child.id = cursor.getLong(cursor.getColumnIndex("id"))
                child.firstName = cursor.getString(cursor.getColumnIndex("firstname"))
                child.lastName = cursor.getString(cursor.getColumnIndex("lasttname"))
                child.fullName = cursor.getString(cursor.getColumnIndex("fullname"))
                child.dateOfBirth = cursor.getString(cursor.getColumnIndex("dob"))
                // Column 0 is sameagegroup because the outer select * puts that computed column
                // first.
                val sameAgeGroup = cursor.getInt(0)
                children.add((if (sameAgeGroup == 1) "Same Age" else "Different Age") to child)

            } while (cursor.moveToNext())
        }
        cursor.close()
        Log.e("DBBB", " : ${children.toJson()}")
        return children.groupBy({ it.first }) { it.second }
    }
}
