/*
 * Signs in a teacher, opens the views screen for message 9001 through the MESSAGEID extra, and
 * passes once the screen's list reports exactly two rows.
 */
package com.rennonor.SchoolDiary.activity.v3;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.v2.ChannelListActivityKotlinTest;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Who viewed a notice: the viewers under a header of the day they read it. */
@RunWith(RobolectricTestRunner.class)
public class ChannelMessageViewsActivityTest extends StandInTest {

    @Test
    public void viewersAreListedUnderTheirDay() throws Exception {
        ChannelListActivityKotlinTest.signInTeacher();
        // The message id goes in as a long extra under the key MESSAGEID, the only input this
        // screen receives.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelMessageViewsActivity.class).putExtra("MESSAGEID", 9001L);
        ChannelMessageViewsActivity a = Robolectric.buildActivity(ChannelMessageViewsActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.listView);
        // The adapter is checked for null first because it may not yet be attached when setup
        // returns; calling getItemCount on a missing adapter would throw inside the wait instead
        // of letting it retry.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    }
}
