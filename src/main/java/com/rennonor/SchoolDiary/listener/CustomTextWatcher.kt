/*
 * Both pre-change callbacks do nothing, so a concrete subclass has to supply only
 * afterTextChanged.
 */
package com.rennonor.SchoolDiary.listener

import android.text.TextWatcher

/** A TextWatcher that needs only afterTextChanged. */
abstract class CustomTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
