/*
 * Robolectric tests of the stream player screen, which receives a camera URL in the url extra. The
 * first test checks that the VideoView was given that URL and started, with the progress view
 * showing. The second test invokes the VideoView's error listener by hand. It then checks that the
 * screen hides the video container, shows a surface view, and after the main looper runs, finishes
 * with a toast.
 */
package com.rennonor.SchoolDiary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.rennonor.SchoolDiary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** A camera's stream plays in the video view; one it can't play goes to libVLC, and its end closes the player. */
@RunWith(RobolectricTestRunner.class)
public class RtspPlayerActivityTest {
    /**
     * This value is sent as the url extra and compared with the VideoView's URI, so the two must
     * match exactly.
     */
    private static final String CAMERA = "rtsp://cams.school.example/gate";

    private static RtspPlayerActivity open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RtspPlayerActivity.class).putExtra("url", CAMERA);
        return Robolectric.buildActivity(RtspPlayerActivity.class, i).setup().get();
    }

    @Test
    public void cameraStreamPlaysInTheVideoView() {
        RtspPlayerActivity a = open();
        ShadowVideoView video = shadowOf((VideoView) a.findViewById(R.id.videoView));
        assertEquals(CAMERA, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(View.VISIBLE, a.findViewById(R.id.progressView).getVisibility());
    }

    @Test
    public void unplayableStreamGoesToVlcAndItsEndClosesThePlayer() {
        RtspPlayerActivity a = open();
        // The registered error listener is called directly with a null player and error code 1,
        // and its return value is ignored.
        shadowOf((VideoView) a.findViewById(R.id.videoView)).getOnErrorListener().onError(null, 1, 0);
        assertEquals(View.GONE, a.findViewById(R.id.videoViewContainer).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.surfaceView).getVisibility());
        // Running the posted work on the main looper is what lets the activity finish and show the
        // end-of-stream toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals("Stream ended or an error occurred!", ShadowToast.getTextOfLatestToast());
    }
}
