package com.rennonor.SchoolDiary.activity.v2;

import static com.rennonor.SchoolDiary.tasks.StandInTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.tasks.StandInTest;
import com.rennonor.SchoolDiary.util.DateUtils;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Moves to src/test/java when EventsAgendaActivity builds (it waits for Common, EventDetailActivity, SelectGradeOrContactActivity).
 *  The month's school event is listed; a teacher deletes it. */
@RunWith(RobolectricTestRunner.class)
public class EventsAgendaActivityTest extends StandInTest {

    @Test
    public void monthsEventIsListedAndDeleted() throws Exception {
        AppRennonor.setLoggedInUserId(101L);
        UserPreferenceManager.Companion.forUser(101L, RuntimeEnvironment.getApplication()).setUserRole("teacher");
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        Calendar last = (Calendar) first.clone();
        last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
        String day = DateUtils.getDaycareDate(first);
        NetworkUtils.sendHttpPut("https://api.service.example/api/events?startDate=" + day + "&endDate=" + DateUtils.getDaycareDate(last),
                "{\"schoolEvents\":[{\"eventId\":801,\"dateTime\":\"" + day + "T09:00:00\",\"description\":\"Sports day\",\"holiday\":false}]}", 101L);

        EventsAgendaActivity a = Robolectric.buildActivity(EventsAgendaActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Sports day", ((com.rennonor.SchoolDiary.pojo.AgendaModel) list.getAdapter().getItem(0)).getEventDescription());
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
    }
}
