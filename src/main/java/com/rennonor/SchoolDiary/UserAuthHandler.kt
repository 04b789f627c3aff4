package com.rennonor.SchoolDiary

import android.content.Context
import android.content.Intent
import com.rennonor.SchoolDiary.activity.v3.LoginActivity

object UserAuthHandler {

    // Back to the launcher screen on a fresh task: it routes by the stored session (login, users list or home)
    fun handleNavigation(context: Context) {
        context.startActivity(Intent(context, LoginActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

}
