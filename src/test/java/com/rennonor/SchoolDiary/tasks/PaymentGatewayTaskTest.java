/*
 * Gets the payment gateway task from the application's data-tasks component and runs it against
 * the backend. Two callback methods fetch a fee's note and app configuration; their answers are
 * collected into lists and awaited together. Two suspend verify calls, run through runBlocking,
 * report the outcome of payments the gateway never completed. With the backend stopped, the note
 * callback delivers an unsuccessful response with the task's error text.
 */
package com.rennonor.SchoolDiary.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.services.Result;
import com.rennonor.SchoolDiary.services.models.AtomAppConfigResponse;
import com.rennonor.SchoolDiary.services.models.AtomPaymentVerify;
import com.rennonor.SchoolDiary.services.models.AtomPaymentVerifyResponse;
import com.rennonor.SchoolDiary.services.models.AtomPaymentVerifyStatus;
import com.rennonor.SchoolDiary.services.models.RazorPayPaymentVerify;
import com.rennonor.SchoolDiary.services.models.RazorPaymentVerifyResponse;
import com.rennonor.SchoolDiary.services.models.RazorPaymentVerifyStatus;
import com.rennonor.SchoolDiary.services.response.RetrofitResponse;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Atom's note and terms through the app's PaymentGatewayTask; the school's check of a payment the gateway stand-in never made says failed. */
@RunWith(RobolectricTestRunner.class)
public class PaymentGatewayTaskTest extends StandInTest {
    /**
     * Held as the interface, so only the methods it declares are exercised.
     */
    private IPaymentGatewayTask task;

    @Before
    public void start() {
        task = ((AppRennonor) RuntimeEnvironment.getApplication()).getDataTasksComponent().getPaymentGatewayTask();
    }

    @Test
    public void atomNoteAndTermsOfAFeeArrive() throws Exception {
        List<RetrofitResponse<String, String>> notes = new ArrayList<>();
        List<RetrofitResponse<AtomAppConfigResponse, String>> configs = new ArrayList<>();
        // Both calls answer through callbacks that may arrive in either order, so each goes to its
        // own list.
        task.getAtomConfigNote(201L, 0, note -> { notes.add(note); return Unit.INSTANCE; });
        task.getAtomAppConfig(201L, "9001", 0L, config -> { configs.add(config); return Unit.INSTANCE; });
        // The wait ends when both lists together hold two answers, one from each call.
        waitFor(() -> notes.size() + configs.size() == 2);
        assertEquals("A convenience fee of 10 applies to online payments.", notes.get(0).getResult());
        assertEquals("ATOM-7001", configs.get(0).getResult().getTransactionId());
        // The flat charge comes back as the text 10, the same amount the note names.
        assertEquals("10", configs.get(0).getResult().getRennonorFlatCharge());
    }

    @Test
    public void unpaidPaymentsAreVerifiedAsFailed() throws Exception {
        AtomPaymentVerify atom = new AtomPaymentVerify();
        atom.setMerchantTransactionId("ATOM-7001");
        // With response code F, the school's verify answer is expected to report Failed.
        atom.setResponseCode("F");
        Result<AtomPaymentVerifyResponse> atomResult = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> task.postAtomPaymentVerify(201L, atom, continuation));
        assertEquals(AtomPaymentVerifyStatus.Failed, ((Result.Ok<AtomPaymentVerifyResponse>) atomResult).getValue().getStatus());
        // The body the backend kept names the merchant transaction under mer_txn, the key the
        // request serialises it to.
        assertEquals("ATOM-7001", backend.get("/api/paymentgateway/atom/verify").getAsJsonObject().get("mer_txn").getAsString());

        RazorPayPaymentVerify razor = new RazorPayPaymentVerify();
        // 9001 is the payment detail id that the config call above was made with.
        razor.setPaymentDetailId("9001");
        Result<RazorPaymentVerifyResponse> razorResult = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> task.postRazorPaymentVerify(201L, razor, continuation));
        assertEquals(RazorPaymentVerifyStatus.Failed, ((Result.Ok<RazorPaymentVerifyResponse>) razorResult).getValue().getStatus());
    }

    @Test
    public void unreachableServerAnswersTheError() throws Exception {
        backend.stop();
        List<RetrofitResponse<String, String>> notes = new ArrayList<>();
        task.getAtomConfigNote(201L, 0, note -> { notes.add(note); return Unit.INSTANCE; });
        waitFor(() -> !notes.isEmpty());
        assertFalse(notes.get(0).isSuccess());
        // The error text is the one the task supplies for a failed call, quoted exactly.
        assertEquals("Error occured", notes.get(0).getError());
    }
}
