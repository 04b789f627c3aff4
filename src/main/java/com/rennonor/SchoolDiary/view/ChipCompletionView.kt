/*
 * Shows notice-board Tags as deletable chips in a token autocomplete field and turns typed text
 * into a matching tag.
 */
package com.rennonor.SchoolDiary.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.chip.Chip
import com.tokenautocomplete.TokenCompleteTextView
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.datalayer.TagQueries
import com.rennonor.SchoolDiary.pojo.Tags

open class ChipCompletionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TokenCompleteTextView<Tags>(context, attrs, defStyleAttr) {

    /**
     * Read once at construction, so every later tag lookup uses this id.
     */
    val loggedInUserId=AppRennonor.getLoggedInUserId()

    override fun getViewForObject(obj: Tags): View? {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Casts parent to ViewGroup, so the field must sit inside one; the chip is inflated
        // without being attached.
        val v = inflater.inflate(R.layout_2.chip_completion_view, this.parent as ViewGroup, false)

        val tokenTextView = v.findViewById<Chip>(R.id.token_text)
        tokenTextView.text = obj.name

        setTokenClickStyle(TokenClickStyle.Delete)

        return v
    }

    override fun defaultObject(completionText: String): Tags? {
        val pos=completionText.indexOf('@')
        val tags=TagQueries().getAllNoticeBoardTags(loggedInUserId)
        // Matches the whole typed text exactly and case-sensitively against the user's tags, which
        // are queried again on each call; null when none matches.
        return tags.find { it.name==completionText }
    }
}
