package com.rennonor.SchoolDiary.activity.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.pojo.Word;
import com.rey.material.widget.Switch;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The revealed words show as pages, opening on the latest; the menu switch turns the word a day on and off. */
@RunWith(RobolectricTestRunner.class)
public class WordADayActivityTest {

    private static Word word(long id, String name, boolean visible) {
        return new Word(id, name, name + " means", "Use " + name, null, null, null, null, null, null, null, null, 0, visible, 0);
    }

    @Test
    public void revealedWordsShowAndTheSwitchIsKept() {
        Family.signedIn(201, "user");
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(201, RuntimeEnvironment.getApplication());
        prefs.setWordADayList(Arrays.asList(word(1, "Brave", true), word(2, "Calm", true), word(3, "Eager", false)));
        prefs.setWordADayStatus(true);

        WordADayActivity a = Robolectric.buildActivity(WordADayActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.pager);
        assertEquals("hidden words are not shown", 2, pager.getAdapter().getCount());
        assertEquals("opens on the latest word", 1, pager.getCurrentItem());
        Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        assertEquals("Calm", ((TextView) page.requireView().findViewById(R.id.txtWord)).getText().toString());

        ShadowLooper.idleMainLooper();
        Switch toggle = a.getWindow().getDecorView().findViewById(R.id.toggleButton);
        assertTrue(toggle.isChecked());
        toggle.setChecked(false);
        assertFalse(prefs.getWordADayStatus());
        assertEquals(a.getString(R.string.disable_word_a_day), ShadowToast.getTextOfLatestToast());
    }
}
