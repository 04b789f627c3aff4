/*
 * Marks two staff members in the staff attendance screen through its dialogs and then reopens the
 * screen. Rows are read and tapped through the RecyclerView's layout manager, so a row is usable
 * only once it is laid out, and every check polls with waitFor. The first row is marked through
 * the first dialog option. The second row goes through the fifth option and then the only entry of
 * a second list dialog. A second activity instance must show both marks.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.dbflow.DBQuerys;
import com.rennonor.SchoolDiary.dbflow.UserInfo;
import com.rennonor.SchoolDiary.tasks.StandInTest;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Marking staff present and on sick leave is posted and shown; the day's marks come back when the screen opens again. */
@RunWith(RobolectricTestRunner.class)
public class StaffAttendanceActivityTest extends StandInTest {

    /**
     * Builds a contact with the given id and first name, the teacher role and a fixed last name.
     */
    private static UserInfo staff(long id, String name) {
        UserInfo u = new UserInfo();
        u.setServeruserid(id);
        u.setFirstname(name);
        u.setLastname("Staff");
        u.setRole("teacher");
        return u;
    }

    /**
     * Returns null while the row has no view yet, which keeps waitFor polling instead of failing.
     */
    private static String status(RecyclerView list, int row) {
        View item = list.getLayoutManager().findViewByPosition(row);
        return item == null ? null : ((TextView) item.findViewById(R.id.txtStatus)).getText().toString();
    }

    /**
     * Sends a down event and an up event 50 ms apart at the row's center through the list, so the
     * list's own touch handling picks the row; the row must already be laid out, or item is null.
     */
    private static void tap(RecyclerView list, int row) {
        View item = list.getLayoutManager().findViewByPosition(row);
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void staffOnSickLeaveIsMarkedAndShownAgain() throws Exception {
        // The signed-in user is also one of the two staff contacts, so the list holds both.
        AppRennonor.setLoggedInUserId(101L);
        DBQuerys.addAllContact(Arrays.asList(staff(101L, "Asha"), staff(102L, "Binu")), RuntimeEnvironment.getApplication(), 101L);
        StaffAttendanceActivity a = Robolectric.buildActivity(StaffAttendanceActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Row 1 being laid out means both rows are on screen.
        waitFor(() -> status(list, 1) != null);

        tap(list, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> "Present".equals(status(list, 0)));
        tap(list, 1);
        // The fifth option does not mark the row at once; it opens a second dialog of leave types.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        ListView typeList = (ListView) shadowOf(types).getView();
        assertEquals(1, typeList.getCount());
        shadowOf(typeList).performItemClick(0);
        waitFor(() -> "Leave(Sick leave)".equals(status(list, 1)));

        // A new instance shows the marks only if they were saved or fetched again, not if they
        // were held only by the first screen.
        RecyclerView again = Robolectric.buildActivity(StaffAttendanceActivity.class).setup().get().findViewById(R.id.recyclerView);
        waitFor(() -> "Present".equals(status(again, 0)) && "Leave(Sick leave)".equals(status(again, 1)));
    }
}
