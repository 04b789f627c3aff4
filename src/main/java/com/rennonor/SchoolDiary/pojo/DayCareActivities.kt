/*
 * Holds one daycare activity entry and derives a sortable number from its clock time text.
 */
package com.rennonor.SchoolDiary.pojo

import com.rennonor.SchoolDiary.util.Logger
import java.text.SimpleDateFormat
import java.util.Locale

class DayCareActivities(
    var time: String?,
    var activities: List<String>?,
    var children: String?,
    var groupId: Long
) {
    private var _timeInSeconds: Long? = null

    val timeInSeconds: Long
        get() {
            // Parsed once and cached as Date.time milliseconds, e.g. "01:00 AM" on 1 Jan 1970 in
            // the default zone; any failure caches Long.MIN_VALUE.
            if (_timeInSeconds == null) {
                _timeInSeconds = try {
                    SimpleDateFormat("hh:mm a", Locale.ENGLISH).parse(time).time
                } catch (e: Exception) {
                    e.printStackTrace()
                    Long.MIN_VALUE
                }
            }
            Logger.logger("Time in seconds $_timeInSeconds")
            return _timeInSeconds!!
        }
}
