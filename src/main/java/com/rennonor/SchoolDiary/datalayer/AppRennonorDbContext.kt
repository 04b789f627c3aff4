/*
 * Caches one SQLite handle per instance together with the user id it serves; getDb reuses it while
 * it is open and the id matches, and otherwise opens that user's database through its helper and
 * replaces the cache.
 */
package com.rennonor.SchoolDiary.datalayer

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import com.rennonor.SchoolDiary.AppRennonor

abstract class AppRennonorDbContext {
    private var dbHolder: Pair<Long, SQLiteDatabase>? = null
    var db: SQLiteDatabase? = null
        private set

    fun getDb(forUserId: Long): SQLiteDatabase {
        if (dbHolder != null && dbHolder!!.second.isOpen && dbHolder!!.first == forUserId) {
            return dbHolder!!.second
        }
        val sqLiteHelper = AppRennonor.getSqliteHelper(forUserId).mOpenHelper
        // If write access throws SQLiteException, a read-only handle is used instead and cached
        // the same way.
        val database: SQLiteDatabase = try {
            sqLiteHelper.writableDatabase
        } catch (e: SQLiteException) {
            e.printStackTrace()
            sqLiteHelper.readableDatabase
        }
        dbHolder = Pair(forUserId, database)
        return database
    }
}
