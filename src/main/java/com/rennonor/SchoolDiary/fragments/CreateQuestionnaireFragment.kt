/*
 * Shows a full-screen bottom sheet where the user enters a questionnaire title and picks a start
 * and an end date-time, then passes them to SelectGradesActivity. The companion factories store
 * the mode (create or edit), the questionnaire type and, for edit, the existing
 * QuestionnaireResponse in the arguments. onViewCreated reads these, pre-fills the fields in edit
 * mode, and init then attaches the click handlers. Tapping either date field opens a Caldroid
 * calendar and sets isValidFrom, which the shared listener reads after the time picker returns to
 * decide which field to update. Save checks the inputs, starts the activity and closes the sheet.
 */
package com.rennonor.SchoolDiary.fragments

import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.icu.util.Calendar
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast

import androidx.cardview.widget.CardView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.roomorama.caldroid.CaldroidFragment
import com.roomorama.caldroid.CaldroidListener
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.activity.v3.SelectGradesActivity
import com.rennonor.SchoolDiary.services.models.QuestionnaireResponse
import com.rennonor.SchoolDiary.util.DateUtils

import java.text.SimpleDateFormat
import java.util.Date

class CreateQuestionnaireFragment : BottomSheetDialogFragment() {

    /**
     * Server-format strings sent as intent extras. They stay empty until a date is picked, or
     * until edit mode pre-fills them when a time zone offset is stored.
     */
    var validFrom = ""
    var validTill = ""
    /**
     * Assigned only in edit mode, and the save handler reads it only when type is EDIT.
     */
    private lateinit var questionnaireResponse: QuestionnaireResponse
    /**
     * Chooses which field the next picked date updates. The date click handlers in init set it in
     * the same handler that opens the calendar, so it is set before a day can be chosen.
     */
    var isValidFrom: Boolean = false
    /**
     * Replaced by a new CaldroidFragment on every showCalendar call, so the listener dismisses the
     * most recently shown calendar.
     */
    private lateinit var calendar: CaldroidFragment
    /**
     * Not interpreted here; it is forwarded to SelectGradesActivity under the R.string.type key.
     */
    private var questionnaireType :String=""
    /**
     * Read from the arguments in onViewCreated; both factories always put it there.
     */
    lateinit var type: Type

