package com.rennonor.SchoolDiary.activity.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.BackgroundService;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.ContactActivity;
import com.rennonor.SchoolDiary.activity.ContactDetailActivity;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.activity.SettingActivity;
import com.rennonor.SchoolDiary.activity.v3.ChildrenByGradeActivity;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.dbflow.DBQuerys;
import com.rennonor.SchoolDiary.fragments.DayCareFragment;
import com.rennonor.SchoolDiary.fragments.ParentFragment;
import com.rennonor.SchoolDiary.fragments.ParentFragmentS2;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.tasks.StandInTest;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.IOUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The school admits a child with a parent over the form's two pages (the child's name asked for first); staff edit a contact from its details. */
@RunWith(RobolectricTestRunner.class)
public class AdmitNewChildActivityTest extends StandInTest {

    /**
     * Returns the first attached fragment of the given class. Both ParentFragment and
     * ParentFragmentS2 are found right after setup, before the pager has moved, and the
     * AssertionError names the class that is absent.
     */
    private static <T extends Fragment> T page(AdmitNewChildActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Sets the text directly, without key events; requireView throws if the page's view has not
     * been created.
     */
    private static void type(Fragment page, int id, String text) {
        ((EditText) page.requireView().findViewById(id)).setText(text);
    }

    private static String text(Fragment page, int id) {
        return ((TextView) page.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void staffEditAContactFromItsDetails() {
        // The contact details screen gets its ids as strings, while the edit form it starts is
        // expected to carry them as longs, 201 and 301.
        Family.signedIn(102, "admin", Family.MIRA);
        Intent details = new Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity.class)
                .putExtra("CONTACT_ID", "201").putExtra("CHILD_ID", "301").putExtra("tag_ids", "Mira");
        ContactDetailActivity a = Robolectric.buildActivity(ContactDetailActivity.class, details).setup().get();
        shadowOf(a).clickMenuItem(R.id.action_edit_contact);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(AdmitNewChildActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(201L, edit.getLongExtra("CONTACT_ID", 0));
        assertEquals(301L, edit.getLongExtra("CHILD_ID", 0));
    }

    /**
     * The parent's number as the contacts' sync stores it (its country code before it) shows that code apart; the next
     * enrolment number comes from the server, after the children's, and once saved it is not offered again.
     */
    @Test
    public void anEditedChildsFormShowsThePhoneAndFetchesTheEnrolmentNumber() throws Exception {
        AdmitNewChildActivity a = adminEdits(302L, "Kabir");
        ParentFragment first = page(a, ParentFragment.class);
        // The synced phone has countryCode 91 and a separate national number, so the first page
        // shows "+91" apart from "0000000201".
        assertEquals("+91", text(first, R.id.textCountryCode));
        assertEquals("0000000201", text(first, R.id.textParentPhone));

        ParentFragmentS2 second = page(a, ParentFragmentS2.class);
        // The icon asks the backend for the next enrolment number; the reply arrives later, hence
        // the wait for "1003" in the field.
        second.requireView().findViewById(R.id.enrollmentNumberIcon).performClick();
        waitFor(() -> "1003".equals(text(second, R.id.textESMS)));
        ((ViewPager) a.findViewById(com.rennonor.R.id.viewPager)).setCurrentItem(1); // the page whose Save sends the form
        shadowOf(a).clickMenuItem(R.id.action_update);
        // One entry under /api/child means the form was posted once with 1003 saved.
        waitFor(() -> backend.get("/api/child").getAsJsonArray().size() == 1);
        second.requireView().findViewById(R.id.enrollmentNumberIcon).performClick();
        // Asking again now gives 1004: the saved 1003 is not offered a second time.
        waitFor(() -> "1004".equals(text(second, R.id.textESMS)));
    }

    /** What the edit form saves for an existing child (her name, her enrolment number) is what her profile shows after a sync. */
    @Test
    public void anEditedChildsProfileShowsWhatTheFormSaved() throws Exception {
        AdmitNewChildActivity a = adminEdits(301L, "Mira");
        type(page(a, ParentFragment.class), R.id.textChildFirstName, "Mirabel");
        // Next moves the pager to the second page, where the enrolment number and alternate phone
        // fields are.
        page(a, ParentFragment.class).requireView().findViewById(R.id.nextButton).performClick();
        type(page(a, ParentFragmentS2.class), R.id.textESMS, "1250");
        type(page(a, ParentFragmentS2.class), R.id.textParentAlternatePhone, "9000000005");
        shadowOf(a).clickMenuItem(R.id.action_update);
        // The activity finishing is taken as the sign that the save succeeded.
        waitFor(a::isFinishing);
        com.google.gson.JsonObject alternate = backend.get("/api/child").getAsJsonArray().get(0).getAsJsonObject()
                .getAsJsonObject("user").getAsJsonObject("alternatePhone");
        // The alternate phone is posted with the national number as typed and country code 91,
        // although only the number was entered.
        assertEquals("9000000005", alternate.get("nationalNumber").getAsString());
        assertEquals("91", alternate.get("countryCode").getAsString());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Pressing sync in settings pulls the saved child back into the device database, which the
        // wait then polls for the new first name.
        settings.findViewById(R.id.syncLayout).performClick();
        waitFor(() -> "Mirabel".equals(settings.db.getChildByID(301).getFirstName()));
        // The stored full name joins the new first name with the last name "Parent".
        assertEquals("Mirabel Parent", settings.db.getChildByID(301).getFullName());
        Intent details = new Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity.class)
                .putExtra("CONTACT_ID", "201").putExtra("CHILD_ID", "301").putExtra("tag_ids", "Mirabel");
        ListView profile = Robolectric.buildActivity(ContactDetailActivity.class, details).setup().get().findViewById(R.id.listView);
        // The adapter row is built directly with getView, with no layout pass; position 1 is
        // expected to be the child's row.
        View mira = profile.getAdapter().getView(1, null, profile);
        assertEquals("Mirabel", ((TextView) mira.findViewById(R.id.textName)).getText().toString());
        assertEquals("1250", ((TextView) mira.findViewById(R.id.textESMS)).getText().toString());
    }

    /** On a synced device, an edit of her first name only keeps Mira's enrolment number and her daycare (her Day care page's). */
    @Test
    public void anEditedNameKeepsTheEnrolmentNumberAndDaycare() throws Exception {
        // This first form is opened only for its intent and the contact adminEdits stores; the
        // form reopened below runs on the device after the sync.
        AdmitNewChildActivity first = adminEdits(301L, "Mira");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.syncLayout).performClick();
        // The sync shows a dialog and closing it is taken as the end of the sync.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        AdmitNewChildActivity a = Robolectric.buildActivity(AdmitNewChildActivity.class, first.getIntent()).setup().get();
        type(page(a, ParentFragment.class), R.id.textChildFirstName, "Mirella");
        page(a, ParentFragment.class).requireView().findViewById(R.id.nextButton).performClick();
        shadowOf(a).clickMenuItem(R.id.action_update);
        waitFor(a::isFinishing);

        settings.findViewById(R.id.syncLayout).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Mirella", settings.db.getChildByID(301).getFirstName());
        // After renaming only, the enrolment number stays "1001" and the child still has a daycare
        // record with id 301.
        assertEquals("1001", settings.db.getChildByID(301).getEnrollmentNumber());
        assertEquals(301, settings.db.getDayCareChildByID(301).getId());
    }

    /** The form opens on the grade that Kabir is in on the device (the second), and a save keeps it. */
    @Test
    public void anEditedChildKeepsHisGrade() throws Exception {
        AdmitNewChildActivity a = adminEdits(302L, "Kabir");
        // Next moves to the second page, whose Save sends the form; grade 12 is expected there
        // without any change to the grade spinner.
        page(a, ParentFragment.class).requireView().findViewById(R.id.nextButton).performClick();
        assertEquals(12, sentChild(a).getAsJsonObject("grade").get("id").getAsInt());
    }

    /** Times picked on the second page for an existing child are those his Day care page opens on after a sync. */
    @Test
    public void theSecondPagesTimesReachTheDayCarePage() throws Exception {
        // Picks a check-in of 7:40 and a check-out of 16:10 on the second page.
        AdmitNewChildActivity a = kabirsSecondPage(7, 40, 16, 10);
        shadowOf(a).clickMenuItem(R.id.action_update);
        waitFor(a::isFinishing);

        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.syncLayout).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A fresh form for the same child is built from the first form's intent, and its
        // DayCareFragment shows the synced times in 12-hour format: 07:40 becomes "07:40 AM" and
        // 16:10 becomes "04:10 PM".
        DayCareFragment daycare = page(Robolectric.buildActivity(AdmitNewChildActivity.class, a.getIntent()).setup().get(), DayCareFragment.class);
        assertEquals("07:40 AM", text(daycare, R.id.tv_checkIn));
        assertEquals("04:10 PM", text(daycare, R.id.tv_checkOut));
    }

