/*
 * Shows a dialog that asks for a numeric code before a paused questionnaire can go on. newInstance
 * stores the questionnaire and child ids as arguments, and onViewCreated reads them back, wires
 * two LiveData observers from the view model and sets up the unlock button. Pressing unlock parses
 * the code and sends it to the view model together with the logged-in user id and both ids. The
 * loading stream toggles the spinner, and the result stream either dismisses the dialog or clears
 * the field. Each outcome is reported through Listener, which is resolved in onAttach and dropped
 * in onDetach.
 */
package com.rennonor.SchoolDiary.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.viewmodels.ResumeQuestionnaireViewModel

class ResumeQuestionnaireFragment : DialogFragment() {
    var questionnaireId: Long = 0
    var childId: Long = 0

    private var type: AttendanceSummaryBottomSheet.Type? = null

    private lateinit var viewModel: ResumeQuestionnaireViewModel

    private var listener: Listener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout_2.fragment_resume_questionaire, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Adds a blur behind the dialog window; dialog is null when the fragment is shown embedded
        // rather than as a dialog, so this is then skipped.
        dialog?.window?.run {
            addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
        }
        arguments?.run {
            // A missing key leaves an id at 0, and that 0 is sent unchanged to the view model.
            questionnaireId = getLong(QUESTIONNAIREIDARG_TYPE, 0L)
            childId = getLong("child_id", 0L)
        }


        viewModel = ViewModelProviders.of(this).get(ResumeQuestionnaireViewModel::class.java)
        // Tied to the fragment's own lifecycle rather than the view's; true shows and starts the
        // spinner, while false or null hides and stops it.
        viewModel.getLoading().observe(this, Observer { show: Boolean? ->
            if (show == true) {
                requireView().findViewById<ProgressView>(R.id.progressView).visibility = View.VISIBLE
                requireView().findViewById<ProgressView>(R.id.progressView).start()
            } else {
                requireView().findViewById<ProgressView>(R.id.progressView).visibility = View.GONE
                requireView().findViewById<ProgressView>(R.id.progressView).stop()
            }
        })

        viewModel.getResumeQuestionnaires().observe(this, Observer {
            // Null means no answer yet and changes nothing; false keeps the dialog open for
            // another try after clearing the field.
            when (it) {
                true -> {
                    listener?.onScreenUnlock(true)
                    dismiss()
                }
                false -> {
                    Toast.makeText(activity, "Sorry. Wrong code.", Toast.LENGTH_SHORT).show()
                    requireView().findViewById<EditText>(R.id.codeEditText).setText("")
                    listener?.onScreenUnlock(false)
                }
                else -> {
                }
            }
        })

        requireView().findViewById<TextView>(R.id.timeAwayTextView).run {
            text = "You have been away from exam for more than 5 seconds. Please enter the code to continue."
        }

        requireView().findViewById<Button>(R.id.unlockButton).run {
            setOnClickListener {
                requireView().findViewById<EditText>(R.id.codeEditText).run {
                    // return@run leaves only this block, so empty or non-integer input such as
                    // "12a" sends nothing, while "0042" is sent as 42.
                    val code = text.toString().toIntOrNull() ?: return@run
                    loadResumeTime(code)
                }
            }
        }
    }

    private fun loadResumeTime(matchOtp: Int) {
        viewModel.loadResumePage(AppRennonor.getLoggedInUserId(), childId, questionnaireId, matchOtp)
    }

    companion object {
        fun newInstance(questionnaireId: Long, childId: Long): ResumeQuestionnaireFragment =
                ResumeQuestionnaireFragment().apply {
                    val args = Bundle().apply {
                        putSerializable(QUESTIONNAIREIDARG_TYPE, questionnaireId)
                        putSerializable("child_id", childId)

                    }
                    arguments = args
                }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parent = parentFragment
        // The parent fragment takes precedence over the host activity when both implement
        // Listener; if neither does, results are not delivered.
        if (parent != null && parent is Listener) {
            this.listener = parent
        } else if (context is Listener) {
            this.listener = context
        }
    }

    override fun onDetach() {
        this.listener = null
        super.onDetach()
    }

    /**
     * Receives true when the code was accepted and the dialog is closing, and false after a
     * rejected code.
     */
    interface Listener {
        fun onScreenUnlock(isCodeValid: Boolean)
    }
}
