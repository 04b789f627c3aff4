/*
 * Opens Razorpay Checkout when the pay button is clicked. Options are built from the merchant
 * config, the amount stored on the observer's activity and the user's email and phone. Any
 * exception while building or opening the checkout is shown as a short toast.
 */
package com.rennonor.SchoolDiary.activity.v2

import android.app.Activity
import android.view.View
import android.widget.Toast

import com.razorpay.Checkout
import com.rennonor.SchoolDiary.pojo.UserResponse
import com.rennonor.SchoolDiary.services.models.RazorPayAppConfigResponse

import org.json.JSONObject

internal class PayButtonClickListener(
    private val observer: PaymentConfigObserver,
    private val config: RazorPayAppConfigResponse,
    private val userResponse: UserResponse?
) : View.OnClickListener {
    override fun onClick(v: View?) {

        // The activity comes through the observer, which stores amountString before it installs
        // this listener.
        val activity: Activity = observer.activity
        val checkout = Checkout()

        try {
            val options = JSONObject()

            options.put(
                "name",
                config.merchantName
            )

            options.put(
                "image",
                "https://s3.amazonaws.com/rzp-mobile/images/rzp.png"
            )

            options.put(
                "currency",
                config.transactionCurrency
            )

            // amountString is read at click time, not when the listener is created.
            options.put("Amount", observer.activity.amountString)

            checkout.setKeyID(
                config.merchantKeyId
            )

            val prefill = JSONObject()
            // With org.json, putting a null value removes the key, so a missing user or phone
            // leaves that prefill field out.
            prefill.put("email", userResponse?.email)
            prefill.put("contact", userResponse?.phone?.nationalNumber)
            options.put("prefill", prefill)

            val notes = JSONObject()
            // The config's paymentId travels with the checkout inside the notes object.
            notes.put(
                "payment_id",
                config.paymentId
            )
            options.put("notes", notes)

            checkout.open(activity, options)

        } catch (e: Exception) {
            // JSON errors and Checkout errors alike end here, and the stack trace is also printed.
            Toast.makeText(activity, "Error in payment: " + e.localizedMessage, Toast.LENGTH_SHORT)
                .show()
            e.printStackTrace()
        }
    }

}
