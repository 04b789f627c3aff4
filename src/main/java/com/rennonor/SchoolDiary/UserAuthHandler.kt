package com.rennonor.SchoolDiary

import android.content.Context

object UserAuthHandler {

    fun handleNavigation(context: Context) {
    }

}
