/*
 * Loads the country list from a bundled JSON resource, sorts it by name, and can prepend one
 * default country.
 */
package com.rennonor.SchoolDiary.pojo

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rennonor.SchoolDiary.R

data class CountryCode(
    val name: String,
    val code: String,
    val dialCode: Int,
    val displayDialCode: String
) {
    companion object {
        fun getCountryCodes(context: Context, defaultDialCode: Int? = null): ArrayList<CountryCode> {
            // Reads the whole raw resource as UTF-8 text; use closes the stream even if reading
            // fails.
            val json = context.resources.openRawResource(R.raw.country_codes).use { String(it.readBytes(), Charsets.UTF_8) }
            // The TypeToken keeps the generic List element type that Gson needs at runtime.
            val type = object : TypeToken<List<CountryCode>>() {}.type
            val countries = ArrayList(Gson().fromJson<List<CountryCode>>(json, type).sortedBy { it.name })
            // Put the country matching the default dial code at the top as well
            if (defaultDialCode != null && defaultDialCode != 0) {
                // Among countries sharing the dial code, find takes the first by name; the match
                // also stays in its sorted place, so it appears twice.
                val defaultCountryCode: CountryCode? = countries.find { it.dialCode == defaultDialCode }
                defaultCountryCode?.let { countries.add(0, it) }
            }

            return countries
        }
    }
}
