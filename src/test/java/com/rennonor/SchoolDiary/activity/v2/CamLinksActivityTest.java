/*
 * Checks the live-camera list in two cases. With the backend up, two cameras load into the
 * RecyclerView, and tapping the first starts the RTSP player with that camera's stream URL. With
 * the backend stopped, the empty layout shows along with the error text. open sets the logged-in
 * user id before building the activity, so the screen loads for that user.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static com.rennonor.SchoolDiary.tasks.StandInTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.RtspPlayerActivity;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The school's live cameras are listed from the server and a tapped one opens in the player; none shows the empty state. */
@RunWith(RobolectricTestRunner.class)
public class CamLinksActivityTest extends StandInTest {

    private static CamLinksActivity open() {
        AppRennonor.setLoggedInUserId(201L);
        return Robolectric.buildActivity(CamLinksActivity.class).setup().get();
    }

    @Test
    public void tappedCameraOpensInThePlayer() throws Exception {
        CamLinksActivity a = open();
        RecyclerView cams = a.findViewById(R.id.camsRecyclerView);
        waitFor(() -> cams.getAdapter().getItemCount() == 2);
        // Measuring the RecyclerView and laying it out in a 1080x1920 box creates its view
        // holders. Without this, findViewHolderForAdapterPosition returns null.
        cams.measure(0, 0);
        cams.layout(0, 0, 1080, 1920);
        View first = cams.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Main gate", ((TextView) first.findViewById(R.id.camName)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.noCamLayout).getVisibility());
        first.performClick();
        // getNextStartedActivity returns the intent that the row's click started, and its "url"
        // extra carries the camera's stream address.
        Intent player = shadowOf(a).getNextStartedActivity();
        assertEquals(RtspPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("rtsp://cams.school.example/gate", player.getStringExtra("url"));
    }

    @Test
    public void failedLoadShowsTheEmptyStateWithTheError() throws Exception {
        // Stopping the inherited backend before the screen opens makes the camera request fail,
        // which is what drives the no-camera state.
        backend.stop();
        CamLinksActivity a = open();
        TextView error = a.findViewById(R.id.errorText);
        // Both conditions are awaited because the empty layout can become visible before the error
        // text is filled in.
        waitFor(() -> a.findViewById(R.id.noCamLayout).getVisibility() == View.VISIBLE && error.getText().length() > 0);
        assertEquals("Some error occurred. Please try again later.", error.getText().toString());
    }
}
