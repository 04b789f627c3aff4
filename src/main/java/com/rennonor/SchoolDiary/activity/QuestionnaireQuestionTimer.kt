/*
 * Counts down the time allowed for a single question when the questionnaire shows one question at
 * a time, writing the remaining time in red into tvQuestionTimer on each tick. When time runs out,
 * it advances the activity to the next question, or, if the current question is the last, hides
 * the next button and posts the entry through the activity's view model. Any failure during that
 * step is caught and printed.
 */
package com.rennonor.SchoolDiary.activity

import android.graphics.Color
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.services.models.QuestionnaireResponse

import java.util.concurrent.TimeUnit

class QuestionnaireQuestionTimer(
    private val activity: QuestionnaireActivity,
    val response: QuestionnaireResponse,
    val questionNumberCount: Int,
    val duration: Long,
    startTime: Long,
    interval: Long
) :
    CountDownTimer(startTime, interval) {

    override fun onTick(millisUntilFinished: Long) {
        // Example: 3,725,000 ms gives hours 1, minutes 62 - 60 = 2, seconds 3725 - 3720 = 5, shown
        // as 01:02:05.
        val hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                TimeUnit.HOURS.toMinutes(hours)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))

        activity.findViewById<TextView>(R.id.tvQuestionTimer).setTextColor(Color.RED)
        activity.findViewById<TextView>(R.id.tvQuestionTimer).text = "Time Left for this question: " +
                java.lang.String.format("%02d:%02d:%02d", hours, minutes, seconds)

    }

    override fun onFinish() {
        try {
            // questionNumberCount is a zero-based index into questions; an empty list or an
            // out-of-range index throws here and lands in the catch below.
            val lastQuestionId = response.questions?.get(response.questions!!.size - 1)?.id
            val currentQuestionId = response.questions?.get(questionNumberCount)?.id
            // The end of the list is detected by comparing the ids of the current and last
            // question rather than their indices.
            if (lastQuestionId != currentQuestionId) {
                activity.showOneByOneQuestions(response, questionNumberCount + 1)
            } else {
                val lastId = response.questions?.get(response.questions!!.size - 1)?.id
                val currentId = response.questions?.get(questionNumberCount)?.id
                if (lastId == currentId) {
                    val nextButton = activity.findViewById<Button>(R.id.nextButton)
                    nextButton.visibility = View.GONE;
                    activity.viewModel.postEntry(
                        AppRennonor.loggedInUserId,
                        activity.dataSource,
                        activity.childId,
                        true, activity.svgFileString, false
                    )
                }
            }
        } catch (e: Exception) {
            // An exception is only printed, so the screen stays on the current question with
            // nothing posted.
            e.printStackTrace()
        }
    }

}
