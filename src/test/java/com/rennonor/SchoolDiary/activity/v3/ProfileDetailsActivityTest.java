/*
 * Checks what ProfileDetailsActivity shows for a contact handed to it in its intent: the toolbar
 * name, the role label, email and phone, the children card, and the media card. Two tests build
 * the contact from JSON and pass it straight in. The third stores the contact and a photo message
 * in the logged-in user's database first, then opens the contact as read back from there. Media
 * loads after setup, so media checks poll with waitFor, while the other fields are read right
 * after setup.
 */
package com.rennonor.SchoolDiary.activity.v3;

import static com.rennonor.SchoolDiary.StartChain.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.dbflow.DBQuerys;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.pojo.WallResponse;
import com.rennonor.SchoolDiary.tasks.StandInTest;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** A contact's profile shows their role, email, phone and, for a parent, their children, and the media shared with them; none hides the media card. */
@RunWith(RobolectricTestRunner.class)
public class ProfileDetailsActivityTest {

    /** The system creates the manifest's providers at start (Picasso's gives Picasso.get() its context); Robolectric doesn't. */
    @Before
    public void picassoProvider() throws ReflectiveOperationException {
        // PicassoProvider is registered by hand before every test because Robolectric skips the
        // manifest's providers. Without it, an image load in the profile could run with no
        // context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // This class doesn't extend StandInTest, so it resets that class's static view-model
        // factory itself before each test.
        StandInTest.clearViewModelFactory();
    }

    /**
     * Logs in as user 101, so each contact shown is someone else's profile. It then parses the
     * JSON into a MyContact and puts it under the "contact_details" extra. setup() drives the
     * activity through create, start and resume before returning it.
     */
    private static ProfileDetailsActivity open(String contactJson) {
        AppRennonor.setLoggedInUserId(101L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileDetailsActivity.class)
                .putExtra("contact_details", new Gson().fromJson(contactJson, MyContact.class));
        return Robolectric.buildActivity(ProfileDetailsActivity.class, intent).setup().get();
    }

    /**
     * Reads the view with that id as a TextView and returns its current text.
     */
    private static String text(ProfileDetailsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aParentsProfileShowsTheirDetailsAndChildren() throws Exception {
        // Role "user" is expected to show the parent label. The phone shows only the national
        // number, not "91" plus it.
        ProfileDetailsActivity a = open("{\"id\":201,\"firstName\":\"Ravi\",\"lastName\":\"Parent\",\"role\":\"user\",\"email\":\"parent@school.test\","
                + "\"phone\":{\"countryCode\":\"91\",\"nationalNumber\":\"0000000201\"},\"childrenDetails\":\"Mira (Grade 1 A)\"}");
        assertEquals("Ravi Parent", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(a.getString(R.string.parent), text(a, R.id.roleText));
        assertEquals("parent@school.test", text(a, R.id.emailTextView));
        assertEquals("0000000201", text(a, R.id.phoneText));
        assertEquals(View.VISIBLE, a.findViewById(R.id.childrenDetailsCardView).getVisibility());
        assertEquals("Mira (Grade 1 A)", text(a, R.id.childrenDetailsText));
        // The media card is hidden once loading finds nothing, and that happens after setup, so
        // the test polls.
        waitFor(() -> a.findViewById(R.id.mediaCardView).getVisibility() == View.GONE);
    }

    @Test
    public void aTeachersProfileHasNoChildrenAndDashesForMissingContacts() {
        // There is no email and the national number is empty, so both fields should fall back to
        // "--". childrenDetails is given but must not show, because the role is teacher.
        ProfileDetailsActivity a = open("{\"id\":102,\"firstName\":\"Nita\",\"role\":\"teacher\",\"phone\":{\"countryCode\":\"91\",\"nationalNumber\":\"\"},"
                + "\"childrenDetails\":\"Mira\"}");
        assertEquals(a.getString(R.string.teacher), text(a, R.id.roleText));
        assertEquals("--", text(a, R.id.emailTextView));
        assertEquals("--", text(a, R.id.phoneText));
        assertEquals(View.GONE, a.findViewById(R.id.childrenDetailsCardView).getVisibility());
    }

    /** The contact as the chat's header opens it, read from the device, with a photo that staff sent them in the chat. */
    @Test
    public void aStoredContactsProfileShowsThePhotoSharedWithThem() throws Exception {
        AppRennonor.setLoggedInUserId(101L);
        ArrayList<MyContact> synced = new Gson().fromJson("[{\"id\":201,\"firstName\":\"Ravi\",\"lastName\":\"Parent\",\"role\":\"user\","
                + "\"phone\":{\"countryCode\":\"91\",\"nationalNumber\":\"0000000201\"},\"userCategory\":[]}]", new TypeToken<ArrayList<MyContact>>() {}.getType());
        // The contact is stored under user 101's database, the same one opened on the next line.
        DBQuerys.addAllContact(IOUtils.getContactWithChildDetails(synced), RuntimeEnvironment.getApplication(), 101);
        SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(101).mOpenHelper;
        // The contact is read back from the database rather than built from JSON. Its stored form
        // is what the chat header would pass.
        MyContact ravi = db.getContact("201");
        // createdBy 101 makes the logged-in user the photo's sender.
        WallResponse photo = new Gson().fromJson("{\"id\":7,\"threadId\":70,\"messageType\":\"image\",\"mediaPath\":\"/sdcard/School Diary/p.jpg\","
                + "\"timestamp\":\"2026-12-19T10:00:00\",\"createdBy\":{\"id\":101}}", WallResponse.class);
        db.addChatDetailsToDB(photo, true, ravi, 0, false);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileDetailsActivity.class).putExtra("contact_details", ravi);
        ProfileDetailsActivity a = Robolectric.buildActivity(ProfileDetailsActivity.class, intent).setup().get();
        // Read back from the database, the phone shows country code plus national number: "91" +
        // "0000000201" = "910000000201".
        assertEquals("910000000201", text(a, R.id.phoneText));
        RecyclerView media = a.findViewById(R.id.mediaGridView);
        // The grid's adapter arrives after setup, so the test polls until it exists and holds
        // exactly the one stored photo.
        waitFor(() -> media.getAdapter() != null && media.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.mediaCardView).getVisibility());
    }
}
