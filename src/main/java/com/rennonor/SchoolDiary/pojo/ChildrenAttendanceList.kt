/*
 * One attendance row giving a child's name, id and roll number.
 */
package com.rennonor.SchoolDiary.pojo

data class ChildrenAttendanceList(
    var name: String,
    var childId: Long,
    var rollNo: Int
)
