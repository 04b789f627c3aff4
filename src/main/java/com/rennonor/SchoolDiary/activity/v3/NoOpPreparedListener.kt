/*
 * A MediaPlayer prepared listener that does nothing when preparation completes.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.media.MediaPlayer

internal object NoOpPreparedListener : MediaPlayer.OnPreparedListener {
		override fun onPrepared(player: MediaPlayer) {}
}
