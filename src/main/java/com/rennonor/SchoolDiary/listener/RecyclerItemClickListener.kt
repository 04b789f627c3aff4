/*
 * Turns touches on a RecyclerView into item click and long-press callbacks. onInterceptTouchEvent
 * stores the RecyclerView and feeds the event to a GestureDetector. A single tap-up then reports
 * onItemClick with the child's adapter position. Long presses are resolved against the stored
 * RecyclerView, and returning false leaves touches to the list.
 */
package com.rennonor.SchoolDiary.listener

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RecyclerItemClickListener(context: Context?, private val mListener: OnItemClickListener?) : RecyclerView.OnItemTouchListener {
    private val mGestureDetector: GestureDetector
    /**
     * This field is set on every intercepted event and read by onLongPress, so it stays null until
     * the first touch.
     */
    private var recyclerView: RecyclerView? = null

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int)
        fun onItemLongPress(childView: View?, position: Int)
    }

    override fun onInterceptTouchEvent(view: RecyclerView, e: MotionEvent): Boolean {
        recyclerView = view
        val childView = view.findChildViewUnder(e.x, e.y)
        // Short-circuiting means the detector only receives events that land on a child while a
        // listener exists.
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            mListener!!.onItemClick(childView, view.getChildAdapterPosition(childView))
        }
        return false
    }

    override fun onTouchEvent(view: RecyclerView, motionEvent: MotionEvent) {
        TODO("Not yet implemented")
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

    }

    init {
        mGestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                return true
            }

            override fun onLongPress(e: MotionEvent) {
                val childView = recyclerView?.findChildViewUnder(e.x, e.y)
                if (childView != null && mListener != null) {
                    mListener.onItemLongPress(childView, recyclerView!!.getChildAdapterPosition(childView))
                }
            }
        })
    }
}
