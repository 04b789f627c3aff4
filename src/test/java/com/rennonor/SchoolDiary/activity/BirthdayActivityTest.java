/*
 * Seeds a birthday reminder for child 301 and that child's row under user 101, builds
 * CalendarActivity, and picks the BirthdayActivity intent from the started ones. Building that
 * intent's activity draws and saves the card. The test then lists the BirthdayGreeting_ PNG files
 * in the app's image folder, scans one pixel row of the first for pure blue, and expects the
 * reminder reset to 0. Native graphics mode makes the drawn and decoded pixels real.
 */
package com.rennonor.SchoolDiary.activity;

import static com.rennonor.SchoolDiary.StartChain.nextStarted;
import static com.rennonor.SchoolDiary.StartChain.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.StartChain;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v2.CalendarActivity;
import com.rennonor.SchoolDiary.pojo.ChildResponse;
import com.rennonor.SchoolDiary.util.StorageUtil;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A birthday reminder opens the child's greeting card, which is drawn, saved among the app's images, and the reminder cleared. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BirthdayActivityTest {

    @Test
    public void greetingCardIsSavedAndTheReminderCleared() throws Exception {
        StartChain.startBackend();
        signedIn(true);
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(101, RuntimeEnvironment.getApplication());
        prefs.setSchoolDetails("{\"name\":\"Green Valley School\"}");
        // The reminder holds the child id, which the card's intent is expected to carry on as
        // CHILDID.
        prefs.setBirthdayReminder(301L);
        List<ChildResponse> children = new Gson().fromJson("[{\"id\":301,\"firstName\":\"Mira\",\"lastName\":\"Parent\"}]",
                new TypeToken<List<ChildResponse>>() {}.getType());
        AppRennonor.getSqliteHelper(101).mOpenHelper.addChildrenFromChildResponse(201, children);

        // Any screen on BaseActivity opens the card of a pending reminder
        Intent host = new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class).putExtra("CHILDID", 301L);
        Robolectric.buildActivity(CalendarActivity.class, host).setup();
        // Intents are drained once with no waiting, so the card's start must already have happened
        // during setup.
        Intent intent = null;
        for (Intent i = nextStarted(); i != null; i = nextStarted())
            if (i.getComponent() != null && BirthdayActivity.class.getName().equals(i.getComponent().getClassName())) intent = i;
        assertNotNull(intent);
        assertEquals(301L, intent.getLongExtra("CHILDID", 0));
        Robolectric.buildActivity(BirthdayActivity.class, intent).setup();

        File[] cards = new File(StorageUtil.INSTANCE.getExternalFilesDir(), "School Diary/Media/School Diary Images")
                .listFiles((dir, name) -> name.startsWith("BirthdayGreeting_") && name.endsWith(".png"));
        assertNotNull(cards);
        assertTrue(cards.length > 0);
        Bitmap card = BitmapFactory.decodeFile(cards[0].getPath()); // its lowest line, the school's, is on it
        // Both offsets are in dp and become pixels by the density: at density 1.5 the scan starts
        // at x 330 on row 858.
        float dp = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        boolean school = false;
        // The |= keeps school true once any pixel matches, and only an exact Color.BLUE counts, so
        // blended edge pixels do not.
        for (int x = (int) (220 * dp); x < card.getWidth(); x++) school |= card.getPixel(x, (int) (572 * dp)) == Color.BLUE;
        assertTrue(school);
        // Zero is the cleared value of the reminder.
        assertEquals(0L, prefs.getBirthdayReminder());
    }
}
