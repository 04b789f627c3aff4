/*
 * Signs in user 103 as a branch admin with two children, opens the edit activity for contact 201
 * and a child, and moves the pager to the day care page. Times are set through the pickers and
 * saved with the update menu item. The save finishes later, so each test polls the stored row for
 * child 302 with waitFor, and stored() formats that row the way the form does. Picking a check-out
 * earlier than the check-in, or a check-in later than the check-out, shows a toast and snaps the
 * moved time to the other one.
 */
package com.rennonor.SchoolDiary.fragments;

import static com.rennonor.SchoolDiary.activity.v2.DayCareActivityTest.pick;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.activity.SettingActivity;
import com.rennonor.SchoolDiary.activity.v2.AdmitNewChildActivity;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.tasks.StandInTest;
import com.rennonor.SchoolDiary.util.DateUtils;

import java.util.Collections;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Staff editing a child's details enrol it in daycare with its default check-in and check-out times, which the form then shows;
 * a check-out before the check-in is refused. */
@RunWith(RobolectricTestRunner.class)
public class DayCareFragmentTest extends StandInTest {

    /** Kabir's edit form, on its Day care page, with "In daycare" ticked. */
    private static DayCareFragment kabirsDayCare() throws Exception {
        Family.signedIn(103, "branchAdmin", Family.MIRA, Family.KABIR);
        Family.parentContact(103);
        // The extras select contact 201 and child 302, the same child that stored() reads back.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AdmitNewChildActivity.class)
                .putExtra("CONTACT_ID", 201L).putExtra("CHILD_ID", 302L).putExtra("tag_ids", "Kabir");
        AdmitNewChildActivity a = Robolectric.buildActivity(AdmitNewChildActivity.class, edit).setup().get();
        ((androidx.viewpager.widget.ViewPager) a.findViewById(com.rennonor.R.id.viewPager)).setCurrentItem(2);
        DayCareFragment daycare = null;
        // The fragment is found by its type among the attached fragments; if none matches, daycare
        // stays null and the next line throws.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof DayCareFragment) daycare = (DayCareFragment) f;
        ((com.rey.material.widget.CheckBox) daycare.requireView().findViewById(R.id.isInDayCare)).setChecked(true);
        return daycare;
    }

    private static String stored(Function<Child, String> time) {
        // Reads child 302 from user 103's database and passes the chosen raw time through the
        // form's default-time formatter, so it can be compared with displayed text such as "07:45
        // AM".
        return DateUtils.generateDefaultTimeForDayCare(RuntimeEnvironment.getApplication(), time.apply(AppRennonor.getSqliteHelper(103L).mOpenHelper.getDayCareChildByID(302)));
    }

    @Test
    public void aChildIsEnrolledWithItsDefaultTimes() throws Exception {
        DayCareFragment daycare = kabirsDayCare();
        pick(daycare.requireView().findViewById(R.id.tv_checkIn), 7, 45);
        pick(daycare.requireView().findViewById(R.id.tv_checkOut), 17, 15);
        // The picker takes 24-hour values, and the label shows them in 12-hour form, so 7:45 reads
        // "07:45 AM".
        assertEquals("07:45 AM", ((TextView) daycare.requireView().findViewById(R.id.tv_checkIn)).getText().toString());

        shadowOf(daycare.requireActivity()).clickMenuItem(R.id.action_update);
        waitFor(() -> "07:45 AM".equals(stored(Child::getCheckInTime)));
        // setUpData reloads the form from the saved row, so the check-out label shows the stored
        // 17:15 as "05:15 PM".
        daycare.setUpData();
        assertEquals("05:15 PM", ((TextView) daycare.requireView().findViewById(R.id.tv_checkOut)).getText().toString());
    }

