package com.rennonor.SchoolDiary.dialogs

import android.app.Activity

import androidx.appcompat.app.AlertDialog

/** Asks the user to confirm the message; onConfirm runs only on OK. */
class ConfirmDialog(private val message: String) {

    fun show(activity: Activity, onConfirm: () -> Unit) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
