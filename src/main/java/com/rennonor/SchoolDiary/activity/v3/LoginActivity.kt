/*
 * Runs the login screen. onCreate styles the header for the build flavor, wires the password and
 * OTP buttons, and watches the username field so a dial-code prefix appears when the input looks
 * like a phone number. Password login checks the input against verificationMethods, then runs
 * loginCoroutine on the IO dispatcher; loginSuccess saves the session and user data and opens
 * SettingUpActivity or UsersListActivity. Picking a country starts CountryConfigActivity, whose
 * result sets the country, replaces verificationMethods and refreshes hints and OTP availability through
 * handleVerificationMethods. All coroutines share supervisorJob, which onDestroy cancels.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.animation.LayoutTransition
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.transition.TransitionManager
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.PreferenceManagerKt
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.activity.UsersListActivity
import com.rennonor.SchoolDiary.activity.v2.CountryPickerActivity
import com.rennonor.SchoolDiary.activity.v2.IntroScreenActivity
import com.rennonor.SchoolDiary.activity.v2.SettingUpActivity
import com.rennonor.SchoolDiary.listener.CustomTextWatcher
import com.rennonor.SchoolDiary.pojo.Authorization
import com.rennonor.SchoolDiary.pojo.CountryCode
import com.rennonor.SchoolDiary.services.models.CountryVerificationMethodResponse
import com.rennonor.SchoolDiary.tasks.LoginTask
import com.rennonor.SchoolDiary.util.Constants
import com.rennonor.SchoolDiary.util.Constants.APP_FLAVOR
import com.rennonor.SchoolDiary.util.FontUtils
import com.rennonor.SchoolDiary.util.IOUtils
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.dpToPixels
import com.rennonor.SchoolDiary.toJson
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import retrofit2.Retrofit

/**
 * The activity is its own CoroutineScope, so plain launch calls run under supervisorJob on the
 * main dispatcher unless given another dispatcher. Because the job is a supervisor, one failed
 * child does not cancel its siblings.
 */
class LoginActivity : AppCompatActivity(), CoroutineScope {
    val TAG = "Log-LoginActivity"
    lateinit var firebaseAnalytics: FirebaseAnalytics
    lateinit var loginTask: LoginTask
    /**
     * Starts with both email and phone, so until a country result arrives the username hint reads
     * Mobile/Email and either format passes validation. onActivityResult replaces the whole list
     * rather than merging into it.
     */
    var verificationMethods = listOf(
        CountryVerificationMethodResponse("Email", true),
        CountryVerificationMethodResponse("Phone", true)
    )

