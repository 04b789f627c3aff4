/*
 * Connects a floating layout's callbacks to QuestionnaireActivity: the created floating view is
 * handed to initVideoView, and both its close button and onCloseListener destroy the activity's
 * floatingLayout when one exists.
 */
package com.rennonor.SchoolDiary.activity

import android.view.View

import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.face.detection.FloatingListener

class QuestionnaireFloatingListener(private val activity: QuestionnaireActivity) : FloatingListener {
    override fun onCreateListener(v: View?) {
        activity.initVideoView(v)
        // With a null view no close listener is set.
        val btnClose = v?.findViewById<View>(R.id.btn_close)
        btnClose?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if(activity.floatingLayout!= null)
                { activity.floatingLayout!!.destroy()}
            }
        })
    }

    override fun onCloseListener() {
        if(activity.floatingLayout!= null)
        { activity.floatingLayout!!.destroy()}    }

}
