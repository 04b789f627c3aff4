/*
 * Finds the payment gateways sheet on the given activity by its fragment tag, lays out the sheet's
 * list at a fixed size so its rows exist, and clicks the root layout of the row whose name text
 * equals the gateway asked for. Call pick only after whatever opens that sheet; it throws an
 * AssertionError when no laid-out row matches.
 */
package com.rennonor.SchoolDiary.activity.store;

import static com.rennonor.SchoolDiary.tasks.StandInTest.waitFor;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.SchoolDiary.R;

/** Taps the row of a gateway in the payment gateways sheet that the screen shows, as a finger does. */
public final class GatewayPick {
    /**
     * Only the static pick is used, so the class is never instantiated.
     */
    private GatewayPick() {
    }

    public static void pick(AppCompatActivity activity, String gateway) throws InterruptedException {
        // The sheet and its adapter can appear some time after the click that opens it, so this
        // waits until the fragment, its view and the list's adapter all exist; the lookup below
        // repeats them without null checks.
        waitFor(() -> {
            Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("PaymentGatewaysDialog");
            return sheet != null && sheet.getView() != null
                    && ((RecyclerView) sheet.getView().findViewById(R.id.list)).getAdapter() != null;
        });
        RecyclerView list = activity.getSupportFragmentManager().findFragmentByTag("PaymentGatewaysDialog").getView().findViewById(R.id.list);
        // A RecyclerView has no child rows until it is measured and laid out; 1000 by 2000 pixels
        // gives it room, and only rows that fit in that height are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvPaymentGatewayName)).getText().toString().equals(gateway)) {
                row.findViewById(R.id.rootLayout).performClick();
                return;
            }
        }
        throw new AssertionError("no gateway " + gateway);
    }
}
