/*
 * Sets up video trimming once the player has loaded. It starts looping playback, stores the clip
 * length in seconds on the activity, and sets up the range seek bar so that at most 120 seconds
 * are preselected and user drags stay within 120 seconds. The activity's start and end fields hold
 * the selected window in milliseconds. The range listener rewrites them whenever a thumb moves,
 * and a repeating timer task seeks back to start once playback reaches end. onStartTrackingTouch
 * records which thumb is held, and the range listener reads that to decide which side to move.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.media.MediaPlayer
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.util.Logger

import java.util.TimerTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TrimmerActivityOnPreparedListener(private val trimmerActivity: TrimmerActivity) :
    MediaPlayer.OnPreparedListener {

    private var loopTask: TimerTask? = null

    private fun scheduleLoopTask() {
        loopTask?.cancel()
        loopTask = object : TimerTask() {
            override fun run() {
                GlobalScope.launch(Dispatchers.Main) {
                    val videoView = trimmerActivity.findViewById<VideoView>(R.id.videoView)
                    if (videoView.currentPosition >= trimmerActivity.end)
                        videoView.seekTo(trimmerActivity.start)
                }
            }
        }.also { trimmerActivity.timer.scheduleAtFixedRate(it, 0, 100) }
    }

    override fun onPrepared(mp: MediaPlayer) {
        trimmerActivity.findViewById<VideoView>(R.id.videoView).start()
        // duration is whole seconds from integer division, while start and end below are
        // milliseconds. For example, a 95500 ms clip gives duration 95 and end 95500.
        trimmerActivity.duration = mp.duration / 1000
        trimmerActivity.findViewById<TextView>(R.id.tvLeft).text = "00:00"
        trimmerActivity.findViewById<TextView>(R.id.tvRight).text = trimmerActivity.getIndicatorTime(mp.duration / 1000)
        mp.isLooping = true
        trimmerActivity.start = 0
        trimmerActivity.end = mp.duration
        // An IllegalArgumentException from any seek bar call here is printed and swallowed, so
        // setup still goes on to enable the bar and attach the listener.
        try {
            // Longer clips keep the full range selectable but preselect only the first 120
            // seconds. For example, a 300 s video gets range 0 to 300 with thumbs at 0 and 120.
            if (trimmerActivity.duration > 120) {
                Toast.makeText(
                    trimmerActivity, "Sorry. Video can not be longer than 2 minutes.",
                    Toast.LENGTH_LONG
                )
                    .show()
                trimmerActivity.seekBar.setRange(0f, (mp.duration / 1000).toFloat())
                trimmerActivity.seekBar.setProgress(0f, 120f)
                trimmerActivity.seekBar.leftSeekBar.setIndicatorText("00:00")
                trimmerActivity.seekBar.rightSeekBar.setIndicatorText(trimmerActivity.getIndicatorTime(120))
                trimmerActivity.end = 120 * 1000
                scheduleLoopTask()
            } else {
                trimmerActivity.seekBar.setRange(0f, (mp.duration / 1000).toFloat())
                trimmerActivity.seekBar.setProgress(0f, (mp.duration / 1000).toFloat())
                trimmerActivity.seekBar.leftSeekBar.setIndicatorText("00:00")
                trimmerActivity.seekBar.rightSeekBar.setIndicatorText(trimmerActivity.getIndicatorTime(mp.duration / 1000))
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        trimmerActivity.seekBar.isEnabled = true

        trimmerActivity.seekBar.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onRangeChanged(view: RangeSeekBar?, min: Float, max: Float, isFromUser: Boolean) {

                // Thumb values are seconds. They are truncated to whole seconds and scaled by 1000
                // for seeking and for start and end.
                trimmerActivity.findViewById<VideoView>(R.id.videoView).seekTo((min.toInt() * 1000))
                trimmerActivity.start = (min.toInt() * 1000)

                trimmerActivity.end = (max.toInt() * 1000)

                trimmerActivity.seekBar.leftSeekBar.setIndicatorText(
                    trimmerActivity.getIndicatorTime(min.toInt())
                )
                trimmerActivity.seekBar.rightSeekBar.setIndicatorText(
                    trimmerActivity.getIndicatorTime(max.toInt())
                )
                if (isFromUser) {
                    // When a user drag makes the span exceed 120 s, the thumb not being dragged is
                    // moved. Holding the left thumb at 10 with the right at 150 gives 10 to 130,
                    // and holding the right thumb gives 30 to 150. If isLeftThumbSelected is still
                    // null, the span is left as it is.
                    if (max - min > 120) {
                        if (trimmerActivity.isLeftThumbSelected == true)
                            trimmerActivity.seekBar.setProgress(min, min + 120)
                        else if (trimmerActivity.isLeftThumbSelected == false)
                            trimmerActivity.seekBar.setProgress(max - 120, max)

                    }
                }


                // Every 100 ms, on the main thread, playback at or past end is sent back to start,
                // which keeps the loop inside the selected window. On every range change the
                // previous task is cancelled and a new one is added to the activity's timer.
                trimmerActivity.timer.scheduleAtFixedRate(object : TimerTask() {
                    override fun run() {
                        GlobalScope.launch(Dispatchers.Main) {
                            val videoView = trimmerActivity.findViewById<VideoView>(R.id.videoView)
                            // Keep playback inside the selected range
                            if (videoView.currentPosition >= trimmerActivity.end)
                                videoView.seekTo(trimmerActivity.start)
                        }
                    }
                }.also { loopTask?.cancel(); loopTask = it }, 0, 100)
            }

            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                // Remembers which thumb the user grabbed, for the 120-second limit applied in
                // onRangeChanged.
                trimmerActivity.isLeftThumbSelected = isLeft
                Logger.logger("onStartTrackingTouch")
            }

            override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                Logger.logger("onStopTrackingTouch")
            }
        })

        Logger.logger("seekBar.minValue * dd " + trimmerActivity.findViewById<VideoView>(R.id.videoView).currentPosition)
        Logger.logger("seekBar.maxValue * ii " + trimmerActivity.end)
    }

}
