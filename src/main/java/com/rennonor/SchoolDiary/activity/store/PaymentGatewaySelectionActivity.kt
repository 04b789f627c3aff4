/*
 * Shows the order summary for a store checkout and passes the order to the payment gateway the
 * user picks. The activity reads the CheckOut, the Child and the vendorId from the Intent that
 * launched it. It fills in the amount rows through IOUtils.getFormatedAmount and opens
 * PaymentGatewaysDialog when Proceed is tapped. The dialog calls back through
 * onPaymentGatewayRowClicked, which sends the order either to a web view or to an activity for
 * that gateway. Every launch reads the checkOut and child fields, so init must set them before any
 * click can be routed.
 */
package com.rennonor.SchoolDiary.activity.store

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import com.google.android.material.button.MaterialButton
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.BaseActivity
import com.rennonor.SchoolDiary.activity.GatewayWebViewActivity
import com.rennonor.SchoolDiary.activity.v2.AtomPaymentGatewayActivity
import com.rennonor.SchoolDiary.activity.v2.RazorPaymentGatewayActivity
import com.rennonor.SchoolDiary.activity.v3.StoreProductsListActivity
import com.rennonor.SchoolDiary.dialogs.PaymentGatewaysDialog
import com.rennonor.SchoolDiary.pojo.CheckOut
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.pojo.UserResponse
import com.rennonor.SchoolDiary.util.IOUtils
import java.util.Calendar

class PaymentGatewaySelectionActivity : BaseActivity(), PaymentGatewaysDialog.Listener {

