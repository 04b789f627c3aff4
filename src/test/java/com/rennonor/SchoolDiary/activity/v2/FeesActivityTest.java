/*
 * Tests the fees screen under Robolectric by writing a signed-in parent, its modules and its
 * permissions into user 201's preferences, then building FeesActivity with a child in its intent.
 * Each test waits for the grid's adapter to fill, drives rows through getView, the pay menu item
 * and GatewayPick, and then inspects the intent that was started. The static open helpers are
 * package-private, so other tests in this package can reach them too. With an extra module the
 * loans test expects four rows, where the rest expect two. Gateways are told apart by the activity
 * class each one starts.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;


import com.google.gson.Gson;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.activity.GatewayWebViewActivity;
import com.rennonor.SchoolDiary.activity.store.GatewayPick;
import com.rennonor.SchoolDiary.activity.v3.FeesLoanActivity;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.Module;
import com.rennonor.SchoolDiary.pojo.Payment;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.tasks.StandInTest;
import com.rennonor.SchoolDiary.util.FileUtils;
import com.rennonor.SchoolDiary.util.StorageUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A child's fees of the year are listed (the second child's too, whose two fees are paid at once); a ticked unpaid fee is paid through the gateway picked; pay with
 * none ticked is refused; an unpaid fee's challan opens its invoice, a paid one's receipt; loans are offered under the fees.
 */
@RunWith(RobolectricTestRunner.class)
public class FeesActivityTest extends StandInTest {

    /**
     * The default setup: the first child, no permissions and a single module, which most tests
     * here share.
     */
    static FeesActivity open() {
        return open(Family.MIRA, new ArrayList<>(), "92QE7C");
    }

