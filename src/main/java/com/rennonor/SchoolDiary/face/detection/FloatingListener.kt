package com.rennonor.SchoolDiary.face.detection

import android.view.View

/** What the owner of a floating window hears: the window's view once it is made, and that the window closes. */
interface FloatingListener {
    fun onCreateListener(v: View?)
    fun onCloseListener()
}
