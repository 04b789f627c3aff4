package com.rennonor.SchoolDiary.activity.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.Module;
import com.rennonor.SchoolDiary.pojo.Payment;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** A child's fees of the year are listed; a ticked unpaid fee is paid through the school's gateway; pay with none ticked is refused. */
@RunWith(RobolectricTestRunner.class)
public class FeesActivityTest extends StandInTest {

    static FeesActivity open() {
        Context c = RuntimeEnvironment.getApplication();
        AppRennonor.setLoggedInUserId(201L);
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(201, c);
        prefs.setCurrentUser(new Gson().fromJson("{\"id\":201,\"firstName\":\"Ravi\",\"role\":\"user\"}", UserResponse.class));
        prefs.setModules(new ArrayList<>(Arrays.asList(new Module("92QE7C"))));
        prefs.setUserRole("user");
        Child mira = new Gson().fromJson("{\"id\":301,\"firstName\":\"Mira\",\"lastName\":\"Parent\"}", Child.class);
        FeesActivity a = Robolectric.buildActivity(FeesActivity.class,
                new Intent(c, FeesActivity.class).putExtra("child_details", mira)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void tickedUnpaidFeeIsPaidThroughTheSchoolsGateway() throws Exception {
        FeesActivity a = open();
        GridView grid = a.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertEquals("Total fees: 12000.0", ((TextView) a.findViewById(R.id.tvTotalAmount)).getText().toString());
        View paid = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.GONE, paid.findViewById(com.rennonor.R.id.selectAllCheckBox).getVisibility());

        grid.getAdapter().getView(1, null, grid).findViewById(com.rennonor.R.id.selectAllCheckBox).performClick();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_pay));
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent razor = shadowOf(a).getNextStartedActivity();
        assertEquals(RazorPaymentGatewayActivity.class.getName(), razor.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<Payment> fees = (ArrayList<Payment>) razor.getSerializableExtra("fees_option");
        assertEquals(1, fees.size());
        assertEquals(2L, fees.get(0).getId());
    }

    @Test
    public void payWithNoFeeTickedIsRefused() throws Exception {
        FeesActivity a = open();
        GridView grid = a.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_pay));
        assertEquals("Please select at least one fee", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
