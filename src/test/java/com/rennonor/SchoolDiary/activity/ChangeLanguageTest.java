package com.rennonor.SchoolDiary.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.v3.LoginActivity;
import com.rennonor.SchoolDiary.util.Constants;
import com.rey.material.widget.RadioButton;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings' language: the app's texts turn to the language chosen, and stay in it after a new start. */
@RunWith(RobolectricTestRunner.class)
public class ChangeLanguageTest {

    @After
    public void englishAgain() {
        Locale.setDefault(Locale.US);
    }

    /** Picks a language in the dialog of the settings' language row, which the flavours that offer languages show. */
    private static String choose(int button) {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View row = a.findViewById(R.id.changeLanguageLayout);
        Constants.AppFlavor f = Constants.APP_FLAVOR;
        boolean offered = f != Constants.AppFlavor.Zoment && f != Constants.AppFlavor.Daycarez && f != Constants.AppFlavor.Euro_Daycarez;
        assertEquals(offered, row.getVisibility() == View.VISIBLE);
        row.performClick();
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(button)).setChecked(true);
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** The language row's text on the settings opened next. */
    private static String rowText() {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        return ((TextView) ((ViewGroup) a.findViewById(R.id.changeLanguageLayout)).getChildAt(0)).getText().toString();
    }

    /** The app's process starts again: the system's locale and configuration, then the app's own start. */
    private static void newStart() {
        Application app = RuntimeEnvironment.getApplication();
        Locale.setDefault(Locale.US);
        app.getResources().updateConfiguration(Resources.getSystem().getConfiguration(), app.getResources().getDisplayMetrics());
        app.onCreate();
    }

    @Test
    public void hindiAndEnglishAgainEachStandAfterANewStart() {
        SettingActivityTest.signIn(201, "user");
        assertEquals(LoginActivity.class.getName(), choose(R.id.btnHindi));
        assertEquals("भाषा बदलें", rowText());
        newStart();
        assertEquals("भाषा बदलें", rowText());

        choose(R.id.btnEnglish);
        assertEquals("Change language", rowText());
        newStart();
        assertEquals("Change language", rowText());
    }
}
