/*
 * Loops trimmer playback by seeking back to the range start once the current position reaches end.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.widget.VideoView

import com.rennonor.SchoolDiary.R

// Jumps back to the range start once playback has reached the range end
internal fun TrimmerActivity.seekToStartIfPastEnd() {
    // Both sides compare whole seconds.
    val endSeconds: Int = end / 1000
    if (endSeconds <= findViewById<VideoView>(R.id.videoView).currentPosition / 1000) {
        findViewById<VideoView>(R.id.videoView).seekTo(start)
    }
}
