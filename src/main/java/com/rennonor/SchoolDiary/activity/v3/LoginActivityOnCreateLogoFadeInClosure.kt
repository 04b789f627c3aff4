/*
 * Posted 400 ms after setup for flavors other than BW_DIARY. It reveals the logo card in a circle
 * and animates it to its resting position and full opacity over 400 ms.
 */
package com.rennonor.SchoolDiary.activity.v3

import androidx.cardview.widget.CardView
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.createCircularReveal

class LoginActivityOnCreateLogoFadeInClosure (private val owner: LoginActivityOnCreateClosure) : Runnable {

    override fun run() {
        owner.activity.findViewById<CardView>(R.id.logoImageCard).createCircularReveal(duration = 400L)
        owner.activity.findViewById<CardView>(R.id.logoImageCard).animate().translationY(0f).alpha(1f).setDuration(400).start()
    }

}
