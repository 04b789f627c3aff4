/*
 * Declares attendance operations for a user. Attendance types come back through an optional
 * callback instead of a return value. Periods and period summaries are looked up for a grade, and
 * attendance for a child, each on a date passed as a string.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.pojo.AttendanceChildResponse
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.models.AttendanceTypesResponse
import com.rennonor.SchoolDiary.services.models.PeriodResponse

interface IAttendanceServiceTask {

    fun getAttendanceTypes(forUserId: Long, onComplete: ((translations: ArrayList<AttendanceTypesResponse>) -> Unit)?)

    suspend fun getPeriodList(forUserId: Long, gradeId : Long, date : String): Result<ArrayList<PeriodResponse>?>

    suspend fun getPeriodSummary(forUserId: Long, gradeId : Long, date : String): Result<AttendanceChildResponse?>

    /**
     * Unlike the other two lookups, the result type here is not nullable.
     */
    suspend fun getChildAttendance(forUserId: Long, childId : Long, date : String): Result<AttendanceChildResponse>

}
