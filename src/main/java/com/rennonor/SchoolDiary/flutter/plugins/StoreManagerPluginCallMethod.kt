/*
 * Method names the Dart side sends on the store channel.
 */
package com.rennonor.SchoolDiary.flutter.plugins

enum class StoreManagerPluginCallMethod(val value: String) {
    GetProductIds("getProductIds"),
    Send("send")
}
