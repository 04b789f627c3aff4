/*
 * Child selector list entry wrapping one Child; its dataType is always CHILD.
 */
package com.rennonor.SchoolDiary.models

import com.rennonor.SchoolDiary.pojo.Child

class ChildSelectorItem(
        val child: Child
) : IChildSelector {
    override val dataType: IChildSelector.DataType = IChildSelector.DataType.CHILD
}
