/*
 * Lists questionnaires in a RecyclerView and opens QuestionnaireActivity for the one tapped.
 * onCreateView builds the adapter from the constructor list and wires its view and edit callbacks,
 * and loadData later swaps in a new list. For a logged-in "user" on a proctored item, a tap goes
 * through a rules dialog and an overlay-permission check; if the permission is missing, the system
 * settings screen opens and its result returns to onActivityResult under request code 1234.
 * questionnaireResponse carries the tapped item through that chain, so onActivityResult relies on
 * a tap having set it first.
 */
package com.rennonor.SchoolDiary.fragments

import android.app.AlertDialog
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.activity.QuestionnaireActivity
import com.rennonor.SchoolDiary.adapter.QuestionnairesListAdapter
import com.rennonor.SchoolDiary.services.models.QuestionnaireResponse
import java.io.Serializable

class QuestionnairesFrag(var data : ArrayList<QuestionnaireResponse>,var childId: Long,var type : String,var isWizzards:Boolean) : Fragment() {

    private lateinit var questionnairesRecyclerView: RecyclerView
    private lateinit var questionnairesViewManager: RecyclerView.LayoutManager
    /**
     * Set on every view tap and read back in onActivityResult; reading it before any tap throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var questionnaireResponse: QuestionnaireResponse
    /**
     * Nullable so that loadData called before onCreateView leaves the adapter untouched instead of
     * failing.
     */
    private var questionnairesViewAdapter: QuestionnairesListAdapter? =null

