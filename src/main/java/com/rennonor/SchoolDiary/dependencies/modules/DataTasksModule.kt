/*
 * Supplies the Dagger bindings that map task interfaces to concrete classes. Each concrete class
 * is built from Retrofit, shared query objects or the application context. The query classes are
 * created with no arguments as singletons, so every task that asks for one receives the same
 * instance. Most bindings are @Singleton, but provideAttendanceServiceTask and
 * provideUserVariantsTask have no scope and run again on every request. Dagger links the providers
 * by parameter type, so their order in this class does not matter.
 */
package com.rennonor.SchoolDiary.dependencies.modules

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.datalayer.ContactQueries
import com.rennonor.SchoolDiary.datalayer.DaycareQueries
import com.rennonor.SchoolDiary.datalayer.MediaQueries
import com.rennonor.SchoolDiary.datalayer.StoreQueries
import com.rennonor.SchoolDiary.datalayer.WallQueries
import com.rennonor.SchoolDiary.tasks.AttendanceServiceTask
import com.rennonor.SchoolDiary.tasks.ChildRouteAlert
import com.rennonor.SchoolDiary.tasks.ChildRouteAlertTask
import com.rennonor.SchoolDiary.tasks.ContactTask
import com.rennonor.SchoolDiary.tasks.DaycareTask
import com.rennonor.SchoolDiary.tasks.EcommerceStoreTask
import com.rennonor.SchoolDiary.tasks.ExternalLinksTask
import com.rennonor.SchoolDiary.tasks.GGrowthTask
import com.rennonor.SchoolDiary.tasks.GrowthTask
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
import com.rennonor.SchoolDiary.tasks.ImmunizationTask
import com.rennonor.SchoolDiary.tasks.IncidentReportingTask
import com.rennonor.SchoolDiary.tasks.ObservationsTaskKt
import com.rennonor.SchoolDiary.tasks.PaymentGatewayTask
import com.rennonor.SchoolDiary.tasks.PaymentHistoryTask
import com.rennonor.SchoolDiary.tasks.ProfileDetailsTask
import com.rennonor.SchoolDiary.tasks.QuestionnairesTask
import com.rennonor.SchoolDiary.tasks.TrackerTask
import com.rennonor.SchoolDiary.tasks.UserVariantsTask
import com.rennonor.SchoolDiary.tasks.VideoUploadTask
import com.rennonor.SchoolDiary.tasks.VirtualClassroomsTask

import dagger.Module
import dagger.Provides

import java.lang.ref.WeakReference

import javax.inject.Singleton

import retrofit2.Retrofit

@Module
class DataTasksModule {

    /**
     * One VideoUploadTask per component, built on the Retrofit supplied by the other modules.
     */
    @Singleton
    @Provides
    fun provideVideoUploadTask(retrofit:Retrofit): IVideoUploadTask {
        return VideoUploadTask(retrofit)
    }

    @Provides
    @Singleton
    fun provideTrackerTask(retrofit: Retrofit) : ITrackerTask {
        return TrackerTask(retrofit)
    }

    @Provides
    @Singleton
    fun provideStoreQueries() : StoreQueries {
        return  StoreQueries()
    }

    @Provides
    @Singleton
    fun provideMediaQueries() : MediaQueries {
        return MediaQueries()
    }

    @Provides
    @Singleton
    fun providePaymentGateway(retrofit: Retrofit) : IPaymentGatewayTask {
        return  PaymentGatewayTask(retrofit)
    }

    @Provides
    @Singleton
    fun provideDaycareQueries() : DaycareQueries {
        return  DaycareQueries()
    }

    /**
     * DaycareTask receives the same DaycareQueries and MediaQueries singletons that the component
     * also exposes directly.
     */
    @Provides
    @Singleton
    fun provideDaycareTask(daycareQueries: DaycareQueries, mediaQueries: MediaQueries, retrofit: Retrofit) : DaycareTask {
        return  DaycareTask(daycareQueries, mediaQueries, retrofit)
    }

