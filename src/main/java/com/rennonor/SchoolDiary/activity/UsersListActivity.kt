/*
 * Lists the users returned by UsersListActivityViewModel in a RecyclerView, and a tapped user
 * opens SettingUpActivity with that user's details. The activity closes itself when the stored
 * unauthorized preference, the view model's unAuthorized LiveData or the companion destory flag
 * calls for it. Each onResume reloads users. If the logged-in user is set up and authorized,
 * onResume then starts the home activity. Coroutines use the IO dispatcher under sJob, whose
 * children are cancelled in onDestroy.
 */
package com.rennonor.SchoolDiary.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.PreferenceManagerKt
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.activity.v2.SettingUpActivity
import com.rennonor.SchoolDiary.adapter.UsersListAdapter
import com.rennonor.SchoolDiary.util.Constants
import com.rennonor.SchoolDiary.viewmodels.UsersListActivityViewModel
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlin.coroutines.CoroutineContext

class UsersListActivity : AppCompatActivity(), CoroutineScope {

    /**
     * A supervisor parent, so one failing child coroutine doesn't cancel its siblings.
     */
    val sJob: CompletableJob = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + sJob

    internal val adapter = UsersListAdapter()
    private lateinit var viewModel: UsersListActivityViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // finish only schedules closing, so the rest of onCreate still runs and the layout and
        // observers get set up. Resetting destory makes the flag act once.
        if (PreferenceManagerKt.getUnAuthorized(this) || destory) {
            destory = false
            finish()
        }
        setContentView(R.layout_2.activity_users_list)
        adapter.setOnClick {
            val intent =
                SettingUpActivity.getIntent(
                    this,
                    it.id,
                    it.fullName,
                    it.role,
                    it.instituteName,
                    null
                )
            startActivity(intent)
        }
        viewModel = ViewModelProviders.of(this).get(UsersListActivityViewModel::class.java)
        with(findViewById<RecyclerView>(R.id.usersRecyclerView)) {
            layoutManager = LinearLayoutManager(context)
            adapter = this@UsersListActivity.adapter
        }
        // Any emission closes the activity, whatever its value.
        viewModel.unAuthorized.observe(this, Observer {
            finish()
        })
        viewModel.users.observe(this, Observer {
            adapter.submitList(it)
            // After every list update the card animates to full opacity and zero Y offset, 400 ms
            // later.
            findViewById<CardView>(R.id.cardView).postDelayed({
                findViewById<CardView>(R.id.cardView).animate().alpha(1f).translationY(0f).start()
            }, 400)
        })
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, including the return from SettingUpActivity.
        viewModel.loadUsers()
        if (!PreferenceManagerKt.getUnAuthorized(this) && !destory) {
            val userId = AppRennonor.getLoggedInUserId()
            // An id of 0 skips the home redirect and leaves the list shown.
            if (userId != 0L) {
                val userPreferenceManager = UserPreferenceManager.forUser(userId, this)
                if (userPreferenceManager.isSetupComplete && userPreferenceManager.unAuthorized.not())
                    startActivity(Intent(this, Constants.HOME_ACTIVITY))
            }
        } else {
            destory = false
            finish()
        }
    }

    override fun onDestroy() {
        sJob.cancelChildren()
        super.onDestroy()
    }

    companion object {
        /**
         * Shared by all instances. Whichever of onCreate or onResume sees it true clears it and
         * finishes.
         */
        var destory: Boolean = false
    }
}
