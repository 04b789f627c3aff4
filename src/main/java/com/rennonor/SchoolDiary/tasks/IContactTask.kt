/*
 * Declares suspend loading of a user's contacts from the database and of a grade's children.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.pojo.Child

interface IContactTask {
    suspend fun loadContactsFromDb(forUserId: Long): ArrayList<Any?>

    suspend fun loadChildren(forUserId: Long, gradeId: Long): ArrayList<Child>
}