    /**
     * No scope, so a new task is built for each injection. It holds the application context only
     * through a WeakReference.
     */
    @Provides
    fun provideAttendanceServiceTask(application: AppRennonor, retrofit: Retrofit) : IAttendanceServiceTask {
        return  AttendanceServiceTask(WeakReference(application.applicationContext), retrofit)
    }

    /**
     * Shares the single StoreQueries instance with the component's storeQueries property.
     */
    @Provides
    @Singleton
    fun provideEcommerceStoreTask(storeQueries: StoreQueries, retrofit: Retrofit) : IEcommerceStoreTask {
        return  EcommerceStoreTask(storeQueries, retrofit)
    }



    @Provides
    @Singleton
    fun provideImmunizationsTaskKt(retrofit: Retrofit): IImmunizationTask {
        return ImmunizationTask(retrofit)
    }

    @Provides
    @Singleton
    fun provideObservationsTaskKt(retrofit: Retrofit): IObservationsTaskKt {
        return ObservationsTaskKt(retrofit)
    }

    /**
     * Takes the WallQueries singleton from provideWallQueries.
     */
    @Provides
    @Singleton
    fun provideDetailsTask(wallQueries: WallQueries): IProfileDetailsTask {
        return ProfileDetailsTask( wallQueries)
    }


    /**
     * ContactTask gets the same ContactQueries instance that provideIncidenceReportingTask
     * receives.
     */
    @Provides
    @Singleton
    fun provideContactTask(contactQueries: ContactQueries): IContactTask {
        return ContactTask( contactQueries)
    }
    @Provides
    @Singleton
    fun provideExternalLinksTask(retrofit: Retrofit): IExternalLinksTask {
        return ExternalLinksTask(retrofit)
    }
    /**
     * Unscoped, and bound as the concrete class rather than an interface, so each request
     * constructs a new UserVariantsTask.
     */
    @Provides
    fun provideUserVariantsTask(retrofit: Retrofit): UserVariantsTask {
        return UserVariantsTask(retrofit)
    }

    /**
     * Bound under GGrowthTask, so only requests for that type resolve to this GrowthTask.
     */
    @Singleton
    @Provides
    fun provideMeasurementsTask(retrofit:Retrofit): GGrowthTask {
        return GrowthTask(retrofit)
    }
    /**
     * Binds ChildRouteAlert to the ChildRouteAlertTask implementation.
     */
    @Singleton
    @Provides
    fun provideRouteAlertTask(retrofit:Retrofit): ChildRouteAlert {
        return ChildRouteAlertTask(retrofit)
    }

    /**
     * Unlike the attendance task, QuestionnairesTask receives the application context directly
     * rather than through a WeakReference.
     */
    @Provides
    @Singleton
    fun provideQuestionnairesTask(application: AppRennonor, retrofit: Retrofit): IQuestionnairesTask {
        return QuestionnairesTask(application.applicationContext,retrofit)
    }
    /**
     * Creates the one ContactQueries that both the contact and incident-reporting tasks are built
     * on.
     */
    @Provides
    @Singleton
    fun provideIncidenceReportQueries() : ContactQueries {
        return  ContactQueries()
    }


    /**
     * The incidentQueries parameter is that shared ContactQueries singleton.
     */
    @Singleton
    @Provides
    fun provideIncidenceReportingTask(
        incidentQueries: ContactQueries,
        retrofit:Retrofit
    ): IIncidentReportingTask {
        return IncidentReportingTask(incidentQueries,retrofit)
    }

    @Provides
    @Singleton
    fun provideVirtualClassroomsTask(retrofit:Retrofit): IVirtualClassroomsTask {
        return VirtualClassroomsTask(retrofit)
    }
    @Provides
    @Singleton
    fun providePaymentHistoryTask(retrofit:Retrofit): IPaymentHistoryTask {
        return PaymentHistoryTask(retrofit)
    }
    /**
     * Consumed by provideDetailsTask; DataTasksComponent has no property exposing it.
     */
    @Provides
    @Singleton
    fun provideWallQueries(): WallQueries {
        return WallQueries()
    }

}