    /** On the second page a check-out before the check-in is refused: it goes back to the check-in time, which is sent. */
    @Test
    public void aCheckOutBeforeTheCheckInIsRefusedOnTheSecondPage() throws Exception {
        // The check-out of 8:00 is before the 18:00 check-in, so the pick is refused with a toast.
        AdmitNewChildActivity a = kabirsSecondPage(18, 0, 8, 0);
        assertEquals(a.getString(R.string.check_out_time_should_be_greater_than_check_in_time), ShadowToast.getTextOfLatestToast());
        // The refused check-out takes the check-in time, 18:00, which shows as "06:00 PM".
        assertEquals("06:00 PM", text(page(a, ParentFragmentS2.class), R.id.tv_checkOut));

        JsonObject kabir = sentChild(a);
        // The posted child carries equal check-in and check-out values, the check-in sent twice.
        assertEquals(kabir.get("checkInTime"), kabir.get("checkOutTime"));
    }

    @Test
    public void aChildIsAdmittedWithTheParent() throws Exception {
        Family.signedIn(102, "admin", Family.MIRA);
        // Without CONTACT_ID or CHILD_ID the form starts as a new admission; the extra only sets
        // its title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdmitNewChildActivity.class).putExtra("tag_ids", "Admit a child");
        AdmitNewChildActivity a = Robolectric.buildActivity(AdmitNewChildActivity.class, intent).setup().get();
        ViewPager pager = a.findViewById(com.rennonor.R.id.viewPager);
        ParentFragment first = page(a, ParentFragment.class);

        // Next with the child's first name empty puts the error on that name's input layout and
        // does not change page.
        first.requireView().findViewById(R.id.nextButton).performClick();
        assertEquals(a.getString(R.string.please_enter_first_name),
                ((TextInputLayout) first.requireView().findViewById(R.id.childFirstNameInputLayout)).getError().toString());
        assertEquals("stays on the first page", 0, pager.getCurrentItem());

        type(first, R.id.textChildFirstName, "Anya");
        type(first, R.id.textChildLastName, "Rao");
        // Choosing mother makes the first page's parent the mother in what is posted.
        first.requireView().findViewById(R.id.radioMother).performClick();
        type(first, R.id.textParentFirstName, "Kiran");
        type(first, R.id.textParentLastName, "Rao");
        type(first, R.id.textParentEmail, "kiran@school.test");
        type(first, R.id.textParentPhone, "9000000001");
        first.requireView().findViewById(R.id.nextButton).performClick();
        assertEquals(1, pager.getCurrentItem());

        ParentFragmentS2 second = page(a, ParentFragmentS2.class);
        type(second, R.id.textMothersFirstName, "Dev");
        type(second, R.id.cityText, "Pune");
        TimeZone zone = TimeZone.getDefault();
        // The default zone is moved so that local time is 3 PM; for example, at 10:00 UTC, (48 -
        // 10) % 24 - 9 = 5 gives "GMT+05:00", where it is 15:00. At 00:00 UTC the offset is -9,
        // giving 15:00 on the day before, so the formula covers all 24 hours.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone afternoon = TimeZone.getTimeZone(String.format("GMT%+03d:00", (48 - hour) % 24 - 9)); // where it is 3 PM now
        TimeZone.setDefault(afternoon);
        // The zone is restored in finally so that a failed pick does not leave later tests in the
        // changed zone.
        try {
            DayCareActivityTest.pick(second.requireView().findViewById(R.id.tv_checkIn), 8, 30);
            DayCareActivityTest.pick(second.requireView().findViewById(R.id.tv_checkOut), 17, 15);
        } finally {
            TimeZone.setDefault(zone);
        }
        shadowOf(a).clickMenuItem(R.id.action_update);
        waitFor(a::isFinishing);

        JsonArray admitted = backend.get("/api/child").getAsJsonArray();
        // The last /api/child entry is this admission, whatever entries the backend held before.
        JsonObject form = admitted.get(admitted.size() - 1).getAsJsonObject();
        assertEquals("Anya", form.getAsJsonArray("children").get(0).getAsJsonObject().get("firstName").getAsString());
        // No grade was chosen, so the child is posted with the spinner's default grade, "Grade 1".
        assertEquals("Grade 1", form.getAsJsonArray("children").get(0).getAsJsonObject().getAsJsonObject("grade").get("name").getAsString());
        assertEquals("kiran@school.test", form.getAsJsonObject("user").get("email").getAsString());
        assertEquals("the mother is the primary parent", "Kiran", form.getAsJsonObject("mother").get("firstname").getAsString());
        // The name typed on the second page is posted as the father's first name, the other parent
        // when the mother is primary.
        assertEquals("the other parent's name from the second page", "Dev", form.getAsJsonObject("father").get("firstname").getAsString());
        assertEquals("Pune", form.getAsJsonObject("user").getAsJsonObject("address").get("city").getAsString());
        // The posted GMT times are read back in the same afternoon zone in which they were picked,
        // so the hour and minute can match what was picked. The text is built from unpadded
        // integers, hence "8:30" and not "08:30".
        Calendar checkIn = Calendar.getInstance(afternoon), checkOut = Calendar.getInstance(afternoon);
        checkIn.setTime(DateUtils.GMTtoLocal(form.getAsJsonArray("children").get(0).getAsJsonObject().get("checkInTime").getAsString()));
        checkOut.setTime(DateUtils.GMTtoLocal(form.getAsJsonArray("children").get(0).getAsJsonObject().get("checkOutTime").getAsString()));
        assertEquals("the check-in picked, whatever the time of day", "8:30", checkIn.get(Calendar.HOUR_OF_DAY) + ":" + checkIn.get(Calendar.MINUTE));
        assertEquals("17:15", checkOut.get(Calendar.HOUR_OF_DAY) + ":" + checkOut.get(Calendar.MINUTE));
    }

