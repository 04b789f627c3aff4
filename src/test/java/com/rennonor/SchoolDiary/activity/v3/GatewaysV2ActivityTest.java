/*
 * Before each test, user 201 is set as signed in. Each test seeds the backend's gateway list with
 * an HTTP PUT and then opens the gateway screen with extras. With one gateway and the fees flag,
 * the screen should finish at once with RESULT_OK and that gateway as its result. With four
 * gateways it should show a dialog of three, and the tapped one should come back with the vendor
 * id. With the backend stopped it should show the no-data toast and stay open.
 */
package com.rennonor.SchoolDiary.activity.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The school's payment gateways: the only one goes back at once; of several, the known ones and those with both URLs are offered, and the tapped one goes back. */
@RunWith(RobolectricTestRunner.class)
public class GatewaysV2ActivityTest extends StandInTest {

    @Before
    public void signIn() {
        // Runs before every test, so each of them is signed in as user 201.
        AppRennonor.setLoggedInUserId(201L);
    }

    /**
     * setClass fills in the target component, so callers only need to supply the extras.
     */
    private GatewaysV2Activity open(Intent extras) {
        return Robolectric.buildActivity(GatewaysV2Activity.class,
                extras.setClass(RuntimeEnvironment.getApplication(), GatewaysV2Activity.class)).setup().get();
    }

    /**
     * Reads the picked gateway from the result intent; call it only after a result has been set,
     * or getResultIntent returns nothing to read.
     */
    private static UserResponse.PaymentGatewaysV2 chosen(Activity a) {
        return (UserResponse.PaymentGatewaysV2) shadowOf(a).getResultIntent().getSerializableExtra("selectedPaymentGateway");
    }

    @Test
    public void schoolsOnlyGatewayGoesBackForFees() throws Exception {
        NetworkUtils.sendHttpPut("https://api.diary.example/api/paymentgateway/list", "[{\"paymentGateway\":\"RazorPay\"}]", 201L);
        GatewaysV2Activity a = open(new Intent().putExtra("isFromFees", true));
        // With a single gateway no dialog is shown, so finishing on its own is the success signal.
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("RazorPay", chosen(a).getPaymentGateway());
    }

    @Test
    public void tappedGatewayOfSeveralGoesBackWithTheVendor() throws Exception {
        // Of the four entries, the third has a name outside the known ones and an empty webUrl, so
        // it is dropped, while the fourth has both URLs and stays. That leaves three.
        NetworkUtils.sendHttpPut("https://api.diary.example/api/paymentgateway/list", "[{\"paymentGateway\":\"RazorPay\"},{\"paymentGateway\":\"ATOM\"},"
                + "{\"paymentGateway\":\"Foo\",\"returnUrl\":\"https://pay.example/back\",\"webUrl\":\"\"},"
                + "{\"paymentGateway\":\"PayU\",\"returnUrl\":\"https://pay.example/back\",\"webUrl\":\"https://pay.example/pay\"}]", 201L);
        // vendorId 1 and orderId 801 go in as extras; vendorId is expected back unchanged in the
        // result.
        GatewaysV2Activity a = open(new Intent().putExtra("vendorId", 1L).putExtra("orderId", 801L));
        // The dialog only appears after the list loads in the background, so the test waits for
        // it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        // getView builds row 1 directly from the adapter, without laying out the list; it holds
        // the second JSON entry.
        assertEquals("ATOM", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvPaymentGatewayName)).getText().toString());

        // Position 2 is the fourth JSON entry, because the dropped third entry shifts it up.
        shadowOf(list).performItemClick(2);
        assertEquals("PayU", chosen(a).getPaymentGateway());
        assertEquals(1L, shadowOf(a).getResultIntent().getLongExtra("vendorId", 0));
    }

    @Test
    public void unreachableServerSaysNoDataAndStays() throws Exception {
        // Stopping the inherited backend before the screen opens makes its list request fail.
        backend.stop();
        GatewaysV2Activity a = open(new Intent().putExtra("isFromFees", true));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.msg_no_data_found), ShadowToast.getTextOfLatestToast());
        // On failure the screen shows the no-data toast and sets no result, so it stays open.
        assertFalse(a.isFinishing());
    }
}
