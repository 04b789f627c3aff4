/*
 * Loads classroom subjects for the dialog it holds and updates that dialog's views from the
 * result. It first shows a loading state, schedules a helper to run after five seconds and wires
 * the cancel button to another helper, passing this closure to both. Then it picks one of three
 * task calls by provider, attendee flag and user role, and awaits the result. If the job was
 * cancelled or the views are gone, it stops there. Otherwise it opens a single subject's URL,
 * lists several subjects, or shows a message and dismisses.
 */
package com.rennonor.SchoolDiary.dialogs

import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.models.VirtualClassroomSubjectsResponse
import com.rennonor.SchoolDiary.valueOrDefault
import kotlinx.coroutines.CoroutineScope

/**
 * Acts as a suspend lambda on a CoroutineScope, so it can be passed as a coroutine body; all
 * dialog state is read through `dialog`.
 */
internal class VirtualClassroomSubjectsDialogLoadSubjectsClosure(
    val dialog: VirtualClassroomSubjectsDialog
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        with(dialog) {
            // The list stays hidden until more than one subject arrives.
            view!!.findViewById<TextView>(R.id.title).text = "Loading classroom"
            view!!.findViewById<RecyclerView>(R.id.list).visibility = View.GONE
            view!!.findViewById<ProgressView>(R.id.progressView).start()
            view!!.findViewById<ProgressView>(R.id.progressView).visibility = View.VISIBLE

            // The no-argument Handler binds to the calling thread's looper, so this must run on a
            // thread that has one.
            Handler().postDelayed(
                VirtualClassroomSubjectsDialogLoadSubjectsShowCancelClosure(this@VirtualClassroomSubjectsDialogLoadSubjectsClosure),
                5000
            )

            view!!.findViewById<ImageView>(R.id.cancelButton)
                .setOnClickListener(VirtualClassroomSubjectsDialogLoadSubjectsCancelClosure(this@VirtualClassroomSubjectsDialogLoadSubjectsClosure))


            // With provider "googleMeet", attendee flag false and role "admin",
            // getSubjectsForGoogleMeet runs. With role "user" or the attendee flag set,
            // connectGoogleMeet runs. Any other provider uses getSubjects. On the Google Meet
            // paths, a null email throws.
            val result: Result<VirtualClassroomSubjectsResponse?> = if (this.provider == "googleMeet") {

                if (!joinAsAttendee && UserPreferenceManager.forUser(AppRennonor.getLoggedInUserId()).userRole != "user") {
                    this.virtualClassroomTask.getSubjectsForGoogleMeet(
                        AppRennonor.getLoggedInUserId(), channelId, email!!, subjectId, deleteExisting
                    )
                } else {
                    this.virtualClassroomTask.connectGoogleMeet(
                        AppRennonor.getLoggedInUserId(), channelId, email!!, subjectId
                    )
                }
            } else {
                this.virtualClassroomTask.getSubjects(
                    AppRennonor.getLoggedInUserId(), channelId, subjectId
                )
            }

            // fragment maybe cancelled
            if (sJob.isCancelled || view!!.findViewById<ProgressView>(R.id.progressView) == null)
                // Returning here leaves the progress view running and the dialog open.
                return
            view!!.findViewById<ProgressView>(R.id.progressView).stop()
            view!!.findViewById<ProgressView>(R.id.progressView).visibility = View.GONE

            when (result) {
                is Result.Ok -> {
                    // A null value in an Ok result throws here.
                    val data = result.value!!

                    if (!data.error.isNullOrBlank()) {
                        Toast.makeText(context, data.error, Toast.LENGTH_SHORT).show()
                        dismiss()
                    } else {
                        val subject = data.subjects?.firstOrNull()
                        // A null subject list counts as size 0.
                        val size = (data.subjects?.size).valueOrDefault(0)
                        // With a subjectId, only the first subject is used even if several came
                        // back; for example, size 3 with a subjectId opens the first, while size 3
                        // without one shows the list.
                        if (subjectId != null || size == 1) {
                            if (!subject?.url.isNullOrBlank())
                                // A missing or blank URL shows a message instead, and the dialog
                                // is dismissed either way.
                                mListener?.onSubjectClick(subject!!.url!!)
                            else
                                Toast.makeText(
                                    context,
                                    "Oops! this classroom is not available.",
                                    Toast.LENGTH_SHORT
                                ).show()
                            dismiss()
                        } else if (size > 1) {
                            // This branch keeps the dialog open so a row can be picked from the
                            // list.
                            view!!.findViewById<TextView>(R.id.title).text =
                                "Available classrooms"
                            view!!.findViewById<RecyclerView>(R.id.list).layoutManager =
                                LinearLayoutManager(context)
                            view!!.findViewById<RecyclerView>(R.id.list).adapter =
                                SubjectRowAdapter(
                                    data.subjects!!
                                )
                            view!!.findViewById<RecyclerView>(R.id.list).visibility = View.VISIBLE
                        } else {
                            // Reached when no subjects came back and no subjectId was given.
                            Toast.makeText(context, "Oops! this classroom is not available.", Toast.LENGTH_SHORT).show()
                            dismiss()
                        }
                    }
                }
                is Result.Error -> {
                    val e = result.response

                    // A 409 is treated as a conflict only for a non-attendee Google Meet request;
                    // the listener receives the same request arguments.
                    if (e.code() == 409 && this.provider == "googleMeet" && !joinAsAttendee) {
                        mListener?.onClassroomConflict(channelId, provider, subjectId, email)
                        dismiss()
                    } else {
                        Toast.makeText(
                            context,
                            R.string.oops_something_went_wrong_please_try_again_later,
                            Toast.LENGTH_SHORT
                        ).show()
                        dismiss()
                    }

                }
                else -> {
                    // Covers any other Result subtype with the generic error message.
                    Toast.makeText(
                        context,
                        R.string.oops_something_went_wrong_please_try_again_later,
                        Toast.LENGTH_SHORT
                    ).show()
                    dismiss()
                }
            }
        }
    }
}
