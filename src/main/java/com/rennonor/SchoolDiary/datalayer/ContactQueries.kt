/*
 * Builds contact lists for one user from the per-user database. getAllParticipants works only
 * through methods on the user's open helper, while getChildrenByGrade reads Children rows through
 * the cached getDb handle and fills each Child with further helper lookups for grade, parent and
 * routes.
 */
package com.rennonor.SchoolDiary.datalayer

import android.database.Cursor
import com.google.gson.Gson
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.util.Logger
import java.util.Locale

class ContactQueries : AppRennonorDbContext() {

    /**
     * Returns a mixed list: first each UserInfo contact whose role is not "user" in any letter
     * case, in the helper's order, then every child the helper returns; callers must check each
     * element's type.
     */
    fun getAllParticipants(forUserId: Long): ArrayList<Any> {
        val sqLiteHelper = AppRennonor.getSqliteHelper(forUserId).mOpenHelper
        val selectQuery = "SELECT  * FROM UserInfo"
        val contactList = sqLiteHelper.getAllContacts(selectQuery)

        val participantList = ArrayList<Any>()
        for (i in contactList.indices) {
            if (!contactList[i].role.equals("user", ignoreCase = true)) {
                participantList.add(contactList[i])
            }
        }
        val childrenList = sqLiteHelper.allChildren
        for (i in childrenList.indices) {
            participantList.add(childrenList[i])
        }
        return participantList
    }


    /**
     * Returns the children whose gradeid equals gradeId, skipping those whose status is "inactive"
     * in any case; a null status counts as active.
     */
    fun getChildrenByGrade(forUserId: Long, gradeId: Long): ArrayList<Child> {

        val sqLiteHelper = AppRennonor.getSqliteHelper(forUserId).mOpenHelper
        var cursor: Cursor? = null
        val children = ArrayList<Child>()
        try {
            cursor = getDb(forUserId).rawQuery("SELECT * FROM Children WHERE gradeid = ?;", arrayOf("" + gradeId.toString()))

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val child = Child()
                    child.id = cursor.getLong(cursor.getColumnIndex("id"))
                    child.firstName = cursor.getString(cursor.getColumnIndex("firstname"))
                    child.middleName = cursor.getString(cursor.getColumnIndex("middlename"))
                    child.lastName = cursor.getString(cursor.getColumnIndex("lasttname"))
                    child.fullName = cursor.getString(cursor.getColumnIndex("fullname"))
                    child.dateOfBirth = cursor.getString(cursor.getColumnIndex("dob"))
                    child.imageUrl = cursor.getString(cursor.getColumnIndex("imageurl"))
                    child.allergy = cursor.getString(cursor.getColumnIndex("allergy"))
                    child.bloodGroup = cursor.getString(cursor.getColumnIndex("bloodGroup"))
                    Logger.logger(" GRADE ID:$gradeId")
                    // The grade depends only on gradeId, so every child in the result gets an
                    // equal grade, looked up again for each row.
                    val grade = sqLiteHelper.getGradeById(gradeId)
                    child.grade = grade
                    Logger.logger(" GRADE ID:" + Gson().toJson(grade))
                    // Passed as the decimal string of parentid, for example 7 becomes "7".
                    child.parent = sqLiteHelper.getContact("" + cursor.getLong(cursor.getColumnIndex("parentid")))
                    child.inRoute = sqLiteHelper.getRoute(cursor.getLong(cursor.getColumnIndex("inRouteId")))
                    child.outRoute = sqLiteHelper.getRoute(cursor.getLong(cursor.getColumnIndex("outRouteId")))
                    child.enrollmentNumber = cursor.getString(cursor.getColumnIndex("enrollmentNumber"))
                    child.externalReferenceStatus = cursor.getString(cursor.getColumnIndex("externalReferenceStatus"))
                    child.inRouteAlertDistance = cursor.getLong(cursor.getColumnIndex("inRouteAlertDistance"))
                    child.outRouteAlertDistance = cursor.getLong(cursor.getColumnIndex("outRouteAlertDistance"))

                    // These lookups have already run by the time an inactive row is skipped.
                    // Inside do-while, continue jumps to the moveToNext condition, so the loop
                    // still advances past the skipped row.
                    if (cursor.getString(cursor.getColumnIndex("status")) != null) {
                        val status = cursor.getString(cursor.getColumnIndex("status"))
                        if (status.lowercase(Locale.getDefault()) == "inactive") {
                            continue
                        }
                    }
                    children.add(child)
                } while (cursor.moveToNext())
            }
        } finally {
            cursor?.close()
        }

        return children
    }
}
