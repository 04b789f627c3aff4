/*
 * Opens the vaccination list for one child after starting the backend and signing in, then waits
 * for the list to show one row and checks that row's name and status.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static com.rennonor.SchoolDiary.StartChain.signedIn;
import static com.rennonor.SchoolDiary.StartChain.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.StartChain;
import com.rennonor.SchoolDiary.pojo.Child;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A child's immunization schedule from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VaccinationListActivityTest {
    /**
     * Runs before each test, so the backend is up and a user is signed in before any screen is
     * built.
     */
    @Before
    public void signIn() throws Exception {
        StartChain.startBackend();
        signedIn(true);
    }

    @Test
    public void showsTheChildsSchedule() throws Exception {
        // The child extra needs only an id and names; the id 301 is the child whose list is
        // loaded.
        Child child = new Gson().fromJson("{\"id\":301,\"firstName\":\"Mira\",\"lastName\":\"Parent\"}", Child.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VaccinationListActivity.class).putExtra("child_details", child);
        VaccinationListActivity a = Robolectric.buildActivity(VaccinationListActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Polls until exactly one row is bound, because the list fills only after its request
        // returns.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("MMR booster", ((TextView) list.getChildAt(0).findViewById(R.id.txtVaccinationName)).getText().toString());
        assertEquals("Given", ((TextView) list.getChildAt(0).findViewById(R.id.txtStatus)).getText().toString());
    }
}
