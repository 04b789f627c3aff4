/*
 * Wraps a UserViewMessage as an IMessageViews entry whose dataType is always USER_DETAILS.
 */
package com.rennonor.SchoolDiary.models

import com.rennonor.SchoolDiary.pojo.UserViewMessage

class UserDetailsItem(
    val userDetails: UserViewMessage
) : IMessageViews {
    override val dataType: IMessageViews.DataType = IMessageViews.DataType.USER_DETAILS
}