    /** The school's daycare children (from settings' sync) stay enrolled with their times when another child's page is saved. */
    @Test
    public void aSecondChildStaysInDaycareWhenTheFirstIsSaved() throws Exception {
        Family.signedIn(103, "branchAdmin", Family.MIRA, Family.KABIR);
        // Tapping sync in settings loads the school's daycare children, and the wait ends once
        // child 302's stored check-in reads "08:30 AM".
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.syncLayout).performClick();
        waitFor(() -> "08:30 AM".equals(stored(Child::getCheckInTime)));
        Intent mirasEdit = new Intent(RuntimeEnvironment.getApplication(), AdmitNewChildActivity.class)
                .putExtra("CONTACT_ID", 201L).putExtra("CHILD_ID", 301L).putExtra("tag_ids", "Mira");
        AdmitNewChildActivity a = Robolectric.buildActivity(AdmitNewChildActivity.class, mirasEdit).setup().get();
        ((androidx.viewpager.widget.ViewPager) a.findViewById(com.rennonor.R.id.viewPager)).setCurrentItem(2);
        // Child 301's page is saved without changing any of its times, and the toast below marks
        // the end of that save.
        shadowOf(a).clickMenuItem(R.id.action_update);
        waitFor(() -> a.getString(R.string.profile_updated_successfully).equals(ShadowToast.getTextOfLatestToast()));

        DayCareFragment kabirs = kabirsDayCare();
        // Reopening child 302's form still shows the synced 08:30 AM, so saving the other child
        // did not reset it.
        assertEquals("08:30 AM", ((TextView) kabirs.requireView().findViewById(R.id.tv_checkIn)).getText().toString());
    }

    @Test
    public void aCheckOutBeforeTheCheckInIsRefused() throws Exception {
        DayCareFragment daycare = kabirsDayCare();
        pick(daycare.requireView().findViewById(R.id.tv_checkIn), 9, 15);
        // 8:00 is earlier than the 9:15 check-in, so it is refused and the check-out is set to the
        // check-in time, as the next assertion shows.
        pick(daycare.requireView().findViewById(R.id.tv_checkOut), 8, 0);
        assertEquals(daycare.getString(R.string.check_out_time_should_be_greater_than_check_in_time), ShadowToast.getTextOfLatestToast());
        assertEquals("09:15 AM", ((TextView) daycare.requireView().findViewById(R.id.tv_checkOut)).getText().toString());

        shadowOf(daycare.requireActivity()).clickMenuItem(R.id.action_update);
        // The saved check-out is the adjusted 09:15, not the refused 8:00.
        waitFor(() -> "09:15 AM".equals(stored(Child::getCheckOutTime)));
    }

    @Test
    public void aCheckInAfterTheCheckOutGoesBackAndTheFormOpensForAnyStoredPair() throws Exception {
        DayCareFragment daycare = kabirsDayCare();
        pick(daycare.requireView().findViewById(R.id.tv_checkOut), 17, 0);
        // 18:30 is later than the 17:00 check-out, so the check-in is pulled back to 05:00 PM.
        pick(daycare.requireView().findViewById(R.id.tv_checkIn), 18, 30);
        assertEquals(daycare.getString(R.string.check_out_time_should_be_greater_than_check_in_time), ShadowToast.getTextOfLatestToast());
        assertEquals("05:00 PM", ((TextView) daycare.requireView().findViewById(R.id.tv_checkIn)).getText().toString());

        shadowOf(daycare.requireActivity()).clickMenuItem(R.id.action_update);
        waitFor(() -> "05:00 PM".equals(stored(Child::getCheckInTime)));
        Child late = Family.child(Family.KABIR);
        // This pair, with the check-in after the check-out, is written straight to the database,
        // bypassing the form's check.
        late.setCheckInTime("2026-01-01T18:30:00");
        late.setCheckOutTime("2026-01-01T17:00:00");
        AppRennonor.getSqliteHelper(103L).mOpenHelper.updateDayCareChildren(Collections.singletonList(late));
        // kabirsDayCare signs in again and rebuilds the activity, and the rebuilt form must open
        // on the stored pair and show the check-in exactly as stored() formats it.
        assertEquals(stored(Child::getCheckInTime), ((TextView) kabirsDayCare().requireView().findViewById(R.id.tv_checkIn)).getText().toString());
    }
}
