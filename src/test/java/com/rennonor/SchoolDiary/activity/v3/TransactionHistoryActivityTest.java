/*
 * Drives the transaction history screen in fee mode and in store mode. open() marks user 201 as
 * logged in, stores that user's profile and one child (id 301) in the user's database, then
 * launches the activity with the isStore flag. Each test waits for the list to load asynchronously
 * and forces a layout so row views exist. It then taps a row and reads the details fragment that
 * appears. With the backend stopped, the screen is expected to show a toast.
 */
package com.rennonor.SchoolDiary.activity.v3;

import static com.rennonor.SchoolDiary.tasks.StandInTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The parent's fee or store transactions are listed with the child's name; a tapped one opens its details; a failed load says so. */
@RunWith(RobolectricTestRunner.class)
public class TransactionHistoryActivityTest extends StandInTest {

    /**
     * The logged-in id, the stored profile and the stored child must all be in place before
     * setup(), because the screen starts loading as soon as it is created. The row's name is then
     * expected to be the stored child's fullName.
     */
    private static TransactionHistoryActivity open(boolean isStore) {
        Context c = RuntimeEnvironment.getApplication();
        AppRennonor.setLoggedInUserId(201L);
        UserPreferenceManager.Companion.forUser(201, c).setCurrentUser(new Gson().fromJson(
                "{\"id\":201,\"firstName\":\"Ravi\",\"role\":\"user\"}", UserResponse.class));
        // updateChildrenAdmin writes into user 201's own database, the same one the activity reads
        // through getSqliteHelper(201).
        AppRennonor.getSqliteHelper(201).mOpenHelper.updateChildrenAdmin(Collections.singletonList(new Gson().fromJson(
                "{\"id\":301,\"firstName\":\"Mira\",\"lastName\":\"Parent\",\"fullName\":\"Mira Parent\"}", Child.class)));
        // isStore chooses between fee transactions (false) and store transactions (true); the fee
        // details hide the suggested action and the store details show it.
        return Robolectric.buildActivity(TransactionHistoryActivity.class,
                new Intent(c, TransactionHistoryActivity.class).putExtra("isStore", isStore)).setup().get();
    }

    @Test
    public void tappedFeeTransactionOpensItsDetails() throws Exception {
        TransactionHistoryActivity a = open(false);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // The adapter fills asynchronously, so the test waits on the item count rather than on
        // child views, which do not exist until a layout pass.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // A RecyclerView built by Robolectric creates no view holders until it is measured and
        // laid out; the 1080 by 1920 bounds leave room for the row, so
        // findViewHolderForAdapterPosition(0) returns a holder.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The name view id is taken from a different R class than the status id; the two resolve
        // to different generated id sets.
        assertEquals("Mira Parent", ((TextView) row.findViewById(com.rennonor.R.id.name)).getText().toString());
        assertEquals("Paid", ((TextView) row.findViewById(R.id.status)).getText().toString());

        row.performClick();
        // The tap adds the details fragment, but its view appears only after onCreateView has run,
        // so the wait checks for a fragment and for its view.
        waitFor(() -> a.getSupportFragmentManager().getFragments().size() > 0
                && a.getSupportFragmentManager().getFragments().get(0).getView() != null);
        View sheet = a.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("9001", ((TextView) sheet.findViewById(com.rennonor.R.id.transactionId)).getText().toString());
        // For a fee transaction both the suggested action and the view-more views are GONE;
        // storeTransactionsShowTheSuggestedAction checks the opposite case.
        assertEquals(View.GONE, sheet.findViewById(R.id.suggestedAction).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.viewMore).getVisibility());
    }

    @Test
    public void storeTransactionsShowTheSuggestedAction() throws Exception {
        TransactionHistoryActivity a = open(true);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> a.getSupportFragmentManager().getFragments().size() > 0
                && a.getSupportFragmentManager().getFragments().get(0).getView() != null);
        Fragment sheet = a.getSupportFragmentManager().getFragments().get(0);
        // In store mode the sheet fills the suggested action with the text the server sent for the
        // transaction.
        assertEquals("Please place the order again.", ((TextView) sheet.getView().findViewById(R.id.suggestedAction)).getText().toString());
    }

    @Test
    public void failedLoadShowsTheError() throws Exception {
        // Stopping the backend before the activity opens makes the transaction request fail, which
        // is the path that shows the generic error toast.
        backend.stop();
        TransactionHistoryActivity a = open(false);
        waitFor(() -> "Some error occurred. Please try again later.".equals(ShadowToast.getTextOfLatestToast())); // after the sign-in check's toast
    }
}
