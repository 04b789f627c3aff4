/*
 * Lets a child selector list mix header and child entries, told apart by their dataType.
 */
package com.rennonor.SchoolDiary.models

interface IChildSelector {
    enum class DataType { HEADER, CHILD }

    val dataType: DataType
}
