/*
 * Shows an inflated layout as an overlay window pinned to the top-right corner through the system
 * WindowManager. create() looks up the window manager and adds the view and params, both built
 * lazily on first read and then cached. destroy() removes the view and clears all three cached
 * fields, so the next create() inflates a fresh view and rebuilds its params. create() must run
 * before destroy() has anything to remove.
 */
package com.rennonor.SchoolDiary.face.detection

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.LayoutRes

class FloatingWindowModule(context : Context, @LayoutRes viewID : Int){
    private val context : Context
    @LayoutRes
    private val layoutRes : Int
    var windowManager : WindowManager? = null
        private set
    private var layoutParams : WindowManager.LayoutParams? = null
    private var cachedView : View? = null

    init {
        this.context = context
        layoutRes = viewID
    }

    fun create() {
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager?.addView(view, params)
    }

    val params : WindowManager.LayoutParams
        get() {
            if (layoutParams == null) {
                layoutParams = WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    windowType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
                )
            }
            // Gravity is set on every read, including reads that return the cached params.
            layoutParams?.gravity = Gravity.TOP or Gravity.RIGHT
            return layoutParams!!
        }

    val view : View?
        get(){
            if (cachedView == null) {
                cachedView = View.inflate(context, layoutRes, null)
            }
            return cachedView
        }

    val windowType : Int
            get() {
                // API 26 (O) and later use TYPE_APPLICATION_OVERLAY; older releases fall back to
                // TYPE_PHONE.
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE
            }

    fun destroy() {
        try {
            // If create() never ran, both fields are null and removal is skipped.
            if (windowManager != null && cachedView != null) {
                windowManager!!.removeViewImmediate(cachedView!!)
            }
        } catch (e: IllegalArgumentException) {
            // removeViewImmediate throws IllegalArgumentException when the view is not attached;
            // this is logged, not rethrown.
            e.printStackTrace()
        } finally {
            // The finally block resets state even after a failed removal.
            layoutParams = null
            cachedView = null
            windowManager = null
        }
    }
}
