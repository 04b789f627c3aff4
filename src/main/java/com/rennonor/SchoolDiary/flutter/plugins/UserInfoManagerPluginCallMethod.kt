/*
 * Method names the Flutter side sends to query user info.
 */
package com.rennonor.SchoolDiary.flutter.plugins

enum class UserInfoManagerPluginCallMethod(val value: String) {
    GetUserId("getLoggedInUserId"),
    GetUserAuthHeader("getUserAuthHeader");
}
