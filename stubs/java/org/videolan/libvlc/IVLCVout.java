// Stand-in for libVLC's IVLCVout (org.videolan.libvlc): the video output that a player draws onto.
package org.videolan.libvlc;

import android.view.SurfaceView;

public interface IVLCVout {
    void setWindowSize(int width, int height);

    void setVideoView(SurfaceView videoView);

    void attachViews();

    // Detaches the views from the output; nothing is drawn here.
    void detachViews();
}
