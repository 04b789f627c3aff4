/*
 * Orders attendance entries by periodNumber, smallest first, with compareValues placing a null
 * number before any other; anything that isn't an AttendanceChildResponse.Attendance fails the
 * cast.
 */
package com.rennonor.SchoolDiary.fragments

import com.rennonor.SchoolDiary.pojo.AttendanceChildResponse

class AttendanceSummaryBottomSheetPeriodNumberComparator<T> : Comparator<Any?> {
    override fun compare(t1: Any?, t2: Any?): Int {
        val p1 = t1 as AttendanceChildResponse.Attendance
        val p2 = t2 as AttendanceChildResponse.Attendance
        return compareValues(p1.periodNumber, p2.periodNumber)
    }
}
