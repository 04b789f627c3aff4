/*
 * Watches the search field of StoreVerticalViewActivity. Each edit copies the full text into the
 * shared enteredText holder, which StoreVerticalViewProductClickListener reads later. After every
 * change, the search button shows a cross while text is present and the search icon when the field
 * is empty.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.ImageView
import com.rennonor.SchoolDiary.R
import kotlin.jvm.internal.Ref

class SearchTextWatcher(
    private val enteredText: Ref.ObjectRef<String>,
    private val activity: StoreVerticalViewActivity
    ) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
        if (!TextUtils.isEmpty(s)) {
            activity.findViewById<ImageView>(R.id.btnSearch)!!.setImageResource(R.drawable.btn_cross)
        } else {
            activity.findViewById<ImageView>(R.id.btnSearch)!!.setImageResource(R.drawable.vector_search)
        }
    }
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        enteredText.element = s.toString()
    }
}
