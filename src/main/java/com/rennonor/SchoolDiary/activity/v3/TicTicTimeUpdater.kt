/*
 * A Runnable that writes the activity's temp seconds count into txtTicTicTime as minutes:seconds.
 * Single-digit seconds get a leading zero, so 125 shows as 2:05.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.widget.TextView
import com.rennonor.SchoolDiary.R

internal class TicTicTimeUpdater(private val task: CreateNoticeActivity.TimerIncreaseTask) : Runnable {

	override fun run() {
		val min = "${task.activity.temp / 60}"
		val sec = "${task.activity.temp % 60}"
		if (sec.length == 1) {
			task.activity.findViewById<TextView>(R.id.txtTicTicTime).text = "$min:0$sec"
		} else
			task.activity.findViewById<TextView>(R.id.txtTicTicTime).text = "$min:$sec"
	}

}
