/*
 * Loads the platform fast-out-slow-in interpolator once and returns that same instance on later
 * calls, so the context matters only on the first call.
 */
package com.rennonor.SchoolDiary.util

import android.content.Context
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator

object AnimUtils {

    private var fastOutSlowIn: Interpolator? = null

    fun getFastOutSlowInInterpolator(context: Context?): Interpolator {
        return fastOutSlowIn ?: AnimationUtils.loadInterpolator(context, android.R.interpolator.fast_out_slow_in)
            .also { fastOutSlowIn = it }
    }
}
