/*
 * Checks a login that has several users: the app is marked signed in with no chosen user (id 0),
 * and the users screen fills its list from the server started by StartChain. Tapping the second
 * row starts SettingUpActivity for user 201, and running that activity with the captured intent
 * leads on to HomeActivity. The set-up must also store the "user" role in that user's preferences
 * and make 201 the logged-in user.
 */
package com.rennonor.SchoolDiary.activity;

import static com.rennonor.SchoolDiary.StartChain.nextStarted;
import static com.rennonor.SchoolDiary.StartChain.signedIn;
import static com.rennonor.SchoolDiary.StartChain.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.StartChain;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v2.SettingUpActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A login with several users: the list comes from the server, and a tap sets up that user in its role and opens home. */
@RunWith(RobolectricTestRunner.class)
public class UsersListActivityTest {
    @Test
    public void pickingAUserOpensSettingUpForIt() throws Exception {
        StartChain.startBackend();
        signedIn(true);
        // Id 0 leaves no user chosen, so the screen has to list the users from the server rather
        // than skip ahead.
        AppRennonor.setLoggedInUserId(0);
        UsersListActivity a = Robolectric.buildActivity(UsersListActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.usersRecyclerView);
        // The click below goes to a child view, which exists only once the RecyclerView has laid
        // out its rows, so the wait needs the laid-out child count as well as the adapter count
        // and the second row's name.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2
                && ((android.widget.TextView) list.getChildAt(1).findViewById(R.id.userName)).getText().toString().equals("Ravi Parent"));
        list.getChildAt(1).performClick();
        Intent i = nextStarted();
        assertEquals(SettingUpActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(201L, i.getLongExtra(SettingUpActivity.ARG_USER_ID, 0));
        Robolectric.buildActivity(SettingUpActivity.class, i).setup();
        Intent[] home = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, since set-up runs in
        // the background and home is started only after it ends.
        waitFor(() -> (home[0] = nextStarted()) != null);
        assertEquals(HomeActivity.class.getName(), home[0].getComponent().getClassName());
        assertEquals("user", UserPreferenceManager.Companion.forUser(201, a).getUserRole());
        assertEquals(201L, AppRennonor.getLoggedInUserId()); // home opens for the picked user
    }
}
