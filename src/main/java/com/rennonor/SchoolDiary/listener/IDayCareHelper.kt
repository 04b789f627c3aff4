/*
 * Day care host callbacks: supply the multi-child selection fragment and activity, and receive
 * success with a split flag.
 */
package com.rennonor.SchoolDiary.listener

import androidx.appcompat.app.AppCompatActivity
import com.rennonor.SchoolDiary.fragments.DayCareMultipleSelectChildFragment

interface IDayCareHelper {
    fun getMultipleChildrenSelectFragment(): DayCareMultipleSelectChildFragment
    fun getActivity(): AppCompatActivity
    fun onSuccess(split: Boolean)
}
