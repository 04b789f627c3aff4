package com.rennonor.SchoolDiary.models

/* Interface for entries of a day care EYFS summary. */
interface EYFSSummary {

    enum class Type { DESCRIPTION, HEADER, QUESTION }

    val dataType: Type
}
