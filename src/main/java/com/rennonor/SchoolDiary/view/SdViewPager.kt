/*
 * A ViewPager whose swipe interception can be switched off through isEnabled.
 */
package com.rennonor.SchoolDiary.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

import com.rennonor.SchoolDiary.util.Logger

class SdViewPager(context: Context, attributeSet: AttributeSet) : ViewPager(context, attributeSet) {

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {

        Logger.logger("isEnabled: ${isEnabled}")
        // When disabled it never intercepts, so child views get every touch; each call is logged
        // first.
        if(isEnabled) {
            try {
                return super.onInterceptTouchEvent(ev)
            } catch (t: Throwable) {
                // any failure means the event is not intercepted
            }
        }

        return false
    }
}
