/*
 * Shows one child's per-period attendance for a single day as a list in a bottom sheet, in one of
 * two modes. In parent view it fetches the day's records from the attendance task in a coroutine,
 * sorts them by period and lists only the returned periods. In teacher view the caller fills the
 * public values and allPeriodsCount fields before the view is created, and one row is drawn for
 * every period number, marking absent periods as unknown. Coroutines run on the main dispatcher
 * under a supervisor job whose children are cancelled when the view is destroyed.
 */
package com.rennonor.SchoolDiary.fragments

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.v2.CalendarActivity
import com.rennonor.SchoolDiary.activity.v3.AttendanceReviewActivity
import com.rennonor.SchoolDiary.pojo.AttendanceChildResponse
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.tasks.IAttendanceServiceTask

import hirondelle.date4j.DateTime

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class AttendanceSummaryBottomSheet : BottomSheetDialogFragment(), CoroutineScope {
    /**
     * Created on first access, which happens only inside loadData, so teacher-view sheets never
     * build the task.
     */
    private val task: IAttendanceServiceTask by lazy(AttendanceSummaryBottomSheetTaskClosure)
    private lateinit var adapter: PeriodSummaryBottomSheetAdapter
    /**
     * A supervisor job keeps one failed child from cancelling the others; onDestroyView cancels
     * only its children, so the job stays usable if the view is created again.
     */
    val sJob: CompletableJob = SupervisorJob()
    /**
     * Set only from the arguments bundle, so the sheet must be built through a factory method;
     * without arguments this is never assigned and onViewCreated throws on reading it.
     */
    private lateinit var type: Type
    /**
     * Row count in teacher view; the caller must assign it before the view is created, because
     * onViewCreated reads it once.
     */
    var allPeriodsCount: Int = 0
    var childId: Long = 0
    /**
     * Query date passed to the service, built from dateTime in onViewCreated; loadData asserts it
     * is non-null.
     */
    var date: String? = null
    var dateTime: DateTime? = null
    /**
     * Teacher-view records, supplied by the caller; an empty list makes the sheet show a toast and
     * close itself.
     */
    var values: ArrayList<AttendanceChildResponse.Attendance> = ArrayList()

    /**
     * Main dispatcher so the coroutine body can touch views directly after the suspending service
     * call.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout_2.fragment_attendance_summary_list_dialog,
            container,
            false
        )
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.list)
        recyclerView.layoutManager = LinearLayoutManager(context)

        val bundle = arguments
        if (bundle != null) {

            // The factories always store a Type under this key, so the cast holds for sheets built
            // through them.
            type = bundle.getSerializable(ARG_TYPE) as Type
            childId = bundle.getLong(ARG_CHILD_ID, 0)

            // Only the parent-view factory stores a date; in teacher view dateTime stays null.
            if (bundle.containsKey(ARG_DATE_TIME)) {
                dateTime = bundle.getSerializable(ARG_DATE_TIME) as DateTime
            }
        }

        if (type == Type.PARENT_VIEW) {

            if (dateTime != null) {
                // Fields are joined without zero padding, so a single-digit month or day stays one
                // digit, for example month 3 gives "3", not "03".
                date = "${dateTime?.year}-${dateTime?.month}-${dateTime?.day}"
            }

            loadData()
        } else {

            // Teacher view needs no network call: it renders straight from the fields the caller
            // set.
            if (values.isEmpty()) {

                // The host activity must be an AttendanceReviewActivity in this mode, or the cast
                // throws.
                Toast.makeText(activity as AttendanceReviewActivity,"No data available.", Toast.LENGTH_SHORT).show()
                dismiss()

            } else {
                // isParentView false makes rows map position to period number and take their count
                // from allPeriodsCount rather than from values.
                adapter = PeriodSummaryBottomSheetAdapter(
                    activity as AttendanceReviewActivity,values,allPeriodsCount,false
                )
                requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter
                adapter.notifyDataSetChanged()
            }

        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        parentFragment
    }


    /**
     * Runs the fetch on the fragment's own scope, so onDestroyView cancels it; the progress view
     * is shown before the suspending call and hidden after it.
     */
    private fun loadData(){
         launch {

             requireView().findViewById<ProgressView>(R.id.progressView).start()

             requireView().findViewById<ProgressView>(R.id.progressView).visibility = View.VISIBLE

            // Suspends until the service answers; the fragment may have been closed meanwhile.
            val result = task.getChildAttendance(AppRennonor.getLoggedInUserId(),childId, date!!)

            // After resuming, the view may already be destroyed; requireView would then throw, so
            // the coroutine stops before touching any UI.
            if (!isActive || view == null) return@launch

            if (requireView().findViewById<ProgressView>(R.id.progressView) != null) {
                requireView().findViewById<ProgressView>(R.id.progressView).stop()
                requireView().findViewById<ProgressView>(R.id.progressView).visibility = View.GONE
            }

            when (result) {

                is Result.Ok -> {

                    val attendanceResponse: AttendanceChildResponse = result.value

                    if (attendanceResponse.attendance.isNullOrEmpty()) {

                        // Parent view expects a CalendarActivity host here and when building the
                        // adapter; the sheet closes when the list is null or empty.
                        Toast.makeText(activity as CalendarActivity,"No data available.", Toast.LENGTH_SHORT).show()
                        dismiss()

                    } else {


                        //to display attendance status not available
                        val data = attendanceResponse.attendance
                        // A first record whose periodId is 0 stands for a day without period
                        // attendance: the sheet stays open with only the no-data text and no list.
                        if (attendanceResponse.attendance!!.size > 0 && attendanceResponse.attendance!![0].periodId == 0L) {

                            if (requireView().findViewById<TextView>(R.id.tvNoData) != null) {
                                requireView().findViewById<TextView>(R.id.tvNoData).visibility =
                                    View.VISIBLE
                            }

                            return@launch

                        }


                        // Sorted with the period-number comparator so rows appear in period order,
                        // since parent-view rows are shown in list order.
                        val periodSummaryList = data.sortedWith(
                            AttendanceSummaryBottomSheetPeriodNumberComparator<AttendanceChildResponse.Attendance>()
                        )
                        // Row count equals the number of returned records, matching the sorted
                        // list size.
                        adapter = PeriodSummaryBottomSheetAdapter(
                            activity as CalendarActivity,periodSummaryList, attendanceResponse.attendance!!.size,true)
                        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter
                        adapter.notifyDataSetChanged()
                    }
                }
                else -> {

                    // Any non-Ok result shows a generic error toast and closes the sheet.
                    Toast.makeText(context,
                        R.string.oops_something_went_wrong_please_try_again_later,Toast.LENGTH_SHORT
                    ).show()

                    dismiss()
                }
            }
        }
    }



    /**
     * Cancels running fetches before the view goes away; the isActive and view checks in loadData
     * cover a coroutine already resuming.
     */
    override fun onDestroyView() {
        sJob.cancelChildren()
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()

    }


    /**
     * Draws one period per row; isParentView picks how a row finds its record: by list index in
     * parent view, by period number in teacher view.
     */
    private inner class PeriodSummaryBottomSheetAdapter(
        val context: Context,
        var values: List<AttendanceChildResponse.Attendance>,
        private val allPeriodsCount: Int,
        val isParentView: Boolean
    ) :
        RecyclerView.Adapter<PeriodSummaryBottomSheetAdapter.ViewHolder>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context), parent)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            // Mode codes map 0 to Absent, 1 to Present, 2 to Late arrival, 3 to Half Day and 4 to
            // Leave; 1 and 4 share one colour, and any other code shows Unknown with the fallback
            // colour.
            if (isParentView) {

                val item = values[position]


                holder.periodNumber.text = item.periodNumber.toString()

                when (item.mode) {
                    0L -> {
                        holder.periodStatus.setImageDrawable(
                            changeDrawableColor(
                                Color.parseColor("#F40C0C")
                            )
                        )
                        holder.attendanceStatus.text = "Absent"
                    }

                    1L -> {
                        holder.periodStatus.setImageDrawable(
                            changeDrawableColor(
                                Color.parseColor("#9FE554")
                            )
                        )
                        holder.attendanceStatus.text = "Present"
                    }

                    2L -> {
                        holder.periodStatus.setImageDrawable(
                            changeDrawableColor(
                                Color.parseColor("#FDFFEB3B")
                            )
                        )
                        holder.attendanceStatus.text = "Late arrival"
                    }

                    3L -> {
                        holder.periodStatus.setImageDrawable(
                            changeDrawableColor(
                                Color.parseColor("#FF03A9F4")
                            )
                        )
                        holder.attendanceStatus.text = "Half Day"
                    }

                    4L -> {
                        holder.periodStatus.setImageDrawable(
                            changeDrawableColor(
                                Color.parseColor("#9FE554")
                            )
                        )
                        holder.attendanceStatus.text = "Leave"
                    }

                    else -> {
                        holder.periodStatus.setImageDrawable(
                            changeDrawableColor(
                                Color.parseColor("#f0f0f0")
                            )
                        )
                        holder.attendanceStatus.text = "Unknown"
                    }
                }

            } else {

                // Teacher rows are numbered from 1 by position, not by record, so a period with no
                // record still gets a row.
                val correctPeriod = holder.adapterPosition + 1
                holder.periodNumber.text = correctPeriod.toString()

                // Takes the first record with that period number, so a later duplicate is ignored.
                // For example, with allPeriodsCount 8 and records for periods 1, 2 and 5, rows for
                // periods 3, 4, 6, 7 and 8 show Unknown.
                val item = values.find { it.periodNumber == correctPeriod }

                if (item != null) {
                    when (item.mode) {
                        0L -> {
                            holder.periodStatus.setImageDrawable(
                                changeDrawableColor(
                                    Color.parseColor("#F40C0C")
                                )
                            )
                            holder.attendanceStatus.text = "Absent"
                        }

                        1L -> {
                            holder.periodStatus.setImageDrawable(
                                changeDrawableColor(
                                    Color.parseColor("#9FE554")
                                )
                            )
                            holder.attendanceStatus.text = "Present"
                        }

                        2L -> {
                            holder.periodStatus.setImageDrawable(
                                changeDrawableColor(
                                    Color.parseColor("#FDFFEB3B")
                                )
                            )
                            holder.attendanceStatus.text = "Late arrival"
                        }

                        3L -> {
                            holder.periodStatus.setImageDrawable(
                                changeDrawableColor(
                                    Color.parseColor("#FF03A9F4")
                                )
                            )
                            holder.attendanceStatus.text = "Half Day"
                        }

                        4L -> {
                            holder.periodStatus.setImageDrawable(
                                changeDrawableColor(
                                    Color.parseColor("#9FE554")
                                )
                            )
                            holder.attendanceStatus.text = "Leave"
                        }

                        else -> {
                            holder.periodStatus.setImageDrawable(
                                changeDrawableColor(
                                    Color.parseColor("#f0f0f0")
                                )
                            )
                            holder.attendanceStatus.text = "Unknown"
                        }
                    }

                } else {

                    // No record for this period: the same fallback colour and label as an
                    // unrecognised mode.
                    holder.periodStatus.setImageDrawable(
                        changeDrawableColor(
                            Color.parseColor("#f0f0f0")
                        )
                    )
                    holder.attendanceStatus.text = "Unknown"
                }

            }
        }

        /**
         * In teacher view this can exceed values.size; the rows beyond the records are filled by
         * the Unknown branch.
         */
        override fun getItemCount(): Int {
            return allPeriodsCount
        }

        /**
         * mutate gives each call its own drawable state, so tinting one row does not recolour
         * other drawables loaded from the same resource; SRC_IN keeps the circle's shape and
         * replaces its colour.
         */
        private fun changeDrawableColor(newColor: Int): Drawable {
            val mDrawable = ContextCompat.getDrawable(
                context, R.drawable.circle_image)?.mutate()
            mDrawable!!.colorFilter = PorterDuffColorFilter(newColor,
                PorterDuff.Mode.SRC_IN)
            return mDrawable
        }

        /**
         * Each holder inflates its own row layout and looks its three views up once, so binding
         * only sets their content.
         */
        inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(
            inflater.inflate(
                R.layout_2.fragment_attendance_summary_list_item, parent, false
            )
        ) {
            internal val periodStatus: ImageView = itemView.findViewById(com.rennonor.R.id.imageStatus)
            internal val periodNumber: TextView = itemView.findViewById(R.id.periodNumber)
            internal val attendanceStatus: TextView = itemView.findViewById(R.id.attendanceStatus)

        }
    }

    companion object {

        /**
         * Argument keys shared by the factories and onViewCreated; changing one side breaks
         * reading the bundle.
         */
        private const val ARG_CHILD_ID = "child_id"
        private const val ARG_DATE_TIME = "dateTime"
        private const val ARG_TYPE = "type"

        /**
         * Supplies everything the parent-view path reads: type, child id and the date used to
         * build the query.
         */
        fun newInstanceForParentView(childId: Long, date: DateTime): AttendanceSummaryBottomSheet {
            val fragment = AttendanceSummaryBottomSheet()
            val args = Bundle()
            args.putSerializable(ARG_TYPE, Type.PARENT_VIEW)
            args.putLong(ARG_CHILD_ID, childId)
            args.putSerializable(ARG_DATE_TIME, date)
            fragment.arguments = args
            return fragment
        }

        /**
         * Stores only the type; the caller must set values and allPeriodsCount on the returned
         * sheet before it is shown.
         */
        fun newInstanceForTeacherView(): AttendanceSummaryBottomSheet {
            val fragment = AttendanceSummaryBottomSheet()
            val args = Bundle()
            args.putSerializable(ARG_TYPE, Type.OTHER)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Picks the data source in onViewCreated: PARENT_VIEW loads from the service, OTHER renders
     * the fields set by the caller.
     */
    enum class Type {

        PARENT_VIEW, OTHER , //OTHER will be used from teacher view
    }
}