    /** The fees screen of the child, for a parent with these permissions and modules. */
    static FeesActivity open(String child, List<Integer> permissions, String... modules) {
        Context c = RuntimeEnvironment.getApplication();
        // Both the logged-in id and forUser use 201, so the screen reads back the values written
        // below under the same user.
        AppRennonor.setLoggedInUserId(201L);
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(201, c);
        // Only id, first name and role are filled from this JSON.
        prefs.setCurrentUser(new Gson().fromJson("{\"id\":201,\"firstName\":\"Ravi\",\"role\":\"user\"}", UserResponse.class));
        ArrayList<Module> given = new ArrayList<>();
        // Each module code becomes one Module; with no codes given, the parent has no modules at
        // all.
        for (String module : modules) given.add(new Module(module));
        prefs.setModules(given);
        prefs.setPermissions(permissions);
        prefs.setUserRole("user");
        // setup() runs create, start and resume, so the screen has begun asking for the fees by
        // the time it returns.
        FeesActivity a = Robolectric.buildActivity(FeesActivity.class,
                new Intent(c, FeesActivity.class).putExtra("child_details", Family.child(child))).setup().get();
        // Runs the tasks already posted to the main looper; the network answer may still be
        // pending, which is why each test also waits for the adapter.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Makes a fresh view for the position rather than using the one on screen. Clicks on it
     * therefore depend on getView attaching the listeners.
     */
    private static View row(FeesActivity a, int position) {
        GridView grid = a.findViewById(R.id.gridview);
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void tickedUnpaidFeeIsPaidThroughTheSchoolsGateway() throws Exception {
        FeesActivity a = open();
        GridView grid = a.findViewById(R.id.gridview);
        // The first child has two fee rows, and the total shown sums them.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // The total is printed from a double, so twelve thousand shows as "12000.0".
        assertEquals("Total fees: 12000.0", ((TextView) a.findViewById(R.id.tvTotalAmount)).getText().toString());
        View paid = grid.getAdapter().getView(0, null, grid);
        // Row 0 holds the paid fee, so it offers no checkbox to tick.
        assertEquals(View.GONE, paid.findViewById(com.rennonor.R.id.selectAllCheckBox).getVisibility());

        // Ticks the unpaid fee at row 1, whose id is 2, as asserted at the end.
        grid.getAdapter().getView(1, null, grid).findViewById(com.rennonor.R.id.selectAllCheckBox).performClick();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_pay));
        // Answers, by gateway name, the chooser that the pay action opened.
        GatewayPick.pick(a, "RazorPay");
        // peek leaves the intent in place, so the next line can pop it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent razor = shadowOf(a).getNextStartedActivity();
        assertEquals(RazorPaymentGatewayActivity.class.getName(), razor.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<Payment> fees = (ArrayList<Payment>) razor.getSerializableExtra("fees_option");
        assertEquals(1, fees.size());
        // Only the ticked fee is passed on, not the paid one at row 0.
        assertEquals(2L, fees.get(0).getId());
    }

    @Test
    public void payWithNoFeeTickedIsRefused() throws Exception {
        FeesActivity a = open();
        GridView grid = a.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null);
        // Pay is pressed straight after loading, with no box ticked.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_pay));
        assertEquals("Please select at least one fee", ShadowToast.getTextOfLatestToast());
        // No screen is started when nothing is ticked.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void secondChildsTwoFeesArePaidAtOnce() throws Exception {
        FeesActivity a = open(Family.KABIR, new ArrayList<>(), "92QE7C");
        GridView grid = a.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // This total differs from the first child's 12000.0, which shows the fees are fetched for
        // the child that was passed.
        assertEquals("Total fees: 9000.0", ((TextView) a.findViewById(R.id.tvTotalAmount)).getText().toString());

        // Both rows are ticked, row 1 first, and both end up in the list handed to the gateway.
        grid.getAdapter().getView(1, null, grid).findViewById(com.rennonor.R.id.selectAllCheckBox).performClick();
        grid.getAdapter().getView(0, null, grid).findViewById(com.rennonor.R.id.selectAllCheckBox).performClick();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_pay));
        GatewayPick.pick(a, "RazorPay");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        @SuppressWarnings("unchecked")
        ArrayList<Payment> fees = (ArrayList<Payment>) shadowOf(a).getNextStartedActivity().getSerializableExtra("fees_option");
        assertEquals(2, fees.size());
    }

    @Test
    public void unpaidFeesChallanOpensTheInvoiceAndPaidFeesReceiptItsReceipt() throws Exception {
        // Clears the FileProvider folders left by earlier tests and creates the media folders,
        // because the challan is saved there as a file.
        Family.forgetFileProviderFolders();
        FileUtils.createFileStructure();
        // Only this test passes a permission and a second module; with both present, the receipt
        // and challan buttons are visible, as checked below.
        FeesActivity a = open(Family.MIRA, Collections.singletonList(30), "92QE7C", "9F5HJK");
        GridView grid = a.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

        View paid = row(a, 0);
        assertEquals(View.VISIBLE, paid.findViewById(R.id.btnReceipt).getVisibility());
        // The receipt's intent is read at once, without waiting, and its data is a URL for fee 1.
        paid.findViewById(R.id.btnReceipt).performClick();
        assertEquals("https://api.backend.example/api/fees/receipt/1.pdf", shadowOf(a).getNextStartedActivity().getDataString());

        View unpaid = row(a, 1);
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.btnChallan).getVisibility());
        // The challan is fetched before it is shown, so the viewer intent arrives later and is
        // waited for.
        unpaid.findViewById(R.id.btnChallan).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent invoice = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, invoice.getAction());
        assertEquals("application/pdf", invoice.getType());
        // The stored file is read as UTF-8 text and must contain the invoice's line for Term 2.
        assertTrue(new String(Files.readAllBytes(Paths.get(StorageUtil.INSTANCE.getExternalFilesDir().getPath(),
                "School Diary/Media/School Diary Attachments/Receipt_2.pdf")), StandardCharsets.UTF_8).contains("invoice of Term 2"));
    }

    @Test
    public void loansAreOfferedAndTheirHeadingOpensTheInstallments() throws Exception {
        // Robolectric starts no content providers on its own, so Picasso's provider is set up
        // before the screen is built.
        Robolectric.setupContentProvider(PicassoProvider.class);
        FeesActivity a = open(Family.MIRA, new ArrayList<>(), "92QE7C", "AP82LN");
        GridView grid = a.findViewById(R.id.gridview);
        // With the extra module the grid holds four rows; row 2 is clicked below and row 3 carries
        // the loan text.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        assertEquals("No-cost EMI through the school's lending partner", ((TextView) row(a, 3).findViewById(R.id.infoText)).getText().toString());

        row(a, 2).performClick();
        Intent installments = shadowOf(a).getNextStartedActivity();
        assertEquals(FeesLoanActivity.class.getName(), installments.getComponent().getClassName());
        // The installments screen receives the same child, id 301.
        assertEquals(301L, ((Child) installments.getSerializableExtra("child_details")).getId());
    }

    @Test
    public void cancellingTheWebGatewayGoesBackToTheChildsFees() throws Exception {
        FeesActivity a = open(Family.KABIR, new ArrayList<>(), "92QE7C");
        GridView grid = a.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // Ticks row 0 of the second child's fees.
        grid.getAdapter().getView(0, null, grid).findViewById(com.rennonor.R.id.selectAllCheckBox).performClick();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_pay));
        // This gateway opens GatewayWebViewActivity, which is built next from the captured intent.
        GatewayPick.pick(a, "NetBanking");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        GatewayWebViewActivity web = Robolectric.buildActivity(GatewayWebViewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // Pressing back on the web page asks for confirmation first; the dialog's positive button
        // confirms leaving.
        web.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the confirmation posted, so the fees intent has been started before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent fees = Family.nextScreen(web);
        assertEquals(FeesActivity.class.getName(), fees.getComponent().getClassName());
        FeesActivity again = Robolectric.buildActivity(FeesActivity.class, fees).setup().get();
        GridView kabirs = again.findViewById(R.id.gridview);
        waitFor(() -> kabirs.getAdapter() != null && kabirs.getAdapter().getCount() == 2);
        // The rebuilt screen shows the second child's 9000.0 total, so the child went along in the
        // intent.
        assertEquals("Total fees: 9000.0", ((TextView) again.findViewById(R.id.tvTotalAmount)).getText().toString());
    }

    @Test
    public void eachOtherGatewayOpensItsCheckout() throws Exception {
        // Each pair maps a name in the chooser to the activity it should start; one of them leads
        // to FeesOptionActivity instead of a screen of its own.
        String[][] gateways = {{"Atom", AtomPaymentGatewayActivity.class.getName()}, {"Citrus", FeesOptionActivity.class.getName()},
                {"NetBanking", GatewayWebViewActivity.class.getName()}};
        for (String[] gateway : gateways) {
            // A fresh screen is built each round, because the previous one has already started its
            // checkout.
            FeesActivity a = open();
            GridView grid = a.findViewById(R.id.gridview);
            waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
            grid.getAdapter().getView(1, null, grid).findViewById(com.rennonor.R.id.selectAllCheckBox).performClick();
            a.onOptionsItemSelected(new RoboMenuItem(R.id.action_pay));
            GatewayPick.pick(a, gateway[0]);
            waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
            Intent checkout = shadowOf(a).getNextStartedActivity();
            // The gateway's name serves as the assertion message, so a failure shows which gateway
            // went to the wrong screen.
            assertEquals(gateway[0], gateway[1], checkout.getComponent().getClassName());
        }
    }
}
