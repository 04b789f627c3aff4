/*
 * Checks the floating camera window of the quiz screen by scanning the views that Robolectric's
 * window manager holds for one containing R.id.videoView. Camera infos are registered with
 * ShadowCamera and the camera permission is granted before the quiz opens. The quiz is opened
 * through QuestionnaireActivityResumeTest.open, which waits until the quiz takes answers. The
 * tests expect the window only for a proctored quiz, and expect it gone after its close button or
 * after the activity is destroyed.
 */
package com.rennonor.SchoolDiary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * While a proctored quiz takes answers, the student's front camera shows in a floating window (when the camera is
 * allowed) until its close button or the end of the quiz closes it; other quizzes have none.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireActivityCameraTest extends StandInTest {

    /** The floating camera window among the windows the quiz has added, if open. */
    private static View cameraWindow(Activity quiz) {
        // Returns the first added view that contains the video view, or null when none does.
        ShadowWindowManagerImpl windows = Shadow.extract(quiz.getSystemService(Context.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            if (window.findViewById(R.id.videoView) != null) return window;
        }
        return null;
    }

    @Test
    public void theFrontCameraShowsUntilItsWindowIsClosed() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The back camera is at index 0 and the front camera at 1, so an opened id of 1 shows that
        // the front camera was chosen and not simply the first one.
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // Granted before opening, because the window shows only when the camera is allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QuestionnaireActivity quiz = QuestionnaireActivityResumeTest.open(true).get();
        View window = cameraWindow(quiz);
        assertNotNull(window);
        ShadowSurfaceView.FakeSurfaceHolder surface = ((ShadowSurfaceView) Shadow.extract(window.findViewById(R.id.videoView)))
                .getFakeSurfaceHolder();
        // The test calls surfaceCreated on each registered callback itself; the assert that
        // follows expects the camera to be opened from that callback.
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) callback.surfaceCreated(surface);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The close button removes the window from the window manager.
        window.findViewById(R.id.btn_close).performClick();
        assertNull(cameraWindow(quiz));
    }

    @Test
    public void onlyAProctoredQuizHasTheWindowAndLeavingClosesIt() throws Exception {
        // A quiz opened without proctoring adds no camera window.
        assertNull(cameraWindow(QuestionnaireActivityResumeTest.open(false).get()));
        ActivityController<QuestionnaireActivity> quiz = QuestionnaireActivityResumeTest.open(true);
        assertNotNull(cameraWindow(quiz.get()));
        // Runs pause, stop and destroy in order; the window is expected gone once destroy has
        // returned.
        quiz.pause().stop().destroy();
        assertNull(cameraWindow(quiz.get()));
        assertTrue(quiz.get().isDestroyed());
    }
}
