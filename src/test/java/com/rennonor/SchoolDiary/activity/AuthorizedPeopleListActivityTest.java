package com.rennonor.SchoolDiary.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A parent's pickup people are fetched and kept; when the fetch fails the kept list is shown. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizedPeopleListActivityTest extends StandInTest {

    private static String shown(ListView list, int id) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void theParentsPickupPeopleAreListedAndKept() throws Exception {
        SettingActivityTest.signIn(201, "user");
        AuthorizedPeopleListActivity a = Robolectric.buildActivity(AuthorizedPeopleListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.authorizedPeopleList);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Meena Parent", shown(list, android.R.id.text1));
        assertEquals("Grandmother", shown(list, android.R.id.text2));
        assertEquals(1, UserPreferenceManager.Companion.forUser(201, a).getAuthorizedPeople().size());
    }

    @Test
    public void theKeptListShowsWhenTheFetchFails() throws Exception {
        SettingActivityTest.signIn(201, "user");
        UserPreferenceManager.Companion.forUser(201, RuntimeEnvironment.getApplication())
                .setAuthorizedPeople("[{\"id\":2,\"firstName\":\"Sunil\",\"lastName\":\"Driver\",\"relation\":\"Driver\"}]");
        backend.stop();
        AuthorizedPeopleListActivity a = Robolectric.buildActivity(AuthorizedPeopleListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.authorizedPeopleList);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Sunil Driver", shown(list, android.R.id.text1));
    }
}
