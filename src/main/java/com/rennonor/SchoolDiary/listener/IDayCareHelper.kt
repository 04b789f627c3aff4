package com.rennonor.SchoolDiary.listener

import androidx.appcompat.app.AppCompatActivity
import com.rennonor.SchoolDiary.fragments.DayCareMultipleSelectChildFragment

interface IDayCareHelper {
    val multipleChildrenSelectFragment: DayCareMultipleSelectChildFragment
    val activity: AppCompatActivity
    fun onSuccess(split: Boolean)
}
