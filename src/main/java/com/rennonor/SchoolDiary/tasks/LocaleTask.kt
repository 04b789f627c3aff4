/*
 * Works out a country Locale from the mobile network's country code and falls back to the system's
 * first configured locale; returns null if anything throws.
 */
package com.rennonor.SchoolDiary.tasks

import android.content.Context
import android.content.res.Resources
import android.telephony.TelephonyManager
import androidx.core.os.ConfigurationCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.util.Logger
import java.util.Locale

class LocaleTask {
    fun getCurrentLocale(): Locale? {
        return try {
            val telephonyManager = AppRennonor.getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val countryIsoCode = telephonyManager.networkCountryIso
            Logger.logger("Country Iso: $countryIsoCode")
            // Builds a Locale with no language and only the network ISO code. An empty code gives
            // an empty displayCountry, which triggers the fallback below.
            var locality = Locale("", countryIsoCode)
            if (locality.displayCountry == "" || locality.displayCountry == null) {
                Logger.logger("Country display code is null or blank")
                // Resources.getSystem() supplies the device's locale list rather than any
                // app-level override.
                locality =
                    ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]
            } else {
                Logger.logger("Country display code: " + locality.displayCountry)
            }
            FirebaseCrashlytics.getInstance()
                .recordException(Exception("Locale Found " + locality.country))
            locality
        } catch (e: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        }
    }
}
