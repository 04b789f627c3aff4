/*
 * Shows a child's expired questionnaires as a list and routes the list's buttons to other screens.
 * The constructor supplies the initial list, the child id, the type and the isWizzards flag, and
 * the button handlers pass these on to QuestionnaireActivity. The view button opens
 * QuestionnaireActivity in closed mode, edit opens a creation dialog, and delete does nothing.
 * loadData can be called before or after the view exists, because the list it stores in data is
 * what onCreateView hands to the adapter.
 */
package com.rennonor.SchoolDiary.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.activity.QuestionnaireActivity
import com.rennonor.SchoolDiary.adapter.QuestionnairesListAdapter
import com.rennonor.SchoolDiary.services.models.QuestionnaireResponse

class ExpiredQuestionnaireFrag(
    var data: ArrayList<QuestionnaireResponse>,
    var childId: Long,
    var type: String,
    var isWizzards: Boolean
) : Fragment() {

    private lateinit var questionnairesViewManager: RecyclerView.LayoutManager
    private lateinit var questionnairesViewAdapter: QuestionnairesListAdapter
    private var questionnairesRecyclerView: RecyclerView? = null

    // The system recreates a shown tab through this constructor; QuestionnairesActivity then shows its new tab in its place
    constructor() : this(arrayListOf(), 0, "", false)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.activity_questionnaires, container, false)
        this.questionnairesViewManager = LinearLayoutManager(container?.context)
        // The second argument is true only when the logged-in user's role is exactly "user". The
        // time zone offset is read from the same user's preferences.
        this.questionnairesViewAdapter = QuestionnairesListAdapter(
            data,
            UserPreferenceManager.forUser(AppRennonor.getLoggedInUserId()).userRole == "user",
            false,
            type,
            UserPreferenceManager.forUser(AppRennonor.getLoggedInUserId()).timeZoneOffset
        )
        questionnairesRecyclerView = view.findViewById<RecyclerView>(R.id.questionnairesRecyclerView).apply {
            layoutManager = questionnairesViewManager
            adapter = questionnairesViewAdapter
        }

        // CLEAR_TOP with SINGLE_TOP reuses a QuestionnaireActivity already on the back stack
        // instead of stacking a second one. The result comes back to this fragment under request
        // code 1.
        questionnairesViewAdapter.onViewButtonClick = {
            val intent = Intent(context, QuestionnaireActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("id", it.id)
            intent.putExtra("childId", childId)
            intent.putExtra(resources.getString(R.string.type), type)
            intent.putExtra("isWizzards", isWizzards)
            intent.putExtra("isClosed", true)
            startActivityForResult(intent, 1)
        }

        // A non-cancelable dialog cannot be closed by back press or an outside touch. The
        // fragmentManager!! call throws if the fragment is detached.
        questionnairesViewAdapter.onEditButtonClick = {
            val newFragment = CreateQuestionnaireFragment.newInstanceForEdit("quiz", it)
            newFragment.isCancelable = false
            newFragment.show(fragmentManager!!, newFragment.tag)
        }

        // Expired questionnaires cannot be deleted
        questionnairesViewAdapter.onDeleteButtonClick = { }

        return view
    }

    /**
     * The caller's list is reversed in place, not copied, so a list [a, b, c] becomes [c, b, a]
     * for both sides.
     */
    fun loadData(updatedData: ArrayList<QuestionnaireResponse>) {
        this.data = updatedData
        this.data.reverse()
        // Before onCreateView runs, the lateinit adapter throws here; the exception is caught, and
        // the stored list is used when the view is built.
        try {
            questionnairesViewAdapter.dataSource = this.data
            questionnairesViewAdapter.notifyDataSetChanged()
        }catch (e: java.lang.Exception){
            e.printStackTrace()
        }
    }
}
