// Stand-in for Razorpay Checkout (com.razorpay, checkout's served AAR is empty; a billing service): no
// payment sheet and no gateway. open() ends every payment unpaid: the opening activity, when it is a
// PaymentResultListener, hears onPaymentError with Razorpay's "payment cancelled" code (0) on the main thread.
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {

    private String keyId;

    public void setKeyID(String keyId) {
        this.keyId = keyId;
    }

    public void open(final Activity activity, final JSONObject options) {
        if (!(activity instanceof PaymentResultListener)) return;
        final PaymentResultListener listener = (PaymentResultListener) activity;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPaymentError(0, "{\"error\":{\"code\":\"BAD_REQUEST_ERROR\",\"description\":\"Payment not completed (stand-in, key " + keyId + ")\"}}");
            }
        });
    }
}
