/*
 * A header row that carries only text and is tagged with the DATE data type.
 */
package com.rennonor.SchoolDiary.adapter

class DateHeader(val headerText : String
):IChildrenBirthday{
    override val dataType: IChildrenBirthday.DataType = IChildrenBirthday.DataType.DATE
}
