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

    fun getVideoUploadTask(): IVideoUploadTask


    fun getChildrenServiceTask(): ChildrenServiceTask

    fun getAttendanceServiceTask(): IAttendanceServiceTask

    fun getChildRouteServiceTask(): ChildRouteAlert

    fun getDaycareQueries(): DaycareQueries

    fun getDaycareTask(): DaycareTask

    fun getLoginTask(): LoginTask

    @Singleton
    fun getMigrationTask(): MigrationTask

    fun getMediaQueries(): MediaQueries
    fun getIncidenceReportingTask(): IIncidentReportingTask
    fun getImmunizationTask(): IImmunizationTask
    fun getObservationsTaskKt(): IObservationsTaskKt
    fun getExternalLinksTask(): IExternalLinksTask
    fun getQuestionnairesTask(): IQuestionnairesTask
    fun getVirtualClassroomsTask(): IVirtualClassroomsTask
    fun getContactTask(): IContactTask
    fun getPaymentHistoryTask(): IPaymentHistoryTask
    fun getPaymentGatewayTask(): IPaymentGatewayTask


    fun getUserVariantsTask(): UserVariantsTask

    fun getProfileDetailsTask(): IProfileDetailsTask


    fun getGrowthTask(): GGrowthTask

    fun getTrackerTask(): ITrackerTask

    fun getEcommerceStoreTask(): IEcommerceStoreTask
    fun getStoreQueries(): StoreQueries

}
