/*
 * Each test calls one VirtualClassroomsTask suspend method through blocking and casts the
 * unwrapped value. The wrapper differs by method: getAvailableClassrooms answers a NullableResult,
 * the subject and connect calls a Result, and googleMeetAuth a plain Boolean. The url helper links
 * the subject calls by expecting exactly one subject and returning its meeting url.
 */
package com.rennonor.SchoolDiary.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennonor.SchoolDiary.services.NullableResult;
import com.rennonor.SchoolDiary.services.Result;
import com.rennonor.SchoolDiary.services.models.VirtualClassroomResponse;
import com.rennonor.SchoolDiary.services.models.VirtualClassroomSubjectsResponse;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's VirtualClassroomsTask against the stand-in: the classrooms, a classroom's subjects and one subject's
 * meeting; a Google Meet classroom's meeting for the signed-in account, after its auth is posted; nothing from a
 * server that can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualClassroomsTaskTest extends StandInTest {
    private VirtualClassroomsTask task;

    @Before
    public void start() {
        task = new VirtualClassroomsTask(retrofit());
    }

    /**
     * Asserts that exactly one subject came back, so it suits only calls that name a subject or
     * meeting. Any result other than Result.Ok fails the cast.
     */
    private static String url(Object result) {
        VirtualClassroomSubjectsResponse subjects = (VirtualClassroomSubjectsResponse) ((Result.Ok<?>) result).getValue();
        assertEquals(1, subjects.getSubjects().size());
        return subjects.getSubjects().get(0).getUrl();
    }

    @Test
    public void classroomsSubjectsAndASubjectsMeeting() throws Exception {
        @SuppressWarnings("unchecked")
        ArrayList<VirtualClassroomResponse> list = (ArrayList<VirtualClassroomResponse>) ((NullableResult.Ok<?>) blocking(c -> task.getAvailableClassrooms(201L, c))).getValue();
        assertEquals(2, list.size());
        assertEquals(7L, list.get(0).getChannelId());
        assertEquals("googleMeet", list.get(1).getProvider());

        // A null subject id asks for every subject of classroom 7; the next call passes subject 72
        // to narrow the list to one.
        Object subjects = blocking(c -> task.getSubjects(201L, 7L, null, c));
        assertEquals(2, ((VirtualClassroomSubjectsResponse) ((Result.Ok<?>) subjects).getValue()).getSubjects().size());
        // The url is compared whole, so the path and the #lobby fragment must both come through
        // unchanged.
        assertEquals("https://meet.school.example/grade-1a/science#lobby", url(blocking(c -> task.getSubjects(201L, 7L, 72L, c))));
    }

    @Test
    public void googleMeetForTheSignedInAccount() throws Exception {
        // The auth is posted first; its JSON body is then read back from the backend to check that
        // the code travels under authCode.
        assertTrue((Boolean) blocking(c -> task.googleMeetAuth(101L, "g-101", "teacher@school.test", "auth-code", c)));
        assertEquals("auth-code", backend.get("/api/virtualclassroom/googlemeet/auth").getAsJsonObject().get("authCode").getAsString());
        // For the same classroom 8 and account, this call (null subject, flag true) and
        // connectGoogleMeet with subject 81 are expected to answer different urls.
        assertEquals("https://meet.school.example/staff-new",
                url(blocking(c -> task.getSubjectsForGoogleMeet(101L, 8L, "teacher@school.test", null, true, c))));
        assertEquals("https://meet.school.example/staff",
                url(blocking(c -> task.connectGoogleMeet(201L, 8L, "teacher@school.test", 81L, c))));
    }

    @Test
    public void unreachableServerGivesNothing() throws Exception {
        backend.stop();
        assertTrue(blocking(c -> task.getAvailableClassrooms(201L, c)) instanceof NullableResult.Exception);
        assertTrue(blocking(c -> task.getSubjects(201L, 7L, null, c)) instanceof Result.Exception);
        // googleMeetAuth reports a failed connection as false, while the other two calls give
        // their Exception variants.
        assertFalse((Boolean) blocking(c -> task.googleMeetAuth(101L, "g-101", "teacher@school.test", "auth-code", c)));
    }
}
