/*
 * Pairs each server and hub operation with the string name stored in value.
 */
package com.rennonor.SchoolDiary.flutter.plugins

enum class CallMethod(val value: String) {
    ConnectToServer("connectToServer"),
    Reconnect("reconnect"),
    Stop("stop"),
    ListenToHubMethod("listenToHubMethod"),
    InvokeServerMethod("invokeServerMethod")
}