  private lateinit var checkOut: CheckOut
  private lateinit var child: Child
  private lateinit var context: Context
  private var vendorId: Long = 0L

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout_2.payment_gateway_selection_activity)
    context = this
    init()
  }

  private fun init() {
    // The launching Intent must carry a CheckOut under "tag_ids" and a Child under
    // "child_details". If either is missing, these casts throw. vendorId falls back to 0 when the
    // extra is absent.
    checkOut = intent.getSerializableExtra("tag_ids") as CheckOut
    child = intent.getSerializableExtra("child_details") as Child
    vendorId = intent.getLongExtra("vendorId", 0L)
    val isFromKit = intent.getBooleanExtra("isFromKit", false)
    val toolbar = findViewById<Toolbar>(com.rennonor.R.id.toolbar)
    toolbar.title = toolbar.context.resources.getString(R.string.payment)
    toolbar.subtitle = child.fullName
    setSupportActionBar(toolbar)
    supportActionBar?.apply {
      setDisplayHomeAsUpEnabled(true)
      setHomeAsUpIndicator(R.drawable.btn_back)
    }
    //show free delivery cardview if deliveryChargeMessage is not empty or blank
    if (!checkOut.deliveryChargeMessage.isNullOrBlank()) {
      findViewById<CardView>(R.id.freeDeliveryLayout).visibility = View.VISIBLE
      findViewById<TextView>(R.id.messageText).text = checkOut.deliveryChargeMessage.toString()
      // The shop-more link goes back to browsing: to the kit cart when the screen was opened from
      // a kit flow, otherwise to the store product list. CLEAR_TOP with SINGLE_TOP reuses that
      // activity if it is already on the back stack and drops everything above it, and then this
      // screen finishes.
      findViewById<TextView>(R.id.shopMore).setOnClickListener {
        if (isFromKit) {
          val intent = Intent(this, CartKitActivity::class.java)
          intent.putExtra("child_details", child)
          intent.putExtra("vendorId", vendorId)
          val calendar = Calendar.getInstance()
          // The attendance date sent to the kit cart is always the current time in milliseconds.
          intent.putExtra("attendance_date", calendar.timeInMillis)
          intent.flags =
            Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
          startActivity(intent)
        } else {
          val intent = Intent(this, StoreProductsListActivity::class.java)
          intent.flags =
            Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
          intent.putExtra("payment_completed", "completed")
          intent.putExtra("child_details", child)
          startActivity(intent)
        }
        finish()
      }
    } else {
      findViewById<CardView>(R.id.freeDeliveryLayout).visibility = View.GONE
    }
    findViewById<TextView>(R.id.deliveryCharges).text = IOUtils.getFormatedAmount(
      context,
      checkOut.deliveryCharges, loggedInUserId
    )

    // The convenience fee row is shown only when the fee is non-zero. Otherwise its visibility is
    // left as the layout sets it.
    if (checkOut.convenienceFee != 0.0) {
      findViewById<TextView>(R.id.convenienceFee).visibility = View.VISIBLE
      findViewById<TextView>(R.id.convenienceFee).text = IOUtils.getFormatedAmount(
        context, checkOut.convenienceFee,
        loggedInUserId
      )
    }
    findViewById<TextView>(R.id.cardAmount).text =
      IOUtils.getFormatedAmount(this.context, checkOut.cartAmount, loggedInUserId)
    findViewById<TextView>(R.id.totalAmount).text =
      IOUtils.getFormatedAmount(this.context, checkOut.totalAmount, loggedInUserId)
    // The GST note appears only when tax is positive. For example, a tax of 18.0 gives "(Including
    // estimated GST: " followed by the formatted amount and ")".
    if (checkOut.tax > 0) {
      findViewById<TextView>(R.id.gstText).text = "(Including estimated GST: " +
          IOUtils.getFormatedAmount(this.context, checkOut.tax, loggedInUserId) + ")"
      findViewById<TextView>(R.id.gstText).visibility = View.VISIBLE
    } else {
      findViewById<TextView>(R.id.gstText).visibility = View.GONE
    }
    findViewById<MaterialButton>(R.id.proceedToPay).setOnClickListener {
      // Only the order id goes to the dialog. The chosen gateway comes back through
      // onPaymentGatewayRowClicked.
      PaymentGatewaysDialog.newInstanceForStorePayment(checkOut.orderId)
        .show(supportFragmentManager, "PaymentGatewaysDialog")
    }
  }

  /**
   * A gateway that has a webUrl always opens in the web view, whatever its name. Otherwise the
   * name is matched ignoring case, so "razorpay" picks RazorPay. A name that matches none of the
   * three still falls through to the web view, with a null Url.
   */
  private fun directToSelectedGateway(selectedGateWay: UserResponse.PaymentGatewaysV2) {
    if (selectedGateWay.webUrl != null) {
      callPaymentGatewayWebView(checkOut, selectedGateWay)
    } else {
      if (selectedGateWay.paymentGateway.equals("Citrus", ignoreCase = true)) {
        callCitrusPaymentGateway(checkOut)
      } else if (selectedGateWay.paymentGateway.equals("ATOM", ignoreCase = true)) {
        callAtomPaymentGateway(checkOut)
      } else if (selectedGateWay.paymentGateway.equals("RazorPay", ignoreCase = true)) {
        callRazorPayPaymentGateway(checkOut)
      } else {
        callPaymentGatewayWebView(checkOut, selectedGateWay)
      }
    }
  }

  override fun onPaymentGatewayRowClicked(gateway: UserResponse.PaymentGatewaysV2) {
    directToSelectedGateway(gateway)
  }

  /**
   * Citrus gets separate fields rather than the whole CheckOut, with the order id under "tag_ids".
   * Each gateway reads "tag_ids" as a different type, so the receiving activity must match what is
   * sent here.
   */
  private fun callCitrusPaymentGateway(checkOut: CheckOut) {
    val intent = Intent(context, PaymentActivity::class.java)
    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
    intent.putExtra("deliverTo", checkOut.deliverTo)
    intent.putExtra("child_details", child)
    intent.putExtra("tax", checkOut.tax)
    intent.putExtra("total_price", checkOut.price)
    intent.putExtra("tag_ids", checkOut.orderId)
    startActivity(intent)
  }

  private fun callPaymentGatewayWebView(
    checkout: CheckOut,
    selectedGateway: UserResponse.PaymentGatewaysV2
  ) {
    val intent = Intent(context, GatewayWebViewActivity::class.java)
    // In the web view flow "tag_ids" is the fixed string "1", and the order id travels as a string
    // under "storeProducts".
    intent.putExtra("tag_ids", "1")
    intent.putExtra("PaymentGateway", selectedGateway.paymentGateway)
    intent.putExtra("returnUrl", selectedGateway.returnUrl)
    intent.putExtra("Url", selectedGateway.webUrl)
    intent.putExtra("child_details", child)
    intent.putExtra("storeProducts", checkout.orderId.toString())
    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
    context.startActivity(intent)
  }

  /**
   * Atom and RazorPay both receive the whole CheckOut and the marker "WhichScreen" = "Store". This
   * screen is not finished, so it stays on the back stack under the gateway.
   */
  private fun callAtomPaymentGateway(checkOut: CheckOut) {
    val intent = Intent(context, AtomPaymentGatewayActivity::class.java)
    intent.putExtra("child_details", child)
    intent.putExtra("tag_ids", checkOut)
    intent.putExtra("WhichScreen", "Store")
    context.startActivity(intent)
  }

  private fun callRazorPayPaymentGateway(checkOut: CheckOut) {
    val intent = Intent(context, RazorPaymentGatewayActivity::class.java)
    intent.putExtra("child_details", child)
    intent.putExtra("tag_ids", checkOut)
    intent.putExtra("WhichScreen", "Store")
    context.startActivity(intent)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // Every menu item is reported as handled, but only the home arrow closes the screen.
    if (item.itemId == android.R.id.home) finish()
    return true
  }
}
