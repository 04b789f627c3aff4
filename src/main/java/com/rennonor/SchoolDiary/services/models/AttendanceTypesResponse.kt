/*
 * Describes one attendance type as mutable, non-null fields plus a default flag.
 */
package com.rennonor.SchoolDiary.services.models

class AttendanceTypesResponse(
	var id: Long,
	var attendanceMode: String,
	var attendanceTypeFor: String,
	var attendanceType: String,
	var initialAttendanceType: String,
	var isDefault: Boolean
)
