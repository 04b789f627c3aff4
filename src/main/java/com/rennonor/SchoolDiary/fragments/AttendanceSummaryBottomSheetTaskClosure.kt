/*
 * A function object that, on each call, returns the attendanceServiceTask of the application's
 * dataTasksComponent, reached by casting the app context to AppRennonor.
 */
package com.rennonor.SchoolDiary.fragments

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.tasks.IAttendanceServiceTask

internal object AttendanceSummaryBottomSheetTaskClosure: () -> IAttendanceServiceTask {
    override fun invoke(): IAttendanceServiceTask {
        val appComponent = AppRennonor.getAppContext() as AppRennonor
        return appComponent.dataTasksComponent.attendanceServiceTask
    }
}
