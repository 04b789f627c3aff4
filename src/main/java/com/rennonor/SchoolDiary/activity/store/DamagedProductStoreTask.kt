/*
 * A function object that, on each call, returns the app's ecommerce store task from its data-tasks
 * component.
 */
package com.rennonor.SchoolDiary.activity.store

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.tasks.IEcommerceStoreTask

internal object DamagedProductStoreTask : () -> IEcommerceStoreTask {

    override fun invoke(): IEcommerceStoreTask {
        return (AppRennonor.getAppContext() as AppRennonor).dataTasksComponent.ecommerceStoreTask
    }
}
