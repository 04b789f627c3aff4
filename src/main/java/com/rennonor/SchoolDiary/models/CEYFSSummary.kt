package com.rennonor.SchoolDiary.models

/* Typed content entry of a day care EYFS summary. */
class CEYFSSummary<T>(val dataType: EYFSSummary.Type, val content: T)
