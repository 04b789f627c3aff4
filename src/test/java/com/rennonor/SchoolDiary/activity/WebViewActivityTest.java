/*
 * Two tests on the app's web views. The first starts WebViewActivity with "link" and "tag_ids"
 * extras and checks the loaded URL, the title taken from the tag, and the store-help flag in the
 * logged-in user's preferences. It also checks that the loading dialog closes once the
 * page-finished callback runs. The second opens a channel screen from a JSON channel extra, taps
 * its first picture and checks the URL that the video screen loads.
 */
package com.rennonor.SchoolDiary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v2.ChannelActivity;
import com.rennonor.SchoolDiary.activity.v2.ChannelListActivityKotlinTest;
import com.rennonor.SchoolDiary.activity.v3.VimeoWebView;
import com.rennonor.SchoolDiary.tasks.StandInTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The home store tile's help page is loaded under its tag, and marks the help as seen so the tile opens the store next; the loading dialog goes when the page has loaded. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest extends StandInTest {
    @Test
    public void storeHelpPageIsLoadedOnce() {
        String link = "https://schoolapp.example/Info/StoreHelp";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("link", link).putExtra("tag_ids", "Help");
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
        assertEquals(link, shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("Help", a.getTitle().toString());
        // The flag is set as soon as the screen opens, before the page has loaded.
        assertTrue(UserPreferenceManager.Companion.forUser(AppRennonor.getLoggedInUserId(), a).getStoreHelpScreen());
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // "Loading, please wait…" until the page has loaded
        WebView webView = a.findViewById(R.id.webview);
        // Robolectric loads no real page, so the activity's own WebViewClient is called by hand,
        // as it would be when loading ends.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, link);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A notice's video plays in the app's web view from the notice's link. */
    @Test
    public void aNoticesVideoPlaysInTheWebView() throws Exception {
        ChannelListActivityKotlinTest.signInTeacher();
        // The channel travels as a JSON string extra with its id, name and type, next to the
        // academic year.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class).putExtra("academic_year", 2026L)
                .putExtra("CHANNEL", "{\"channelId\":400,\"name\":\"Green Valley School\",\"type\":\"School\"}");
        ChannelActivity a = Robolectric.buildActivity(ChannelActivity.class, i).setup().get();
        // The channel's notices come from the server asynchronously, so the first picture is
        // waited for.
        waitFor(() -> a.findViewById(R.id.image1) != null);
        a.findViewById(R.id.image1).performClick();
        // The video screen is built from the intent that the tap started.
        VimeoWebView v = Robolectric.buildActivity(VimeoWebView.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("https://media.diary.example/api/attachments/9504/annual-day.mp4", shadowOf((WebView) v.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
