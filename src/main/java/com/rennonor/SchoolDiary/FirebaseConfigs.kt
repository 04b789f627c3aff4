/*
 * Holds key names for Firebase user properties and Remote Config parameters, plus a cache
 * expiration value in seconds.
 */
package com.rennonor.SchoolDiary

import java.util.concurrent.TimeUnit

object FirebaseConfigs {

    object FirebaseUserProperties {
        const val UserRole = "user_role"
        const val SchoolBranchId = "school_branch_id"
        const val UserId = "UserId"
    }

    object FirebaseRemoteConfig{
        /**
         * The dots become underscores, giving the key
         * android_update_optional_version_com_rennonor.
         */
        val UpdateOptionalVersion = "android_update_optional_version_" + "com.rennonor".replace(".","_")
        val UpdateMandatoryVersion = "android_update_mandatory_version_" + "com.rennonor".replace(".","_")

        val UpdateOptionalVersionPopupDelay = "android_update_optional_version_popup_delay_" + "com.rennonor".replace(".","_")


        const val TrackerMapMarkerMoveAnimationSpeed = "tracker_map_marker_move_animation_speed"

        const val TrackerMapMaxZoomLevel = "tracker_map_max_zoom_level"
    }

    /**
     * One hour is 3600 seconds.
     */
    fun getCacheExpiration(): Long = TimeUnit.HOURS.toSeconds(1)

}
