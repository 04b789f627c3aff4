/*
 * Acts as a gate after sign-in. For an authorized user with a migrated token, it first checks the
 * stored school details. When they are missing, or reading profiles throws, it clears the user's
 * setup-complete flag and logs an analytics event. If setup is still complete, it forwards
 * straight to the home screen, optionally with a forwarded intent stacked on top, and returns
 * before any UI is built. Otherwise it shows the user card from the launch extras, binds
 * SettingUpActivityViewModel's LiveData to the card and progress view, starts setUp, and opens
 * home when the view model emits done.
 */
package com.rennonor.SchoolDiary.activity.v2

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.transition.TransitionManager
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.TaskStackBuilder
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.createCircularReveal
import com.rennonor.SchoolDiary.hasMigratedToken
import com.rennonor.SchoolDiary.unAuthorized
import com.rennonor.SchoolDiary.pojo.Authorization
import com.rennonor.SchoolDiary.util.Constants
import com.rennonor.SchoolDiary.util.IOUtils
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.viewmodels.SettingUpActivityViewModel

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class SettingUpActivity : AppCompatActivity() {

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Extra keys shared by getIntent, which writes them, and onCreate, which reads them back.
     */
    companion object {

        const val ARG_USER_ID = "user-id"
        const val ARG_USER_NAME = "user-name"
        const val ARG_USER_ROLE = "user-role"
        const val ARG_SCHOOL_NAME = "school-name"
        const val ARG_USER_AVATAR_URL = "avatar-url"

        /**
         * Builds the launch intent; name and avatar may be null, in which case onCreate hides the
         * name and shows the placeholder avatar.
         */
        fun getIntent(
            context: Context,
            userId: Long,
            userName: String?,
            userRole: String,
            schoolName: String,
            avatarUrl: String?
        ): Intent {
            val intent = Intent(context, SettingUpActivity::class.java)
            intent.putExtra(ARG_USER_ID, userId)
            intent.putExtra(ARG_USER_NAME, userName)
            intent.putExtra(ARG_USER_ROLE, userRole)
            intent.putExtra(ARG_SCHOOL_NAME, schoolName)
            intent.putExtra(ARG_USER_AVATAR_URL, avatarUrl)
            return intent
        }
    }

    lateinit var viewModel: SettingUpActivityViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // Reads the same key as ARG_USER_ID; a missing extra yields 0, which is then used as the
        // user id for preferences, login and setUp.
        val userId = intent.getLongExtra("user-id", 0)
        val preferenceManager = UserPreferenceManager.forUser(userId, this)
        intent.getStringExtra(ARG_USER_ROLE)?.let { preferenceManager.userRole = it }
        // The integrity check runs only for an authorized user whose token has migrated; in every
        // other case the stored setup flag is used as it stands.
        if(!applicationContext.unAuthorized) {
            if (applicationContext.hasMigratedToken) {

                // Setup is reset when stored school details are missing or profiles can't be read
                val success = runCatching {

                    Logger.logger("SettingUpActivity Checking data integrity")
                    // A null schoolDetails string skips parsing and counts as a missing school;
                    // malformed JSON throws inside runCatching and is caught as a failure.
                    val school = preferenceManager.schoolDetails?.let {
                        Gson().fromJson<Authorization.School>(
                            it,
                            object : TypeToken<Authorization.School>() {

                            }.type
                        )
                    }

                    // The block yields true only when the flag was reset because the school is
                    // missing; false means the school parsed and profiles were read without
                    // throwing.
                    if (school == null) {
                        Logger.logger("SettingUpActivity Checking data integrity, is isSetupComplete = false")
                        preferenceManager.isSetupComplete = false
                        true
                    } else {
                        // Its result is discarded; only an exception from it changes the outcome,
                        // by making the whole block a failure.
                        IOUtils.getAllProfiles(this@SettingUpActivity, userId)
                        false

                    }
                }

                // An exception can occur before the flag is cleared, so every failure clears it
                // here.
                if (success.isFailure) {
                    preferenceManager.isSetupComplete = false
                }

                // The event fires on either reset path: STATUS is Success when the school was
                // missing and Failed when an exception was caught.
                if (success.isFailure || success.getOrDefault(false)) {

                    // Log Firebase Analytics
                    val bundle = Bundle()
                    bundle.putString("STATUS", if (success.isSuccess) "Success" else "Failed")
                    firebaseAnalytics.logEvent("RESET_IS_SETUP_COMPLETE", bundle)

                }
            }
        }

        // Read after the check above, so a reset done there sends the user through this setup
        // screen instead of straight home.
        if (preferenceManager.isSetupComplete) {
            preferenceManager.unAuthorized = false
            AppRennonor.setLoggedInUserId(userId)


            // Returning from onCreate here skips the layout, view model and login-date steps
            // below, which therefore run only while setup is pending.
            return if(intent.hasExtra(Intent.EXTRA_INTENT)) {

                // With a forwarded intent, the stack becomes home's declared parents, then home,
                // then the forwarded screen on top, so Back from it lands on home; the non-null
                // assertion throws if the extra holds no Intent.
                val nextIntent = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!

                val taskStackBuilder = TaskStackBuilder.create(this)

                taskStackBuilder.addParentStack(Constants.HOME_ACTIVITY)
                taskStackBuilder.addNextIntent(Intent(this, Constants.HOME_ACTIVITY))

                taskStackBuilder.addNextIntent(nextIntent)
                taskStackBuilder.startActivities()

                finish()

            }
            else {
                startActivity(

                    Intent(this, Constants.HOME_ACTIVITY).apply {
                        // CLEAR_TOP reuses an existing home instance in the task and drops the
                        // activities above it.
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP


                    }
                )
                finish()

            }
        }


        setContentView(R.layout_2.activity_setting_up)

        // Fills the card from the launch extras at once, before the view model publishes any
        // values.
        intent.run {
            val avatarUrl = getStringExtra(ARG_USER_AVATAR_URL)
            if (avatarUrl != null) {

                Glide.with(this@SettingUpActivity)
                    .load(avatarUrl)
                    .placeholder(R.drawable.user_avatar_50)
                    .into(findViewById<ImageView>(R.id.userAvatarImage))

            } else {

                Glide.with(this@SettingUpActivity).load(R.drawable.user_avatar_50)
                    .into(findViewById<ImageView>(R.id.userAvatarImage))

            }

            // A null name hides the view, and the name observer below makes it visible again once
            // a value arrives; role and school fall back to blank text.
            getStringExtra(ARG_USER_NAME)?.apply {
                findViewById<TextView>(R.id.name).text = this

            } ?: run { findViewById<TextView>(R.id.name).visibility = View.GONE }

            findViewById<TextView>(R.id.userRole).text = getStringExtra(ARG_USER_ROLE) ?: ""
            findViewById<TextView>(R.id.schoolName).text = getStringExtra(ARG_SCHOOL_NAME) ?: ""
        }

       
        

        viewModel = ViewModelProviders.of(this@SettingUpActivity)[SettingUpActivityViewModel::class.java]

        viewModel.run {
            avatarUrl.observe(this@SettingUpActivity, Observer {
                Glide.with(this@SettingUpActivity)
                    .load(it)
                    .placeholder(R.drawable.user_avatar_50)
                    .into(findViewById<ImageView>(R.id.userAvatarImage))
            })

            this.name.observe(this@SettingUpActivity, Observer {
                // Each field update animates the card's layout change and forces the field
                // visible, since the name may have been hidden above.
                TransitionManager.beginDelayedTransition(findViewById<CardView>(R.id.userCard))
                findViewById<TextView>(R.id.name).text = it
                findViewById<TextView>(R.id.name).visibility = View.VISIBLE
            })

            role.observe(this@SettingUpActivity, Observer {
                TransitionManager.beginDelayedTransition(findViewById<CardView>(R.id.userCard))

                findViewById<TextView>(R.id.userRole).text = it
                findViewById<TextView>(R.id.userRole).visibility = View.VISIBLE
            })

            this.schoolName.observe(this@SettingUpActivity, Observer {
                TransitionManager.beginDelayedTransition(findViewById<CardView>(R.id.userCard))
                findViewById<TextView>(R.id.schoolName).text = it
                findViewById<TextView>(R.id.schoolName).visibility = View.VISIBLE
            })

            // The emitted value is ignored; any emission ends setup by logging the user in, opening home with CLEAR_TOP
            // and closing this screen.
            done.observe(this@SettingUpActivity, Observer {
                AppRennonor.setLoggedInUserId(userId)

                startActivity(

                    Intent(this@SettingUpActivity, Constants.HOME_ACTIVITY).apply {
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

                    }
                )
                finish()
            })

            // The progress view runs and shows while loading is true, and is stopped and set to
            // GONE when it is false.
            this.loading.observe(this@SettingUpActivity, Observer { 
                if(it) { 
                    findViewById<ProgressView>(R.id.progressView).start()
                    findViewById<ProgressView>(R.id.progressView).visibility = View.VISIBLE
                } else { 
                    findViewById<ProgressView>(R.id.progressView).stop()
                    findViewById<ProgressView>(R.id.progressView).visibility = View.GONE
                } 
            })
        }

        // Called after every observer is registered; from here each LiveData update redraws the
        // card, and done sends the user home.
        viewModel.setUp(userId)

        // After 400 ms the card animates to zero translation, zero rotation and full opacity, then
        // plays its circular reveal.
        findViewById<CardView>(R.id.userCard).postDelayed({
            findViewById<CardView>(R.id.userCard).animate()
                .translationY(0f)
                .rotation(0f)
                .alpha(1F)
                .start()

            findViewById<CardView>(R.id.userCard).createCircularReveal()

        }, 400)

        // Stores today's date as year-month-day digits in the default locale; because of the early
        // return above, this runs only when setup is not yet complete.
        val calendar = Calendar.getInstance()
        val date: Date = calendar.time
        val loginDate: String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
        preferenceManager.loginDateTime = loginDate
        Log.d("SettingUpActivity","TIMEDATEIS==="+preferenceManager.loginDateTime)
    }
}
