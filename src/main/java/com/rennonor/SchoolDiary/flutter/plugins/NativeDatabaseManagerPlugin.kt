/*
 * Answers calls on the "schooldiary.database" method channel. It returns the database file path
 * for the user passed to the constructor, or a fixed version number. Any other method name gets
 * notImplemented. The handler is registered on attach and cleared on detach.
 */
package com.rennonor.SchoolDiary.flutter.plugins

import androidx.annotation.NonNull
import com.rennonor.SchoolDiary.AppRennonor
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class NativeDatabaseManagerPlugin(val loggedInUserId: Long) : FlutterPlugin, MethodCallHandler {
    lateinit var channel: MethodChannel

    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "schooldiary.database")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
        if (call.method == NativeDatabaseManagerPluginCallMethod.GetDbPathForLoggedInUserId.value) {
            // The file name embeds the user id: loggedInUserId 7 gives "SchoolDiary_7.db" inside
            // the app's database directory.
            val databasePath = AppRennonor.getAppContext().getDatabasePath("SchoolDiary_${loggedInUserId}.db").path
            result.success(databasePath)
        } else if (call.method == NativeDatabaseManagerPluginCallMethod.GetDbVersion.value) {
            val version = 44
            result.success(version)
        } else {
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPluginBinding) {
        // Clearing the handler stops the channel from dispatching to this instance after detach.
        channel.setMethodCallHandler(null)
    }
}
