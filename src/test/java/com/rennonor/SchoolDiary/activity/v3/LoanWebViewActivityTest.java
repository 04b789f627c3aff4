/*
 * Checks the loan screen's WebView. It loads the page named in the intent's "url" extra, keeps
 * followed links inside that view, and on a main-frame load error shows the app's generic error
 * toast and finishes. The screen's WebViewClient is reached through the Robolectric WebView shadow
 * and its callbacks are called directly, so no network is involved.
 */
package com.rennonor.SchoolDiary.activity.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rennonor.SchoolDiary.R;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The lender's page opens in the screen's web view and its links stay there; a page that fails to load closes the screen with the app's message. */
@RunWith(RobolectricTestRunner.class)
public class LoanWebViewActivityTest {

    @Test
    public void loanPageOpensAndAFailedLoadCloses() {
        LoanWebViewActivity a = Robolectric.buildActivity(LoanWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoanWebViewActivity.class).putExtra("url", "https://loans.school.example/apply?childId=301")).setup().get();
        WebView page = a.findViewById(R.id.loanWebView);
        // getLastLoadedUrl reports the last address passed to loadUrl, so this shows the extra
        // went straight into the view.
        assertEquals("https://loans.school.example/apply?childId=301", shadowOf(page).getLastLoadedUrl());

        // Returning true means the client took the navigation itself; the next assertion shows it
        // did this by loading the link in the same view.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://loans.school.example/terms"));
        assertEquals("https://loans.school.example/terms", shadowOf(page).getLastLoadedUrl());

        // The request and error are built by hand: isForMainFrame true models the page itself
        // failing, and the host-lookup code models a name that could not be resolved.
        shadowOf(page).getWebViewClient().onReceivedError(page, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://loans.school.example/terms"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        assertEquals(a.getString(R.string.oops_something_went_wrong_please_try_again_later), ShadowToast.getTextOfLatestToast());
        // The activity both shows the toast and finishes in response to that single error
        // callback.
        assertTrue(a.isFinishing());
    }
}
