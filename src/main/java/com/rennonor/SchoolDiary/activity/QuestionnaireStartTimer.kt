/*
 * Counts down the overall questionnaire time into timeCountDown as HH:MM:SS and submits the
 * answers when it reaches zero. The text turns white while a minute or more remains and red in the
 * final minute. On finish, the answers come from the activity's dataSource in one-by-one mode,
 * otherwise from the questions adapter's dataSource.
 */
package com.rennonor.SchoolDiary.activity

import android.graphics.Color
import android.os.CountDownTimer
import android.widget.TextView

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R

import java.util.concurrent.TimeUnit

class QuestionnaireStartTimer(
    private val activity: QuestionnaireActivity,
    val diffInMillSec: Long,
    startTime: Long,
    interval: Long) :
    CountDownTimer(startTime, interval) {

    override fun onTick(millisUntilFinished: Long) {
        val hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                TimeUnit.HOURS.toMinutes(hours)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
        // Example: 61,000 ms is 00:01:01 and shows white; 59,000 ms is 00:00:59 and shows red;
        // under 1,000 ms all parts are 0 and the colour is left unchanged.
        if (minutes > 0 || hours > 0) {
            activity.findViewById<TextView>(R.id.timeCountDown).setTextColor(Color.WHITE)
        } else if (seconds > 0 && minutes == 0L && hours == 0L) {
            activity.findViewById<TextView>(R.id.timeCountDown).setTextColor(Color.RED)
        }

        activity.findViewById<TextView>(R.id.timeCountDown).text =
            java.lang.String.format("%02d:%02d:%02d", hours, minutes, seconds)
    }

    override fun onFinish() {
        // for one by one questions
        if (activity.showOneByOneQuestion)
        {
            activity.viewModel.postEntry(
                AppRennonor.loggedInUserId,
                activity.dataSource,
                activity.childId,
                true, activity.svgFileString, false
            )
        }
        else { // for all questions together
            // Here the answers are held by the questions adapter, so its dataSource is submitted.
            activity.viewModel.postEntry(
                AppRennonor.loggedInUserId,
                activity.questionsViewAdapter.dataSource,
                activity.childId,
                true,activity.svgFileString,false
            )
        }
    }
}
