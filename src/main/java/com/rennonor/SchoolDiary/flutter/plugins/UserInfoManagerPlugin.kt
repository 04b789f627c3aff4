/*
 * Gives Flutter code the logged-in user's id and the stored authorization value over a method
 * channel named schooldiary.userinfo. The channel is created when the plugin attaches to an
 * engine, and incoming calls are routed by method name in onMethodCall. Detaching removes the
 * handler.
 */
package com.rennonor.SchoolDiary.flutter.plugins

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.PreferenceManagerKt

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class UserInfoManagerPlugin(val loggedInUserId: Long) : FlutterPlugin, MethodChannel.MethodCallHandler {

    lateinit var channel: MethodChannel

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(
            flutterPluginBinding.binaryMessenger,
            "schooldiary.userinfo"
        )
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            UserInfoManagerPluginCallMethod.GetUserId.value -> {
                // The id is sent as a string, so the Dart side gets text rather than an integer.
                result.success(loggedInUserId.toString())

            }
            UserInfoManagerPluginCallMethod.GetUserAuthHeader.value -> {
                val appContext = AppRennonor.getAppContext()
                result.success(PreferenceManagerKt.getAuthorization(appContext))
            }
            else -> {
                // Unknown method names are reported as not implemented rather than as an error.
                result.notImplemented()
            }
        }
    }

}
