/*
 * Sets up the login screen and decides where to go from it. It first moves stored images once and
 * sizes the login image to the display height. It then starts an endless pan of the background
 * image and posts a logo animation chosen by app flavor. After starting the registration service
 * and pruning stored push details, it runs the migration task on the IO dispatcher. On the main
 * dispatcher it then either navigates at once or first calls the token-migration endpoint. It
 * stores the returned authorization, records a 401 as unauthorized, or finishes the screen when
 * the call throws.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Paint
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.PreferenceManagerKt
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.RegistrationIntentService
import com.rennonor.SchoolDiary.dpToPixels
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.UserManagementService
import com.rennonor.SchoolDiary.services.awaitResult
import com.rennonor.SchoolDiary.util.Constants
import com.rennonor.SchoolDiary.util.FileUtils
import com.rennonor.SchoolDiary.util.StorageUtil
import java.io.File
import java.util.Date
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginActivityOnCreateClosure (val activity: LoginActivity): Runnable {
    override fun run() {


        // Adds subpixel text rendering to the country name while keeping its existing paint flags.
        activity.findViewById<TextView>(R.id.countryName).paintFlags = activity.findViewById<TextView>(R.id.countryName).paintFlags or Paint.SUBPIXEL_TEXT_FLAG

        FileUtils.createFileStructure()
        // Every flavor except School_Diary gets a transparent logo card and an unpadded logo.
        if (Constants.APP_FLAVOR != Constants.AppFlavor.School_Diary) {
            activity.findViewById<CardView>(R.id.logoImageCard).setCardBackgroundColor(0)
            activity.findViewById<ImageView>(R.id.logoImage).setPadding(0,0,0,0)
        }

        try {
            // The images move from the hidden ".School Diary" folder to the visible "School Diary"
            // folder once. The flag is set even when the source folder does not exist, but an
            // exception before it leaves the flag unset, so the move is tried again on the next
            // launch.
            if (!PreferenceManagerKt.isFilesCopied(activity)) {
                val directory = StorageUtil.getExternalFilesDir().toString() + "/.School Diary/Media/School Diary Images/"
                val file = File(directory)
                if (file.exists()) {
                    val files = activity.getListFiles(file)
                    for (i in files.indices) {
                        activity.moveFile(
                            StorageUtil.getExternalFilesDir().toString() + "/.School Diary/Media/School Diary Images/",
                            files[i].name,
                            StorageUtil.getExternalFilesDir().toString() + "/School Diary/Media/School Diary Images/"
                        )
                    }
                }
                PreferenceManagerKt.setIsFilesCopied(true, activity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val wm = activity.windowManager
        val defaultDisplay = wm.defaultDisplay
        val point = Point()
        defaultDisplay.getSize(point)
        val height = point.y
        // The powered-by image is hidden on displays shorter than 600 dp, converted to pixels.
        if (height < activity.dpToPixels(600)) {
            activity.findViewById<ImageView>(R.id.poweredByImage).visibility = View.GONE
        } else {
            activity.findViewById<ImageView>(R.id.poweredByImage).visibility = View.VISIBLE
        }

        // The layout spans the width and is exactly as tall as the display. The image is 1.5 times
        // as wide as it is tall, for example 2400 by 1600 on a 1600 px display, so it overflows
        // sideways and can be panned.
        activity.findViewById<FrameLayout>(R.id.loginImageLayout).layoutParams =
            ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        activity.findViewById<ImageView>(R.id.loginImage).layoutParams = FrameLayout.LayoutParams(
            (height * 1.5).roundToInt(),
            (height)
        )
        activity.findViewById<ImageView>(R.id.loginImage).scaleType = ImageView.ScaleType.CENTER_CROP

        // Pans the background image back and forth across the part that does not fit the layout
        val valueAnimator = ValueAnimator.ofFloat(
            0.0f,
            (1.0f) - (activity.findViewById<FrameLayout>(R.id.loginImageLayout).width / (height * 1.5f))
        )

        // With a 1080 px wide layout and a 1600 px display, the end value is 1 - 1080/2400 = 0.55.
        // The fraction then runs 0 to 0.55 and back forever, at constant speed, 80 seconds each
        // way.
        valueAnimator.repeatMode = ValueAnimator.REVERSE
        valueAnimator.repeatCount = ValueAnimator.INFINITE
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.duration = 80000L
        valueAnimator.addUpdateListener(LoginActivityOnCreateBackgroundPanClosure(this))
        valueAnimator.start()

        // Records on the activity the time, in milliseconds, at which the logo animation is
        // scheduled.
        activity.startTime = Date().time
        // BW_DIARY fades the logo card out 400 ms later; every other flavor fades it in after the
        // same delay.
        if (Constants.APP_FLAVOR == Constants.AppFlavor.BW_DIARY) {
            activity.findViewById<CardView>(R.id.logoImageCard)
                .postDelayed(LoginActivityOnCreateLogoFadeOutClosure(this), 400)
        } else {
            activity.findViewById<CardView>(R.id.logoImageCard)
                .postDelayed(LoginActivityOnCreateLogoFadeInClosure(this), 400)
        }

        // Clones the root's constraints and ties the bottom of the username barrier to the top of
        // the description text with a 32 px margin. It then applies the set back. The description
        // text id comes from com.rennonor.R, not the imported R.
        val cs = ConstraintSet()
        cs.clone(activity.findViewById<ConstraintLayout>(R.id.root))
        cs.connect(R.id.usernameBarrier, ConstraintSet.BOTTOM, com.rennonor.R.id.descriptionText, ConstraintSet.TOP, 32)
        cs.applyTo(activity.findViewById<ConstraintLayout>(R.id.root))

        activity.startService(Intent(activity, RegistrationIntentService::class.java))

        val pushdetails = PreferenceManagerKt.getPushdetails(activity)

        // On KitKat and later, one stored push detail without notification text clears every
        // stored push detail.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            pushdetails.forEach {
                if (it.getNotificationText() == null) {
                    PreferenceManagerKt.setPushdetails(null, activity)
                }
            }
        }

        // The migration task runs off the main thread; the navigation decision and the network
        // result handling run back on Main.
        activity.launch(Dispatchers.IO) {
            (activity.application as AppRennonor).dataTasksComponent.migrationTask.migrate()
            withContext(Dispatchers.Main) {
                // Once the app is marked unauthorized or the token has migrated, navigation starts
                // without contacting the server. The migrate endpoint is therefore called on each
                // launch until one of these flags is set.
                if (PreferenceManagerKt.getUnAuthorized(activity.applicationContext) || PreferenceManagerKt.getHasMigratedToken(activity.applicationContext)) {
                    activity.startNavigation()
                    return@withContext
                }

                // awaitResult suspends this coroutine until the call finishes. The outcome arrives
                // as Ok, Error or Exception.
                val migrated = activity.retrofit.create(UserManagementService::class.java).migrate()
                when (val response = migrated.awaitResult()) {
                    is Result.Ok -> {
                        val bundle = Bundle()
                        bundle.putString("RESPONSE_CODE" , response.response.code().toString())
                        bundle.putString("STATUS" , "Success")
                        activity.firebaseAnalytics.logEvent("MIGRATED_API_CALLED", bundle)

                        // The returned authorization is stored before the migrated flag, and both
                        // are written before navigating.
                        PreferenceManagerKt.setAuthorization(response.value, activity.applicationContext)
                        PreferenceManagerKt.setHasMigratedToken(true, activity.applicationContext)
                        activity.startNavigation()
                    }
                    is Result.Error -> {

                        val bundle = Bundle()
                        bundle.putString("RESPONSE_CODE", response.response.code().toString())
                        bundle.putString("STATUS", "Failed")
                        activity.firebaseAnalytics.logEvent("MIGRATED_API_CALLED", bundle)

                        // Only a 401 marks the app unauthorized. Any other error code navigates
                        // without setting a flag, so the call is made again on the next launch.
                        if (response.response.code() == 401)
                            PreferenceManagerKt.setUnAuthorized(true, activity.applicationContext)
                        activity.startNavigation()
                    }
                    is Result.Exception -> {
                        // A thrown call, such as one with no connection, shows a message and
                        // closes the screen without navigating.
                        Toast.makeText(
                            activity.applicationContext,
                            "Oops! Something went wrong. Make sure you have an active internet connection and try again later.",
                            Toast.LENGTH_LONG
                        ).show()

                        val bundle = Bundle()
                        bundle.putString("RESPONSE_CODE" , "Exception")
                        bundle.putString("STATUS" , "Failed")
                        activity.firebaseAnalytics.logEvent("MIGRATED_API_CALLED", bundle)

                        activity.finish()
                    }
                }
            }
        }
    }
}
