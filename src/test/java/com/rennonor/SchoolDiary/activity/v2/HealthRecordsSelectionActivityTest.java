/*
 * Drives the health records chooser in Robolectric and checks that both of its options start
 * GradesSectionActivity, with only the "tag_ids" extra telling the two flows apart.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.GradesSectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Health records offer vaccinations or growth, each opening the grade picker for that flow. */
@RunWith(RobolectricTestRunner.class)
public class HealthRecordsSelectionActivityTest {

    @Test
    public void eachChoiceOpensItsFlow() {
        // setup() takes the activity through create, start and resume, so its layout and click
        // listeners are in place before the clicks.
        HealthRecordsSelectionActivity a = Robolectric.buildActivity(HealthRecordsSelectionActivity.class).setup().get();
        a.findViewById(R.id.vacciLayout).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call sees only the
        // intent the second click started.
        Intent vaccination = shadowOf(a).getNextStartedActivity();
        assertEquals(GradesSectionActivity.class.getName(), vaccination.getComponent().getClassName());
        assertEquals("healthRecords", vaccination.getStringExtra("tag_ids"));
        a.findViewById(R.id.measurementLayout).performClick();
        assertEquals("growth", shadowOf(a).getNextStartedActivity().getStringExtra("tag_ids"));
    }
}
