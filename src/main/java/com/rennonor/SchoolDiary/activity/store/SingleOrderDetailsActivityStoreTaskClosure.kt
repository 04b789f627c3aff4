/*
 * Supplies the app's ecommerce store task, read from the data-tasks component on every call; the
 * cast requires the app context to be AppRennonor.
 */
package com.rennonor.SchoolDiary.activity.store

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.tasks.IEcommerceStoreTask

internal object SingleOrderDetailsActivityStoreTaskClosure : () -> IEcommerceStoreTask {
    override fun invoke(): IEcommerceStoreTask {
        return (AppRennonor.getAppContext() as AppRennonor).dataTasksComponent.ecommerceStoreTask
    }
}
