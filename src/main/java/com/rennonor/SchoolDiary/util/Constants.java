/*
 * Holds build-wide settings and app-wide mutable state as static fields. The flavor values are
 * fixed when the class loads, taken from the build's flavor name. The NEED_ flags, the
 * sending-message list and the sign-in strings are plain static fields that other code sets and
 * reads, with no locking.
 */
package com.rennonor.SchoolDiary.util;

import android.app.Activity;

import com.rennonor.SchoolDiary.activity.HomeActivity;

import com.belretia.sdk.Environment;
import com.rennonor.SchoolDiary.BuildConfig;

import java.util.ArrayList;

public class Constants {

    /**
     * Constant names must match the build flavor names exactly, because APP_FLAVOR looks them up
     * with valueOf.
     */
    public enum AppFlavor {
        Euro_Daycarez, Daycarez, Zoment, School_Diary, Euro, Nps_Diary, Kido_India, BW_DIARY
    }

    /** Role permissions as the server numbers them (UserPreferenceManager.permissions). */
    public enum Permission {
        Messages_View(1),
        NoticeBoard_View(2),
        Events_View(3),
        Attendance_View(4),
        StaffAttendance_Update(5),
        Route_View(6),
        DayCare_View(7),
        Contacts_View(8),
        Fees_View(9),
        PerformanceReport_View(10),
        WeeklyPlanner_View(11),
        Library_View(12),
        Store_View(13),
        TransferCertificate_view(14),
        Observation_View(15),
        Vaccination_View(16),
        Cctv_View(17),
        Survey_View(18),
        Quiz_View(19),
        Approval_View(20),
        Whizzards_View(21),
        Incident_View(22),
        VirtualClassroom_View(23),
        ChildPickup_View(24),
        My_Downloads(25),
        Is_Proctoring(26),
        ChildPickup_Announce(27),
        ChildPickup_Staff(28),
        Fees_Details(29),
        Fees_Challan(30),
        DOB_Permission(31),
        Attendance_By_Scholar_Number(32);

        /**
         * The number the server uses for this permission; for example, Fees_View returns 9.
         */
        private final int value;

        Permission(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * valueOf throws IllegalArgumentException for a flavor with no matching constant, which makes
     * class initialisation fail.
     */
    public static final AppFlavor APP_FLAVOR = AppFlavor.valueOf(BuildConfig.FLAVOR);
    public static final boolean IS_EURO = APP_FLAVOR == AppFlavor.Euro;
    public static final boolean IS_BWDIARY = APP_FLAVOR == AppFlavor.BW_DIARY;

    /** The screen the app returns to. */
    public static Class<? extends Activity> HOME_ACTIVITY = HomeActivity.class;

    public static final String APP_URL = BuildConfig.APP_URL;
    public static final String TRANSACTIONID = "TRANSACTIONID";
    /**
     * Five minutes in milliseconds: 300000.
     */
    public static final long USER_SUMMARY_CALL_GAP = 5 * 60 * 1000L;

    /** Local ids of the messages being sent now. */
    public static final ArrayList<Long> sendingMessages = new ArrayList<>();

    /**
     * Other screens set these flags to request a refresh; all start false.
     */
    public static boolean NEED_WALL_ITEM_REFRESH = false;
    public static boolean NEED_WALL_ADD = false;
    public static boolean NEED_CHAT_REFRESH = false;
    public static boolean NEED_REFRESH_FOR_READ = false;
    public static boolean NEED_SUMMARY_REFRESH = false;

    /**
     * Starts as NONE, and the string fields below start as null until something sets them.
     */
    public static Environment environment = Environment.NONE;
    public static String SIGNIN_ID;
    public static String SIGNIN_SECRET;
    public static String SIGNUP_ID;
    public static String SIGNUP_SECRET;
    public static String VANITY;
    public static String BILL_URL;
    public static String BILL_URL_ORG;
}
