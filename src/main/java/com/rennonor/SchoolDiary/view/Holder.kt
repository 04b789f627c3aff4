package com.rennonor.SchoolDiary.view

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/** A row that binds its views straight from itemView. */
class Holder(view: View) : RecyclerView.ViewHolder(view)
