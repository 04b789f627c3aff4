/*
 * Returns the app's ecommerce store task from the data-tasks component, looked up again on every
 * invocation.
 */
package com.rennonor.SchoolDiary.activity.store

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.tasks.IEcommerceStoreTask

internal object SummaryScreenActivityStoreTaskClosure : () -> IEcommerceStoreTask {

    override fun invoke(): IEcommerceStoreTask = (AppRennonor.getAppContext() as AppRennonor).dataTasksComponent.ecommerceStoreTask
}