    @Test
    public void staffAdmitAChildFromTheContactsWhoIsListedUnderHerGradeAfterTheSync() throws Exception {
        // A branchAdmin's contacts screen offers the add action, and its started intent carries
        // the new_admission title.
        Family.signedIn(103, "branchAdmin", Family.MIRA, Family.KABIR);
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
        shadowOf(contacts).clickMenuItem(R.id.action_add);
        Intent admission = shadowOf(contacts).getNextStartedActivity();
        assertEquals(contacts.getString(R.string.new_admission), admission.getStringExtra("tag_ids"));
        AdmitNewChildActivity a = Robolectric.buildActivity(AdmitNewChildActivity.class, admission).setup().get();
        ParentFragment first = page(a, ParentFragment.class);
        type(first, R.id.textChildLastName, "Rao");
        ((Spinner) first.requireView().findViewById(R.id.gradeSpinner)).setSelection(1);
        type(first, R.id.textParentLastName, "Rao");
        saved(a, "Anya", "Kiran", "kiran@school.test", "9000000001");
        waitFor(a::isFinishing);

        // Starting BackgroundService for user 103 runs the sync that fills that user's device
        // database.
        Robolectric.buildService(BackgroundService.class, BackgroundService.getIntent(a, 103)).create().startCommand(0, 1);
        SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(103).mOpenHelper;
        // The wait ends once grade 12 in the device database lists a child with the first name
        // typed in the form.
        waitFor(() -> db.getChildrenByGradeId(12).stream().anyMatch(child -> child.getFirstName().equals("Anya")));
        ChildrenByGradeActivity grade = Robolectric.buildActivity(ChildrenByGradeActivity.class,
                new Intent(a, ChildrenByGradeActivity.class).putExtra("gradeId", 12L)).setup().get();
        RecyclerView list = grade.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // A measure spec of 0 is UNSPECIFIED with size 0; the layout at 480 by 800 then creates
        // the row views read below.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // The row joins the first and last names of the child and of the parent typed into the
        // form.
        assertEquals("Anya Rao", ((TextView) list.getChildAt(0).findViewById(R.id.childName)).getText().toString());
        assertEquals("Kiran Rao", ((TextView) list.getChildAt(0).findViewById(R.id.parentName)).getText().toString());
    }

