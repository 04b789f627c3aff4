/*
 * Snapshots a view, rounds the snapshot, and animates the copy across the activity's window onto a
 * destination view while shrinking it to a tenth of its size. Callers chain the setters, each
 * returning this instance, and then call startAnimation. If the activity, target or destination is
 * missing, startAnimation does nothing. The copy is added to the window's decor view only while
 * the animation runs.
 */
package com.rennonor.SchoolDiary.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

/** Flies a round copy of the target view onto the destination view (the add-to-cart animation). */
class CircleAnimationUtil {

    private var activity: Activity? = null
    private var targetView: View? = null
    private var destView: View? = null
    /**
     * In milliseconds; setMoveDuration takes an Int and widens it.
     */
    private var moveDuration = 1000L
    private var animationListener: Animator.AnimatorListener? = null

    fun attachActivity(activity: Activity?) = apply { this.activity = activity }

    fun setTargetView(view: View?) = apply { targetView = view }

    fun setDestView(view: View?) = apply { destView = view }

    fun setMoveDuration(duration: Int) = apply { moveDuration = duration.toLong() }

    fun setAnimationListener(listener: Animator.AnimatorListener) = apply { animationListener = listener }

    fun startAnimation() {
        val activity = activity ?: return
        val target = targetView ?: return
        val dest = destView ?: return
        // An unmeasured target would need a bitmap of zero size, so nothing starts.
        if (target.width == 0 || target.height == 0) return
        val root = activity.window.decorView as ViewGroup
        val bitmap = Bitmap.createBitmap(target.width, target.height, Bitmap.Config.ARGB_8888)
        target.draw(Canvas(bitmap))
        val flying = ImageView(activity).apply {
            // A radius of half the larger side turns a square snapshot into a circle.
            setImageBitmap(BitmapUtils.getRoundedCornerBitmap(bitmap, Math.max(bitmap.width, bitmap.height) / 2))
            layoutParams = ViewGroup.LayoutParams(target.width, target.height)
        }
        val start = IntArray(2).also { target.getLocationInWindow(it) }
        val end = IntArray(2).also { dest.getLocationInWindow(it) }
        // Window coordinates serve directly as positions in the decor view, whose origin is the
        // window's origin.
        flying.x = start[0].toFloat()
        flying.y = start[1].toFloat()
        root.addView(flying)
        // Aligns the copy's centre with the destination's centre: a destination at x 600 and 48
        // wide with a target 200 wide gives 600 + 24 - 100 = 524. Scaling pivots on the view's
        // centre by default, so the shrunk copy ends centred there.
        val endX = end[0] + dest.width / 2f - target.width / 2f
        val endY = end[1] + dest.height / 2f - target.height / 2f
        AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(flying, View.X, endX),
                ObjectAnimator.ofFloat(flying, View.Y, endY),
                ObjectAnimator.ofFloat(flying, View.SCALE_X, 0.1f),
                ObjectAnimator.ofFloat(flying, View.SCALE_Y, 0.1f)
            )
            duration = moveDuration
            // Removes the copy when the animation ends; the caller's listener is added after this
            // one.
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    root.removeView(flying)
                }
            })
            animationListener?.let { addListener(it) }
            start()
        }
    }
}
