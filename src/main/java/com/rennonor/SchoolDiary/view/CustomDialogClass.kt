package com.rennonor.SchoolDiary.view

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** Previews a picked image under the screen's title; shown only where the preview module is on (isShow). */
class CustomDialogClass(
    private val activity: Activity,
    private val bitmap: Bitmap?,
    private val title: String?,
    private val isShow: Boolean
) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(TextView(activity).apply { text = title })
            addView(ImageView(activity).apply {
                adjustViewBounds = true
                setImageBitmap(bitmap)
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(Button(activity).apply {
                setText(android.R.string.ok)
                setOnClickListener { dismiss() }
            })
        })
    }

    override fun show() {
        if (isShow && !activity.isFinishing) super.show()
    }
}
