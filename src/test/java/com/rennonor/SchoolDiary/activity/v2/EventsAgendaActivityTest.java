/*
 * Exercises the events agenda as a push opens it, on the month of a fixed date, with the list
 * loading asynchronously from the backend the base class provides. december() builds the screen
 * and listed() reads the descriptions in adapter order, so tests poll listed() with waitFor until
 * the expected events appear. The signed-in role decides which events are listed and which actions
 * rows offer: a parent sees five, a teacher seven and can delete, an approver with a stored module
 * sees pending events and can approve or reject them. Each action goes through a confirmation
 * dialog and is checked by polling the backend's stored events.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.pojo.AgendaModel;
import com.rennonor.SchoolDiary.pojo.Module;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The agenda of the data's month (December 2026), as an event's push opens it: each kind of event with its attachment;
 *  an approver approves and rejects the month's pending events; staff delete one with a long press. */
@RunWith(RobolectricTestRunner.class)
public class EventsAgendaActivityTest extends StandInTest {
    /**
     * Milliseconds since the epoch, sent as the DateIntent extra to choose the month shown.
     */
    public static final long DECEMBER_5 = 1796428800000L;

    public static EventsAgendaActivity december() {
        // Picasso.get() takes its context from PicassoProvider, so the provider is set up before
        // rows that load images are built.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        Intent push = new Intent(RuntimeEnvironment.getApplication(), EventsAgendaActivity.class)
                .putExtra("FROM_PUSH", true).putExtra("DateIntent", DECEMBER_5);
        return Robolectric.buildActivity(EventsAgendaActivity.class, push).setup().get();
    }

    /**
     * Reads each row's description in adapter order; the result is empty until the load fills the
     * adapter.
     */
    public static List<String> listed(EventsAgendaActivity a) {
        ListView list = a.findViewById(R.id.listView);
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) listed.add(((AgendaModel) list.getAdapter().getItem(i)).getEventDescription());
        return listed;
    }

    @Test
    public void theMonthsEventsAreListedWithTheirAttachment() throws Exception {
        Family.signedIn(201L, "user");
        EventsAgendaActivity a = december();
        waitFor(() -> listed(a).size() == 5);
        assertEquals(Arrays.asList("Sports day", "Grade 1 picnic", "Parents' meeting", "Staff training", "Winter holiday"), listed(a));
        ListView list = a.findViewById(R.id.listView);
        assertEquals("sports-day.pdf", ((AgendaModel) list.getAdapter().getItem(0)).getAttachment().getFileName());
        // getView with a null convertView inflates a row, where an attachment makes
        // imageAttachMentLayout visible.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.imageAttachMentLayout).getVisibility());

        a.findViewById(R.id.btnNext).performClick();
        waitFor(() -> listed(a).isEmpty());
        // The next month has no events, so the empty-list message shows.
        assertEquals(View.VISIBLE, a.findViewById(R.id.txtNoEvents).getVisibility());
    }

    @Test
    public void anApproverApprovesOnePendingEventAndRejectsAnother() throws Exception {
        Family.signedIn(102L, "branchAdmin");
        // Stores a single module for user 102; with it the approver also sees the pending events,
        // such as "Book week".
        UserPreferenceManager.Companion.forUser(102L, RuntimeEnvironment.getApplication()).setModules(new ArrayList<>(Collections.singletonList(new Module("G7W64J"))));
        EventsAgendaActivity a = december();
        waitFor(() -> listed(a).contains("Book week"));
        ListView list = a.findViewById(R.id.listView);
        // Rows are found by description, not fixed position, since pending events change the
        // order.
        View science = list.getAdapter().getView(listed(a).indexOf("Science fair"), null, list);
        assertEquals(View.VISIBLE, science.findViewById(R.id.layoutPending).getVisibility());

        science.findViewById(R.id.approveButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The match depends on the backend writing the fields in this exact order.
        waitFor(() -> backend.get("/api/events").toString().contains("\"description\":\"Science fair\",\"holiday\":false,\"eventStatus\":\"approved\""));

        list.getAdapter().getView(listed(a).indexOf("Book week"), null, list).findViewById(R.id.rejectButton).performClick();
        AlertDialog reject = (AlertDialog) ShadowDialog.getLatestDialog();
        // Runs queued main-thread work so the shown dialog is set up before its button is pressed.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        reject.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing confirm with an empty reason only warns; the same dialog stays usable for the
        // second press.
        assertEquals(a.getString(R.string.please_enter_the_reason_for_rejection), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        findEditText(reject.getWindow().getDecorView()).setText("Clashes with exams");
        reject.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The stored event keeps its creator "101" while gaining the rejected status and the
        // reason typed in.
        waitFor(() -> backend.get("/api/events").toString().contains("\"eventStatus\":\"rejected\",\"createdBy\":\"101\",\"rejectReason\":\"Clashes with exams\""));
    }

    @Test
    public void staffDeleteAnEventWithALongPress() throws Exception {
        Family.signedIn(101L, "teacher");
        EventsAgendaActivity a = december();
        waitFor(() -> listed(a).size() == 7);
        ListView list = a.findViewById(R.id.listView);
        // The listener is called directly with a null view; returning true means the press was
        // consumed and the delete dialog shown.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, listed(a).indexOf("Staff training"), 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !listed(a).contains("Staff training"));
        // The event must be gone both from the list and from the backend's stored events.
        assertFalse(backend.get("/api/events").toString().contains("Staff training"));
    }

    /** Picks the day of December 2026 in the showing date picker. */
    public static void pickDecember(int day) {
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so Calendar.DECEMBER is 11.
        picker.updateDate(2026, java.util.Calendar.DECEMBER, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date-set callback and any work it queues run before the caller checks the
        // result.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search through the view tree that returns the first EditText in child order, or
     * null when there is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
