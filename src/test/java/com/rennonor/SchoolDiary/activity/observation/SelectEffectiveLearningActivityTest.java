/*
 * Exercises the effective learning chooser against the test backend, which serves the school's
 * headers. opened waits for the asynchronous load to set an adapter, and rows lays out the current
 * tab so view holders exist. Rating a row should update that tab's count, the bottom sheet total
 * and the application's temporary headers. View all should lead to a summary of rated fields, then
 * on to publish. The star tip's reminder state must persist between launches.
 */
package com.rennonor.SchoolDiary.activity.observation;

import static com.rennonor.SchoolDiary.tasks.StandInTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Choosing an observation's characteristics of effective learning: the school's headers arrive from the server in
 * three tabs (engagement, motivation, thinking), a field is rated one to three stars, the tabs and the bottom sheet
 * count the rated ones, and "view all" shows them with their ratings.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectEffectiveLearningActivityTest extends StandInTest {

    @Before
    public void teacher() {
        // Each test starts signed in as teacher 101, since the headers are fetched for that user.
        Family.signedIn(101, "teacher", Family.MIRA);
    }

    private static SelectEffectiveLearningActivity opened() throws InterruptedException {
        SelectEffectiveLearningActivity a = Robolectric.buildActivity(SelectEffectiveLearningActivity.class).setup().get();
        // The headers arrive asynchronously, so the test waits until the list exists and has an
        // adapter.
        waitFor(() -> a.findViewById(R.id.recyclerView) != null && ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter() != null);
        return a;
    }

    /** The shown tab's rows, laid out. */
    private static RecyclerView rows(SelectEffectiveLearningActivity a) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Unmeasured RecyclerViews bind no rows, so this measure and layout must run before any
        // holder is looked up.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * The row at this position must already be laid out, or its holder is null. Setting the
     * RatingBar directly is what drives the screen's counting.
     */
    private static void rate(RecyclerView list, int position, int stars) {
        ((RatingBar) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ratingBar)).setRating(stars);
    }

    private static String text(SelectEffectiveLearningActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aRatedCharacteristicIsSummed() throws Exception {
        SelectEffectiveLearningActivity a = opened();
        // The first tab, engagement, is selected on open.
        assertEquals("Engagement", text(a, R.id.text1));
        RecyclerView list = rows(a);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Finding out and exploring", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemText)).getText().toString());

        // Three stars on the first engagement field makes one rated field, so the tab count and
        // the sheet total each become 1, and the sheet appears.
        rate(list, 0, 3);
        assertEquals("1", text(a, R.id.count1));
        assertEquals("1 EL Selected", text(a, R.id.selectedCount));
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottomSheet).getVisibility());

        a.findViewById(R.id.viewAll).performClick();
        Intent next = Family.nextScreen(a);
        assertEquals(SummaryEffectiveLearningActivity.class.getName(), next.getComponent().getClassName());
        SummaryEffectiveLearningActivity summary = Robolectric.buildActivity(SummaryEffectiveLearningActivity.class, next).setup().get();
        RecyclerView summed = summary.findViewById(com.rennonor.R.id.recyclerViewList);
        summed.measure(0, 0);
        summed.layout(0, 0, 1080, 1920);
        // Only the rated field is summed up; the unrated second field is left out.
        assertEquals(1, summed.getAdapter().getItemCount());
        View row = summed.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Finding out and exploring", ((TextView) row.findViewById(R.id.itemText)).getText().toString());
        assertEquals(3f, ((RatingBar) row.findViewById(R.id.ratingBar)).getRating(), 0f);

        shadowOf(summary).clickMenuItem(R.id.action_forword);
        assertEquals(PublishEYFSActivity.class.getName(), Family.nextScreen(summary).getComponent().getClassName());
    }

    /** Each tab shows its own fields and keeps its count; a cleared rating no longer counts; clear all drops every choice. */
    @Test
    public void tabsCountTheirOwnAndClearAllDropsThem() throws Exception {
        SelectEffectiveLearningActivity a = opened();
        // One star on the second engagement field counts the same as three stars; any rating above
        // zero is selected.
        rate(rows(a), 1, 1);

        // Switching tabs rebinds the list, so the test waits until the motivation tab's single row
        // is shown.
        a.findViewById(R.id.layout2).performClick();
        waitFor(() -> rows(a).getAdapter().getItemCount() == 1);
        RecyclerView motivation = rows(a);
        assertEquals("Keeping on trying", ((TextView) motivation.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemText)).getText().toString());
        rate(motivation, 0, 2);
        // Counts are kept per tab, so engagement stays at 1 while motivation becomes 1 and the
        // total becomes 2.
        assertEquals("1", text(a, R.id.count1));
        assertEquals("1", text(a, R.id.count2));
        assertEquals("2 EL Selected", text(a, R.id.selectedCount));

        motivation.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnClear).performClick();
        // A tab whose count drops to zero hides its counter instead of showing 0.
        assertEquals(View.GONE, a.findViewById(R.id.count2).getVisibility());
        assertEquals("1 EL Selected", text(a, R.id.selectedCount));

        a.findViewById(R.id.clearAll).performClick();
        // Clear all empties the effective learning headers kept in the application, then finishes
        // the screen.
        assertTrue(((AppRennonor) RuntimeEnvironment.getApplication()).headersTemp.getEffectiveLearningHeaders().isEmpty());
        assertTrue(a.isFinishing());
    }

    /** The star ratings tip: shown on a tap, and again at each start once "remind me" was chosen, until OK. */
    @Test
    public void theStarTipComesBackUntilOk() throws Exception {
        SelectEffectiveLearningActivity a = opened();
        // On the first start no tip is shown; it appears only on a tap until "remind me" is
        // chosen.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        a.findViewById(R.id.star).performClick();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        tip.findViewById(R.id.remindMe).performClick();
        assertFalse(tip.isShowing());

        // The reset clears the shadow's record of dialogs, so the next lookup sees only dialogs
        // from the new launch.
        ShadowAlertDialog.reset();
        opened();
        tip = ShadowAlertDialog.getLatestAlertDialog();
        // After "remind me", the tip opens by itself when the screen starts again.
        assertTrue(tip.isShowing());
        tip.findViewById(R.id.btnOk).performClick();

        ShadowAlertDialog.reset();
        opened();
        // After OK, a new launch shows no tip.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anUnreachableServerSaysSo() throws Exception {
        // The backend is stopped before the screen is built, so the header fetch itself fails.
        backend.stop();
        SelectEffectiveLearningActivity a = Robolectric.buildActivity(SelectEffectiveLearningActivity.class).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.please_check_network_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(com.rennonor.R.id.progressView).getVisibility());
    }
}
