package com.rennonor.SchoolDiary

import android.content.Context
import android.net.Uri

// The app-wide preferences that screens read by these names; the values live in PreferenceManagerKt.

fun getCameraURI(context: Context): Uri? = PreferenceManagerKt.getCameraURI(context)

fun setCameraURI(uri: String, context: Context) = PreferenceManagerKt.setCameraURI(uri, context)

fun setBackgroundTime(time: Int, context: Context) = PreferenceManagerKt.setBackgroundTime(time, context)

val Context.unAuthorized: Boolean
    get() = PreferenceManagerKt.getUnAuthorized(this)

val Context.hasMigratedToken: Boolean
    get() = PreferenceManagerKt.getHasMigratedToken(this)
