/*
 * Binds a fixed list of CountryCode entries to rows showing the name, the dial code and a flag
 * image, and reports taps through the optional onCountryClick callback. The list is given once at
 * construction and never changes, so the item count and positions stay in step with it.
 */
package com.rennonor.SchoolDiary.activity.v2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.CountryCode
import java.util.Locale

class CountriesAdapter(private val myDataset: List<CountryCode>) :
    RecyclerView.Adapter<CountriesAdapter.MyViewHolder>() {

    var onCountryClick: ((CountryCode) -> Unit)? = null

    // Provide a reference to the views for each data item
    class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val countryName = view.findViewById<TextView>(com.rennonor.R.id.countryName)
        val countryCode = view.findViewById<TextView>(com.rennonor.R.id.countryCode)
        val countryFlag = view.findViewById<ImageView>(com.rennonor.R.id.countryFlag)

    }


    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): CountriesAdapter.MyViewHolder {
        // create a new view
        val adapterLayout = LayoutInflater.from(parent.context)
            .inflate(R.layout_2.countries_item, parent, false)

        val holder = MyViewHolder(adapterLayout)

        // Set once per holder, with the position read at click time so a recycled holder reports
        // the item it currently shows. With no callback set, taps do nothing.
        holder.view.setOnClickListener {
            onCountryClick?.invoke(myDataset[holder.adapterPosition])
        }
        return holder
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.countryName.text = myDataset[position].name
        holder.countryCode.text = myDataset[position].displayDialCode

        // Glide fetches the flag from a remote image URL built from the lowercased country code,
        // e.g. code "IN" gives "in" in the path.
        Glide.with(holder.countryFlag.context).load("https://www.countryflags.io/${myDataset[position].code.toLowerCase(Locale.ROOT)}/flat/64.png").into(holder.countryFlag)
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = myDataset.size
}
