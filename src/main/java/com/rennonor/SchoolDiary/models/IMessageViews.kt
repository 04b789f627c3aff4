package com.rennonor.SchoolDiary.models

/* Interface for items shown in a message list. */
interface IMessageViews {
    enum class DataType {
        DATE, USER_DETAILS
    }

    val dataType: DataType
}
