/*
 * Holds process-wide state that screens reach through static members: the application context, the
 * logged-in user, one database helper per user, analytics, and lazily built dependency components.
 * onCreate sets appContext first because setLoggedInUserId and getSqliteHelper read it. It then
 * starts analytics, the database library and image loading, restores the last user and applies the
 * stored language. The static helpers therefore work only once the Application has been created.
 */
package com.rennonor.SchoolDiary;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.dependencies.components.DaggerDataTasksComponent;
import com.rennonor.SchoolDiary.dependencies.components.DaggerNetComponent;
import com.rennonor.SchoolDiary.network.ServerPicasso;
import com.rennonor.SchoolDiary.dependencies.components.DataTasksComponent;
import com.rennonor.SchoolDiary.dependencies.components.NetComponent;
import com.rennonor.SchoolDiary.dependencies.modules.AppModule;
import com.rennonor.SchoolDiary.dependencies.modules.DataTasksModule;
import com.rennonor.SchoolDiary.dependencies.modules.NetModule;
import com.rennonor.SchoolDiary.pojo.EYFSEntry;
import com.rennonor.SchoolDiary.pojo.ObservationHeader;
import com.rennonor.SchoolDiary.util.IOUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppRennonor extends Application {

    public static Context appContext;
    public static long loggedInUserId;
    public static boolean paymentStatus;
    public static boolean isPaymentCompleted;
    public static EYFSEntry eyfsEntry;
    public static List<EYFSEntry> contributesList;
    public static String selectedGrade;

    private static Integer selectedAcademicYear;
    private static double finalPaymentAmount;
    private static FirebaseAnalytics firebaseAnalytics;
    private static Map<Long, SqliteHelper> sqliteHelpers = new HashMap<>();

    public ObservationHeader headersTemp;
    private String feePaymentType;
    private NetComponent netComponent;
    private DataTasksComponent dataTasksComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, since the static helpers and later steps build on this context.
        appContext = this;
        sqliteHelpers = new HashMap<>();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        FlowManager.init(FlowConfig.builder(this).build());
        ServerPicasso.install(this);
        // Restores the user saved by setLoggedInUserId on an earlier run.
        loggedInUserId = PreferenceManagerKt.INSTANCE.getDefaultUserId(this);
        applyLanguage();
    }

    /** The language chosen in the settings (SettingActivity.changeLanguage) stands from the app's start on. */
    private void applyLanguage() {
        Locale locale = new Locale(PreferenceManagerKt.INSTANCE.getLanguage(this));
        // When the stored language already matches the default, the configuration is left alone:
        // "en" against an English default returns here.
        if (locale.getLanguage().equals(Locale.getDefault().getLanguage())) return;
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        IOUtils.setSystemLocale(config, locale);
        // Updating the resources' configuration makes strings looked up afterwards come in the
        // chosen language.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Built on the first call and reused after that; synchronized so two threads can't each build
     * one.
     */
    public synchronized NetComponent getNetComponent() {
        if (netComponent == null) {
            netComponent = DaggerNetComponent.builder().appModule(new AppModule(this)).netModule(new NetModule(BuildConfig.BASE_URL)).build();
        }
        return netComponent;
    }

    public synchronized DataTasksComponent getDataTasksComponent() {
        if (dataTasksComponent == null) {
            // Builds its own AppModule and NetModule rather than reusing getNetComponent's, so the
            // two components are separate graphs.
            dataTasksComponent = DaggerDataTasksComponent.builder().appModule(new AppModule(this)).netModule(new NetModule(BuildConfig.BASE_URL)).dataTasksModule(new DataTasksModule()).build();
        }
        return dataTasksComponent;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static long getLoggedInUserId() {
        return loggedInUserId;
    }

    /** The user is also kept as the default one, whom the app opens as on its next start. */
    public static void setLoggedInUserId(long userId) {
        loggedInUserId = userId;
        PreferenceManagerKt.INSTANCE.setDefaultUserId(userId, appContext);
    }

    /** Each user has an own database file; one helper per user is kept open. */
    public static synchronized SqliteHelper getSqliteHelper(long userId) {
        // A user id seen for the first time creates and caches a helper; later calls with the same
        // id return that same instance.
        SqliteHelper helper = sqliteHelpers.get(userId);
        if (helper == null) {
            helper = new SqliteHelper(appContext, userId);
            sqliteHelpers.put(userId, helper);
        }
        return helper;
    }

    public SqliteHelper.DatabaseHandler getDatabaseHandler(long userId) {
        return getSqliteHelper(userId).mOpenHelper;
    }

    public static boolean checkNetworkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network counts as offline.
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    public static Integer getSelectedAcademicYear() {
        // Null until setSelectedAcademicYear is first called, hence the boxed Integer.
        return selectedAcademicYear;
    }

    public static void setSelectedAcademicYear(int index) {
        selectedAcademicYear = index;
    }

    public static void setFinalPaymentAmount(double amount) {
        finalPaymentAmount = amount;
    }

    public void setFeePaymentType(String type) {
        feePaymentType = type;
    }
}
