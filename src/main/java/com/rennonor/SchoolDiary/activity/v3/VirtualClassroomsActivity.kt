/*
 * Shows a two-column grid of virtual classrooms loaded by the view model, and opens a subject
 * dialog when one is tapped. Google Meet classrooms need a Google account first, so the tap may
 * detour through the Google sign-in flow. In that case the chosen classroom is parked in
 * selectedClassroom, the sign-in result is forwarded to the view model's googleMeetAuth, and the
 * googleAuthResult observer resumes the selection. Meeting URLs picked in the dialog come back
 * through onSubjectClick, which opens them and logs the session name on a coroutine tied to this
 * activity's lifetime.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.analytics.FirebaseAnalytics
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.activity.BaseActivity
import com.rennonor.SchoolDiary.adapter.VirtualClassroomsRecyclerViewAdapter
import com.rennonor.SchoolDiary.dialogs.VirtualClassroomSubjectsDialog
import com.rennonor.SchoolDiary.services.models.VirtualClassroomResponse
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.viewmodels.VirtualClassroomsActivityViewModel
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class VirtualClassroomsActivity : BaseActivity(), VirtualClassroomSubjectsDialog.Listener,
    CoroutineScope {

    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var googleSignInClient: GoogleSignInClient
    private lateinit var viewModel: VirtualClassroomsActivityViewModel
    private lateinit var vcsRecylerView: RecyclerView
    private lateinit var vcsAdapter: VirtualClassroomsRecyclerViewAdapter
    /**
     * Holds the Google Meet classroom that was tapped while no account was signed in, so it can be
     * reopened once the server confirms the Google auth.
     */
    private var selectedClassroom: VirtualClassroomResponse? = null
    /**
     * Read fresh from preferences on every access, so a role change is picked up without
     * recreating the activity.
     */
    private val userRole: String?
        get() = UserPreferenceManager.forUser(loggedInUserId, this).userRole

    /**
     * Null until a Google account has signed in on this device, which is what decides whether a
     * Meet tap must go through sign-in.
     */
    private val googleAccount
        get() = GoogleSignIn.getLastSignedInAccount(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_virtual_classrooms)
        

        val gsOpts =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).apply {
                // Only roles other than "user" ask for the calendar events scope; plain users sign
                // in with just the default profile and email.
                if(UserPreferenceManager.forUser(loggedInUserId, this@VirtualClassroomsActivity).userRole != "user") {
                    requestScopes(Scope("https://www.googleapis.com/auth/calendar.events"))
                }
            }
                .requestEmail()
                .requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", true)
                .build()
        googleSignInClient = GoogleSignIn.getClient(this, gsOpts)

        
        findViewById<Toolbar>(R.id.toolbar).apply {
            title = resources.getString(R.string.virtual_classroom)
            setSupportActionBar(this)
            supportActionBar?.let {
                it.setDisplayHomeAsUpEnabled(true)
                it.setHomeAsUpIndicator(R.drawable.btn_back)
            }
        }
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalytics.logEvent("VC_MODULE_VISITED", null)

        viewModel = ViewModelProviders.of(this).get(VirtualClassroomsActivityViewModel::class.java)

        // A null list is ignored rather than treated as empty, so the empty-state layout only
        // appears for a real zero-size result.
        viewModel.channels.observe(this, Observer { vcs ->
            if (vcs == null) return@Observer
            findViewById<LinearLayout>(R.id.noVcLayout).visibility =
                if (vcs.size > 0) View.GONE else View.VISIBLE
            vcsAdapter.updateData(vcs)
        })

        viewModel.loading.observe(this, Observer { isLoading ->
            findViewById<SwipeRefreshLayout>(R.id.swipeContainer).run { isRefreshing = isLoading ?: false }
            // Covers the case where loading ends without the channel list changing, such as a
            // failed refresh, so the empty state still shows.
            if (isLoading == false && (viewModel.channels.value?.size ?: 0) == 0)
                findViewById<LinearLayout>(R.id.noVcLayout).visibility = View.VISIBLE
        })

        // The error text always goes to errorText, falling back to the default message on null. A
        // toast is shown only when classrooms are already listed, because otherwise the
        // empty-state layout is what the user sees.
        viewModel.error.observe(this, Observer {
            (findViewById<TextView>(R.id.errorText) as TextView).text = it ?: "NO CLASSROOM AVAILABLE"
            it?.let {
                val channelCount = viewModel.channels.value?.size ?: 0
                if (channelCount > 0)
                    Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }
        })

        // A false result signs the Google client out, so the next Meet tap starts sign-in again. A
        // true result reopens the parked classroom, but only if an account is now present.
        viewModel.googleAuthResult.observe(this, Observer {
            if (!it!!) googleSignInClient.signOut()
            else {
                selectedClassroom?.let { if (googleAccount != null)onChannelSelect(it)}
            }
        })

        vcsAdapter = VirtualClassroomsRecyclerViewAdapter(ArrayList())
        // Only "googleMeet" classrooms need a Google account; every other provider goes straight
        // to the subject dialog.
        vcsAdapter.onClassroomClick = {
            if(it.provider == "googleMeet") {
                if(googleAccount != null) {
                    onChannelSelect(it)
                } else {
                    selectedClassroom = it
                    // The result arrives in onActivityResult under the same RC_SIGN_IN code.
                    startActivityForResult(googleSignInClient.signInIntent, RC_SIGN_IN)
                }
            } else onChannelSelect(it)
        }

        GridLayoutManager(this, 2).apply {

            findViewById<RecyclerView>(R.id.vcsRecyclerView).let {
                it.layoutManager = this
                it.adapter = vcsAdapter
                vcsRecylerView = it
            }
            vcsAdapter.notifyDataSetChanged()
        }

        findViewById<SwipeRefreshLayout>(R.id.swipeContainer).apply {
            setOnRefreshListener {
                viewModel.loadChannels(loggedInUserId)
            }
            setColorSchemeColors(
                ContextCompat.getColor(this@VirtualClassroomsActivity, android.R.color.holo_blue_bright),
                ContextCompat.getColor(this@VirtualClassroomsActivity, android.R.color.holo_green_light),
                ContextCompat.getColor(this@VirtualClassroomsActivity, android.R.color.holo_orange_light),
                ContextCompat.getColor(this@VirtualClassroomsActivity, android.R.color.holo_red_light))
        }

        // The first load runs after all observers and the adapter are attached, so the very first
        // emission already reaches the grid.
        viewModel.loadChannels(loggedInUserId)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return true
    }

    override fun onSubjectClick(vcUrl: String) {
        // Runs on the main dispatcher from coroutineContext, so startActivity is called on the UI
        // thread; any throwable, including a missing browser or app for the URL, is only printed.
        launch {
            delay(1L)
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(vcUrl)))

                var segmentedVcUrl = vcUrl

                if (segmentedVcUrl.contains('?') || segmentedVcUrl.contains('#'))
                    segmentedVcUrl = Regex("[?#]").replace(vcUrl) { "?" } // treat '#' like '?'
                        .substringBefore('?') // Removes the query and fragment
                // With no slash, lastIndexOf returns -1 and substring(0) keeps the whole string,
                // so "abc.html" from the example above, or a bare name, is logged as the VC_ID.
                val lastSlashIndex = segmentedVcUrl.lastIndexOf('/')
                val sessionNameWithExtension = segmentedVcUrl.substring(lastSlashIndex + 1)

                firebaseAnalytics.logEvent("VC_VISITED", Bundle().apply {
                    putString("VC_ID", sessionNameWithExtension)
                })

            } catch (th: Throwable) {
                th.printStackTrace()
            }
        }
    }

    /**
     * Asks before replacing the meeting already active for this user. "Yes" reopens the subject
     * dialog with forceRecreate set, and "No" just closes the prompt.
     */
    override fun onClassroomConflict(
        channelId: Long,
        provider: String,
        subjectId: Long?,
        email: String?
    ) {
        MaterialAlertDialogBuilder(this)
            .setMessage("There is already one meeting active for your Id. All the students, who are logged in previous meeting will have to end that meeting and join again. Are you sure, you want to end that meeting and start a new one?")
            .setPositiveButton(getString(R.string.yes)) { dialog, _ ->
                VirtualClassroomSubjectsDialog.newInstance(
                    channelId, provider, subjectId, email, deleteExisting = true
                ).apply {
                    isCancelable = false
                    show(supportFragmentManager, "VirtualClassroomSubjectsDialog")
                }
            }.setNegativeButton(getString(R.string.no)) { dialog, _ -> dialog.dismiss() }.show()
    }

    /**
     * Only the sign-in request is handled. A failed sign-in makes getResult throw ApiException,
     * and a missing id, email or server auth code throws at the !! operator; both land in the
     * catch, so googleMeetAuth is never called and selectedClassroom stays parked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            task?.run {
                try {
                    val account = getResult(ApiException::class.java)
                    viewModel.googleMeetAuth(
                        loggedInUserId, account!!.id!!, account.email!!, account.serverAuthCode!!
                    )
                } catch (e: Exception) {
                    Logger.logger("Error google sign in")
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * A branchAdmin opening a Google Meet classroom first chooses how to join; every other role
     * and provider gets the non-attendee dialog directly. The dialog is never cancelable, so it
     * closes only through its own actions.
     */
    private fun onChannelSelect(classroom: VirtualClassroomResponse) {
        if (
            classroom.provider == "googleMeet" &&
            userRole == "branchAdmin"
        ) {
            MaterialAlertDialogBuilder(this)
                .setTitle("Join as")
                .setItems(arrayOf<CharSequence>("Teacher", "Attendee")) { _, which ->
                    when (which) {
                        // Item 0 is "Teacher" and item 1 is "Attendee", so isAttendee is true only
                        // for the second choice.
                        0, 1 -> {
                            VirtualClassroomSubjectsDialog.newInstance(
                                classroom.channelId, classroom.provider,
                                email = googleAccount?.email, joinAsAttendee = which == 1
                            ).run {
                                isCancelable = false
                                show(supportFragmentManager, "VirtualClassroomSubjectsDialog")
                            }
                        }
                    }
                }.show()
        } else VirtualClassroomSubjectsDialog.newInstance(
            classroom.channelId, classroom.provider,
            email = googleAccount?.email
        ).run {
            isCancelable = false
            show(supportFragmentManager, "VirtualClassroomSubjectsDialog")
        }
    }

    /**
     * Cancelling only the children leaves sJob itself active, and any pending onSubjectClick
     * coroutine is stopped before the activity goes away.
     */
    override fun onDestroy() {
        sJob.cancelChildren()
        super.onDestroy()
    }

    /**
     * A SupervisorJob keeps one failed child from cancelling the scope, so later subject clicks
     * can still launch.
     */
    val sJob: CompletableJob = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = sJob + Dispatchers.Main

    companion object {
        private const val RC_SIGN_IN = 152
    }
}
