/*
 * Method names that onMethodCall compares against incoming call.method strings.
 */
package com.rennonor.SchoolDiary.flutter.plugins

enum class NativeDatabaseManagerPluginCallMethod(val value: String) {
    GetDbPathForLoggedInUserId("getDbPathForLoggedInUserId"),
    GetDbVersion("getDbVersion")
}
