// Stand-in for libVLC's MediaPlayer (org.videolan.libvlc). No stream is decoded here: play() opens the media
// and then reports it ended, as libVLC does for a stream it cannot play.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

public class MediaPlayer {
    private Media media;
    private final IVLCVout vout = new IVLCVout() {
        @Override
        public void setWindowSize(int width, int height) {
        }

        @Override
        public void setVideoView(SurfaceView videoView) {
        }

        @Override
        public void attachViews() {
        }

        // Nothing is attached here, so nothing is detached.
        @Override
        public void detachViews() {
        }
    };

    public MediaPlayer(LibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public void play() {
        if (media == null) return;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> media.setState(Media.State.Opening));
        main.post(() -> media.setState(Media.State.Ended));
    }

    // Stops playback; no stream runs here, so this does nothing.
    public void stop() {
    }

    // Frees the native player; there is none here, so this does nothing.
    public void release() {
    }
}
