package com.rennonor.SchoolDiary.activity.store

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.tasks.IEcommerceStoreTask

/** The app's ecommerce store task, from its data-tasks component. */
object StoreTaskFactory : IEcommerceStoreTask by (AppRennonor.getAppContext() as AppRennonor).dataTasksComponent.ecommerceStoreTask
