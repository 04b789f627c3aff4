/*
 * Chooses the first screen after login setup. When the app is marked unauthorized, the login
 * activity stays open and shows its input form. How the form appears depends on the flavor: Zoment
 * preselects the device's country, and other flavors show the input card with animations.
 * Otherwise it picks a user id, from the intent or the logged-in user, and checks that user's
 * stored preferences. It then opens the home screen over the users list, the setting-up screen, or
 * the users list alone, and finishes the login activity.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.cardview.widget.CardView
import androidx.core.app.TaskStackBuilder

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.PreferenceManagerKt
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.activity.UsersListActivity
import com.rennonor.SchoolDiary.activity.v2.SettingUpActivity
import com.rennonor.SchoolDiary.pojo.CountryCode
import com.rennonor.SchoolDiary.tasks.LocaleTask
import com.rennonor.SchoolDiary.util.Constants

internal class LoginActivityStartNavigationClosure(private val mActivity: LoginActivity) : Runnable {
    override fun run() {
        // The app-wide unauthorized flag takes precedence over any per-user state.
        if (PreferenceManagerKt.getUnAuthorized(mActivity)) {
            // Preselect the country of the device locale, falling back to the US
            if (Constants.APP_FLAVOR == Constants.AppFlavor.Zoment) {
                // The country list is matched against the device locale's country ignoring case,
                // so "in" matches "IN". A null locale or no match falls back to the "US" entry. If
                // no "US" entry exists, first throws.
                val currentDevice = LocaleTask().getCurrentLocale()
                val countries = CountryCode.getCountryCodes(mActivity, 0)
                mActivity.selectedCountry = (if (currentDevice != null) {
                    countries.firstOrNull { currentDevice.country.equals(it.code, true) }
                } else {
                    null
                }) ?: countries.first { it.code == "US" }
                mActivity.onCountryChange()
            } else if (Constants.IS_BWDIARY) {
                mActivity.findViewById<CardView>(R.id.logoImageCard).animate().alpha(0.0F).start()
                mActivity.showInputCard()
                mActivity.findViewById<CardView>(R.id.logoImageCard).animate().alpha(1.0F).setDuration(800).start()

                mActivity.findViewById<View>(R.id.darkOverlay).animate().alpha(0.0F).start()
                mActivity.findViewById<ImageView>(R.id.polkaPattern).animate().alpha(0.0F).start()
                mActivity.findViewById<View>(R.id.darkOverlayAbovePolkaPattern).animate().alpha(0.0F).start()

                mActivity.findViewById<CardView>(R.id.logoImageCard).visibility = View.VISIBLE
                mActivity.findViewById<ImageView>(R.id.logoImage).visibility = View.VISIBLE
                mActivity.findViewById<RelativeLayout>(R.id.polkaPattern_layout).visibility = View.GONE

            } else {
                mActivity.showInputCard()
                // For these flavors the logo fades out over 800 ms and the overlays and pattern
                // fade out. Other flavors only show the input card.
                if (Constants.IS_EURO || Constants.APP_FLAVOR == Constants.AppFlavor.Nps_Diary
                    || Constants.APP_FLAVOR == Constants.AppFlavor.Kido_India) {
                    mActivity.findViewById<CardView>(R.id.logoImageCard).animate()
                        .alpha(0.0F).setDuration(800).start()
                    mActivity.findViewById<View>(R.id.darkOverlay).animate()
                        .alpha(0.0F).start()
                    mActivity.findViewById<ImageView>(R.id.polkaPattern).animate()
                        .alpha(0.0F).start()
                    mActivity.findViewById<View>(R.id.darkOverlayAbovePolkaPattern).animate()
                        .alpha(0.0F).start()
                }
            }

        } else {
            // A "user-id" extra wins over the logged-in user. An id of 0 means no user and leads
            // to the users list.
            val userId: Long
            if (mActivity.intent.hasExtra("user-id")) {
                userId = mActivity.intent.getLongExtra(
                    "user-id", 0L
                )
            } else {
                userId = AppRennonor.getLoggedInUserId()
            }

            // A user counts as usable only if the id is non-zero and that user's own preferences
            // are not marked unauthorized.
            if (userId != 0L
                && !UserPreferenceManager.forUser(userId, mActivity)
                    .unAuthorized
            ) {
                if (UserPreferenceManager.forUser(userId, mActivity)
                        .isSetupComplete
                ) {
                    // The stack is the users list with the home activity on top, so going back
                    // from home lands on the users list. The flags on the first intent clear the
                    // existing task.
                    val userListIntent = Intent(mActivity, UsersListActivity::class.java)
                    userListIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    val intents = TaskStackBuilder.create(mActivity)
                    intents.addNextIntent(userListIntent)
                    intents.addNextIntent(
                        Intent(
                            mActivity,
                            Constants.HOME_ACTIVITY
                        )
                    )
                    intents.startActivities()
                } else {
                    // A user whose setup is incomplete goes to the setting-up screen for that id
                    // with the status text "Fetching...".
                    val intent = SettingUpActivity.getIntent(
                        mActivity,
                        userId, null,
                        "", "Fetching...", null
                    )

                    mActivity.startActivity(intent)
                }
            } else {
                // No usable user opens the users list in a cleared task.
                val intent = Intent(mActivity, UsersListActivity::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                mActivity.startActivity(intent)
            }
            // The login activity finishes on every authorized path; on the unauthorized path above
            // it stays open.
            mActivity.finish()
        }
    }

}
