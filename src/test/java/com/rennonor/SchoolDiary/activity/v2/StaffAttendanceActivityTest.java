package com.rennonor.SchoolDiary.activity.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.tasks.StandInTest;
import com.rennonor.SchoolDiary.util.DateUtils;
import java.util.Arrays;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The day's staff attendance shows per staff member; marking one on sick leave is posted and shown. */
@RunWith(RobolectricTestRunner.class)
public class StaffAttendanceActivityTest extends StandInTest {

    private static UserInfo staff(long id, String name) {
        UserInfo u = new UserInfo();
        u.setServeruserid(id);
        u.setFirstname(name);
        u.setLastname("Staff");
        u.setRole("teacher");
        return u;
    }

    private static String status(RecyclerView list, int row) {
        View item = list.getLayoutManager().findViewByPosition(row);
        return item == null ? null : ((TextView) item.findViewById(R.id.txtStatus)).getText().toString();
    }

    private static void tap(RecyclerView list, int row) {
        View item = list.getLayoutManager().findViewByPosition(row);
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void staffOnSickLeaveIsMarked() throws Exception {
        AppRennonor.setLoggedInUserId(101L);
        DBQuerys.addAllContact(Arrays.asList(staff(101L, "Asha"), staff(102L, "Binu")), RuntimeEnvironment.getApplication(), 101L);
        String today = DateUtils.getDaycareDate(Calendar.getInstance());
        NetworkUtils.sendHttpPut("https://api.schoolapp.example/api/staffattendance/" + today, "[{\"staffId\":101,\"mode\":\"present\"}]", 101L);

        StaffAttendanceActivity a = Robolectric.buildActivity(StaffAttendanceActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        waitFor(() -> "Present".equals(status(list, 0)));

        tap(list, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        ListView typeList = (ListView) shadowOf(types).getView();
        assertEquals(1, typeList.getCount());
        shadowOf(typeList).performItemClick(0);

        waitFor(() -> "Leave(Sick leave)".equals(status(list, 1)));
        String posted = backend.get("/api/staffattendance").toString();
        assertTrue(posted, posted.contains("\"userId\":102") && posted.contains("\"mode\":\"leave\"") && posted.contains("\"attendanceModeTypeId\":21"));
    }
}
