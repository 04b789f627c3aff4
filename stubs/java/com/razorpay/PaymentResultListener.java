// Stand-in for Razorpay Checkout's result callback (com.razorpay, checkout's served AAR is empty): the
// activity that opens a checkout implements it and hears how the payment ended.
package com.razorpay;

public interface PaymentResultListener {

    void onPaymentSuccess(String razorpayPaymentID);

    void onPaymentError(int code, String response);
}
