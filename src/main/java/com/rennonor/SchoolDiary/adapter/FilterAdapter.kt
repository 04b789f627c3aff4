/*
 * Provides tag suggestions for a token-autocomplete field and draws each suggestion as a single
 * text row. The library calls keepObject for each tag against the typed mask, and getView renders
 * the tags that pass. filteredTagIds is read on every filter pass, so tags added to it stop being
 * suggested from the next pass onward.
 */
package com.rennonor.SchoolDiary.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.tokenautocomplete.FilteredArrayAdapter
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.Tags

class FilterAdapter(
    context: Context,
    var resource: Int,
    var data: ArrayList<Tags>?,
    var filteredTagIds: ArrayList<Long>
) : FilteredArrayAdapter<Tags>(context, resource, data) {
    /**
     * Holds the name of the item most recently drawn by getView.
     */
    var tagName = ""

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = layoutInflater.inflate(R.layout.filter_adapter, parent, false)
        val tagName = layout.findViewById<TextView>(R.id.tagSuggestions)

        val tags = getItem(position)
        tagName.text = tags?.name
        this.tagName = getItem(position)!!.name
        return layout
    }

    // Suggest only tags that are not already selected and whose name contains the typed text
    override fun keepObject(obj: Tags, mask: String): Boolean {
        // Both sides are lower-cased, so the mask "ma" matches the tag "Math".
        val ma = mask.toLowerCase()
        val pass = !filteredTagIds.any { it == obj.id }
        return pass && obj.name!!.toLowerCase().contains(ma)
    }

}
