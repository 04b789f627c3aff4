/*
 * Drives the library screens under Robolectric against the backend data the test base holds: the
 * readings screen with its two coverflow pagers, the search screen reached from it or built
 * directly, reserving and cancelling from search rows, and the history screen. open() signs in
 * user 201 and builds the readings screen. Each test then waits for adapters that fill
 * asynchronously before it reads any view. Lists are measured and laid out by hand so that bound
 * view holders exist for the rows the asserts read.
 */
package com.rennonor.SchoolDiary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.LibrarySearchBook;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import me.crosswall.lib.coverflow.core.PagerContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My readings shows the user's issued and reserved books from the library; a typed word opens the search of the books that match it. */
@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest extends StandInTest {

    /**
     * Sets the logged-in id before building, because setup() runs create, start and resume at
     * once, and the screen loads that user's books during them.
     */
    private static LibraryActivity open() {
        AppRennonor.setLoggedInUserId(201L);
        return Robolectric.buildActivity(LibraryActivity.class).setup().get();
    }

    /**
     * Each pager is wrapped in a PagerContainer, but the adapter and page views belong to the
     * inner ViewPager, so every lookup goes through getViewPager().
     */
    private static ViewPager pager(LibraryActivity a, int container) {
        return ((PagerContainer) a.findViewById(container)).getViewPager();
    }

    /**
     * Reads the title from the pager's first child view. getChildAt(0) is null until a page has
     * been instantiated, so callers must wait for children first or this throws.
     */
    private static String shownTitle(ViewPager pager) {
        return ((TextView) pager.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString();
    }

    @Test
    public void issuedAndReservedBooksAreShown() throws Exception {
        LibraryActivity a = open();
        // The first wait covers both adapters. The second waits only for the reserve pager's
        // pages, which shownTitle needs before it can read child 0.
        TcFlowActivityTest.waitFor(() -> pager(a, R.id.issue_pager_container).getAdapter() != null && pager(a, R.id.reserve_pager_container).getAdapter() != null);
        TcFlowActivityTest.waitFor(() -> pager(a, R.id.reserve_pager_container).getChildCount() > 0);
        assertEquals("The Little Prince", shownTitle(pager(a, R.id.issue_pager_container)));
        assertEquals("Matilda", shownTitle(pager(a, R.id.reserve_pager_container)));
        // With an issued book present, the empty-state text must stay hidden.
        assertEquals(View.GONE, a.findViewById(R.id.txtNoIssuedBook).getVisibility());

        // Robolectric records a started activity instead of launching it, so the click's intent is
        // read back with getNextStartedActivity.
        pager(a, R.id.issue_pager_container).getChildAt(0).performClick();
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(BookInformationActivity.class.getName(), info.getComponent().getClassName());
        // The chosen book is passed as a serializable LibrarySearchBook.Items under the extra key
        // "title", and 501 is the id expected for the first issued book.
        assertEquals(501L, ((LibrarySearchBook.Items) info.getSerializableExtra("title")).getBookId());
    }

    @Test
    public void searchOpensOnlyForATypedWordAndFindsTheMatchingBooks() throws Exception {
        LibraryActivity a = open();
        // With the search field still empty, the click must start nothing, so the next started
        // activity is null.
        a.findViewById(R.id.btnSearch).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());

        ((EditText) a.findViewById(R.id.search_books)).setText("prince");
        // After a word is typed, the same click starts SearchBookActivity, and found() builds that
        // screen from the recorded intent.
        a.findViewById(R.id.btnSearch).performClick();
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchBookActivity.class.getName(), search.getComponent().getClassName());
        RecyclerView found = found(search, 1);
        assertEquals("The Little Prince", ((TextView) found.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtTitle)).getText().toString());
    }

    /** The search's list once it shows that many books. */
    private static RecyclerView found(Intent search, int books) throws InterruptedException {
        // Builds the search screen from the intent and waits for an adapter with exactly the
        // expected count. It then measures and lays out the list at 1080 by 1920, because
        // RecyclerView binds no view holders before a layout pass and
        // findViewHolderForAdapterPosition would return null.
        RecyclerView list = Robolectric.buildActivity(SearchBookActivity.class, search).setup().get().findViewById(R.id.recyclerViewList);
        // The count must match exactly, so a search that returned extra matches would not satisfy
        // the wait.
        TcFlowActivityTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == books);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void staffReserveAFoundBookAndCancelAReservation() throws Exception {
        // Signs in teacher 101 instead of using open(), so reserving and cancelling run as staff.
        Family.signedIn(101L, "teacher");
        // One base intent; each search copies it with new Intent(search) so that the two search
        // words are not put on the same intent.
        Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchBookActivity.class);
        View charlotte = found(new Intent(search).putExtra("search_word", "Charlotte"), 1).findViewHolderForAdapterPosition(0).itemView;
        charlotte.findViewById(R.id.btnReserve).performClick();
        TcFlowActivityTest.waitFor(() -> "Book reserved successfully".equals(ShadowToast.getTextOfLatestToast()));
        // After the single reserve click, the backend entry for the reserve path is expected to
        // hold exactly one element.
        assertEquals(1, backend.get("/api/library/books/reserve").getAsJsonArray().size());

        // The cancel click opens a confirmation dialog, and only its positive button sends the
        // cancellation.
        found(new Intent(search).putExtra("search_word", "dahl"), 1) // Matilda, by its author
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnCancelReservation).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TcFlowActivityTest.waitFor(() -> "Reservation cancelled successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.get("/api/library/books/unreserve").getAsJsonArray().size());
    }

    @Test
    public void historyListsTheReturnedBooks() throws Exception {
        LibraryActivity a = open();
        // The history button's intent is taken from the shadow and the history screen is built
        // from it by hand, since Robolectric does not launch it.
        a.findViewById(R.id.btnHistory).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        BookHistoryActivity history = Robolectric.buildActivity(BookHistoryActivity.class, intent).setup().get();
        RecyclerView list = history.findViewById(R.id.recyclerViewList);
        TcFlowActivityTest.waitFor(() -> list.getAdapter() != null);
        // Measured and laid out for the same reason as in found(): without it the row at position
        // 0 has no view holder.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Exactly one returned book is expected in the history.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Charlotte's Web", ((TextView) row.findViewById(R.id.titleValue)).getText().toString());
        assertEquals("20-11-2025", ((TextView) row.findViewById(R.id.returnedOnValue)).getText().toString());
    }
}
