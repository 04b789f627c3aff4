package com.rennonor.SchoolDiary.activity

import com.rennonor.SchoolDiary.flutter.plugins.NativeDatabaseManagerPlugin
import com.rennonor.SchoolDiary.flutter.plugins.UserInfoManagerPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

/**
 * The child pickup screens (Flutter), opened from the home tile on the route of the user's pickup
 * permission, for the user in the "user-id" extra. Its engine gets the app's user info and database
 * channels.
 */
class FlutterChildPickupActivity : FlutterActivity() {

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val loggedInUserId = intent.getLongExtra("user-id", 0)
        flutterEngine.plugins.add(UserInfoManagerPlugin(loggedInUserId))
        flutterEngine.plugins.add(NativeDatabaseManagerPlugin(loggedInUserId))
    }
}
