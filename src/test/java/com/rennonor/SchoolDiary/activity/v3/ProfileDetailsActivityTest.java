package com.rennonor.SchoolDiary.activity.v3;

import static com.rennonor.SchoolDiary.StartChain.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A contact's profile shows their role, email, phone and, for a parent, their children; no shared media hides the media card. */
@RunWith(RobolectricTestRunner.class)
public class ProfileDetailsActivityTest {

    /** The system creates the manifest's providers at start (Picasso's gives Picasso.get() its context); Robolectric doesn't. */
    @Before
    public void picassoProvider() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    private static ProfileDetailsActivity open(String contactJson) {
        AppRennonor.setLoggedInUserId(101L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileDetailsActivity.class)
                .putExtra("contact_details", new Gson().fromJson(contactJson, MyContact.class));
        return Robolectric.buildActivity(ProfileDetailsActivity.class, intent).setup().get();
    }

    private static String text(ProfileDetailsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aParentsProfileShowsTheirDetailsAndChildren() throws Exception {
        ProfileDetailsActivity a = open("{\"id\":201,\"firstName\":\"Ravi\",\"lastName\":\"Parent\",\"role\":\"user\",\"email\":\"parent@school.test\","
                + "\"phone\":{\"countryCode\":\"91\",\"nationalNumber\":\"0000000201\"},\"childrenDetails\":\"Mira (Grade 1 A)\"}");
        assertEquals("Ravi Parent", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(a.getString(R.string.parent), text(a, R.id.roleText));
        assertEquals("parent@school.test", text(a, R.id.emailTextView));
        assertEquals("0000000201", text(a, R.id.phoneText));
        assertEquals(View.VISIBLE, a.findViewById(R.id.childrenDetailsCardView).getVisibility());
        assertEquals("Mira (Grade 1 A)", text(a, R.id.childrenDetailsText));
        waitFor(() -> a.findViewById(R.id.mediaCardView).getVisibility() == View.GONE);
    }

    @Test
    public void aTeachersProfileHasNoChildrenAndDashesForMissingContacts() {
        ProfileDetailsActivity a = open("{\"id\":102,\"firstName\":\"Nita\",\"role\":\"teacher\",\"phone\":{\"countryCode\":\"91\",\"nationalNumber\":\"\"},"
                + "\"childrenDetails\":\"Mira\"}");
        assertEquals(a.getString(R.string.teacher), text(a, R.id.roleText));
        assertEquals("--", text(a, R.id.emailTextView));
        assertEquals("--", text(a, R.id.phoneText));
        assertEquals(View.GONE, a.findViewById(R.id.childrenDetailsCardView).getVisibility());
    }
}
