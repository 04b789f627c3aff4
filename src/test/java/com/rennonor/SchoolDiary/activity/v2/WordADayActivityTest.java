/*
 * Drives the word-a-day screen, its menu switch, the daily alarm and the service it leads to, all
 * through Robolectric shadows. The switch stores a per-user on/off status; on sets a repeating
 * daily alarm and off cancels it. Firing the alarm's pending intent reaches a receiver that starts
 * the service. The service reveals the signed-in user's next word, posts a notification and stops
 * itself. A later screen then pages over the revealed words and clears that notification. The
 * tests also cover the default "on" status and switching users between setting the alarm and
 * firing it.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.services.WordADayService;
import com.rey.material.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The words come with the app, hidden; the menu switch's "on" sets the daily alarm (and "off" cancels it), whose receiver
 * starts the service that reveals the day's word and notifies it; the screen then opens on that word. The status is on
 * by default, and the screen that shows it on has the alarm set; the service reveals the signed-in user's word.
 */
@RunWith(RobolectricTestRunner.class)
public class WordADayActivityTest {

    @Test
    public void theSwitchsDailyAlarmRevealsAndNotifiesTheWord() throws Exception {
        // One full cycle: the words arrive hidden, the switch goes off and on, the alarm fires,
        // the service reveals a word, and the next screen shows it.
        Application app = RuntimeEnvironment.getApplication();
        Family.signedIn(201, "user");
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(201, app);
        WordADayActivity a = Robolectric.buildActivity(WordADayActivity.class).setup().get();
        // The word list is already stored for the user, seven words, but none is visible yet, so
        // the pager has no pages.
        assertEquals(7, prefs.getWordADayList().size());
        assertEquals("no word revealed yet", 0, ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount());

        // Runs work posted to the main looper, so the menu and its switch exist and hold the
        // stored status before they are read.
        ShadowLooper.idleMainLooper();
        // The switch lives in the menu's action view, so it is found through the window's decor
        // view, not the content view.
        Switch toggle = a.getWindow().getDecorView().findViewById(R.id.toggleButton);
        assertTrue(toggle.isChecked());
        // Turning it off and then on again takes the "on" path anew, which stores true, shows the
        // enable toast and sets the alarm.
        toggle.setChecked(false);
        toggle.setChecked(true);
        assertTrue(prefs.getWordADayStatus());
        assertEquals(a.getString(R.string.enable_word_a_day), ShadowToast.getTextOfLatestToast());
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // getNextScheduledAlarm takes the alarm out of the shadow's list; the interval shows it
        // repeats once a day.
        ShadowAlarmManager.ScheduledAlarm daily = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());

        // Sends the alarm's pending intent as the system would. Idling then lets the receiver run
        // and start the service.
        daily.operation.send();
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(WordADayService.class.getName(), service.getComponent().getClassName());
        // Runs the started service with that intent; startCommand passes flags 0 and start id 1.
        WordADayService started = Robolectric.buildService(WordADayService.class, service).create().startCommand(0, 1).get();
        // The service posts its notification under id 43542, the same id the screen later clears.
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(43542));
        assertTrue("the word posted, the service stops", shadowOf(started).isStoppedBySelf());

        // A fresh screen reads the words again, and now one is visible, so the pager has exactly
        // one page.
        WordADayActivity next = Robolectric.buildActivity(WordADayActivity.class).setup().get();
        ViewPager pager = next.findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        // The page shown is the first word revealed.
        assertEquals("Curious", ((TextView) page.requireView().findViewById(R.id.txtWord)).getText().toString());
        assertNull("opening the screen clears the word's notification", shadowOf(app.getSystemService(NotificationManager.class)).getNotification(43542));

        // The first screen's switch still works; off stores false and cancels the daily alarm.
        toggle.setChecked(false);
        assertFalse(prefs.getWordADayStatus());
        assertNull(alarms.getNextScheduledAlarm());
    }

    /** The status is on by default: the screen that shows it on has its daily alarm set, once (opened again, it stays). */
    @Test
    public void theStatusOnByDefaultHasItsDailyAlarm() {
        // No switch is touched here: the default "on" status alone makes the screen set the alarm.
        Family.signedIn(201, "user");
        Robolectric.buildActivity(WordADayActivity.class).setup();
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        // peekNextScheduledAlarm leaves the alarm scheduled, so it can be fired below.
        ShadowAlarmManager.ScheduledAlarm daily = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());

        // fireAlarm triggers the alarm and, because it repeats, schedules it again one interval
        // later.
        alarms.fireAlarm(daily);
        // Opening the screen again must not replace that alarm with a new one; the next trigger
        // stays exactly a day after the first.
        Robolectric.buildActivity(WordADayActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals("the next one, a day later", daily.getTriggerAtMs() + AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    /** The parent's off cancels the alarm; the teacher's screen (her status on by default) sets it again. */
    @Test
    public void anotherUsersOffLeavesTheAlarmToTheNextWhoseStatusIsOn() {
        // The status is kept per user, so the parent's off does not change the teacher's status.
        Family.signedIn(201, "user");
        WordADayActivity parent = Robolectric.buildActivity(WordADayActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((Switch) parent.getWindow().getDecorView().findViewById(R.id.toggleButton)).setChecked(false);
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        assertNull(alarms.peekNextScheduledAlarm());

        Family.signedIn(101, "teacher");
        // The teacher's status was never set and so is on by default; her screen sets the alarm
        // again.
        Robolectric.buildActivity(WordADayActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getIntervalMs());
    }

    /** After the parent's screen set the alarm and the teacher signed in, the alarm reveals the teacher's first word. */
    @Test
    public void theAlarmRevealsTheWordOfTheUserSignedIn() throws Exception {
        // The alarm is set while user 201 is signed in, but it fires after user 101 has signed in.
        Application app = RuntimeEnvironment.getApplication();
        Family.signedIn(201, "user");
        Robolectric.buildActivity(WordADayActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // The user changes after the alarm is set and before it fires.
        Family.signedIn(101, "teacher");

        shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        Robolectric.buildService(WordADayService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The service reads the list of whoever is signed in when it runs, so user 101's first
        // word becomes visible.
        assertTrue(UserPreferenceManager.Companion.forUser(101, app).getWordADayList().get(0).isVisible());
    }
}
