/*
 * Checks the growth screens against the StartChain backend, which is started and signed into
 * before each test, with child 301 built from JSON. One test checks that a future date is refused.
 * Another submits an empty entry and then a weighted one, looks for the weight among what the
 * backend received, and finds it in the child's growth list. The third opens a second child's
 * vaccinations and growth and checks that each holds that child's single entry. The class does not
 * extend StandInTest; waitFor, backend and signedIn come from StartChain.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static com.rennonor.SchoolDiary.StartChain.backend;
import static com.rennonor.SchoolDiary.StartChain.signedIn;
import static com.rennonor.SchoolDiary.StartChain.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.StartChain;
import com.rennonor.SchoolDiary.pojo.Child;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A child's growth: the add screen refuses an empty entry and sends a weight, which the child's list then shows; each
 * child's vaccinations and growth are its own.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowthListActivityTest {
    /**
     * Rebuilt before each test, so no test sees another's changes to it.
     */
    private Child child;

    @Before
    public void signIn() throws Exception {
        // The backend is started and a user signed in before any screen is built.
        StartChain.startBackend();
        signedIn(true);
        child = new Gson().fromJson("{\"id\":301,\"firstName\":\"Mira\",\"lastName\":\"Parent\"}", Child.class);
    }

    @Test
    public void aFutureDayPickedFirstLeavesTodayAsTheRecordsDate() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddGrowthDetailsActivity.class).putExtra("child_details", child);
        AddGrowthDetailsActivity a = Robolectric.buildActivity(AddGrowthDetailsActivity.class, intent).setup().get();
        TextView date = a.findViewById(R.id.dateShow);
        String today = date.getText().toString();
        // Calls the date listener directly instead of going through a picker; three days is 3 ×
        // 86400000 = 259200000 ms past now.
        a.getListener().onSelectDate(new java.util.Date(System.currentTimeMillis() + 3 * 86400000L), null);
        assertEquals(a.getString(R.string.please_select_current_or_previous_date), ShadowToast.getTextOfLatestToast());
        // The refused date leaves the shown date as it was at start.
        assertEquals(today, date.getText().toString());
    }

    @Test
    public void aWeightAddedForTheChildShowsInItsList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddGrowthDetailsActivity.class).putExtra("child_details", child);
        AddGrowthDetailsActivity a = Robolectric.buildActivity(AddGrowthDetailsActivity.class, intent).setup().get();
        // Update is pressed with neither height nor weight entered.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_update));
        assertEquals("Please enter height and weight", ShadowToast.getTextOfLatestToast());
        // The refused update keeps the screen open.
        assertFalse(a.isFinishing());

        // Tapping the weight row opens a dialog, which is then the latest one.
        a.findViewById(R.id.ll_Weight).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.weightEnter)).setText("20.5");
        dialog.findViewById(R.id.submitBtnWeight).performClick();
        assertEquals("20.5", ((TextView) a.findViewById(R.id.weightShow)).getText().toString());

        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_update));
        // The second update sends the entry, and the screen closes when it is done, hence the wait
        // for finishing.
        waitFor(a::isFinishing);
        boolean sent = false;
        // The entries the backend holds for /api/growth are scanned; one with weight 20.5 and
        // height 0.0 is enough, since no height was entered, and earlier entries do no harm.
        for (JsonElement entry : backend.get("/api/growth").getAsJsonArray()) {
            sent |= entry.getAsJsonObject().get("weight").getAsDouble() == 20.5 && entry.getAsJsonObject().get("height").getAsDouble() == 0.0;
        }
        assertTrue(sent);

        Intent list = new Intent(RuntimeEnvironment.getApplication(), GrowthListActivity.class).putExtra("child_details", child);
        GrowthListActivity growth = Robolectric.buildActivity(GrowthListActivity.class, list).setup().get();
        RecyclerView rows = growth.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getChildCount() > 0);
        // The last row on screen is taken as the new entry; a missing height shows as "  -  ".
        assertEquals("  -  ", ((TextView) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.heightShow)).getText().toString());
        // The weight is shown with a " kg" suffix.
        assertEquals("20.5 kg", ((TextView) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.weightShow)).getText().toString());

        // The add button passes the same child on, id 301.
        growth.findViewById(R.id.btnAddActivities).performClick();
        Intent add = shadowOf(growth).getNextStartedActivity();
        assertEquals(AddGrowthDetailsActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(301L, ((Child) add.getSerializableExtra("child_details")).getId());
    }

    @Test
    public void eachChildSeesItsOwnVaccinationsAndGrowth() throws Exception {
        Child kabir = new Gson().fromJson("{\"id\":302,\"firstName\":\"Kabir\",\"lastName\":\"Parent\"}", Child.class);
        Intent vaccinations = new Intent(RuntimeEnvironment.getApplication(), VaccinationListActivity.class).putExtra("child_details", kabir);
        RecyclerView shots = Robolectric.buildActivity(VaccinationListActivity.class, vaccinations).setup().get().findViewById(R.id.recyclerView);
        waitFor(() -> shots.getChildCount() > 0);
        // Exactly one item, so none of the first child's entries show up.
        assertEquals(1, shots.getAdapter().getItemCount());
        assertEquals("Typhoid conjugate", ((TextView) shots.getChildAt(0).findViewById(R.id.txtVaccinationName)).getText().toString());

        Intent growth = new Intent(RuntimeEnvironment.getApplication(), GrowthListActivity.class).putExtra("child_details", kabir);
        RecyclerView rows = Robolectric.buildActivity(GrowthListActivity.class, growth).setup().get().findViewById(R.id.recyclerView);
        waitFor(() -> rows.getChildCount() > 0);
        // Only this child's single growth entry is listed.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("16.5 kg", ((TextView) rows.getChildAt(0).findViewById(R.id.weightShow)).getText().toString());
    }
}