    // The system recreates a shown tab through this constructor; QuestionnairesActivity then shows its new tab in its place
    constructor() : this(arrayListOf(), 0, "", false)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.activity_questionnaires, container, false)
        questionnairesViewManager =
            LinearLayoutManager(container?.context)

        // The role test here is case-sensitive, while the tap handler below compares "user"
        // ignoring case.
        questionnairesViewAdapter =
            QuestionnairesListAdapter(data,
                UserPreferenceManager.forUser(AppRennonor.getLoggedInUserId()).userRole.equals("user"),
                true,type,
                    UserPreferenceManager.forUser(AppRennonor.getLoggedInUserId()).timeZoneOffset)
        questionnairesRecyclerView = view.findViewById<RecyclerView>(R.id.questionnairesRecyclerView).apply {
            layoutManager = questionnairesViewManager
            adapter = questionnairesViewAdapter

        }
        // Proctored items opened by a "user" go through showNotice; every other tap launches the
        // activity directly.
        questionnairesViewAdapter?.onViewButtonClick = { it ->
            val preferenceManager = UserPreferenceManager.forUser(AppRennonor.getLoggedInUserId())
            questionnaireResponse = it
            if (preferenceManager.userRole!!.equals("user",ignoreCase = true) && it.isProctoring) {
                showNotice(it)
            } else {
                // CLEAR_TOP with SINGLE_TOP reuses a QuestionnaireActivity already on top of the
                // task rather than stacking a second one. This path also passes the whole item as
                // a Serializable extra.
                val intent = Intent(context, QuestionnaireActivity::class.java).apply {
                    flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    putExtra("id", it.id)
                    putExtra("childId", this@QuestionnairesFrag.childId)
                    putExtra("isWizzards",isWizzards)
                    putExtra("questionnaireResponse", it as Serializable)
                    putExtra("questionnaireTitle", it.title)
                    // The extra key comes from the R.string.type resource, and the value is the
                    // type string the adapter was built with.
                    putExtra(resources.getString(R.string.type), questionnairesViewAdapter?.type)
                }
                startActivity(intent)
            }

        }

        // Opens the edit dialog in "quiz" mode. It is not cancelable, so only its own controls
        // close it. fragmentManager!! throws if the fragment is detached.
        questionnairesViewAdapter?.onEditButtonClick = {
            var createQuestionnaireFragment= CreateQuestionnaireFragment.newInstanceForEdit("quiz",it)
            createQuestionnaireFragment.isCancelable=false
            createQuestionnaireFragment.show(fragmentManager!!,createQuestionnaireFragment.getTag())
        }

        questionnairesViewAdapter?.onDeleteButtonClick = {
        }
        return view
    }

    /**
     * The list is reversed in place, so the caller's list is reversed too. Passing [A, B, C] shows
     * [C, B, A], and passing that same list again flips it back to [A, B, C].
     */
    fun loadData(updatedData: ArrayList<QuestionnaireResponse>) {
        data = updatedData
        data.reverse()
        questionnairesViewAdapter?.dataSource = data
        questionnairesViewAdapter?.notifyDataSetChanged()
    }

    /**
     * Shows the exam rules. On Proceed, it launches the proctored activity with isProctoring and
     * lockQuiz extras, but not the Serializable item, when the overlay permission is present.
     * Otherwise it asks for the permission. The dialog is dismissed in both cases.
     */
    private fun showNotice(questionnaireResponse: QuestionnaireResponse) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Rules")
        builder.setMessage("a. The exam shall enter the full screen mode once " +
                "you click on Proceed button below.\n" +
                "b. The exam shall lock if you exit the full screen mode. Please " +
                "do not exit the full screen mode either by hitting escape or shift+tab " +
                "or any other way.\n" +
                "c. You will be asked for a password or approval from teacher to continue " +
                "if you exit the full screen.\n" +
                "d. Pls get in touch with your teacher for further details.")
        builder.setPositiveButton("Proceed"
        ) { dialog, which ->
            if (!isNeedPermission()) {
                val intent = Intent(context, QuestionnaireActivity::class.java).apply {
                    flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    putExtra("id", questionnaireResponse.id)
                    putExtra("childId", this@QuestionnairesFrag.childId)
                    putExtra("isWizzards",isWizzards)
                    putExtra("isProctoring",questionnaireResponse.isProctoring)
                    putExtra("lockQuiz", questionnaireResponse.lockQuiz)
                    putExtra("questionnaireTitle", questionnaireResponse.title)
                    putExtra(resources.getString(R.string.type), questionnairesViewAdapter?.type)
                }
                startActivity(intent)
            }
            else{
                showPermissionInfo()
            }
            dialog.dismiss()
        }

        builder.setNegativeButton("Cancel"
        ) { dialog, which -> dialog.cancel() }
        builder.show()
    }
    /**
     * Sends the user to the system screen for granting overlay drawing to this package. The result
     * comes back to onActivityResult under 1234.
     */
    private fun showPermissionInfo() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Permission request")
        builder.setMessage("Allow School Diary to display over other apps")
        builder.setPositiveButton("Proceed"
        ) { dialog, which ->
            val intent = Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + ContextWrapper(context).packageName)
            )
            startActivityForResult(intent, 1234)
            dialog.dismiss()
        }

        builder.setNegativeButton("Cancel"
        ) { dialog, which -> dialog.cancel() }
        builder.show()
    }
    /**
     * Below API 23 there is no runtime overlay permission, so this returns false. On 23 and later
     * it returns true while canDrawOverlays reports false.
     */
    private fun isNeedPermission(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)
    }
    /**
     * The outcome is judged by re-querying the permission, not by resultCode. If it is still
     * missing, only a toast is shown and the user must tap the questionnaire again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1234) {
            if (isNeedPermission()) {
                Toast.makeText(
                    context,
                    "This permission is needed",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // Builds the same intent as the Proceed branch of showNotice, using the item saved
                // at tap time.
                val intent =
                    Intent(context, QuestionnaireActivity::class.java).apply {
                        flags =
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        putExtra("id", questionnaireResponse.id)
                        putExtra("childId", this@QuestionnairesFrag.childId)
                        putExtra("isWizzards",isWizzards)
                        putExtra("isProctoring",questionnaireResponse.isProctoring)
                        putExtra("lockQuiz", questionnaireResponse.lockQuiz)
                        putExtra("questionnaireTitle", questionnaireResponse.title)
                        putExtra(resources.getString(R.string.type), questionnairesViewAdapter?.type)
                    }
                startActivity(intent)
            }
        }
    }
}
