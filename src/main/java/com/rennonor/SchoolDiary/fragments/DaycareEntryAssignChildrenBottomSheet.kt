package com.rennonor.SchoolDiary.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.rennonor.SchoolDiary.AppRennonor

/**
 * The children a daycare entry (a group) was written for, by name, one a line (shown from the list's
 * screen, whose context it is).
 */
class DaycareEntryAssignChildrenBottomSheet(context: Context?, private val childIds: ArrayList<Long>) :
    BottomSheetDialogFragment() {

    // The system recreates a showing sheet through this constructor after a rotation or a
    // process restore. Its children aren't kept, so that sheet closes and the entry's title opens it again.
    constructor() : this(null, ArrayList())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val db = AppRennonor.getSqliteHelper(AppRennonor.getLoggedInUserId()).mOpenHelper
        val context = requireContext()
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        list.setPadding(40, 30, 40, 30)
        childIds.mapNotNull { db.getChildByID(it) }.forEach { child ->
            val name = TextView(context)
            name.text = child.fullName ?: child.firstName
            name.setPadding(0, 15, 0, 15)
            list.addView(name)
        }
        return list
    }
}