    /**
     * This is a getter, so supervisorJob is read only on access, after construction. That is why
     * it can refer to a property declared below it.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + supervisorJob
    private val supervisorJob = SupervisorJob()

    /**
     * One shared instance. onUsernameTextChanged attaches it to the root only around a single
     * visibility change and then removes it.
     */
    private val layoutTransition = LayoutTransition()
    /**
     * Default country shown at startup. onSaveInstanceState writes it as JSON, and a picker result
     * replaces it.
     */
    var selectedCountry =
        CountryCode("India", "IN", 91, "+91")
    /**
     * Lazy, so the application's network component is read on first use rather than while the
     * activity is being constructed.
     */
    internal val retrofit: Retrofit by lazy { (application as AppRennonor).netComponent.retrofit }
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        Log.d(TAG, "loginActivity====")
        // For this flavor, a logged-out user with the intro flag set goes to IntroScreenActivity.
        // Clearing the flag means this happens only once. The return comes before setContentView,
        // so none of the findViewById calls below run on a layout-less activity.
        if (APP_FLAVOR == Constants.AppFlavor.Euro_Daycarez) {
            if (PreferenceManagerKt.getUnAuthorized(this) && PreferenceManagerKt.getIsIntroScreen(
                    this
                )
            ) {
                val intent =
                    Intent(
                        this@LoginActivity,
                        IntroScreenActivity::class.java
                    )
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)
                PreferenceManagerKt.setIsIntroScreen(false, this)
                finish()
                return
            }
        }

        // Must come before every findViewById below. Otherwise the lookups return null and the !!
        // operators throw.
        setContentView(R.layout_2.activity_login_v3)
        savedInstanceState?.getString("SelectedCountry")?.let {
            selectedCountry = Gson().fromJson(it, object : TypeToken<CountryCode>() {}.type)
        }
        savedInstanceState?.getString("VerificationMethods")?.let {
            verificationMethods = Gson().fromJson(
                it,
                object : TypeToken<List<CountryVerificationMethodResponse>>() {}.type
            )
        }

        // The IS_EURO branch and the flavor blocks after it write to the same views. Later blocks
        // win, so changing their order changes the final header.
        if (Constants.IS_EURO) {
            findViewById<TextView>(R.id.appName)!!.visibility = View.GONE
            findViewById<CardView>(R.id.logoImageCard)!!.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.app_image)!!.visibility = View.VISIBLE
            findViewById<View>(R.id.darkOverlay)!!.setBackgroundColor(
                resources.getColor(
                    R.color.white
                )
            )
            findViewById<View>(R.id.darkOverlayAbovePolkaPattern)!!.setBackgroundColor(
                resources.getColor(
                    R.color.white
                )
            )
            FontUtils.setFont(
                this,
                findViewById<TextView>(R.id.appName),
                FontUtils.GIBSON_SEMIBOLD,
                0.0f
            )
            findViewById<FrameLayout>(R.id.loginImageLayout)!!.setVisibility(View.INVISIBLE)
        } else {
            findViewById<FrameLayout>(R.id.loginImageLayout)!!.setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.appName)!!.setVisibility(View.VISIBLE)
            findViewById<ImageView>(R.id.app_image)!!.visibility = View.GONE
        }
        // Runs after the IS_EURO branch and overrides it for this flavor: logo card shown, a
        // flavor-specific header image, and the login image layout made invisible.
        if (APP_FLAVOR == Constants.AppFlavor.Nps_Diary) {
            findViewById<CardView>(R.id.logoImageCard)!!.visibility = (View.VISIBLE)
            findViewById<ImageView>(R.id.euroLoginImage)!!.setImageResource(R.drawable.login_top)
            FontUtils.setFont(
                this,
                findViewById<TextView>(R.id.appName),
                FontUtils.GIBSON_SEMIBOLD,
                0.0f
            )
            findViewById<FrameLayout>(R.id.loginImageLayout)!!.setVisibility(
                View.INVISIBLE
            )
        }
        if (APP_FLAVOR == Constants.AppFlavor.Kido_India) {
            findViewById<CardView>(R.id.logoImageCard)!!.visibility = (View.VISIBLE)
            findViewById<ImageView>(R.id.euroLoginImage)!!.setImageResource(R.drawable.login_top_kido)
            FontUtils.setFont(
                this,
                findViewById<TextView>(R.id.appName),
                FontUtils.GIBSON_SEMIBOLD,
                0.0f
            )
            findViewById<FrameLayout>(R.id.loginImageLayout)!!.setVisibility(
                View.INVISIBLE
            )
        }

        if (APP_FLAVOR == Constants.AppFlavor.BW_DIARY) {
            // The fade starts, but the card is set GONE a few lines later, so BW_DIARY ends with
            // no logo card. The image layout is shown on a yellow background instead.
            findViewById<CardView>(R.id.logoImageCard)!!
                .animate().alpha(0.0f).start();
            findViewById<TextView>(R.id.appName)!!.visibility = View.GONE
            findViewById<ImageView>(R.id.app_image)!!.visibility = View.GONE
            findViewById<CardView>(R.id.logoImageCard)!!.visibility = View.GONE
            findViewById<ImageView>(R.id.logoImage)!!.visibility = View.GONE
            findViewById<FrameLayout>(R.id.loginImageLayout)!!.visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.polkaPattern_layout)!!.setBackgroundColor(
                resources.getColor(
                    R.color.bw_yellow
                )
            )
            findViewById<ImageView>(R.id.polkaPattern)!!.scaleType = ImageView.ScaleType.FIT_CENTER
            findViewById<ImageView>(R.id.polkaPattern)!!.setImageResource(R.drawable.orangesplash)

        }


        // Only School_Diary keeps the tagline.
        if (APP_FLAVOR != Constants.AppFlavor.School_Diary) {
            findViewById<TextView>(R.id.appTagline)!!.visibility = View.GONE
        }
        if (APP_FLAVOR == Constants.AppFlavor.Euro_Daycarez || Constants.IS_EURO) {
            // A radius of 0 gives the logo card square corners for Euro builds.
            findViewById<CardView>(R.id.logoImageCard)!!.radius = dpToPixels(0).toFloat()
        }

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // The shared LoginTask comes from the application's dataTasksComponent, not from a new
        // instance.
        loginTask = (application as AppRennonor).dataTasksComponent.loginTask

        // Runs on every layout of the root. The powered-by image is shown only when the root's
        // bottom edge reaches at least 600dp, converted to pixels by dpToPixels, so short screens
        // and open keyboards hide it. Each branch writes visibility only when it differs from the
        // current value.
        findViewById<ConstraintLayout>(R.id.root)!!
            .addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                if (dpToPixels(600) <= bottom) {
                    if (findViewById<ImageView>(R.id.poweredByImage)!!.visibility != View.VISIBLE) {
                        findViewById<ImageView>(R.id.poweredByImage)!!.visibility = View.VISIBLE
                    }
                } else {
                    if (findViewById<ImageView>(R.id.poweredByImage)!!.visibility != View.GONE) {
                        findViewById<ImageView>(R.id.poweredByImage)!!.visibility = View.GONE
                    }
                }
            }


        // The two buttons go to password login and to the OTP card. The OTP card's submit and
        // cancel buttons are wired just below.
        findViewById<MaterialButton>(R.id.loginButton)!!.setOnClickListener(this::onLoginClick)
        findViewById<MaterialButton>(R.id.useOtpButton)!!
            .setOnClickListener(this::onLoginUsingOtpClick)
        with(findViewById<MaterialButton>(R.id.otpSubmitButton)!!) {
            setOnClickListener(this@LoginActivity::onOtpSubmit)
        }
        with(findViewById<MaterialButton>(R.id.otpCancelButton)!!) {
            // Cancel returns to the password form through the same constraint swap that the back
            // button uses.
            setOnClickListener { showInputCard() }
        }

        // The picker is started with CountryPickerActivity.RESULT_CODE as the request code.
        // onActivityResult matches on the result code it gets back.
        findViewById<LinearLayout>(R.id.countryContainer)!!.setOnClickListener {
            startActivityForResult(
                Intent(this, CountryPickerActivity::class.java),
                CountryPickerActivity.RESULT_CODE
            )
        }


        with(findViewById<TextInputEditText>(R.id.usernameEditText)!!) {
            // Every edit re-evaluates whether the dial-code prefix should be visible.
            addTextChangedListener(object : CustomTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    onUsernameTextChanged()
                }
            })
        }

        // Help line dialer, not offered for Zoment
        if (APP_FLAVOR != Constants.AppFlavor.Zoment) {
            // ACTION_DIAL only opens the dialer with the number filled in. The user still places
            // the call, so no call permission is involved.
            findViewById<TextView>(R.id.helpText)!!
                .setOnClickListener {
                    val number = "+910000000000"
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))
                    startActivity(intent)
                }
        }

        // The initial country display matches selectedCountry, default or restored. onCountryChange repeats
        // these steps after a new pick.
        findViewById<TextView>(R.id.countryCode).apply {
            text = selectedCountry.displayDialCode
        }
        findViewById<TextView>(R.id.countryName).apply {
            text = selectedCountry.name
        }
        // Glide loads the flag image into countryFlag, using the country code in lower case in the
        // path, so IN becomes in.
        Glide.with(this).load("https://www.countryflags.io/${selectedCountry.code.lowercase()}/flat/64.png")
            .into(findViewById<ImageView>(R.id.countryFlag))
        // post queues the runnable on the view's message queue, so it runs after the current
        // layout pass rather than during onCreate.
        findViewById<ImageView>(R.id.loginImage).post(LoginActivityOnCreateClosure(this))

        // Applies the current verificationMethods to the hints and the OTP button before any
        // country result arrives.
        handleVerificationMethods()
    }

    /**
     * Shows the dial-code prefix only for input that looks like the start of a local phone number
     * and only when phone login is offered. For example, 98 fails the three-character minimum and
     * 987 passes. +91987 is rejected by the startsWith check even though toLongOrNull would parse
     * it, and abc fails toLongOrNull.
     */
    private fun onUsernameTextChanged() {
        val usernameT = findViewById<TextInputEditText>(R.id.usernameEditText).text.toString().trim()

        val isPhoneNoStartCaseOK =
            !usernameT.isBlank()
                    && usernameT.toLongOrNull() != null
                    && !usernameT.startsWith('+')
                    && usernameT.length >= 3
        val hasPhoneVerification = verificationMethods.any { it.name.equals("phone", true) }

        val visibility = if (isPhoneNoStartCaseOK && hasPhoneVerification) {
            View.VISIBLE
        } else
            View.GONE

        // Comparing with the current visibility limits the animated path to real changes. The
        // transition is attached just for this one change and then removed, so unrelated layout
        // updates on the root do not animate.
        if (visibility != findViewById<TextView>(R.id.countryCode).visibility) {
            Logger.logger("$TAG countryCode visibility changed: $visibility")
            findViewById<ConstraintLayout>(R.id.root).layoutTransition = layoutTransition
            findViewById<TextView>(R.id.countryCode).visibility = visibility
            findViewById<ConstraintLayout>(R.id.root).layoutTransition = null
        }

    }

    /**
     * Walks the directory tree depth first and collects files whose names end in .jpg, .png or
     * .jpeg. The suffix test is case-sensitive, so A.JPG is skipped. Each subdirectory's matches
     * are added where that directory falls in the listing.
     */
    fun getListFiles(parentDir: File): ArrayList<File> {
        val inFiles: java.util.ArrayList<File> = java.util.ArrayList()
        val files: Array<File> = parentDir.listFiles()
        for (file in files) {
            if (file.isDirectory) {
                inFiles.addAll(getListFiles(file))
            } else {
                if (file.name.endsWith(".jpg") || file.name.endsWith(".png") || file.name.endsWith(".jpeg")) {
                    inFiles.add(file)
                }
            }
        }
        return inFiles
    }

    /**
     * Paths are joined by plain concatenation, so both directory arguments need a trailing
     * separator. For example, "/a/" and "x.png" read /a/x.png. The bytes are copied into the
     * output directory, which is created if missing. Any exception is logged and swallowed, so the
     * caller gets no signal of failure.
     */
    fun moveFile(
        inputPath: String,
        inputFile: String,
        outputPath: String
    ) {
        var `in`: FileInputStream? = null
        var out: FileOutputStream? = null
        try {

            //create output directory if it doesn't exist
            val dir = File(outputPath)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            `in` = FileInputStream(inputPath + inputFile)
            out = FileOutputStream(outputPath + inputFile)
            val buffer = ByteArray(1024)
            var read: Int
            // read returns -1 at end of stream. also stores the count, so only the bytes filled
            // this round are written.
            while (`in`.read(buffer).also { read = it } != -1) {
                out.write(buffer, 0, read)
            }
            `in`.close()

            // write the output file
            out.flush()
            out.close()
        } catch (fnfe1: FileNotFoundException) {
            Logger.logger("FILE==", fnfe1.message)
        } catch (e: Exception) {
            Logger.logger("FILE==", e.message)
        } finally {
            runCatching { `in`?.close() }
            runCatching { out?.close() }
        }
    }

    /**
     * Suspends, so it must be called from a coroutine. The preference and profile checks run on
     * the IO dispatcher; the delayed routing is posted after withContext returns to the caller's
     * context.
     */
    suspend fun startNavigation() {
        withContext(Dispatchers.IO) {
                // The integrity check runs only for an authorized user whose token is marked
                // migrated. loginSuccess sets both of these flags.
                if (!PreferenceManagerKt.getUnAuthorized(applicationContext)) {
                    if (PreferenceManagerKt.getHasMigratedToken(applicationContext)) {
                        // takeIf makes a missing user-id extra fall back to
                        // AppRennonor.loggedInUserId instead of the 0 default of getLongExtra. A
                        // result of 0 still means there is no user.
                        val longExtra = intent.takeIf {
                            it.hasExtra("user-id")
                        }?.getLongExtra("user-id", 0) ?: AppRennonor.loggedInUserId
                        if (longExtra != 0L) {
                            val userPreferenceManager =
                                UserPreferenceManager.forUser(longExtra, this@LoginActivity)
                            var setupCompleteReset = false
                            // A null school-details entry clears setupComplete and records the
                            // reset. Otherwise the stored profiles are loaded. If parsing or
                            // loading throws, onFailure also clears setupComplete, so in every
                            // failing case setup has to run again.
                            val includeDataIntegrity =
                                runCatching {
                                    Logger.logger("Checking data integrity")
                                    val schoolDetails = userPreferenceManager.schoolDetails
                                        ?.let {
                                            Gson().fromJson<Authorization.School>(
                                                it,
                                                object : TypeToken<Authorization.School>() {}.type
                                            )
                                        }
                                    if (schoolDetails == null) {
                                        Logger.logger("Checking data integrity, is isSetupComplete = false")
                                        userPreferenceManager.isSetupComplete = false
                                        setupCompleteReset = true
                                    } else {
                                        IOUtils.getAllProfiles(this@LoginActivity, longExtra)
                                        setupCompleteReset = false
                                    }
                                }.onFailure {
                                    UserPreferenceManager.forUser(
                                        longExtra,
                                        this@LoginActivity
                                    )
                                        .isSetupComplete = false
                                }
                            // Logged only when setupComplete was cleared. STATUS is Success when
                            // the check ran and found no school details, and Failed when it threw.
                            if (includeDataIntegrity.isFailure || setupCompleteReset) {
                                firebaseAnalytics.logEvent(
                                    "RESET_IS_SETUP_COMPLETE",
                                    Bundle().apply {
                                        putString(
                                            "STATUS",
                                            if (includeDataIntegrity.isSuccess) "Success" else "Failed"
                                        )
                                    }
                                )
                            }
                        } else {
                            FirebaseCrashlytics.getInstance()
                                .recordException(Throwable("LoggedIdUserId is 0"))
                        }
                    }
                }
            }
        // keep the splash visible for at least 3 seconds since the activity was created
        val navigationTime = (3000 - (Date().time - startTime)).takeIf { it > 0 } ?: 0L
        // navigationTime is whatever remains of three seconds since startTime. At 1200 ms elapsed
        // the delay is 1800; at 3500 ms the difference is negative, so takeIf turns it into 0.
        Logger.logger(TAG, "${Date().time - startTime} delay millis $navigationTime")
        // The no-argument Handler binds to the current thread's Looper, so this line has to run on
        // a thread that has one, such as the main thread.
        Handler().postDelayed(
            LoginActivityStartNavigationClosure(
                this@LoginActivity
            ),
            navigationTime
        )
    }


    /**
     * Set when the activity instance is built, so startNavigation measures its minimum delay from
     * construction. Where the declaration sits in the class does not matter.
     */
    internal var startTime = Date().time
    /**
     * Routes after the splash delay. An unauthorized user gets the login form; anyone else goes to
     * UsersListActivity with a fade, and this activity finishes. If the weak reference has been
     * cleared, run does nothing.
     */
    internal inner class StartNavigationRunnable(
        context: Context?
    ) : Runnable {
        var context: WeakReference<Context> = WeakReference(context)
        override fun run() {
            val activityContext: Context = context.get() ?: return
            if (PreferenceManagerKt.getUnAuthorized(activityContext)) {
                showInputCard()
            } else {
                val i1 = Intent(activityContext, UsersListActivity::class.java)
                activityContext.startActivity(i1)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                finish()
            }
        }

    }


    fun onLoginUsingOtpClick(view: View) {
        showOtpCard()
    }

    fun showOtpCard() {
        // beginDelayedTransition has to come before the constraint and visibility changes so that
        // all of them animate together.
        TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.root))
        ConstraintSet().apply {
            this.clone(findViewById<ConstraintLayout>(R.id.root))
            // Re-anchors usernameBarrier above the OTP card with a 32-pixel margin. ConstraintSet
            // margins are in pixels. The clone keeps every other constraint as it is.
            this.connect(
                R.id.usernameBarrier,
                ConstraintSet.BOTTOM,
                com.rennonor.R.id.otpCard,
                ConstraintSet.TOP,
                32
            )
        }.applyTo(findViewById<ConstraintLayout>(R.id.root))
        findViewById<LinearLayout>(R.id.descriptionText).visibility = View.GONE
        findViewById<Group>(R.id.inputGroup).visibility = View.GONE

        with(findViewById<TextInputEditText>(R.id.otpUsernameEditText)) {
            // Carries the typed username into the OTP field so the user does not have to enter it
            // again.
            setText(this@LoginActivity.findViewById<TextInputEditText>(R.id.usernameEditText).text)
        }

        findViewById<CardView>(R.id.otpCard).visibility = View.VISIBLE

        // The dial-code prefix belongs to the password form. showInputCard restores it through
        // onUsernameTextChanged.
        findViewById<TextView>(R.id.countryCode).visibility = View.GONE
    }

    /**
     * Reverses showOtpCard: re-anchors usernameBarrier above the country container with a 66-pixel
     * margin, hides the OTP card and shows the input group.
     */
    fun showInputCard() {
        TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.root))
        ConstraintSet().apply {
            this.clone(findViewById<ConstraintLayout>(R.id.root))
            this.connect(
                R.id.usernameBarrier,
                ConstraintSet.BOTTOM,
                com.rennonor.R.id.countryContainer,
                ConstraintSet.TOP,
                66
            )
        }.applyTo(findViewById<ConstraintLayout>(R.id.root))
        findViewById<LinearLayout>(R.id.descriptionText).visibility = View.GONE
        findViewById<CardView>(R.id.otpCard).visibility = View.GONE
        findViewById<Group>(R.id.inputGroup).visibility = View.VISIBLE
        // Non-Zoment builds hide the flag and country name. Zoment instead empties the help text
        // and collapses its height.
        if (APP_FLAVOR !== Constants.AppFlavor.Zoment) {
            findViewById<ImageView>(R.id.countryFlag).visibility = View.GONE
            findViewById<TextView>(R.id.countryName).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.helpText).text = ""
            findViewById<TextView>(R.id.helpText).height = 0
        }
        // Needed because showOtpCard hid the country code without checking the input.
        onUsernameTextChanged()
    }

    /**
     * Errors are cleared first so stale messages do not linger. Every check runs even after one
     * fails, so both fields can show errors at once. The format checks read the field again
     * without trimming, but login receives the trimmed values.
     */
    fun onLoginClick(view: View) {

        // reset errors
        with(findViewById<TextInputLayout>(R.id.usernameTextInputLayout)) {
            error = ""
            isErrorEnabled = false
        }
        with(findViewById<TextInputLayout>(R.id.passwordTextInputLayout)) {
            error = ""
            isErrorEnabled = false
        }

        val username = findViewById<TextInputEditText>(R.id.usernameEditText)?.text?.toString()
            ?.trim()
        val password = findViewById<TextInputEditText>(R.id.passwordEditText)?.text?.toString()
            ?.trim()

        var isValid = true

        // validate username and password

        if (username == null || username.isBlank()) {
            with(findViewById<TextInputLayout>(R.id.usernameTextInputLayout)) {
                error = getString(R.string.msg_enter_username)
                isErrorEnabled = true
            }
            isValid = false
        }

        if (password == null || password.isBlank()) {
            with(findViewById<TextInputLayout>(R.id.passwordTextInputLayout)) {
                error = getString(R.string.msg_enter_password)
                isErrorEnabled = true
            }
            isValid = false
        }

        val hasEmailVerification =
            verificationMethods.any { it.name.equals("email", true) }
        val hasPhoneVerification = verificationMethods.any { it.name.equals("phone", true) }

        when {
            hasEmailVerification && hasPhoneVerification -> {
                if (!IOUtils.isEmail(findViewById<TextInputEditText>(R.id.usernameEditText).text.toString()) &&
                    !IOUtils.isPhoneNo(findViewById<TextInputEditText>(R.id.usernameEditText).text.toString())
                ) {
                    with(findViewById<TextInputLayout>(R.id.usernameTextInputLayout)) {
                        error = getString(R.string.msg_enter_valid_email_or_mobile)
                        isErrorEnabled = true
                    }
                    isValid = false
                }
            }
            hasEmailVerification -> {
                // Verify email
                if (!IOUtils.isEmail(findViewById<TextInputEditText>(R.id.usernameEditText).text.toString())
                ) {
                    with(findViewById<TextInputLayout>(R.id.usernameTextInputLayout)) {
                        error = getString(R.string.msg_enter_valid_email)
                        isErrorEnabled = true
                    }
                    isValid = false
                }
            }
            hasPhoneVerification -> {
                // Verify phone no
                if (!IOUtils.isPhoneNo(findViewById<TextInputEditText>(R.id.usernameEditText).text.toString())
                ) {
                    with(findViewById<TextInputLayout>(R.id.usernameTextInputLayout)) {
                        error = getString(R.string.msg_enter_valid_mobile_number)
                        isErrorEnabled = true
                    }
                    isValid = false
                }
            }
            else -> {}
        }

        if (isValid) {
            IOUtils.hideKeyBoard(findViewById<TextInputEditText>(R.id.usernameEditText).applicationWindowToken)
            // isValid stays true only when both values were non-null and non-blank, so the !!
            // operators hold here.
            login(username!!, password!!)
        }
    }

    /**
     * Disables both login buttons and starts the spinner before the network work begins, which
     * blocks double submission. This method does not re-enable them. The coroutine runs on the IO
     * dispatcher under supervisorJob.
     */
    fun login(username: String, password: String) {
        TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.root))

        findViewById<MaterialButton>(R.id.loginButton)!!.isClickable = false
        findViewById<MaterialButton>(R.id.useOtpButton)!!.isClickable = false

        with(findViewById<ProgressView>(R.id.progressView)) {
            start()
            visibility = View.VISIBLE
        }

        launch(Dispatchers.IO) {
            LoginActivityLoginClosure(this@LoginActivity, username, password)(this)
        }
    }

    /**
     * The order matters. loggedInUserId is set before the per-user preference manager is looked
     * up. The unauthorized and migrated-token flags written here are what startNavigation checks
     * on later launches.
     */
    fun loginSuccess(loginResponse: Authorization) {
        PreferenceManagerKt.setUnAuthorized(false, this)
        PreferenceManagerKt.setAuthorization(loginResponse.session.id, this)
        PreferenceManagerKt.setHasMigratedToken(true, applicationContext)
        AppRennonor.loggedInUserId = loginResponse.userId
        val userPreferenceManager =
            UserPreferenceManager.forUser(AppRennonor.loggedInUserId)
        userPreferenceManager.defaultRecipient = loginResponse.defaultRecipient
        userPreferenceManager.schoolDetails =
            Gson().toJson(
                loginResponse.school
            )
        userPreferenceManager.modules = loginResponse.school.modules
        userPreferenceManager.userRole = loginResponse.role

        // With exactly one user, setup starts directly for that user. The display name is trimmed,
        // so a null last name gives just the first name without a trailing space. If that single
        // entry is null, neither branch starts an activity.
        if (loginResponse.allUsers != null && loginResponse.allUsers.size == 1) {
            val user = loginResponse.allUsers.first()
            if (user != null) {
                startActivity(
                    SettingUpActivity.getIntent(
                        this,
                        user.id,
                        "${user.firstName} ${user.lastName ?: ""}".trim(),
                        user.role,
                        user.instituteName,
                        null
                    )
                )
                finish()
            }
        } else {
            val i =
                Intent(this, UsersListActivity::class.java)
            // These flags clear the whole task, so back from the users list does not return to
            // login.
            i.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(i)
            finish()
        }
    }

    /**
     * Unlike password login, the allowed formats here count only methods with isOTPSupported. If
     * none qualify, any non-blank input passes. Blank input shows the combined email-or-mobile
     * message.
     */
    fun onOtpSubmit(view: View) {
        val otpUsername = findViewById<TextInputEditText>(R.id.otpUsernameEditText)?.text
            ?.toString()?.trim()

        // reset errors
        with(findViewById<TextInputLayout>(R.id.otpUsernameTextInputLayout)) {
            error = ""
            isErrorEnabled = false
        }

        var isValid = otpUsername?.isNotBlank() ?: false
        if (!isValid) {
            with(findViewById<TextInputLayout>(R.id.otpUsernameTextInputLayout)) {
                error = getString(R.string.msg_enter_valid_email_or_mobile)
                isErrorEnabled = true
            }
        } else {
            // validate username
            val hasEmailVerification =
                verificationMethods.any { it.name.equals("email", true) && it.isOTPSupported }
            val hasPhoneVerification =
                verificationMethods.any { it.name.equals("phone", true) && it.isOTPSupported }

            isValid = when {

                hasEmailVerification && hasPhoneVerification -> {
                    if (!IOUtils.isEmail(otpUsername) && !IOUtils.isPhoneNo(otpUsername)) {
                        with(findViewById<TextInputLayout>(R.id.otpUsernameTextInputLayout)) {
                            error = getString(R.string.msg_enter_valid_email_or_mobile)
                            isErrorEnabled = true
                        }
                        false
                    } else {
                        true
                    }
                }
                hasEmailVerification -> {
                    // Verify email
                    if (!IOUtils.isEmail(otpUsername)) {
                        with(findViewById<TextInputLayout>(R.id.otpUsernameTextInputLayout)) {
                            error = getString(R.string.msg_enter_valid_email)
                            isErrorEnabled = true
                        }
                        false
                    } else {
                        true
                    }
                }
                hasPhoneVerification -> {
                    // Verify phone no
                    if (!IOUtils.isPhoneNo(otpUsername)) {
                        with(findViewById<TextInputLayout>(R.id.otpUsernameTextInputLayout)) {
                            error = getString(R.string.msg_enter_valid_mobile_number)
                            isErrorEnabled = true
                        }
                        false
                    } else {
                        true
                    }
                }
                else -> true
            }
        }
        if (isValid) {
            // An email goes to requestOTP with isMobile false. Input that fails both isEmail and
            // isValidMobile is sent with isMobile true.
            when {
                IOUtils.isEmail(otpUsername!!) -> requestOTP(otpUsername, false)
                IOUtils.isValidMobile(otpUsername!!) -> {}
                else -> requestOTP(otpUsername, true)
            }
        }
    }

    /**
     * The visible otpProgressView also serves as the in-progress marker that onBackPressed reads
     * before it allows leaving the OTP card.
     */
    fun requestOTP(username: String, isMobile: Boolean) {
        with(findViewById<ProgressView>(R.id.otpProgressView)) {
            start()
            visibility = View.VISIBLE
        }
        findViewById<MaterialButton>(R.id.otpSubmitButton)!!.isClickable = false
        findViewById<MaterialButton>(R.id.otpCancelButton)!!.isClickable = false

        launch(Dispatchers.IO) {
            LoginActivityRequestOTPClosure(
                this@LoginActivity,
                username,
                isMobile
            )(this)
        }
    }

    /**
     * Results are told apart by resultCode, not requestCode. A country pick leads straight to
     * CountryConfigActivity through onCountryChange, and that activity's result then updates the
     * country and its verification methods.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == CountryPickerActivity.RESULT_CODE && data != null) {

            selectedCountry = Gson().fromJson(
                data.getStringExtra(CountryPickerActivity.INTENT_COUNTRY)!!,
                object : TypeToken<CountryCode>() {}.type
            )

            onCountryChange()

        } else if (resultCode == CountryConfigActivity.RESULT_CODE && data != null) {

            // The country whose methods came back (the config screen may have changed it).
            selectedCountry = Gson().fromJson(
                data.getStringExtra(CountryConfigActivity.ARG_COUNTRY)!!,
                object : TypeToken<CountryCode>() {}.type
            )
            showCountry()

            // The returned list fully replaces the methods. handleVerificationMethods throws on an
            // empty list.
            verificationMethods = Gson().fromJson(
                data.getStringExtra("result-data")!!,
                object : TypeToken<List<CountryVerificationMethodResponse>>() {}.type
            )
            handleVerificationMethods()

            // Returns to the password form when cardView2 is not visible.
            if (findViewById<RelativeLayout>(R.id.cardView2).visibility != View.VISIBLE) {
                showInputCard()
            }
        }
    }

    /**
     * Updates the name, dial code and flag, then asks CountryConfigActivity for that country's
     * verification methods, passing the country as JSON.
     */
    fun onCountryChange() {
        showCountry()

        val i =
            Intent(this, CountryConfigActivity::class.java)
        i.putExtra("country", selectedCountry.toJson())
        startActivityForResult(i, CountryConfigActivity.RESULT_CODE)
    }

    fun showCountry() {
        findViewById<TextView>(R.id.countryName).apply {
            text = selectedCountry.name
        }
        findViewById<TextView>(R.id.countryCode).apply {
            text = selectedCountry.displayDialCode
        }

        Glide.with(this).load("https://www.countryflags.io/${selectedCountry.code.lowercase()}/flat/64.png")
            .into(findViewById<ImageView>(R.id.countryFlag))
    }

    /**
     * Username hints depend only on which methods are present. OTP availability also needs
     * isOTPSupported. For example, email with OTP plus phone without it gives a Mobile/Email login
     * hint, an Email OTP hint and an enabled OTP button. Old errors are cleared because the rules
     * may have changed.
     */
    fun handleVerificationMethods() {

        val hasEmailVerification =
            verificationMethods.find { it.name.equals("email", true) }
        val hasPhoneVerification = verificationMethods.find { it.name.equals("phone", true) }

        when {
            hasEmailVerification != null && hasPhoneVerification != null -> {
                findViewById<TextInputLayout>(R.id.usernameTextInputLayout).hint = "Mobile/Email"
            }
            hasEmailVerification != null -> {
                findViewById<TextInputLayout>(R.id.usernameTextInputLayout).hint = "Email"
            }
            hasPhoneVerification != null -> {
                findViewById<TextInputLayout>(R.id.usernameTextInputLayout).hint = "Mobile"
            }
            else -> throw NotImplementedError("Both email and phone are unsupported.")
        }
        findViewById<TextInputLayout>(R.id.usernameTextInputLayout).error = null
        findViewById<TextInputLayout>(R.id.usernameTextInputLayout).isErrorEnabled =
            false

        findViewById<TextInputLayout>(R.id.otpUsernameTextInputLayout).error = null
        findViewById<TextInputLayout>(R.id.otpUsernameTextInputLayout).isErrorEnabled =
            false

        when {
            hasEmailVerification != null && hasEmailVerification.isOTPSupported &&
                    hasPhoneVerification != null && hasPhoneVerification.isOTPSupported -> {
                findViewById<TextInputLayout>(R.id.otpUsernameTextInputLayout).hint =
                    "Mobile/Email"
                findViewById<TextView>(R.id.otpTitle).text =
                    "Please enter your registered mobile no or email address below"
                findViewById<MaterialButton>(R.id.useOtpButton).isEnabled = true
            }
            hasEmailVerification != null && hasEmailVerification.isOTPSupported -> {
                findViewById<TextInputLayout>(R.id.otpUsernameTextInputLayout).hint =
                    "Email"
                findViewById<TextView>(R.id.otpTitle).text =
                    "Please enter your registered email address below"
                findViewById<MaterialButton>(R.id.useOtpButton).isEnabled = true
            }
            hasPhoneVerification != null && hasPhoneVerification.isOTPSupported -> {
                findViewById<TextInputLayout>(R.id.otpUsernameTextInputLayout).hint =
                    "Mobile"
                findViewById<TextView>(R.id.otpTitle).text =
                    "Please enter your registered mobile no below"
                findViewById<MaterialButton>(R.id.useOtpButton).isEnabled = true
            }
            else -> {
                findViewById<MaterialButton>(R.id.useOtpButton).isEnabled = false
            }
        }

        // Phone support may have changed, so the dial-code prefix is recomputed.
        onUsernameTextChanged()
    }


    /**
     * Back closes the OTP card only when no OTP request is running. Otherwise, or when the card is
     * not showing, the default back behavior applies.
     */
    override fun onBackPressed() {
        // OTP card is open and no OTP request is in progress
        if (findViewById<CardView>(R.id.otpCard).visibility == View.VISIBLE
            && findViewById<ProgressView>(R.id.otpProgressView).visibility == View.GONE
        ) {
            showInputCard()
        } else
            super.onBackPressed()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stored as JSON under SelectedCountry before the framework saves its own state.
        outState.putString("SelectedCountry", selectedCountry.toJson())
        outState.putString("VerificationMethods", Gson().toJson(verificationMethods))
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // cancelChildren stops coroutines started by login and requestOTP but leaves supervisorJob
        // itself active.
        supervisorJob.cancelChildren()
        super.onDestroy()
    }
}
