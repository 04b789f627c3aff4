package com.rennonor.SchoolDiary.view

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.rennonor.SchoolDiary.R

/**
 * Previews a picked image under the screen's title, as its callers say; its Send sends the picture through the screen's
 * own btnSendImage (which reads the screen's imageFilePath), Cancel keeps it unsent. isShow is the preview module's flag
 * (EURO73) that the callers set; the dialog shows without it too, as its Send is the picked picture's only way out.
 */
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
                setText(R.string.send)
                setOnClickListener {
                    dismiss()
                    activity.findViewById<View>(R.id.btnSendImage)?.performClick()
                }
            })
            addView(Button(activity).apply {
                setText(R.string.cancel)
                setOnClickListener { dismiss() }
            })
        })
    }

    override fun show() {
        if (!activity.isFinishing) super.show()
    }
}
