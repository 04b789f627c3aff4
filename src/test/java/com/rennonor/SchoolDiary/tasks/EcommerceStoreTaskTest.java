/*
 * Calls EcommerceStoreTask's suspend methods through runBlocking and unwraps each Result with ok,
 * which fails the test with the result's text unless it is Ok. The test walks the store in order:
 * a child's vendors, a vendor's products, one product and its store link. It then posts a return
 * for an order and reads the body the backend kept. An unknown product id closes it with an HTTP
 * error result.
 */
package com.rennonor.SchoolDiary.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.rennonor.SchoolDiary.datalayer.StoreQueries;
import com.rennonor.SchoolDiary.pojo.CartCheckOut;
import com.rennonor.SchoolDiary.pojo.StoreLink;
import com.rennonor.SchoolDiary.pojo.StoreProduct;
import com.rennonor.SchoolDiary.pojo.StoreVendor;
import com.rennonor.SchoolDiary.services.Result;
import com.rennonor.SchoolDiary.services.models.Delivery;
import com.rennonor.SchoolDiary.services.models.Items;
import com.rennonor.SchoolDiary.services.models.OrderPickupExchangeRequest;
import com.rennonor.SchoolDiary.services.models.OrderPickupExchangeResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The store service through the app's task: a child's vendors, a vendor's products, one product, a store link, and
 * a return posted to an order (kept by the stand-in); an unknown path answers an HTTP error.
 */
@RunWith(RobolectricTestRunner.class)
public class EcommerceStoreTaskTest extends StandInTest {
    private EcommerceStoreTask task;

    @Before
    public void start() {
        task = new EcommerceStoreTask(new StoreQueries(), retrofit());
    }

    private <T> T run(Function1<Continuation<? super T>, Object> call) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> call.invoke(continuation));
    }

    /**
     * The cast is unchecked: the caller's target type decides T, so a wrong type fails only where
     * the value is used.
     */
    @SuppressWarnings("unchecked")
    private static <T> T ok(Result<?> result) {
        assertTrue(String.valueOf(result), result instanceof Result.Ok);
        return (T) ((Result.Ok<?>) result).getValue();
    }

    @Test
    public void storeIsReadAndAReturnIsPostedToTheOrder() throws Exception {
        // The explicit type argument fixes T as Result<?> so that the lambda's continuation type
        // matches the task method.
        ArrayList<StoreVendor> vendors = ok(this.<Result<?>>run(c -> task.getVendors(201L, 301L, c)));
        assertEquals("School Store", vendors.get(0).getName());
        List<StoreProduct> products = ok(this.<Result<?>>run(c -> task.getAllProductsForVendor(201L, 1L, 301L, c)));
        assertEquals("School shorts", products.get(1).getTitle());
        StoreProduct shirt = ok(this.<Result<?>>run(c -> task.getSingleProduct(201L, 701L, 301L, c)));
        assertEquals(4, shirt.getSkus().size());
        StoreLink link = ok(this.<Result<?>>run(c -> task.getStoreLinkProduct(201L, 701L, c)));
        assertEquals(Collections.singletonList(301L), link.getChildrenIds());

        // One MissingItem item whose Delivery carries 701 and the SKU id 712, sent with an empty
        // delivery address.
        OrderPickupExchangeRequest request = new OrderPickupExchangeRequest(new ArrayList<>(Collections.singletonList(
                new Items(null, new Delivery(701L, 712L), "MissingItem", null, null))), new CartCheckOut.DeliveryAddress());
        OrderPickupExchangeResponse answer = ok(this.<Result<?>>run(c -> task.pickupExchangeOrder(201L, 801L, request, false, c)));
        assertTrue(answer.getCreated());
        // The order id 801 passed to the call appears in the path under which the backend kept the
        // body.
        JsonObject sent = backend.get("/api/store/orders/801/pickup").getAsJsonObject();
        assertEquals(712, sent.getAsJsonArray("items").get(0).getAsJsonObject().getAsJsonObject("delivery").get("skuId").getAsLong());

        // Product 799 is unknown to the backend, so its HTTP error answer becomes Result.Error.
        Result<?> missing = this.<Result<?>>run(c -> task.getSingleProduct(201L, 799L, 301L, c));
        assertTrue(String.valueOf(missing), missing instanceof Result.Error);
    }
}
