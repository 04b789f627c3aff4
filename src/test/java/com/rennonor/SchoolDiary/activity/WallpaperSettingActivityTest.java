/*
 * Opens the wallpaper grid as user 201 and taps its second cell. It checks the stored choice, that
 * the screen closes, and that a drawable named from the stored value exists; a second screen's
 * default menu item then clears the choice.
 */
package com.rennonor.SchoolDiary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** A tapped wallpaper is kept by its number, the form the chat screen reads; "no wallpaper" clears it. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingActivityTest {
    @Test
    public void theChosenWallpaperIsKeptAndCanBeCleared() {
        SettingActivityTest.signIn(201, "user");
        WallpaperSettingActivity a = Robolectric.buildActivity(WallpaperSettingActivity.class).setup().get();
        GridView grid = a.findViewById(R.id.wallpaperGrid);
        // Position 1 is stored as "2", so the kept number is the cell's position plus one.
        grid.performItemClick(null, 1, 1);
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(201, a);
        assertEquals("2", prefs.getChatWallpaper());
        assertTrue(a.isFinishing());
        // getIdentifier returns 0 when no drawable of that name exists, so this proves "image"
        // plus the kept number names a real drawable.
        assertTrue(a.getResources().getIdentifier("image" + prefs.getChatWallpaper(), "drawable", a.getPackageName()) != 0);

        WallpaperSettingActivity b = Robolectric.buildActivity(WallpaperSettingActivity.class).setup().get();
        // The menu item is passed straight to onOptionsItemSelected, with no menu inflated.
        b.onOptionsItemSelected(new RoboMenuItem(R.id.action_default));
        assertNull(prefs.getChatWallpaper());
    }
}
