/*
 * Signs in a parent user with a family child and opens the fees screen for that child. Once the
 * list adapter exists, it checks the year heading, the total, and a list in which installment
 * headers and fee rows sit together. Tapping the loan view must start the loan web page with the
 * child's link and the year id as extras.
 */
package com.rennonor.SchoolDiary.activity.v3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A child's fees of the year are listed under their installments, and the year's loan link opens the lender's page. */
@RunWith(RobolectricTestRunner.class)
public class FeesLoanActivityTest extends StandInTest {

    @Test
    public void installmentsAreListedAndTheLoanLinkOpens() throws Exception {
        // The role string is user, and the same family constant supplies the child passed in the
        // child_details extra below.
        Family.signedIn(201L, "user", Family.MIRA);
        FeesLoanActivity a = Robolectric.buildActivity(FeesLoanActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FeesLoanActivity.class).putExtra("child_details", Family.child(Family.MIRA))).setup().get();
        RecyclerView list = a.findViewById(R.id.dataList);
        // The adapter is attached only once the fees have loaded, so its presence is the signal
        // that loading is done.
        waitFor(() -> list.getAdapter() != null);

        assertEquals("Fee payable for academic year 2026-27", ((TextView) a.findViewById(R.id.academicYear)).getText().toString());
        // The total is a currency sign, a space and a double's default text, hence 12000.0 rather
        // than 12000.
        assertEquals("\u20B9 12000.0", ((TextView) a.findViewById(R.id.amountView)).getText().toString());
        // The four rows count headers and fees together: row 0 is a header and row 1 a fee.
        assertEquals(4, list.getAdapter().getItemCount());
        // Exact measure specs give the list a real 480 by 800 size, so its first two rows get
        // views to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("Term 1", ((TextView) list.getChildAt(0).findViewById(R.id.headerTextView)).getText().toString());
        assertEquals("Tuition", ((TextView) list.getChildAt(1).findViewById(R.id.feeType)).getText().toString());
        // The fee amount is also a double's default text, so 6000 shows as 6000.0.
        assertEquals("6000.0", ((TextView) list.getChildAt(1).findViewById(R.id.feeAmount)).getText().toString());

        a.findViewById(R.id.loanView).performClick();
        // The click only records the started intent; the loan page itself is never created.
        Intent loan = shadowOf(a).getNextStartedActivity();
        assertEquals(LoanWebViewActivity.class.getName(), loan.getComponent().getClassName());
        assertEquals("https://loans.school.example/apply?childId=301", loan.getStringExtra("url"));
        // The year id is read with a default of 0, so a missing extra fails the check instead of
        // passing by chance.
        assertEquals(2026L, loan.getLongExtra("academicYearId", 0));
    }
}
