/*
 * Immutable Serializable value for one timetable period, with start and end times kept as strings
 * beside a Date and the list of teacher-subject entries for that period.
 */
package com.rennonor.SchoolDiary.services.models

import com.rennonor.SchoolDiary.pojo.TimeTable
import java.io.Serializable
import java.util.ArrayList
import java.util.Date

data class PeriodResponse(
    val periodId: Long,
    val number: Int,
    val startTime: String,
    val endTime: String,
    val name: String,
    val time: Date,
    val teacherSubjects: ArrayList<TimeTable.DayPlan.TeachersSubjects>,
) : Serializable
