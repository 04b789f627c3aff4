/*
 * Lets the user pick a country from a list and returns it to the caller as a JSON string. The list
 * comes from CountryCode.getCountryCodes, given the incoming "dialCode" extra. A tap in
 * CountriesAdapter fires onCountryClick, which sets the result and closes the screen.
 */
package com.rennonor.SchoolDiary.activity.v2

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.toJson
import com.rennonor.SchoolDiary.pojo.CountryCode

class CountryPickerActivity : AppCompatActivity() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var viewAdapter: CountriesAdapter
    private lateinit var viewManager: RecyclerView.LayoutManager

    /**
     * The result uses the custom code 982 rather than RESULT_OK, so the caller must compare
     * against RESULT_CODE and read the INTENT_COUNTRY extra.
     */
    private val onCountryClick : (CountryCode) -> Unit = {
        val i = Intent()
        val country = it.toJson()

        i.putExtra(INTENT_COUNTRY, country)

        setResult(RESULT_CODE,i)
        finish()
    }

    companion object {
        public val INTENT_COUNTRY = "country"
        public val RESULT_CODE = 982
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout_2.activity_country_picker)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        viewManager = LinearLayoutManager(this)

        // A missing "dialCode" extra is passed on as 0.
        val countries = CountryCode.getCountryCodes(this, intent.getIntExtra("dialCode",0))

        viewAdapter = CountriesAdapter(countries).apply { onCountryClick = this@CountryPickerActivity.onCountryClick }

        recyclerView = findViewById<RecyclerView>(R.id.my_recycler_view).apply {
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            setHasFixedSize(true)

            // use a linear layout manager
            layoutManager = viewManager

            // specify an viewAdapter
            adapter = viewAdapter

        }
    }
}
