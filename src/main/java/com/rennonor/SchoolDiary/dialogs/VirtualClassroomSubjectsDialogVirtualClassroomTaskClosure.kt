/*
 * Returns the virtual classrooms task from the app's data tasks component and looks it up again on
 * every call. The application context must be an AppRennonor, or the cast throws
 * ClassCastException.
 */
package com.rennonor.SchoolDiary.dialogs

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.tasks.IVirtualClassroomsTask

internal object VirtualClassroomSubjectsDialogVirtualClassroomTaskClosure : () -> IVirtualClassroomsTask {
    override fun invoke(): IVirtualClassroomsTask {
        return (AppRennonor.getAppContext() as AppRennonor).dataTasksComponent.virtualClassroomsTask
    }
}
