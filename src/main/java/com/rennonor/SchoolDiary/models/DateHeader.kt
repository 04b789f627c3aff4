/*
 * Message list entry holding date header text; its dataType is always DATE.
 */
package com.rennonor.SchoolDiary.models

class DateHeader(
    val headerText: String
) : IMessageViews {
    override val dataType: IMessageViews.DataType = IMessageViews.DataType.DATE
}
