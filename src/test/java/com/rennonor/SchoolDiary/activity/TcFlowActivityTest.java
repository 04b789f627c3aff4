/*
 * Robolectric tests of the transfer-certificate screen, which gets a token from the server and
 * loads a web page in its WebView. The open helper stores the user, role and school branch 7 in
 * preferences and passes an optional child. The loaded helper reads the last URL given to the
 * WebView, which is null until a page is loaded. The tests compare that URL for staff, for a
 * parent with a child, and for an address containing a hash. One test removes the token on the
 * server first, then checks that an error toast appears and no page is loaded.
 */
package com.rennonor.SchoolDiary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The transfer-certificate page opens with the token from the server; a parent's page names the child. */
@RunWith(RobolectricTestRunner.class)
public class TcFlowActivityTest extends StandInTest {

    /**
     * Branch 7 shows up as schoolBranchId=7 in the expected URLs. Staff pass a null child.
     */
    private static TcFlowActivity open(long userId, String role, Child child) {
        AppRennonor.setLoggedInUserId(userId);
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(userId, RuntimeEnvironment.getApplication());
        prefs.setUserRole(role);
        prefs.setSchoolBranchId(7L);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TcFlowActivity.class).putExtra("child_details", child);
        return Robolectric.buildActivity(TcFlowActivity.class, i).setup().get();
    }


    /**
     * Returns null while nothing has been loaded, which is the condition the tests wait on.
     */
    private static String loaded(TcFlowActivity a) {
        return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void staffPageOpensWithToken() throws Exception {
        TcFlowActivity a = open(101L, "teacher", null);
        waitFor(() -> loaded(a) != null);
        assertEquals("https://portal.example/web/ng/transfer-certificate/request-list?userRole=teacher&schoolBranchId=7&userId=101&token=tc-token-101", loaded(a));
    }

    @Test
    public void parentPageNamesTheChild() throws Exception {
        // The child's JSON holds the fields the parent's URL is expected to carry: name, birth
        // date, grade and section, roll number, parent id and address.
        Child child = new Gson().fromJson("{\"id\":301,\"fullName\":\"Mira Parent\",\"dateOfBirth\":\"2019-04-02\",\"rollNumber\":4,"
                + "\"grade\":{\"name\":\"Grade 1\",\"sectionName\":\"A\"},\"parent\":{\"id\":201,\"addressText\":\"1 Park Road\"}}", Child.class);
        TcFlowActivity a = open(201L, "user", child);
        waitFor(() -> loaded(a) != null);
        String url = loaded(a);
        // The role is expected as User even though user is the stored role. The name with its
        // space is matched as raw text in the loaded URL.
        assertTrue(url, url.contains("userRole=User&schoolBranchId=7&parentId=201&userId=201&name=Mira Parent&dob=2019-04-02&class=Grade 1&section=A&rollNo=4"));
        // The child id and the token are expected at the end of the query.
        assertTrue(url, url.endsWith("&childId=301&token=tc-token-101"));
    }

    @Test
    public void anAddressWithAHashKeepsTheChildAndToken() throws Exception {
        Child child = new Gson().fromJson("{\"id\":301,\"fullName\":\"Mira Parent\",\"dateOfBirth\":\"2019-04-02\",\"rollNumber\":4,"
                + "\"grade\":{\"name\":\"Grade 1\",\"sectionName\":\"A\"},\"parent\":{\"id\":201,\"addressText\":\"Flat #2, 1 Park Road\"}}", Child.class);
        TcFlowActivity a = open(201L, "user", child);
        waitFor(() -> loaded(a) != null);
        // A raw # in a URL starts the fragment and cuts off everything after it. Reading address
        // and token by name through Uri therefore shows that the address was encoded and that both
        // values survived.
        assertEquals("Flat #2, 1 Park Road", android.net.Uri.parse(loaded(a)).getQueryParameter("address"));
        assertEquals("tc-token-101", android.net.Uri.parse(loaded(a)).getQueryParameter("token"));
    }

    @Test
    public void noTokenShowsTheErrorAndNoPage() throws Exception {
        // NetworkUtils.SERVER names the system property that holds the server's base URL. A DELETE
        // on the token path is expected to leave the server with no token to give, and the 200
        // confirms the request was accepted.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(NetworkUtils.SERVER) + "/api/tc/token").openConnection();
        c.setRequestMethod("DELETE");
        assertEquals(200, c.getResponseCode());
        TcFlowActivity a = open(101L, "teacher", null);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // No URL was ever handed to the WebView.
        assertNull(loaded(a));
    }
}
