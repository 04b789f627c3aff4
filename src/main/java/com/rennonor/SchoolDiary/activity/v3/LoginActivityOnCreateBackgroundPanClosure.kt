/*
 * On each frame of the login background animation, reads the animated fraction, shifts the login
 * image left by that fraction of its width, and scales it up by the same amount.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.animation.ValueAnimator
import android.widget.ImageView
import com.rennonor.SchoolDiary.R

class LoginActivityOnCreateBackgroundPanClosure (private val owner: LoginActivityOnCreateClosure) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val offset = animation.animatedValue as Float
        // Example: offset 0.2 on a 2400 px wide image gives translationX -480 and a scale of 1.2
        // on both axes.
        owner.activity.findViewById<ImageView>(R.id.loginImage).translationX = -owner.activity.findViewById<ImageView>(R.id.loginImage).width * offset
        owner.activity.findViewById<ImageView>(R.id.loginImage).scaleY = 1 + offset
        owner.activity.findViewById<ImageView>(R.id.loginImage).scaleX = 1 + offset
    }

}
