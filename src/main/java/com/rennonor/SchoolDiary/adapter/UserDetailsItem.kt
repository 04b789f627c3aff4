/*
 * Wraps a Child as an IChildrenBirthday entry whose data type is always USER.
 */
package com.rennonor.SchoolDiary.adapter

import com.rennonor.SchoolDiary.pojo.Child

class UserDetailsItem(
        val userDetails: Child
) : IChildrenBirthday {

    override val dataType: IChildrenBirthday.DataType = IChildrenBirthday.DataType.USER
}
