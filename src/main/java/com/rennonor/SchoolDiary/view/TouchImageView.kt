/*
 * Zooms and pans an image by keeping the user's changes in a separate zoom matrix. On each change,
 * applyZoom lays that matrix over a fit-centre mapping of the drawable. The scale detector sees
 * every touch event first and handles pinch scaling. onTouchEvent tracks the last finger position
 * for one-finger panning, which only works above 1×, and reports after each event whether the
 * image is zoomed.
 */
package com.rennonor.SchoolDiary.view

import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector

import androidx.appcompat.widget.AppCompatImageView

/** An image that zooms with two fingers (1× to 4×) and moves with one while zoomed. */
class TouchImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    interface TouchImageViewListener {
        fun onTouchUpdate(zoomable: Boolean)
    }

    var touchListener: TouchImageViewListener? = null

    /**
     * zoom holds only the pinch and pan, in view coordinates; the fit to the view is computed
     * again on each apply.
     */
    private val zoom = Matrix()
    private val last = PointF()
    private var scale = 1f
    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // The scale is clamped and only the remaining factor is applied. For example, at 3× a
            // pinch of 2 would give 6, which is clamped to 4, so the matrix is scaled by 4/3 and
            // stays equal to scale.
            val next = (scale * detector.scaleFactor).coerceIn(MIN_SCALE, MAX_SCALE)
            val factor = next / scale
            scale = next
            zoom.postScale(factor, factor, detector.focusX, detector.focusY)
            // Back at 1×, the matrix is cleared so no leftover pan remains.
            if (scale == MIN_SCALE) zoom.reset()
            applyZoom()
            return true
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> last.set(event.x, event.y)
            MotionEvent.ACTION_POINTER_UP -> {
                // When one of two fingers lifts, panning continues from the finger still down, so
                // the image doesn't jump.
                val remaining = if (event.actionIndex == 0) 1 else 0
                last.set(event.getX(remaining), event.getY(remaining))
            }
            // Panning is ignored at 1× and while a pinch is in progress.
            MotionEvent.ACTION_MOVE -> if (scale > MIN_SCALE && !scaleDetector.isInProgress) {
                zoom.postTranslate(event.x - last.x, event.y - last.y)
                last.set(event.x, event.y)
                applyZoom()
            }
        }
        // Reports after every event whether the image is zoomed beyond 1×.
        touchListener?.onTouchUpdate(scale > MIN_SCALE)
        // All touch events are consumed.
        return true
    }

    private fun applyZoom() {
        if (scale == MIN_SCALE) {
            // At 1× the view returns to plain fit-centre, and the zoom matrix is not used.
            scaleType = ScaleType.FIT_CENTER
            return
        }
        val fit = Matrix()
        // Without a drawable, the current matrix is left as it is.
        val image = drawable ?: return
        fit.setRectToRect(
            android.graphics.RectF(0f, 0f, image.intrinsicWidth.toFloat(), image.intrinsicHeight.toFloat()),
            android.graphics.RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER
        )
        // The zoom is applied after the fit, so pinch focus points and pans act in view pixels.
        fit.postConcat(zoom)
        scaleType = ScaleType.MATRIX
        imageMatrix = fit
    }

    private companion object {
        const val MIN_SCALE = 1f
        const val MAX_SCALE = 4f
    }
}
