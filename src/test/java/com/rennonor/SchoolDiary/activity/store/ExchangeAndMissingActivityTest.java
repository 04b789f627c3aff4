/*
 * Takes a delivered order's item through a return or exchange on real screens. reasons opens
 * Mira's orders, taps the single order, selects its only product, opens the reasons screen, and
 * taps the reason row at the given index. Rows 1, 3 and 4 start a sub-screen for a result; each
 * test builds that screen from the captured intent, drives it, and hands its result back with
 * receiveResult. Row 0 starts no sub-screen. placed then finds the summary, confirms it, answers
 * the address request, and returns the body recorded for order 801's pickup. One test instead
 * relaunches the reasons screen to check which item it shows.
 */
package com.rennonor.SchoolDiary.activity.store;

import static com.rennonor.SchoolDiary.activity.Family.MIRA;
import static com.rennonor.SchoolDiary.activity.Family.child;
import static com.rennonor.SchoolDiary.activity.Family.nextScreen;
import static com.rennonor.SchoolDiary.activity.Family.signedIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.StoreExchangeReturnPreferenceManager;
import com.rennonor.SchoolDiary.pojo.CartCheckOut;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A delivered order's item picked in its details goes through the reasons screen (missing, wrong item,
 * damaged, other size) to the summary, whose confirmation posts the return to the order with the
 * chosen address; the stand-in keeps what was posted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExchangeAndMissingActivityTest extends StandInTest {

    /**
     * Runs before each test and signs in user 201 with Mira as the only child, so every screen is
     * built for child 301.
     */
    @Before
    public void parent() {
        signedIn(201, "user", MIRA);
    }

    @Test
    public void missingItemIsPostedForTheOrder() throws Exception {
        // Row 0 starts no sub-screen. The missing item is sent with the ordered product 701 as its
        // delivery and no pickup.
        JsonObject item = placed(reasons(0)).getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("MissingItem", item.get("returnOrExchangeType").getAsString());
        assertEquals(701, item.getAsJsonObject("delivery").get("productId").getAsLong());
        assertFalse(item.has("pickup"));
    }

    @Test
    public void wrongItemPicksTheReceivedProduct() throws Exception {
        ExchangeAndMissingActivity reasons = reasons(1);
        // The wrong-item screen was started for a result. Its captured intent is used both to
        // build it and to route its result back.
        Intent wrong = shadowOf(reasons).getNextStartedActivityForResult().intent;
        WrongItemReceivedActivity a = Robolectric.buildActivity(WrongItemReceivedActivity.class, wrong).setup().get();
        RecyclerView grid = a.findViewById(R.id.wrongList_rv);
        // The grid lists the vendor's two products, and the second one, "School shorts", is the
        // item received.
        waitFor(() -> grid.getChildCount() == 2);
        assertEquals("School shorts", ((TextView) grid.getChildAt(1).findViewById(R.id.productName)).getText().toString());
        // container is looked up in com.rennonor.R, a different R class from the SchoolDiary one
        // used elsewhere.
        grid.getChildAt(1).findViewById(com.rennonor.R.id.container).performClick();
        a.findViewById(R.id.confirm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming in the dialog sets the result and finishes the screen. Waiting for
        // isFinishing makes sure the result exists before it is read.
        waitFor(a::isFinishing);
        // receiveResult looks up the request code by the same intent, so the reasons screen gets
        // onActivityResult as if the sub-screen had returned.
        shadowOf(reasons).receiveResult(wrong, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());

        JsonObject item = placed(reasons).getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("WrongItem", item.get("returnOrExchangeType").getAsString());
        // The pickup is the received product, 702 (the shorts), and the delivery is still the
        // ordered 701.
        assertEquals(702, item.getAsJsonObject("pickup").get("productId").getAsLong());
        assertEquals(701, item.getAsJsonObject("delivery").get("productId").getAsLong());
    }

    @Test
    public void damagedItemSendsItsPictureAndRemark() throws Exception {
        ExchangeAndMissingActivity reasons = reasons(3);
        Intent damaged = shadowOf(reasons).getNextStartedActivityForResult().intent;
        DamagedProductActivity a = Robolectric.buildActivity(DamagedProductActivity.class, damaged).setup().get();
        // confirm is called with a null view. With no comment and no image, the comment check
        // fails first, so its toast shows.
        a.confirm(null);
        assertEquals("Please add some comments.Field is mandatory", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.addComent)).setText("Torn at the seam");
        // With a comment but still no image, the second check fails and its toast replaces the
        // first.
        a.confirm(null);
        assertEquals("Please upload at least one image", ShadowToast.getTextOfLatestToast());

        // A real 2×2 PNG is encoded, which needs the NATIVE graphics mode set on the class. It is
        // written to a temp file and its Uri added directly to the screen's list, skipping the
        // picker.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        File photo = File.createTempFile("torn", ".png");
        Files.write(photo.toPath(), png.toByteArray());
        a.getUri().add(Uri.fromFile(photo));
        // The third confirm passes both checks and sets the result handed back below.
        a.confirm(null);
        shadowOf(reasons).receiveResult(damaged, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());

        JsonObject item = placed(reasons).getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("DamagedItem", item.get("returnOrExchangeType").getAsString());
        assertEquals("Torn at the seam", item.get("remarks").getAsString());
        JsonObject media = item.getAsJsonArray("media").get(0).getAsJsonObject();
        assertEquals("image/jpg", media.get("mimeType").getAsString());
        // The stream is Base64; it starts with FF D8, the JPEG start-of-image marker, so the PNG
        // was re-encoded as JPEG to match the image/jpg type.
        byte[] jpeg = Base64.decode(media.get("stream").getAsString(), Base64.DEFAULT);
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, new byte[]{jpeg[0], jpeg[1]});
    }

    @Test
    public void otherSizeIsChosenFromTheProductsSizes() throws Exception {
        ExchangeAndMissingActivity reasons = reasons(4);
        Intent sizes = shadowOf(reasons).getNextStartedActivityForResult().intent;
        SingleOrderDetailsActivity a = Robolectric.buildActivity(SingleOrderDetailsActivity.class, sizes).setup().get();
        RecyclerView list = a.findViewById(R.id.sizeList);
        // The size screen lists three sizes for the T-shirt ordered in M; the title counts 1 of 1
        // selected items.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("Processing 1/1 items selected", a.getSupportActionBar().getTitle().toString());
        assertEquals("School T-shirt (M)", a.getSupportActionBar().getSubtitle().toString());
        assertEquals("L", ((TextView) list.getChildAt(0)).getText().toString());
        // Row 0 is size L. Tapping it and confirming sets the result that carries the new size.
        list.getChildAt(0).performClick();
        a.findViewById(R.id.btn_confirm).performClick();
        shadowOf(reasons).receiveResult(sizes, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());

        JsonObject item = placed(reasons).getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("ExchangeSize", item.get("returnOrExchangeType").getAsString());
        // The exchange picks up the delivered sku 712 and delivers the chosen size as sku 713.
        assertEquals(712, item.getAsJsonObject("pickup").get("skuId").getAsLong());
        assertEquals(713, item.getAsJsonObject("delivery").get("skuId").getAsLong());
    }

    @Test
    public void aReturnStartedAgainTakesTheFirstItemOnTheScreenAlreadyOpen() throws Exception {
        java.util.ArrayList<com.rennonor.SchoolDiary.pojo.StoreProduct> two = new com.google.gson.Gson().fromJson(
                "[{\"title\":\"School T-shirt\",\"skus\":[],\"attributes\":[]},{\"title\":\"School shorts\",\"skus\":[],\"attributes\":[]}]",
                new com.google.gson.reflect.TypeToken<java.util.ArrayList<com.rennonor.SchoolDiary.pojo.StoreProduct>>() {
                }.getType());
        // The two selected products are stored in the preferences the reasons screen reads. The
        // "index" extra picks which one is shown, so index 1 gives the title 2/2.
        new StoreExchangeReturnPreferenceManager(org.robolectric.RuntimeEnvironment.getApplication()).setSelectedProducts(two);
        Intent second = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ExchangeAndMissingActivity.class)
                .putExtra("index", 1).putExtra("child", child(MIRA));
        org.robolectric.android.controller.ActivityController<ExchangeAndMissingActivity> screen =
                Robolectric.buildActivity(ExchangeAndMissingActivity.class, second).setup();
        assertEquals("Processing 2/2 items selected", screen.get().getSupportActionBar().getTitle().toString());
        // Navigating with index 0 starts a new intent for the same screen. newIntent hands it to
        // the already running activity, which is expected to show the first item rather than a
        // fresh copy doing so.
        ExchangeAndMissingActivity.Companion.clearStackHistoryAndNavigate(screen.get(), child(MIRA), 0);
        screen.newIntent(shadowOf(screen.get()).getNextStartedActivity());
        assertEquals("Processing 1/2 items selected", screen.get().getSupportActionBar().getTitle().toString());
        // Neither stored product has a size, so the subtitle shows null where the size would go.
        assertEquals("School T-shirt (null)", screen.get().getSupportActionBar().getSubtitle().toString());
    }

    /** The child's orders, the first one's details, its item picked for a return, and the reason at this row tapped. */
    private ExchangeAndMissingActivity reasons(int reason) throws Exception {
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MyOrdersActivity.class)
                .putExtra("child_details", child(MIRA));
        MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class, i).setup().get();
        RecyclerView list = orders.findViewById(R.id.recyclerView);
        // Mira has exactly one order; its card opens the details screen.
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.card_view).performClick();

        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class,
                shadowOf(orders).getNextStartedActivity()).setup().get();
        RecyclerView products = details.findViewById(R.id.recyclerView);
        waitFor(() -> products.getChildCount() == 1);
        assertEquals("School T-shirt", ((TextView) products.getChildAt(0).findViewById(R.id.productName)).getText().toString());
        // pdSelect marks the product for a return, which the exchangeMissing button needs next.
        products.getChildAt(0).findViewById(R.id.pdSelect).performClick();
        waitFor(() -> details.findViewById(R.id.exchangeMissing).getHeight() > 0); // on screen for the finger
        details.findViewById(R.id.exchangeMissing).performClick();

        ExchangeAndMissingActivity reasons = Robolectric.buildActivity(ExchangeAndMissingActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        RecyclerView options = reasons.findViewById(R.id.options_rv);
        // Five reason rows are expected; row 2 is checked by its description text.
        waitFor(() -> options.getChildCount() == 5);
        assertEquals("e.g.-Size M was ordered but an other size was delivered",
                ((TextView) options.getChildAt(2).findViewById(R.id.item_desc)).getText().toString());
        // The row index decides the path: 0 missing, 1 wrong item, 3 damaged, 4 other size in
        // these tests.
        options.getChildAt(reason).performClick();
        return reasons;
    }

    /** The summary the reasons screen opened, confirmed with an address; what the stand-in was sent. */
    private JsonObject placed(ExchangeAndMissingActivity reasons) throws Exception {
        Intent next = nextScreen(reasons);
        while (!SummaryScreenActivity.class.getName().equals(next.getComponent().getClassName())) next = nextScreen(reasons);
        SummaryScreenActivity summary = Robolectric.buildActivity(SummaryScreenActivity.class, next).setup().get();
        RecyclerView delivered = summary.findViewById(R.id.list_delivered);
        // The summary list is measured and laid out by hand so it has child views to read.
        delivered.measure(0, 0);
        delivered.layout(0, 0, 1080, 1920);
        assertEquals("350.0", ((TextView) delivered.getChildAt(0).findViewById(com.rennonor.R.id.productPrice)).getText().toString());
        summary.findViewById(R.id.btn_confirm).performClick();
        // The confirm button asks for an address for a result, prefilled with pincode 560001.
        Intent address = shadowOf(summary).getNextStartedActivityForResult().intent;
        assertEquals(DeliveryAddressActivity.class.getName(), address.getComponent().getClassName());
        assertEquals("560001", ((com.rennonor.SchoolDiary.pojo.StoreOrderDeliveryAddress)
                address.getSerializableExtra("DELIVERY_ADDRESS")).getPincode());

        CartCheckOut.DeliveryAddress chosen = new com.google.gson.Gson().fromJson(
                "{\"fullName\":\"Ravi Parent\",\"pincode\":\"560001\",\"city\":\"Bengaluru\",\"state\":\"Karnataka\"}",
                CartCheckOut.DeliveryAddress.class);
        // A fixed address is returned with RESULT_OK under "DELIVERY_ADDRESS_RESULT", which lets
        // the summary post the pickup.
        shadowOf(summary).receiveResult(address, Activity.RESULT_OK, new Intent().putExtra("DELIVERY_ADDRESS_RESULT", chosen));
        // The post completes asynchronously, and its "Order confirmed" toast shows it has
        // finished.
        waitFor(() -> "Order confirmed".equals(ShadowToast.getTextOfLatestToast()));
        Intent orders = shadowOf(summary).getNextStartedActivity();
        assertEquals(MyOrdersActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals(301L, ((com.rennonor.SchoolDiary.pojo.Child) orders.getSerializableExtra("child_details")).getId());
        // The body recorded for order 801's pickup carries the chosen address and the single item
        // each test inspects.
        JsonObject sent = backend.get("/api/store/orders/801/pickup").getAsJsonObject();
        assertEquals("560001", sent.getAsJsonObject("address").get("pincode").getAsString());
        assertEquals(1, sent.getAsJsonArray("items").size());
        // The order id 801 is also kept in the exchange preferences.
        assertEquals(801L, new StoreExchangeReturnPreferenceManager(summary).getOrderId());
        return sent;
    }
}
