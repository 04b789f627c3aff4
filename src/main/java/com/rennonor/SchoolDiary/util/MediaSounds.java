/*
 * Each construction plays one short tone and schedules its release, so creating the object is the
 * whole call and nothing is kept afterwards.
 */
package com.rennonor.SchoolDiary.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

/** Plays the chat's short sound: 1 when a message is sent, 2 when one comes in. */
public class MediaSounds {

    public static final int SENT = 1;
    public static final int RECEIVED = 2;
    private static final int DURATION_MS = 150;

    public MediaSounds(Context context, int type) {
        try {
            // The volume is 60 on ToneGenerator's 0 to 100 scale, on the notification stream.
            final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 60);
            // Any type other than SENT plays the beep, not only RECEIVED.
            tone.startTone(type == SENT ? ToneGenerator.TONE_PROP_ACK : ToneGenerator.TONE_PROP_BEEP, DURATION_MS);
            // The generator is released on the main thread after 300 ms, once the 150 ms tone has
            // ended, so the tone isn't cut short.
            new Handler(Looper.getMainLooper()).postDelayed(tone::release, DURATION_MS * 2);
        } catch (RuntimeException e) {
            Logger.logger("MediaSounds", "no tone: " + e.getMessage());
        }
    }
}
