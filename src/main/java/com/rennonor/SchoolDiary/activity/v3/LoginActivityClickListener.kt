/*
 * Wraps a Kotlin function as a View click listener; a null view throws on the cast.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.view.View

internal class LoginActivityClickListener(private val function: (View) -> Unit): View.OnClickListener {

    override fun onClick(v: View?) {
        function(v as View)
    }
}
