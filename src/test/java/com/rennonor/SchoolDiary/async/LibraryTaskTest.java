/*
 * Runs two LibraryTask requests against the backend through the inherited answering listener,
 * which collects responses in answers. The issued-books response is parsed as a LibrarySearchBook.
 * The reservation test instead reads what the backend recorded at the reserve path. Before
 * reserving, user 201's role is set to "user".
 */
package com.rennonor.SchoolDiary.async;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.pojo.LibrarySearchBook;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issued books and a reservation (LibraryTask) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTaskTest extends StandInTest {
    @Test
    public void issuedBooksArriveAsTheLibraryScreenReadsThem() throws Exception {
        // The issued books request is made for user 201; the listener puts the raw response into
        // answers.
        new LibraryTask.GetIssuedBooksTask(answering, 201L).execute();
        await(1);
        // Parsing the raw string as LibrarySearchBook checks that the response has the shape the
        // library screen reads.
        LibrarySearchBook books = new Gson().fromJson(answers.get(0), LibrarySearchBook.class);
        assertEquals("The Little Prince", books.getItemses().get(0).getTitle());
    }

    @Test
    public void aParentsReservationNamesTheBookAndTheReserver() throws Exception {
        // The reservation is made as a parent, so the role is stored for user 201 before the task
        // runs.
        UserPreferenceManager.Companion.forUser(201L, RuntimeEnvironment.getApplication()).setUserRole("user");
        new LibraryTask.ReserveBookTask(answering, 502L, 301L, 201L).execute();
        await(1);
        // backend.get returns what the server stored for the reserve path, so the request body is
        // checked as the server received it.
        JsonArray reserved = backend.get("/api/library/books/reserve").getAsJsonArray();
        assertEquals(502L, reserved.get(0).getAsJsonObject().get("bookId").getAsLong());
        // 301 is the child passed to the task, and it is recorded as the reserver.
        assertEquals(301L, reserved.get(0).getAsJsonObject().get("reserverId").getAsLong());
    }
}
