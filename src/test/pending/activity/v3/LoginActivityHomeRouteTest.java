package com.rennonor.SchoolDiary.activity.v3;

import static com.rennonor.SchoolDiary.StartChain.nextStarted;
import static com.rennonor.SchoolDiary.StartChain.signedIn;
import static com.rennonor.SchoolDiary.StartChain.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import com.rennonor.SchoolDiary.StartChain;
import com.rennonor.SchoolDiary.activity.HomeActivity;
import com.rennonor.SchoolDiary.activity.UsersListActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The splash's third route, kept aside until HomeActivity builds (then it joins LoginActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityHomeRouteTest {
    private final Intent[] started = new Intent[1];

    @Test
    public void splashOpensHomeOverTheUsersListWhenSetUp() throws Exception {
        StartChain.startBackend();
        signedIn(true);
        Robolectric.buildActivity(LoginActivity.class).setup();
        waitFor(() -> (started[0] = nextStarted()) != null);
        assertEquals(UsersListActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
