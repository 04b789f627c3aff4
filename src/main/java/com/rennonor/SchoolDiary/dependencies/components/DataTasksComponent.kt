/*
 * Dagger singleton component built from AppModule, NetModule and DataTasksModule that hands out
 * the app's task and query objects as provision properties. Dagger answers each property from the
 * matching binding, and every @Singleton binding is created once per component instance. Because
 * of this, query objects read here are the same instances that are injected into the tasks using
 * them. Bindings with no scope, such as the attendance and user-variants tasks, produce a new
 * object on every property read.
 */
package com.rennonor.SchoolDiary.dependencies.components

import com.rennonor.SchoolDiary.MigrationTask
import com.rennonor.SchoolDiary.datalayer.DaycareQueries
import com.rennonor.SchoolDiary.datalayer.MediaQueries
import com.rennonor.SchoolDiary.datalayer.StoreQueries
import com.rennonor.SchoolDiary.dependencies.modules.AppModule
import com.rennonor.SchoolDiary.dependencies.modules.DataTasksModule
import com.rennonor.SchoolDiary.dependencies.modules.NetModule
import com.rennonor.SchoolDiary.tasks.ChildRouteAlert
import com.rennonor.SchoolDiary.tasks.ChildrenServiceTask
import com.rennonor.SchoolDiary.tasks.DaycareTask
import com.rennonor.SchoolDiary.tasks.GGrowthTask
import com.rennonor.SchoolDiary.tasks.IAttendanceServiceTask
import com.rennonor.SchoolDiary.tasks.IContactTask
import com.rennonor.SchoolDiary.tasks.IEcommerceStoreTask
import com.rennonor.SchoolDiary.tasks.IExternalLinksTask
import com.rennonor.SchoolDiary.tasks.IImmunizationTask
import com.rennonor.SchoolDiary.tasks.IIncidentReportingTask
import com.rennonor.SchoolDiary.tasks.IObservationsTaskKt
import com.rennonor.SchoolDiary.tasks.IPaymentGatewayTask
import com.rennonor.SchoolDiary.tasks.IPaymentHistoryTask
import com.rennonor.SchoolDiary.tasks.IProfileDetailsTask
import com.rennonor.SchoolDiary.tasks.IQuestionnairesTask
import com.rennonor.SchoolDiary.tasks.ITrackerTask
import com.rennonor.SchoolDiary.tasks.IVideoUploadTask
import com.rennonor.SchoolDiary.tasks.IVirtualClassroomsTask
import com.rennonor.SchoolDiary.tasks.LoginTask
import com.rennonor.SchoolDiary.tasks.UserVariantsTask

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = [AppModule::class, NetModule::class, DataTasksModule::class])
interface DataTasksComponent {

    val videoUploadTask: IVideoUploadTask


    val childrenServiceTask: ChildrenServiceTask

    /**
     * Unscoped binding, so each read builds a fresh AttendanceServiceTask.
     */
    val attendanceServiceTask: IAttendanceServiceTask

    /**
     * Resolved to ChildRouteAlertTask, created on the shared Retrofit.
     */
    val childRouteServiceTask: ChildRouteAlert

    /**
     * The same DaycareQueries instance that daycareTask was constructed with.
     */
    val daycareQueries: DaycareQueries

    val daycareTask: DaycareTask

    val loginTask: LoginTask

    @get:Singleton
    val migrationTask: MigrationTask

    val mediaQueries: MediaQueries
    /**
     * Built on the same ContactQueries instance as contactTask.
     */
    val incidenceReportingTask: IIncidentReportingTask
    val immunizationTask: IImmunizationTask
    val observationsTaskKt: IObservationsTaskKt
    val externalLinksTask: IExternalLinksTask
    val questionnairesTask: IQuestionnairesTask
    val virtualClassroomsTask: IVirtualClassroomsTask
    val contactTask: IContactTask
    val paymentHistoryTask: IPaymentHistoryTask
    val paymentGatewayTask: IPaymentGatewayTask


    /**
     * Unscoped, so each read returns a new UserVariantsTask.
     */
    val userVariantsTask: UserVariantsTask

    val profileDetailsTask: IProfileDetailsTask


    /**
     * Resolved to GrowthTask.
     */
    val growthTask: GGrowthTask

    val trackerTask: ITrackerTask

    val ecommerceStoreTask: IEcommerceStoreTask
    /**
     * The same StoreQueries instance held by ecommerceStoreTask.
     */
    val storeQueries: StoreQueries

}