    @Test
    public void aTeacherWhoseFormHasNoSaveIsOfferedNoAdmission() {
        Family.signedIn(101, "teacher", Family.MIRA);
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // A PopupMenu supplies an empty Menu to pass to onCreateOptionsMenu, so the options the
        // screen would add can be checked without a toolbar.
        Menu menu = new PopupMenu(contacts, contacts.getWindow().getDecorView()).getMenu();
        contacts.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.action_add));
    }

    @Test
    public void anAdmissionWithAParentsEmailInUseIsRefusedOnTheEmailField() throws Exception {
        Family.signedIn(103, "branchAdmin", Family.MIRA);
        // Built without extras, the form is a new admission.
        AdmitNewChildActivity a = Robolectric.buildActivity(AdmitNewChildActivity.class).setup().get();
        // The parent's email is one the backend already has, so the save is refused.
        saved(a, "Tara", "Ravi", "parent@school.test", "9000000003");
        TextInputLayout email = page(a, ParentFragment.class).requireView().findViewById(R.id.emailInputLayout);
        // The refusal arrives from the backend later, so the test waits for the error on the email
        // field; the form stays open.
        waitFor(() -> email.getError() != null);
        assertEquals(a.getString(R.string.email_already_exsits), email.getError().toString());
        assertEquals(false, a.isFinishing());
    }

    /** The admission's first page takes the child's and the parent's first names, the parent's email and phone; Next, Save. */
    private static void saved(AdmitNewChildActivity a, String child, String parent, String email, String phone) {
        ParentFragment first = page(a, ParentFragment.class);
        type(first, R.id.textChildFirstName, child);
        type(first, R.id.textParentFirstName, parent);
        type(first, R.id.textParentEmail, email);
        type(first, R.id.textParentPhone, phone);
        first.requireView().findViewById(R.id.nextButton).performClick();
        // Save is pressed without waiting, so callers wait for the result themselves.
        shadowOf(a).clickMenuItem(R.id.action_update);
    }

    /** Kabir's edit form on its second page, with these check-in and check-out times picked there. */
    private static AdmitNewChildActivity kabirsSecondPage(int inHour, int inMinute, int outHour, int outMinute) {
        AdmitNewChildActivity a = adminEdits(302L, "Kabir");
        // Next first, so the time fields are picked on the second page as it shows after the move.
        page(a, ParentFragment.class).requireView().findViewById(R.id.nextButton).performClick();
        ParentFragmentS2 second = page(a, ParentFragmentS2.class);
        DayCareActivityTest.pick(second.requireView().findViewById(R.id.tv_checkIn), inHour, inMinute);
        DayCareActivityTest.pick(second.requireView().findViewById(R.id.tv_checkOut), outHour, outMinute);
        return a;
    }

    /** The child of the form that the edit's Save sent. */
    private JsonObject sentChild(AdmitNewChildActivity a) throws Exception {
        // Needs a form that has not posted yet: it waits for exactly one /api/child entry and
        // reads the first child of entry 0.
        shadowOf(a).clickMenuItem(R.id.action_update);
        waitFor(() -> backend.get("/api/child").getAsJsonArray().size() == 1);
        return backend.get("/api/child").getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("children").get(0).getAsJsonObject();
    }

    /** The admin opens the edit form of Ravi's child (Ravi as the contacts' sync stores him). */
    private static AdmitNewChildActivity adminEdits(long childId, String name) {
        // Signs in branchAdmin 103 with both family children, then stores contact 201 with phone
        // countryCode 91 as the contacts' sync would, before the edit form is built.
        Family.signedIn(103, "branchAdmin", Family.MIRA, Family.KABIR);
        ArrayList<MyContact> synced = new Gson().fromJson("[{\"id\":201,\"firstName\":\"Ravi\",\"lastName\":\"Parent\",\"role\":\"user\","
                + "\"phone\":{\"countryCode\":\"91\",\"nationalNumber\":\"0000000201\"},\"userCategory\":[]}]", new TypeToken<ArrayList<MyContact>>() {}.getType());
        DBQuerys.addAllContact(IOUtils.getContactWithChildDetails(synced), RuntimeEnvironment.getApplication(), 103);
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AdmitNewChildActivity.class)
                .putExtra("CONTACT_ID", 201L).putExtra("CHILD_ID", childId).putExtra("tag_ids", name);
        return Robolectric.buildActivity(AdmitNewChildActivity.class, edit).setup().get();
    }
}
