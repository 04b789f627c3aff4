/*
 * Shows the children of one grade in a list for attendance review and fills in their per-period
 * summaries once the view model has loaded them. onCreateView requests the summary, registers the
 * observer, then builds the adapter from the children sorted by roll number. LiveData only
 * delivers to the observer once the view lifecycle is started, so the adapter is already assigned
 * when the callback uses it. onDataSetChange later re-sorts the same input list and hands it to
 * the adapter.
 */
package com.rennonor.SchoolDiary.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.toJson
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.v3.AttendanceReviewActivity
import com.rennonor.SchoolDiary.adapter.AttendanceReviewAdapter
import com.rennonor.SchoolDiary.pojo.ChildrenAttendanceList
import com.rennonor.SchoolDiary.services.models.PeriodResponse
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.viewmodels.AttendanceReviewViewModel

class ChildrenAttendanceReviewFragment(var type:Int,var gradeId:Long, var stringDate:String,private var childrenName:ArrayList<ChildrenAttendanceList>,private var allPeriods:ArrayList<PeriodResponse>): Fragment() {

    private lateinit var viewModel: AttendanceReviewViewModel
    private lateinit var adapter: AttendanceReviewAdapter
    private lateinit var recyclerView:RecyclerView
    var updatedChildrenNameList=ArrayList<ChildrenAttendanceList>()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view=inflater.inflate(R.layout_2.children_attendance_review_fragment,container,false)
        // The view model is scoped to this fragment, so the loaded summary lives as long as the
        // fragment.
        viewModel=ViewModelProviders.of(this)[AttendanceReviewViewModel::class.java]
        viewModel.loadPeriodSummary(AppRennonor.getLoggedInUserId(),gradeId, stringDate)

        init()

        recyclerView=view.findViewById(com.rennonor.R.id.recyclerView)
        val linearLayoutManager=LinearLayoutManager(context)
        recyclerView.layoutManager=linearLayoutManager
        // The host must be AttendanceReviewActivity, or this cast throws ClassCastException.
        val fragmentManager=(activity as AttendanceReviewActivity).supportFragmentManager

        // Children with a roll number come first in roll number order, the rest follow by name
        val attendanceList=ArrayList(childrenName.sortedWith(compareBy ( {
            // A roll number of zero or less sorts as Int.MAX_VALUE, so roll numbers 3, 0 and 1
            // give the order 1, 3, then the unnumbered child; equal keys fall back to name.
            if (it.rollNo>0) it.rollNo else Int.MAX_VALUE
        } ,{
            it.name
        } )))

        // The adapter receives the number of periods, not the period list itself.
        adapter= AttendanceReviewAdapter(activity as AttendanceReviewActivity,attendanceList,fragmentManager,allPeriods.size)
        recyclerView.adapter=adapter
        adapter.notifyDataSetChanged()
        return view
    }

    private fun init(){
        viewModel.periodStatusList.observe(viewLifecycleOwner, Observer {
            // A null value leaves the adapter unchanged but is still logged below.
            if (it!=null){

                val attendanceChildList=it.attendance
                adapter.periodSummaryList = attendanceChildList
                adapter.notifyDataSetChanged()
            }

            Logger.logger("ArrayList== "+it.toJson())
        })
    }

    /**
     * Sorting always starts from the original constructor list. When false, roll numbers are
     * ignored and the order is by name alone.
     */
    fun onDataSetChange(isSortByRollNo: Boolean) {
        if (isSortByRollNo){
            updatedChildrenNameList=ArrayList(childrenName.sortedWith(compareBy ( {
                if (it.rollNo>0) it.rollNo else Int.MAX_VALUE
            } ,{
                it.name
            } )))
        }else{
            updatedChildrenNameList= ArrayList(childrenName.sortedBy { it.name })
        }

        adapter.childrenNameList = updatedChildrenNameList
        adapter.notifyDataSetChanged()
    }


}
