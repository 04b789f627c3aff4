/*
 * Builds DaycareTask from fresh query objects and the base class's Retrofit, then posts daycare
 * field entries, photos and deletions against the backend. Each test checks both the body the
 * backend kept and what the task reads back from local storage. Callback results are appended to
 * the done list and each test waits on its size, so the count to wait for grows with every
 * callback in a test. Stopping the backend first checks that both the post and the activity fetch
 * report failure and leave no local header.
 */
package com.rennonor.SchoolDiary.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.datalayer.DaycareQueries;
import com.rennonor.SchoolDiary.datalayer.MediaQueries;
import com.rennonor.SchoolDiary.pojo.FieldEntry;
import com.rennonor.SchoolDiary.pojo.FieldEntryRequest;
import com.rennonor.SchoolDiary.services.response.RetrofitResponse;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.StorageUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The daycare service through the app's DaycareTask: an entry posted for a child is kept on the server and on the
 * device (the day's header reads as filled), one child taken out of an entry leaves it to the others there and here, the
 * daycare's activities are fetched and kept, a posted photo keeps its copy on the device; a server that can't be
 * reached fails both.
 */
@RunWith(RobolectricTestRunner.class)
public class DaycareTaskTest extends StandInTest {
    private DaycareTask task;
    /**
     * Success flags of the task callbacks, in the order they arrive.
     */
    private final List<Boolean> done = new ArrayList<>();
    /**
     * Taken when the test object is made, so every entry is dated today.
     */
    private final Calendar day = Calendar.getInstance();

    @Before
    public void start() {
        // User 101 is set as logged in before the task is made, matching the user id that every
        // call below passes.
        AppRennonor.setLoggedInUserId(101);
        task = new DaycareTask(new DaycareQueries(), new MediaQueries(), retrofit());
    }

    private void post(String note, Long... children) throws InterruptedException {
        FieldEntryRequest request = new FieldEntryRequest();
        // One field entry with the given note for child 301 on that day, placed under the header
        // id that the filled-header checks query.
        ArrayList<FieldEntry> fields = new ArrayList<>(Collections.singletonList(FieldEntry.getField("19cce8", note, 301, day)));
        request.setFieldEntries(fields, "f3b605", DateUtils.getDaycareDate(day), new ArrayList<>(Arrays.asList(children)));
        task.postFieldEntries(request, 101, null, (RetrofitResponse<?, String> answer) -> {
            done.add(answer.isSuccess());
            return Unit.INSTANCE;
        });
        // Waits only until the list is non-empty, so this wait fits a test's first callback.
        waitFor(() -> !done.isEmpty());
    }

    @Test
    public void aPostedEntryIsKeptThereAndHere() throws Exception {
        assertFalse(task.hasFilledHeader(101, 301, DateUtils.getDaycareDate(day), "f3b605"));
        post("Spare clothes", 301L);
        assertTrue(done.get(0));
        assertTrue(backend.get("/api/daycare/fieldentries").toString().contains("Spare clothes"));
        assertTrue(task.hasFilledHeader(101, 301, DateUtils.getDaycareDate(day), "f3b605"));
        // groupByGroupId keys child 301's entries of the day by group, and the group of the only
        // key holds just child 301.
        assertEquals(Collections.singletonList(301L), task.getChildIdsFromGroup(101, task.groupByGroupId(
                new DaycareQueries().getAllFieldEntries(101, "f3b605", DateUtils.getDaycareDate(day), 301, false)).keySet().iterator().next()));
    }

    @Test
    public void aChildTakenOutOfAnEntryLeavesItToTheOthers() throws Exception {
        post("Spare clothes", 301L, 302L);
        // The group of the entry shared by both children, found through child 301's entries.
        long group = task.groupByGroupId(new DaycareQueries().getAllFieldEntries(101, "f3b605", DateUtils.getDaycareDate(day), 301, false)).keySet().iterator().next();
        task.deleteGroup(101, group, 301L, answer -> {
            done.add(answer.isSuccess());
            return Unit.INSTANCE;
        });
        // Two callbacks by now: the post's and the deletion's.
        waitFor(() -> done.size() == 2);
        assertEquals(Collections.singletonList(302L), task.getChildIdsFromGroup(101, group));
        // The entry stored by the backend lists only 302 as well.
        assertTrue(backend.get("/api/daycare/fieldentries").toString().contains("\"childIds\":[302]"));
    }

    @Test
    public void aPostedPhotoKeepsItsLocalCopy() throws Exception {
        File photo = new File(StorageUtil.INSTANCE.getExternalFilesDir(), "School Diary/Media/School Diary Images/School_Diary_1.jpg");
        photo.getParentFile().mkdirs(); // made at the app's start
        // The drawable's bytes serve as the photo's content under the jpg name.
        Files.copy(new File("src/main/res/drawable/i1.png").toPath(), photo.toPath());
        // blocking, from the base class, runs the suspend postPhotos to completion before the
        // checks.
        blocking(c -> task.postPhotos(101, new ArrayList<>(Collections.singletonList(301L)), new ArrayList<>(Collections.singletonList(photo.getPath())),
                new ArrayList<>(Collections.singletonList("Art")), day, c));
        assertTrue(backend.get("/api/daycare/fieldentries").toString().contains("School_Diary_1.jpg"));
        assertTrue("the photo's only copy on the device is kept", photo.exists());
    }

    @Test
    public void theDaycaresActivitiesAreKept() throws Exception {
        task.getActivities(101, answer -> {
            done.add(answer.isSuccess());
            return Unit.INSTANCE;
        });
        waitFor(() -> !done.isEmpty());
        assertTrue(done.get(0));
        // The first activity of the first activity group kept in user 101's preferences.
        assertEquals("Painting", UserPreferenceManager.Companion.forUser(101, RuntimeEnvironment.getApplication())
                .getDaycareActivities().get(0).getActivities()[0].getName());
    }

    @Test
    public void anUnreachableServerFails() throws Exception {
        backend.stop();
        post("Spare clothes", 301L);
        task.getActivities(101, answer -> {
            done.add(answer.isSuccess());
            return Unit.INSTANCE;
        });
        waitFor(() -> done.size() == 2);
        assertEquals(Collections.nCopies(2, false), done);
        // The failed post left no filled header on the device.
        assertFalse(task.hasFilledHeader(101, 301, DateUtils.getDaycareDate(day), "f3b605"));
    }
}
