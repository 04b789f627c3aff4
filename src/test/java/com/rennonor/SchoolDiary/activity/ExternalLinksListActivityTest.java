/*
 * Signs user 101 in with a role and drives ExternalLinksListActivity and ExternalLinksAddActivity
 * against the StandInTest backend, which starts with one link. open waits until the list holds the
 * expected count, and add fills the description and link fields and invokes the update item.
 * Checks then read either the list's rows or what the backend holds under /api/externallinks.
 */
package com.rennonor.SchoolDiary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The school's links are listed and open in a web view; a branch admin adds, edits and deletes them. */
@RunWith(RobolectricTestRunner.class)
public class ExternalLinksListActivityTest extends StandInTest {

    private static ListView list(ExternalLinksListActivity a) {
        return a.findViewById(R.id.authorizedPeopleList);
    }

    private static View row(ExternalLinksListActivity a, int position) {
        // getView with no convertView builds a detached row on each call, so it serves for reading
        // a row's views.
        return list(a).getAdapter().getView(position, null, list(a));
    }

    private static ActivityController<ExternalLinksListActivity> open(String role, int links) throws Exception {
        SettingActivityTest.signIn(101, role);
        ActivityController<ExternalLinksListActivity> c = Robolectric.buildActivity(ExternalLinksListActivity.class).setup();
        // The count is part of the condition so the check waits until loaded rows, not an empty
        // adapter, are present.
        waitFor(() -> list(c.get()).getAdapter() != null && list(c.get()).getAdapter().getCount() == links);
        return c;
    }

    private static ExternalLinksAddActivity add(Intent intent, String description, String link) {
        ExternalLinksAddActivity a = Robolectric.buildActivity(ExternalLinksAddActivity.class, intent).setup().get();
        ((com.rey.material.widget.EditText) a.findViewById(R.id.description)).setText(description);
        ((com.rey.material.widget.EditText) a.findViewById(R.id.link)).setText(link);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_update));
        return a;
    }

    @Test
    public void aLinkIsListedAndOpensInTheWebView() throws Exception {
        ExternalLinksListActivity a = open("teacher", 1).get();
        View row = row(a, 0);
        assertEquals("School website", ((TextView) row.findViewById(R.id.description)).getText().toString());
        // For a teacher the edit control on each row is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.edit).getVisibility());
        row.findViewById(R.id.layout).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        // The row's link is handed on in the link extra exactly as stored.
        assertEquals("http://school.test/", web.getStringExtra("link"));

        ExternalLinksWebViewActivity page = Robolectric.buildActivity(ExternalLinksWebViewActivity.class, web).setup().get();
        assertEquals("http://school.test/", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void anAdminAddsTwoLinks() throws Exception {
        ActivityController<ExternalLinksListActivity> c = open("branchAdmin", 1);
        ExternalLinksListActivity a = c.get();
        for (String site : new String[]{"library.school.test", "canteen.school.test"}) {
            a.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
            // The intent the list started for result is reused to build the add screen, as the
            // system would.
            ExternalLinksAddActivity added = add(shadowOf(a).getNextStartedActivityForResult().intent, "Link to " + site, site);
            waitFor(added::isFinishing);
            // Pausing and resuming the list screen after each add runs its resume step again
            // before the next add.
            c.pause().resume();
        }
        waitFor(() -> list(a).getAdapter().getCount() == 3);
        assertEquals("http://library.school.test", ((TextView) row(a, 1).findViewById(R.id.link)).getText().toString());
        assertEquals("http://canteen.school.test", ((TextView) row(a, 2).findViewById(R.id.link)).getText().toString());
    }

    @Test
    public void anAdminEditsALink() throws Exception {
        ExternalLinksListActivity a = open("branchAdmin", 1).get();
        row(a, 0).findViewById(R.id.edit).performClick();
        // Editing starts the add screen with a plain start, not for result, and the same
        // description and link fields are refilled.
        ExternalLinksAddActivity edited = add(shadowOf(a).getNextStartedActivity(), "School home page", "http://school.test/");
        waitFor(edited::isFinishing);
        // The backend's first link is expected to carry the new description.
        assertEquals("School home page", backend.get("/api/externallinks").getAsJsonArray().get(0).getAsJsonObject().get("description").getAsString());
    }

    @Test
    public void anAdminDeletesALinkAfterConfirming() throws Exception {
        ExternalLinksListActivity a = open("branchAdmin", 1).get();
        // A long click falls through to the list's context menu, so the row must be the list's own.
        waitFor(() -> list(a).getChildCount() == 1);
        list(a).getChildAt(0).findViewById(R.id.layout).performLongClick();
        // The positive button confirms; the test then waits for the success toast before reading
        // the backend.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> a.getString(R.string.external_link_deleted_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, backend.get("/api/externallinks").getAsJsonArray().size());
    }

    @Test
    public void aLinkNeedsADescriptionAndAValidAddress() throws Exception {
        SettingActivityTest.signIn(101, "branchAdmin");
        // One empty intent serves all three tries, each on a fresh add screen.
        Intent intent = new Intent();
        ExternalLinksAddActivity a = add(intent, "", "http://school.test/");
        assertEquals(a.getString(R.string.please_enter_description), ShadowToast.getTextOfLatestToast());
        a = add(intent, "Library", "");
        assertEquals(a.getString(R.string.please_enter_link), ShadowToast.getTextOfLatestToast());
        // The checks come in order: description, then presence of a link, then its form, so each
        // try fails at a single step.
        a = add(intent, "Library", "not a link");
        assertEquals(a.getString(R.string.please_enter_valid_link), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // The backend still holds only its one link, so no refused try was sent.
        assertTrue(backend.get("/api/externallinks").getAsJsonArray().size() == 1);
    }
}
