/*
 * Reads and writes downloadedDate and publishedDate on the ExamReport rows matched by academic
 * year, term, sub-term, sub-term test and child id, in the database for forUserId. The dates are
 * bound as parameters, while the ids are written into the SQL text. execSQL returns no count, so
 * an update that matches no row changes nothing and reports nothing.
 */
package com.rennonor.SchoolDiary.datalayer

import com.rennonor.SchoolDiary.pojo.ExamReport

class ExamReportQueries : AppRennonorDbContext() {
    /**
     * Holds the last value read by getDownloadedDate and is reset to "" at each call.
     */
    var date: String = ""

    fun updateDownloadedDate(downloadedDate: String, examReport: ExamReport, forUserId: Long) {
        getDb(forUserId).run {
            execSQL(
                "UPDATE  ExamReport SET downloadedDate = ?  " +
                        "WHERE academicYearId = " + examReport.academicYearId + " and termId = " + examReport.termId + " and subTermId = " + examReport.subTermId + " and subTermTestId = " + examReport.subTermTestId + " and childId = " + examReport.childId,
                arrayOf(downloadedDate)
            )
        }
    }

    /**
     * Returns "" when no row matches or the column is null; with several matching rows, the last
     * one read wins.
     */
    fun getDownloadedDate(examReport: ExamReport, forUserId: Long): String {
        this.date = ""

        val cursor = getDb(forUserId).rawQuery(
            "SELECT downloadedDate FROM ExamReport WHERE academicYearId = " + examReport.academicYearId + " and termId = " + examReport.termId + " " +
                    "and subTermId = " + examReport.subTermId + " and subTermTestId = " + examReport.subTermTestId + " and childId = " + examReport.childId, null
        )

        while (cursor.moveToNext()) {
            val date: String = cursor.getString(0) ?: ""
            this.date = date
        }
        cursor.close()
        // The local date exists only inside the loop, so this returns the field this.date.
        return date
    }

    /**
     * Same row match as updateDownloadedDate, but writes publishedDate.
     */
    fun updatePublishedDate(publishedDate: String, examReport: ExamReport, forUserId: Long) {
        getDb(forUserId).run {
            execSQL(
                "UPDATE  ExamReport SET publishedDate = ?  " +
                        "WHERE academicYearId = " + examReport.academicYearId + " and termId = " + examReport.termId + " and subTermId = " + examReport.subTermId + " and subTermTestId = " + examReport.subTermTestId + " and childId = " + examReport.childId,
                arrayOf(publishedDate)
            )
        }
    }
}
