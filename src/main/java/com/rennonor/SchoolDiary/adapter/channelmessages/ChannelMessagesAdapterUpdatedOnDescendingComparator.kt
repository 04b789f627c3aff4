/*
 * Sorts channel messages newest updatedOn first: it parses both timestamps into Calendars and
 * compares them in reverse, logging each parsed date on every comparison.
 */
package com.rennonor.SchoolDiary.adapter.channelmessages

import com.rennonor.SchoolDiary.pojo.ChannelMessage
import com.rennonor.SchoolDiary.util.DateUtils
import com.rennonor.SchoolDiary.util.Logger

import java.util.Calendar

class ChannelMessagesAdapterUpdatedOnDescendingComparator : Comparator<ChannelMessage> {
    override fun compare(first: ChannelMessage, second: ChannelMessage): Int {
        val c1 = Calendar.getInstance()
        c1.time = DateUtils.getDateFromString(second.updatedOn)
        Logger.logger("Dev date :${c1.time}")
        val c2 = Calendar.getInstance()
        c2.time = DateUtils.getDateFromString(first.updatedOn)
        Logger.logger("Dev date :${c2.time}")
        // c1 holds the second message's date and c2 the first's. A message updated later therefore
        // sorts before an earlier one.
        return compareValues(c1, c2)
    }
}
