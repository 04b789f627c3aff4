/*
 * Child selector list entry holding header text; its dataType is always HEADER.
 */
package com.rennonor.SchoolDiary.models

class ChildSelectorHeader(
        val headerText: String
) : IChildSelector {
    override val dataType: IChildSelector.DataType = IChildSelector.DataType.HEADER
}
