/*
 * The screen shows two fragments, created once with empty lists, and switches between them with a
 * two-tab TabLayout; showTab replaces whichever one is in the container. On every onResume the
 * view model loads the questionnaires, either for the child or for the user. Its questionnaires
 * LiveData then splits each result by validTill against the current time and hands each part to
 * its fragment through loadData. The menu's add item opens CreateQuestionnaireFragment for the
 * same type.
 */
package com.rennonor.SchoolDiary.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.tabs.TabLayout
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.fragments.CreateQuestionnaireFragment
import com.rennonor.SchoolDiary.fragments.ExpiredQuestionnaireFrag
import com.rennonor.SchoolDiary.fragments.QuestionnairesFrag
import com.rennonor.SchoolDiary.services.models.QuestionnaireResponse
import com.rennonor.SchoolDiary.viewmodels.QuestionnairesActivityViewModel
import java.util.Date

/**
 * The surveys, approvals or quizzes (the type extra) of the logged-in user, or of the child in the
 * "childId" extra for a parent, in two tabs: those still valid and the expired ones. Staff can
 * create one of the type from the menu.
 */
class QuestionnairesActivity : AppCompatActivity() {

    private lateinit var viewModel: QuestionnairesActivityViewModel
    private lateinit var questionnairesFrag: QuestionnairesFrag
    private lateinit var expiredQuestionnaireFrag: ExpiredQuestionnaireFrag
    private lateinit var type: String
    private var childId: Long = 0
    /**
     * Read once, when the activity is constructed; a later change of the logged-in user is not
     * seen by this instance.
     */
    private val loggedInUserId = AppRennonor.getLoggedInUserId()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_questionnaires_tabs)

        // A missing extra falls back to the survey string, which then serves as the title, the
        // load key and the create type.
        type = intent.getStringExtra(getString(R.string.type)) ?: getString(R.string.survey)
        childId = intent.getLongExtra("childId", 0)
        val isWizzards = intent.getBooleanExtra("isWizzards", false)
        title = type
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Both fragments start empty and are filled only through loadData, so they keep their data
        // across tab switches.
        questionnairesFrag = QuestionnairesFrag(arrayListOf(), childId, type, isWizzards)
        expiredQuestionnaireFrag = ExpiredQuestionnaireFrag(arrayListOf(), childId, type, isWizzards)
        val tabLayout = findViewById<TabLayout>(R.id.questionnairesTabLayout)
        tabLayout.addTab(tabLayout.newTab().setText(R.string.questionnaires_active))
        tabLayout.addTab(tabLayout.newTab().setText(R.string.questionnaires_expired))
        // The active tab is shown first; position 0 maps to it and any other position maps to the
        // expired tab.
        showTab(questionnairesFrag)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                showTab(if (tab.position == 0) questionnairesFrag else expiredQuestionnaireFrag)
            }

            // Leaving or reselecting a tab needs nothing; selecting the other tab does the swap.
            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        viewModel = ViewModelProviders.of(this).get(QuestionnairesActivityViewModel::class.java)
        viewModel.loading.observe(this, Observer { loading ->
            findViewById<ProgressBar>(R.id.progressBar).visibility = if (loading == true) View.VISIBLE else View.GONE
        })
        // now is taken once per emission; only a validTill strictly after it counts as active, so
        // one ending exactly now, or earlier, goes to the expired tab.
        viewModel.questionnaires.observe(this, Observer { questionnaires ->
            val now = Date()
            val active = ArrayList<QuestionnaireResponse>()
            val expired = ArrayList<QuestionnaireResponse>()
            for (questionnaire in questionnaires) {
                if (questionnaire.validTill.after(now)) active.add(questionnaire) else expired.add(questionnaire)
            }
            questionnairesFrag.loadData(active)
            expiredQuestionnaireFrag.loadData(expired)
        })
    }

    override fun onResume() {
        super.onResume()
        // A childId of 0 means the user's own questionnaires; any other value loads that child's,
        // with the false flag passed as is.
        if (childId != 0L) {
            viewModel.loadQuestionnairesForChild(loggedInUserId, type, childId, false)
        } else {
            viewModel.loadQuestionnaires(loggedInUserId, type)
        }
    }

    private fun showTab(fragment: Fragment) {
        // The fragment is not put on the back stack, so Back leaves the activity instead of
        // undoing a tab switch.
        supportFragmentManager.beginTransaction().replace(R.id.questionnairesContainer, fragment).commit()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Any role other than "user", compared ignoring case, gets the add item; a role of "User"
        // gets none.
        if (!UserPreferenceManager.forUser(loggedInUserId).userRole.equals("user", ignoreCase = true)) {
            menuInflater.inflate(R.menu.menu_add, menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.action_add -> {
                val createQuestionnaireFragment = CreateQuestionnaireFragment.newInstanceForCreate(type)
                // The dialog cannot be dismissed by tapping outside it or by Back.
                createQuestionnaireFragment.isCancelable = false
                createQuestionnaireFragment.show(supportFragmentManager, createQuestionnaireFragment.tag)
            }
        }
        // Every item, including unknown ones, is reported as handled.
        return true
    }
}
