/*
 * Compares an old and a new mixed list of String and MediaDetails entries for DiffUtil. Two
 * entries match only when both have the same kind and equal value. Strings are compared by
 * equality and media entries by mediaPath alone.
 */
package com.rennonor.SchoolDiary.adapter

import androidx.recyclerview.widget.DiffUtil
import com.rennonor.SchoolDiary.pojo.MediaDetails

class MyDiffCallback(
    var oldData:ArrayList<Any>,
    var newData:ArrayList<Any>
) : DiffUtil.Callback(){
    /**
     * Pairs of different kinds, or of any other type, never match, so DiffUtil reports them as a
     * removal plus an insertion.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = when {

        oldData[oldItemPosition] is String && newData[newItemPosition] is String -> {
            oldData[oldItemPosition] == newData[newItemPosition]
        }

        oldData[oldItemPosition] is MediaDetails && newData[newItemPosition] is MediaDetails -> {
            (oldData[oldItemPosition] as MediaDetails).mediaPath == (newData[newItemPosition] as MediaDetails).mediaPath
        }

        else -> false
    }

    override fun getOldListSize(): Int = oldData.size

    override fun getNewListSize(): Int = newData.size

    /**
     * This follows the same rule as areItemsTheSame, so a matched pair is never reported as
     * changed.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = when {

        oldData[oldItemPosition] is String && newData[newItemPosition] is String -> {
            oldData[oldItemPosition] == newData[newItemPosition]
        }

        oldData[oldItemPosition] is MediaDetails && newData[newItemPosition] is MediaDetails -> {
            (oldData[oldItemPosition] as MediaDetails).mediaPath == (newData[newItemPosition] as MediaDetails).mediaPath
        }

        else -> false
    }
}