    companion object {

        /**
         * Create mode stores only the mode and the type, so questionnaireResponse is never
         * assigned on this path.
         */
        fun newInstanceForCreate( questionnaireType: String): CreateQuestionnaireFragment {
            val args = Bundle()
            args.putSerializable(TYPE, Type.CREATE)
            args.putString("questionnaireType",questionnaireType)
            val fragment = CreateQuestionnaireFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * putSerializable accepts only Serializable values, so QuestionnaireResponse must be
         * Serializable for this call to compile.
         */
        fun newInstanceForEdit(
            questionnaireType: String,
            questionnaireResponse: QuestionnaireResponse
        ): CreateQuestionnaireFragment {
            val args = Bundle()
            args.putSerializable(TYPE, Type.EDIT)
            args.putString("questionnaireType",questionnaireType)
            args.putSerializable("questionnaireResponse", questionnaireResponse)
            val fragment = CreateQuestionnaireFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Every view used later is looked up by id through requireView, so those ids must exist in
        // this layout.
        return inflater.inflate(R.layout.fragment_creating_mcqs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments are read here rather than in onCreate because the edit pre-fill writes
        // into views, which exist only after onCreateView.
        arguments?.let {
            type = it.getSerializable(TYPE) as Type

            questionnaireType = it.getString("questionnaireType") as String

            if (type == Type.EDIT) {
                questionnaireResponse =
                    it.getSerializable("questionnaireResponse") as QuestionnaireResponse
                val timeZoneOffset = UserPreferenceManager.forUser(
                    AppRennonor.getLoggedInUserId(),
                    requireContext()
                ).timeZoneOffset;

                val validFromMillis = questionnaireResponse.validFrom.time;
                val validTillMillis = questionnaireResponse.validTill.time;

                // With no stored offset the dates are not pre-filled: validFrom and validTill stay
                // empty and the date texts keep their layout defaults. The title is still filled
                // in below.
                if (timeZoneOffset != null) {

                    // Shift the server times by the user's offset in minutes
                    val validFromLocal = Date(validFromMillis + (timeZoneOffset!! * 60 * 1000))
                    // With an offset of 330, 330 * 60 * 1000 = 19,800,000 ms is added, so a stored
                    // 04:30 becomes 10:00.
                    val validTillLocal = Date(validTillMillis + (timeZoneOffset * 60 * 1000))

                    // SimpleDateFormat uses the device's default time zone, and the quoted Z is
                    // output as literal text, not as a zone designator.
                    validFrom =
                        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(validFromLocal)
                    validTill =
                        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(validTillLocal)

                    // These display values are kept separate from the server strings above. The
                    // save check compares the end-date text, not validTill.
                    requireView().findViewById<TextView>(R.id.textValidFrom)
                        .text =
                        SimpleDateFormat("dd-MMM-yyyy HH:mm aa")
                            .format(validFromLocal)

                    requireView().findViewById<TextView>(R.id.textValidTill)
                        .text =
                        SimpleDateFormat("dd-MMM-yyyy HH:mm aa")
                            .format(validTillLocal)

                }
                requireView().findViewById<TextInputEditText>(R.id.questionnaireTitle)
                    .setText(questionnaireResponse.title)


            }

        }

        // init only attaches click handlers, so the fields pre-filled above are not overwritten.
        init()
    }

    /**
     * One listener serves both date fields. Choosing a day opens a time picker, and only after a
     * time is set are the text, colour and server string updated.
     */
    internal val listener = object : CaldroidListener() {

        override fun onSelectDate(date: Date, view: View) {
            // Used only to start the picker at the current hour and minute.
            val c: Calendar = Calendar.getInstance()
            val timePicker = TimePickerDialog(
                requireContext(),
                object : TimePickerDialog.OnTimeSetListener {
                    override fun onTimeSet(
                        view: TimePicker?,
                        hourOfDay: Int,
                        minute: Int
                    ) {
                        // The picked day is combined with the chosen hour and minute, and seconds
                        // are set to 0. For example, picking a day and then 14:05 gives that day
                        // at 14:05:00.
                        val cal = Calendar.getInstance()
                        cal.time = date
                        cal[Calendar.HOUR_OF_DAY] = hourOfDay
                        cal[Calendar.MINUTE] = minute
                        cal[Calendar.SECOND] = 0
                        val sdf = SimpleDateFormat("dd-MMM-yyyy HH:mm aa")
                        val finalDate = sdf.format(cal.time)
                        if (isValidFrom) {
                            requireView().findViewById<TextView>(R.id.textValidFrom)
                                .text =
                                finalDate
                            requireView().findViewById<TextView>(R.id.textValidFrom)
                                .setTextColor(Color.parseColor("#000000"))
                            // The server-format string comes from DateUtils, while the field shows
                            // the dd-MMM-yyyy text.
                            validFrom = DateUtils.getDateInServerFormat(cal.time)
                        } else {
                            requireView().findViewById<TextView>(R.id.textValidTill)
                                .text =
                                finalDate
                            requireView().findViewById<TextView>(R.id.textValidTill)
                                .setTextColor(Color.parseColor("#000000"))
                            validTill = DateUtils.getDateInServerFormat(cal.time)
                        }

                        // The calendar closes only when a time is set, so cancelling the time
                        // picker leaves the calendar open.
                        calendar.dismiss()
                    }
                },
                c[Calendar.HOUR_OF_DAY],
                c[Calendar.MINUTE],
                false
            )
            timePicker.show()
        }

        // No action is needed when the month changes, on a long press, or when the calendar view
        // is created.
        override fun onChangeMonth(month: Int, year: Int) {
        }

        override fun onLongClickDate(date: Date, view: View) {
        }

        override fun onCaldroidViewCreated() {
        }

    }

    private fun init() {
        // Closes the sheet without starting SelectGradesActivity.
        requireView().findViewById<MaterialButton>(R.id.cancelButton).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<MaterialButton>(R.id.saveButton).setOnClickListener {
            // Saving requires a non-blank title and an end-date text that is neither blank nor the
            // select_a_date placeholder. validFrom is not checked, so an empty start string can be
            // sent.
            if (!requireView().findViewById<TextInputEditText>(R.id.questionnaireTitle).text.isNullOrBlank()
                && !requireView().findViewById<TextView>(R.id.textValidTill).text.isNullOrBlank()
                && requireView().findViewById<TextView>(R.id.textValidTill).text != resources.getString(
                    R.string.select_a_date
                )
            ) {

                // Edit mode adds isEdit set to true and the original response, together with the
                // same title and validity extras as create mode.
                var createQuestionnaireActivityIntent =
                    Intent(activity, SelectGradesActivity::class.java)
                if (type == Type.EDIT) {

                    createQuestionnaireActivityIntent.putExtra("isEdit", true)
                    createQuestionnaireActivityIntent.putExtra(
                        "questionnaireResponse",
                        questionnaireResponse
                    )
                    createQuestionnaireActivityIntent.putExtra(
                        resources.getString(R.string.type),
                        questionnaireType
                    )
                    createQuestionnaireActivityIntent.putExtra(
                        "questionnaireTitle",
                        requireView().findViewById<TextInputEditText>(R.id.questionnaireTitle).text.toString()
                    )
                    createQuestionnaireActivityIntent.putExtra(
                        "questionnaireValidityFrom",
                        validFrom
                    )
                    createQuestionnaireActivityIntent.putExtra("questionnaireValidity", validTill)
                } else {
                    // Create mode sends the same extras, except that isEdit is false and no
                    // response is included.
                    createQuestionnaireActivityIntent =
                        Intent(activity, SelectGradesActivity::class.java)
                    createQuestionnaireActivityIntent.putExtra("isEdit", false)
                    createQuestionnaireActivityIntent.putExtra(
                        resources.getString(R.string.type),
                        questionnaireType
                    )

                    createQuestionnaireActivityIntent.putExtra(
                        "questionnaireTitle",
                        requireView().findViewById<TextInputEditText>(R.id.questionnaireTitle).text.toString()
                    )
                    createQuestionnaireActivityIntent.putExtra(
                        "questionnaireValidityFrom",
                        validFrom
                    )
                    createQuestionnaireActivityIntent.putExtra("questionnaireValidity", validTill)
                }
                // The sheet is dismissed after the activity is started, so returning from that
                // activity does not show the sheet again.
                startActivity(createQuestionnaireActivityIntent)
                dismiss()
            } else {
                // Shown when the title or the end date is missing, and the sheet stays open.
                Toast.makeText(
                    activity,
                    "Please fill all the details.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        // The card and its text view both open the calendar, with the flag set to true for the
        // start date.
        requireView().findViewById<CardView>(R.id.valiFromDateLayout).setOnClickListener {
            showCalendar()
            isValidFrom = true
        }

        requireView().findViewById<TextView>(R.id.textValidFrom).setOnClickListener {
            showCalendar()
            isValidFrom = true
        }

        // The end-date card and its text set the flag to false, so the listener writes validTill.
        requireView().findViewById<CardView>(R.id.valiTillDateLayout).setOnClickListener {
            showCalendar()
            isValidFrom = false
        }
        requireView().findViewById<TextView>(R.id.textValidTill).setOnClickListener {
            showCalendar()
            isValidFrom = false
        }


    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart, so resizing it here makes the sheet fill the
        // screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Stored in the arguments under the TYPE key and read back in onViewCreated.
     */
    enum class Type {
        CREATE, EDIT
    }

    private fun showCalendar() {
        // A new calendar is created on each tap and receives the shared listener before it is
        // shown.
        calendar = CaldroidFragment()
        calendar.setCaldroidListener(listener)

        val bundle = Bundle()

        bundle.putString("dialogTitle", resources.getString(R.string.select_a_date))

        calendar.arguments = bundle

        // The calendar is shown through the host activity's supportFragmentManager under a fixed
        // tag.
        calendar.show(activity?.supportFragmentManager!!, "CALDROID_DIALOG_FRAGMENT")
    }


}
