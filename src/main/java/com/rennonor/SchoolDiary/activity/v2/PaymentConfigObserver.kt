/*
 * Reacts to the Razorpay config delivered to RazorPaymentGatewayActivity. It replaces the progress
 * view with the content container, copies the payment id and amount onto the activity, writes the
 * amount text with the convenience fee, and installs PayButtonClickListener. The amount must be
 * set before the listener exists, because the listener reads it from the activity when clicked.
 */
package com.rennonor.SchoolDiary.activity.v2

import android.text.TextUtils
import android.view.View

import androidx.lifecycle.Observer

import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.pojo.UserResponse
import com.rennonor.SchoolDiary.services.models.RazorPayAppConfigResponse
import com.rennonor.SchoolDiary.toJson
import com.rennonor.SchoolDiary.util.Logger

internal class PaymentConfigObserver(internal val activity: RazorPaymentGatewayActivity) :
    Observer<RazorPayAppConfigResponse> {
    override fun onChanged(razorConfig: RazorPayAppConfigResponse?) {
        // The spinner is hidden even for a null config, so the screen becomes visible without the
        // pay button being wired by this emission.
        this.activity.progressView.stop()
        activity.progressView.visibility = View.GONE
        activity.container.visibility = View.VISIBLE

        // The user is looked up before the null check, so this lookup runs on every emission.
        val userResponse: UserResponse? =
            UserPreferenceManager.forUser(activity.loggedInUserId, activity.context)
                .currentUser

        if (razorConfig == null) return

        Logger.logger("razorConfig = " + razorConfig.toJson())


        activity.paymentDetailId = razorConfig.paymentId
        // Kept on the activity because PayButtonClickListener reads amountString at click time.
        activity.amountString = razorConfig.transactionAmount

        // TextUtils.isEmpty treats null as empty, so the fee line appears only when a charge is
        // present.
        if (!TextUtils.isEmpty(razorConfig.rennonorFlatCharge)) {
            // With screen null, amount 500 and charge 10, the text reads total label ₹500 + fee
            // label ₹10. "Store" uses checkOut.price, and any other screen value leaves tvAmount
            // unchanged.
            if (activity.screen == null) {
                activity.tvAmount.text =
                    activity.context.resources.getString(R.string.total_amount) + " ₹" + activity.amount + " + " + activity.context.resources.getString(
                        R.string.convenience_fees
                    ) + " ₹" + razorConfig.rennonorFlatCharge
            } else {
                if (activity.screen == "Store") {
                    activity.tvAmount.text =
                        activity.context.resources.getString(R.string.total_amount) + " ₹" + activity.checkOut.price + " + " + activity.context.resources.getString(
                            R.string.convenience_fees
                        ) + " ₹" + razorConfig.rennonorFlatCharge
                }

            }
        }


        // Each emission replaces the earlier listener, so a click always uses the most recent
        // config.
        activity.btnPay.setOnClickListener(
            PayButtonClickListener(this, razorConfig, userResponse)
        )
    }
}
