/*
 * Orders ChannelMessage items newest first: each createdOn string is parsed into a Calendar, and
 * the two are compared in reverse.
 */
package com.rennonor.SchoolDiary.activity

import com.rennonor.SchoolDiary.pojo.ChannelMessage
import com.rennonor.SchoolDiary.util.DateUtils
import java.util.Calendar
import kotlin.comparisons.compareValues

class CreatedOnDescendingComparator<T> : Comparator<Any?> {
    /**
     * Both arguments must be ChannelMessage; anything else, including null, fails the cast.
     */
    override fun compare(o1: Any?, o2: Any?): Int {
        val calendar1 = Calendar.getInstance()
        calendar1.time = DateUtils.getDateFromString((o1 as ChannelMessage).createdOn)

        val calendar2 = Calendar.getInstance()
        calendar2.time = DateUtils.getDateFromString((o2 as ChannelMessage).createdOn)

        // Newest messages first
        return compareValues(calendar2, calendar1)
    }
}
