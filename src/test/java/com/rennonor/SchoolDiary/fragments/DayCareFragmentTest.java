package com.rennonor.SchoolDiary.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.activity.v2.AdmitNewChildActivity;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Staff editing a child's details enrol it in daycare with its default check-in time; the school's daycare list has it. */
@RunWith(RobolectricTestRunner.class)
public class DayCareFragmentTest extends StandInTest {

    @Test
    public void aChildIsEnrolledWithItsDefaultCheckIn() throws Exception {
        Family.signedIn(103, "branchAdmin", Family.MIRA, Family.KABIR);
        Family.parentContact(103);
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AdmitNewChildActivity.class)
                .putExtra("CONTACT_ID", 201L).putExtra("CHILD_ID", 302L).putExtra("tag_ids", "Kabir");
        AdmitNewChildActivity a = Robolectric.buildActivity(AdmitNewChildActivity.class, edit).setup().get();
        ((androidx.viewpager.widget.ViewPager) a.findViewById(com.rennonor.R.id.viewPager)).setCurrentItem(2);
        DayCareFragment daycare = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof DayCareFragment) daycare = (DayCareFragment) f;
        ((com.rey.material.widget.CheckBox) daycare.requireView().findViewById(R.id.isInDayCare)).setChecked(true);
        daycare.requireView().findViewById(R.id.tv_checkIn).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(8, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("08:30 AM", ((TextView) daycare.requireView().findViewById(R.id.tv_checkIn)).getText().toString());

        shadowOf(a).clickMenuItem(R.id.action_update);
        waitFor(() -> backend.get("/api/school/children/daycare").toString().contains("\"id\":302"));
        waitFor(() -> AppRennonor.getSqliteHelper(103L).mOpenHelper.getDayCareChildByID(302).getCheckInTime() != null);
    }
}
