/*
 * Runs ContactActivity for a teacher, user 101, against the StandInTest backend. One test fetches
 * the grades through NetworkUtils from that backend, stores them in the user's database, opens the
 * grades tab and clicks the first grade. The other stores two contacts through
 * DBQuerys.addAllContact and checks which are listed and how a row reads. Both read the screen's
 * list from the same contactListView.
 */
package com.rennonor.SchoolDiary.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v3.ChildrenByGradeActivity;
import com.rennonor.SchoolDiary.dbflow.DBQuerys;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.Grade;
import com.rennonor.SchoolDiary.pojo.Module;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.tasks.StandInTest;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.squareup.picasso.PicassoProvider;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The directory lists the school's staff synced to the device with their category and subject; for staff it also lists
 * the school's grades; a grade opens its children.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest extends StandInTest {
    @Test
    public void gradeOpensItsChildren() throws Exception {
        AppRennonor.setLoggedInUserId(101);
        UserPreferenceManager.Companion.forUser(101, RuntimeEnvironment.getApplication()).setUserRole("teacher");
        // The grades come from the same backend, so the expected name and id below follow its
        // data.
        String grades = NetworkUtils.sendHttpGet("https://api.schoolapp.example/api/school/grades", 101).getResponse();
        List<Grade> list = new Gson().fromJson(new JsonParser().parse(grades).getAsJsonObject().get("grades"), new TypeToken<List<Grade>>() {}.getType());
        AppRennonor.getSqliteHelper(101).mOpenHelper.addAllGrades(list, true);

        ContactActivity a = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ((TabLayout) a.findViewById(R.id.contactTabLayout)).getTabAt(1).select();
        ListView grid = a.findViewById(R.id.contactListView);
        // The grades adapter holds plain strings, so item 0 compares with the grade's name
        // directly.
        assertEquals("Grade 1 A", grid.getAdapter().getItem(0));
        shadowOf(grid).performItemClick(0);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChildrenByGradeActivity.class.getName(), next.getComponent().getClassName());
        // The clicked grade's id, 11 in the backend's data, goes out as gradeId along with a fixed
        // activity marker.
        assertEquals(11, next.getLongExtra("gradeId", 0));
        assertEquals("GRADEACTIVITY", next.getStringExtra("activity"));
    }

    @Test
    public void staffAreListedWithTheirCategoryAndSubject() {
        AppRennonor.setLoggedInUserId(101);
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(101, RuntimeEnvironment.getApplication());
        prefs.setUserRole("teacher");
        // A mutable ArrayList with a single Module is stored as the user's modules before the
        // screen is built.
        prefs.setModules(new ArrayList<>(Collections.singletonList(new Module("EURO73"))));
        // The first contact is a coordinator with two categories and a subject; the second has the
        // user role and no categories.
        ArrayList<MyContact> contacts = new Gson().fromJson("[{\"id\":102,\"firstName\":\"Nina\",\"lastName\":\"Head\",\"role\":\"coordinator\",\"phone\":{\"countryCode\":\"+91\",\"nationalNumber\":\"0000000102\"},"
                + "\"userCategory\":[\"Academics\",\"Admin\"],\"gradeSubjects\":[{\"subjectName\":\"Maths\"}]},"
                + "{\"id\":201,\"firstName\":\"Ravi\",\"lastName\":\"Parent\",\"role\":\"user\",\"phone\":{\"countryCode\":\"+91\",\"nationalNumber\":\"0000000201\"},\"userCategory\":[]}]",
                new TypeToken<ArrayList<MyContact>>() {}.getType());
        DBQuerys.addAllContact(IOUtils.getContactWithChildDetails(contacts), RuntimeEnvironment.getApplication(), 101);

        Robolectric.setupContentProvider(PicassoProvider.class);
        ContactActivity a = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ListView list = a.findViewById(R.id.contactListView);
        // Only one row is expected, so the contact with the user role is left out.
        assertEquals(1, list.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row to read.
        View row = list.getAdapter().getView(0, null, list);
        // Only the first category, Academics, is expected in the details text, not Admin.
        assertEquals("Academics", ((TextView) row.findViewById(R.id.txtUserDetails)).getText().toString());
        assertEquals("Maths", ((TextView) row.findViewById(R.id.txtUserGrade)).getText().toString());
    }
}
