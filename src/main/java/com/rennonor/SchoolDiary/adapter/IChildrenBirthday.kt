package com.rennonor.SchoolDiary.adapter

/* An item of the birthday list: a child or a date header. */
interface IChildrenBirthday {
    enum class DataType {
        USER, DATE
    }

    val dataType: DataType
}
