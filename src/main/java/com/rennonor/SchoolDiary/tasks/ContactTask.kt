/*
 * Database-backed IContactTask that passes both lookups straight to ContactQueries.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.datalayer.ContactQueries
import com.rennonor.SchoolDiary.pojo.Child

class ContactTask(val contactQueries: ContactQueries) : IContactTask {

    override suspend fun loadContactsFromDb(forUserId: Long): ArrayList<Any?> {
        // Copies whatever getAllParticipants returns into a fresh ArrayList typed Any?.
        return ArrayList(contactQueries.getAllParticipants(forUserId))
    }

    override suspend fun loadChildren(forUserId: Long, gradeId: Long): ArrayList<Child> {
        return contactQueries.getChildrenByGrade(forUserId, gradeId)
    }
}
