/*
 * Shows a country's flag and name, asks the server for that country's configuration, and returns
 * the country and its verification methods to the caller. onCreate decodes the incoming country and
 * passes it to loadCountry. loadCountry shows progress, fetches on the IO dispatcher and keeps the
 * spinner up for a minimum time. Then, on the main thread, it either finishes with a result or
 * shows the error group. The change and retry buttons both go back through loadCountry, which also
 * stores the country it was given in the country field.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.v2.CountryPickerActivity
import com.rennonor.SchoolDiary.pojo.CountryCode
import com.rennonor.SchoolDiary.services.CountryService
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.awaitResult
import com.rennonor.SchoolDiary.toJson
import com.rennonor.SchoolDiary.util.Constants
import java.util.Date
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CountryConfigActivity : AppCompatActivity(), CoroutineScope {

    /**
     * A supervisor job means one failed launch does not cancel the scope, so later retries can
     * still start; Main is the default dispatcher for launches.
     */
    private val supervisorJob = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = supervisorJob + Dispatchers.Main

    /**
     * RESULT_DATA names the extra that holds the JSON list of verification methods. RESULT_CODE is
     * passed to setResult on success. ARG_COUNTRY names the JSON-encoded country that the caller
     * must supply, and the one the result carries back.
     */
    companion object {
        const val RESULT_DATA = "result-data"
        val RESULT_CODE get() = 7667
        const val ARG_COUNTRY = "country"
    }

    /**
     * loadCountry sets this before any request starts, so the retry button reloads the last
     * country.
     */
    lateinit var country: CountryCode

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout_2.activity_country_config)
        if (Constants.APP_FLAVOR == Constants.AppFlavor.Zoment) {
            findViewById<ConstraintLayout>(R.id.rootView)
                .setBackgroundColor(Color.parseColor("#FF03A9F4"))
        }
        // The extra is required; if it is missing, this throws before anything is shown.
        val data = intent.getStringExtra(ARG_COUNTRY)!!
        val country = Gson().fromJson<CountryCode>(data, object : TypeToken<CountryCode>() {}.type)
        loadCountry(country)

        findViewById<MaterialButton>(R.id.changeCountryButton).setOnClickListener {
            val intent = Intent(this, CountryPickerActivity::class.java)
            startActivityForResult(intent, CountryPickerActivity.RESULT_CODE)
        }

        findViewById<MaterialButton>(R.id.retryButton).setOnClickListener {
            loadCountry(this.country)
        }

    }


    fun loadCountry(country: CountryCode) {
        // This is queued on the view's message queue; hiding the error group makes a retry start
        // again from the progress state.
        findViewById<ProgressView>(R.id.progressView).post {
            findViewById<Group>(R.id.progressGroup).visibility = View.VISIBLE
            findViewById<Group>(R.id.errorGroup).visibility = View.GONE
            findViewById<ProgressView>(R.id.progressView).start()
        }
        this.country = country
        // country.code must be non-null; it is lowercased to build the flag image path.
        Glide.with(this)
            .load("https://www.countryflags.io/${country.code!!.lowercase(Locale.ROOT)}/flat/64.png")
            .into(findViewById<ImageView>(R.id.countryFlag))
        findViewById<TextView>(R.id.countryName).text = country.name
        launch(Dispatchers.IO) {
            val command = (application as AppRennonor).netComponent.retrofit
                .create(CountryService::class.java)

            val start = Date().time
            val result = command.getCountryConfig(country.code).awaitResult()
            // Keep the progress indicator visible for at least 1.5 seconds
            val duration = Date().time - start
            // For example, a 400 ms response waits another 1100 ms, while a 2000 ms response adds
            // no delay.
            if (duration < 1500) {
                delay(1500 - duration)
            }

            withContext(Dispatchers.Main) {
                findViewById<ProgressView>(R.id.progressView).stop()
                when (result) {
                    is Result.Ok -> {
                        // Success needs at least one method named email or phone, ignoring case;
                        // the full method list is still returned, not just the matching ones.
                        val isOkMethod =
                            result.value.verificationMethods.any { it.name.equals("email", true) || it.name.equals("phone", true) }
                        if (isOkMethod) {
                            val intent = Intent()
                            intent.putExtra(
                                RESULT_DATA,
                                result.value.verificationMethods.toJson()
                            )
                            intent.putExtra(ARG_COUNTRY, country.toJson())
                            setResult(RESULT_CODE, intent)
                            finish()
                        } else {
                            findViewById<Group>(R.id.progressGroup).visibility = View.GONE
                            findViewById<Group>(R.id.errorGroup).visibility = View.VISIBLE
                        }
                    }
                    else -> {
                        findViewById<Group>(R.id.progressGroup).visibility = View.GONE
                        findViewById<Group>(R.id.errorGroup).visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This checks the picker's result code, not the request code, and ignores a null intent.
        if (resultCode == CountryPickerActivity.RESULT_CODE && data != null) {
            val dataStr = data.getStringExtra(CountryPickerActivity.INTENT_COUNTRY)!!
            val country =
                Gson().fromJson<CountryCode>(dataStr, object : TypeToken<CountryCode>() {}.type)
            findViewById<TextView>(R.id.countryName).text = country.name
            Glide.with(this)
                .load("https://www.countryflags.io/${country.code!!.lowercase(Locale.ROOT)}/flat/64.png")
                .into(findViewById<ImageView>(R.id.countryFlag))
            // loadCountry sets the name and flag again and starts a new request for the picked
            // country.
            loadCountry(country)
        }
    }

    /**
     * Because super is not called, the back key has no effect; the screen closes through finish
     * after a successful lookup.
     */
    override fun onBackPressed() {
        // Back navigation is disabled on this screen
    }

    override fun onDestroy() {
        supervisorJob.cancel()
        super.onDestroy()
    }
}
