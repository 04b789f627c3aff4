/*
 * Drives AttendanceServiceTask, built on the base class's Retrofit, against the backend: its
 * suspend methods are called from Java through runBlocking. Marks are posted through the app's own
 * AttendanceTask on TaskExecutor, and a listener collects each answer into the shared answers
 * list. Posted marks are then read back both as a grade's period summary and as one child's
 * attendance. A failed lookup and a stopped backend are checked to come back as different Result
 * types.
 */
package com.rennonor.SchoolDiary.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.async.AttendanceTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.AttendanceChildResponse;
import com.rennonor.SchoolDiary.pojo.AttendanceResponse;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.services.Result;
import com.rennonor.SchoolDiary.services.models.AttendanceTypesResponse;
import com.rennonor.SchoolDiary.services.models.PeriodResponse;
import com.rennonor.SchoolDiary.util.IOUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The attendance services through the app's AttendanceServiceTask: periods, marks posted by the app read back by grade and by child, types. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceServiceTaskTest extends StandInTest {
    private AttendanceServiceTask task;
    /**
     * Milliseconds of the marking day's morning, the day the posts below are made for and the
     * summary reads then query.
     */
    private long day;

    @Before
    public void start() {
        task = new AttendanceServiceTask(new WeakReference<>(RuntimeEnvironment.getApplication()), retrofit());
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.DECEMBER, 1, 10, 0, 0);
        day = c.getTimeInMillis();
    }

    /**
     * Bridges a suspend method to Java: the lambda receives the continuation runBlocking supplies
     * and hands it to the call, and the value the coroutine completes with is returned.
     */
    private <T> T run(Function1<Continuation<? super T>, Object> call) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> call.invoke(continuation));
    }

    /** Marks a child for a period of the day through the app's own post. */
    private void mark(long childId, long periodId, long mode) throws InterruptedException {
        AttendanceResponse a = new AttendanceResponse();
        Child child = new Child();
        child.setId(childId);
        a.setChild(child);
        a.setAttendance_Mode(mode);
        String payload = new Gson().toJson(IOUtils.AttendanceModelToAttendanceRequest(Collections.singletonList(a), day, periodId));
        // The listener's answer will land at this index, so the wait is for one answer more than
        // now and the check reads that slot.
        int before = answers.size();
        TaskExecutor.execute(new AttendanceTask.PostAttendance(RuntimeEnvironment.getApplication(), new CustomListener.AttendancePostListener() {
            public void onSuccess(String response) { answers.add(response); }
            public void onError(String error) { answers.add("error " + error); }
        }, payload, false, 101L));
        await(before + 1);
        // A successful post answers the text true; a failure would show up as "error " followed by
        // the message.
        assertEquals("true", answers.get(before));
    }

    /**
     * Renders each mark as child, p and period number, then mode, joined by commas, so a day with
     * no marks gives an empty string; a result that is not Ok fails the cast.
     */
    private static String marks(Result<? extends AttendanceChildResponse> result) {
        StringBuilder text = new StringBuilder();
        for (AttendanceChildResponse.Attendance a : ((Result.Ok<? extends AttendanceChildResponse>) result).getValue().getAttendance()) {
            text.append(text.length() == 0 ? "" : ", ").append(a.getChildId()).append(" p").append(a.getPeriodNumber()).append('=').append(a.getMode());
        }
        return text.toString();
    }

    @Test
    public void aGradesPeriodsAreListed() throws Exception {
        Result<? extends ArrayList<PeriodResponse>> result = run(c -> task.getPeriodList(101L, 11L, "2026-12-1", c));
        ArrayList<PeriodResponse> periods = ((Result.Ok<? extends ArrayList<PeriodResponse>>) result).getValue();
        assertEquals(2, periods.size());
        assertEquals(52L, periods.get(1).getPeriodId());
        assertEquals("English", periods.get(1).getTeacherSubjects().get(0).getSubjectName());
    }

    @Test
    public void postedMarksAreReadBackByGradeAndByChild() throws Exception {
        // Child 301 gets mode 1 in period 51 and mode 2 in period 52, and child 302 gets mode 0 in
        // period 51; the expected strings show periods 51 and 52 as numbers 1 and 2.
        mark(301L, 51L, 1);
        mark(302L, 51L, 0);
        mark(301L, 52L, 2);
        assertEquals("301 p1=1, 301 p2=2, 302 p1=0", marks(run(c -> task.getPeriodSummary(101L, 11L, "2026-12-1", c))));
        assertEquals("301 p1=1, 301 p2=2", marks(run(c -> task.getChildAttendance(201L, 301L, "2026-12-1", c))));
        // A different day string gives an empty rendering, so the child query is filtered by day.
        assertEquals("another day has none", "", marks(run(c -> task.getChildAttendance(201L, 301L, "2026-12-2", c))));
    }

    @Test
    public void theSchoolsAttendanceTypesAreKept() throws Exception {
        ArrayList<ArrayList<AttendanceTypesResponse>> heard = new ArrayList<>();
        task.getAttendanceTypes(101L, types -> {
            heard.add(types);
            return null;
        });
        waitFor(() -> !heard.isEmpty());
        // The types the callback delivered are also stored in user 101's preferences, with the
        // same count as heard.
        ArrayList<AttendanceTypesResponse> kept = UserPreferenceManager.Companion.forUser(101L, RuntimeEnvironment.getApplication()).getAttendanceTypesData();
        assertEquals(heard.get(0).size(), kept.size());
        assertEquals("Family leave", kept.get(1).getAttendanceType());
    }

    @Test
    public void failuresAreResults() throws Exception {
        // An unknown grade is answered by the server and comes back as Result.Error, while a
        // stopped backend fails during the call and comes back as Result.Exception.
        assertTrue("no such grade", run(c -> task.getPeriodList(101L, 99L, "2026-12-1", c)) instanceof Result.Error);
        backend.stop();
        assertTrue(run(c -> task.getPeriodSummary(101L, 11L, "2026-12-1", c)) instanceof Result.Exception);
    }
}
