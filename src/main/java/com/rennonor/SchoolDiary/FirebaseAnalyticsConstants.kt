/*
 * Holds string keys for analytics event names and their parameters in two nested objects. Constant
 * names and values differ in places: UNIVERSAL_TAG_FILTER_BUTTON_CLIKED sends the CLICKED
 * spelling, and VIRTUAL_CLASSROOM_VISITED is "VC_VISITED" among events but "VC_ID" among params.
 */
package com.rennonor.SchoolDiary

object FirebaseAnalyticsConstants {

    object Events {
        const val RESET_IS_SETUP_COMPLETE = "RESET_IS_SETUP_COMPLETE"
        const val MIGRATED_API_CALLED = "MIGRATED_API_CALLED"
        const val HOME_ACTIVITY_OPENED = "HOME_ACTIVITY_OPENED"
        const val UNIVERSAL_TAG_FILTER_BUTTON_CLIKED = "UNIVERSAL_TAG_FILTER_BUTTON_CLICKED"
        const val TAG_BUTTON_CLICKED = "TAG_BUTTON_CLICKED"
        const val MODULE_OPENED = "MODULE_OPENED_"
        const val VIRTUAL_CLASSROOM_VISITED = "VC_VISITED"
        const val VIRTUAL_CLASSROOM_MODULE_VISITED = "VC_MODULE_VISITED"
    }

    object Params {
        const val EVENT_TEXT = "EVENT_TEXT"
        const val RESPONSE_CODE = "RESPONSE_CODE"
        const val STATUS = "STATUS"
        const val VIRTUAL_CLASSROOM_VISITED = "VC_ID"
    }

}
