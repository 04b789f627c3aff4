/*
 * Submits the pickup or exchange request for the stored order id and turns the outcome into UI
 * feedback, as a suspend block that receives a coroutine scope. While the store call runs, the
 * progress view is shown and the confirm button is hidden; both are restored before the result is
 * examined. A created order shows a toast, opens MyOrdersActivity with the child details and
 * finishes this screen. An error is toasted, refunded products are listed in a ConfirmDialog, and
 * a failed Result gives a generic toast.
 */
package com.rennonor.SchoolDiary.activity.store

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.Toast
import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.dialogs.ConfirmDialog
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.models.OrderPickupExchangeRequest
import kotlinx.coroutines.CoroutineScope

internal class SummaryScreenActivityPlaceOrderClosure(val activity: SummaryScreenActivity, val request: OrderPickupExchangeRequest, private val confirm: Boolean) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.findViewById<ProgressView>(R.id.progressView).start()
        activity.findViewById<ProgressView>(R.id.progressView).visibility = View.VISIBLE
        activity.findViewById<Button>(R.id.btn_confirm).visibility = View.GONE
        val res = activity.storeTask.pickupExchangeOrder(activity.loggedInUserId, activity.storePref.orderId, request, confirm)
        activity.findViewById<Button>(R.id.btn_confirm).visibility = View.VISIBLE
        activity.findViewById<ProgressView>(R.id.progressView).stop()
        activity.findViewById<ProgressView>(R.id.progressView).visibility = View.INVISIBLE
        if (res is Result.Ok) {
            with(res.value) {
                when {
                    // Branches are checked in order, so created wins over error and error wins
                    // over refund; if none match, nothing is shown.
                    created -> {
                        Toast.makeText(activity, "Order confirmed", Toast.LENGTH_SHORT).show()
                        val intent = Intent(activity, MyOrdersActivity::class.java)
                        intent.putExtra("child_details", activity.intent.getSerializableExtra(SummaryScreenActivity.INTENT_CHILD))
                        // With CLEAR_TOP and SINGLE_TOP, an existing MyOrdersActivity in the task
                        // is reused and the activities above it are removed.
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        activity.startActivity(intent)
                        activity.finish()
                    }
                    error != null -> Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
                    refund.isNullOrEmpty().not() -> {
                        // One out-of-stock notice per refunded product, titled from the delivery summary
                        val msg = refund!!.map { pickup ->
                            val res = activity.storePref.summary.filter { it.delivery != null }.firstOrNull { it.delivery!!.id == pickup.productId }
                            // A refund whose productId matches no delivery in the summary is
                            // titled "Product"; two refunds give two notices separated by a blank
                            // line.
                            val product = res?.delivery?.title ?: "Product"
                            "$product is currently out of stock.Refund of amount will be credited in next 7 days."
                        }
                        // The dialog's callback receives this same closure, with its request and
                        // confirm flag.
                        ConfirmDialog(TextUtils.join("\n\n", msg)).show(activity, PlaceOrderConfirmation(this@SummaryScreenActivityPlaceOrderClosure))
                    }
                }
            }
        } else Toast.makeText(activity, "Oops! something went wrong", Toast.LENGTH_SHORT).show()
    }
}
