/*
 * Gives every DrawerLayout.DrawerListener callback an empty body, so subclasses override only the
 * drawer events they need.
 */
package com.rennonor.SchoolDiary.listener

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout

abstract class SchoolDiaryDrawerListener : DrawerLayout.DrawerListener {
    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
    override fun onDrawerOpened(drawerView: View) {}
    override fun onDrawerClosed(drawerView: View) {}
    override fun onDrawerStateChanged(newState: Int) {}
}
