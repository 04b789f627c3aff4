/*
 * Confirms deletion of one question from the questionnaire being built, then updates both the
 * on-screen list and the stored copy.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.app.AlertDialog
import android.content.DialogInterface

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.pojo.Question

private class DeleteQuestionOnShowListener(
    private val activity: CreateQuestionnaireActivity,
    private val alertDialog: AlertDialog,
    private val question: Question
) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        // The click handler is set once the dialog is shown so that dismissal happens only after
        // the deletion work finishes.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            activity.questionList.remove(question)
            activity.adapter.notifyDataSetChanged()
            // The old stored list is cleared before the edited list is saved for the logged-in
            // user.
            activity.preferences.edit().remove("question_list").apply()
            // Save the updated question list in the user's preferences
            UserPreferenceManager.forUser(AppRennonor.getLoggedInUserId())
                .questionList = activity.questionList
            di.dismiss()
        }
    }
}
