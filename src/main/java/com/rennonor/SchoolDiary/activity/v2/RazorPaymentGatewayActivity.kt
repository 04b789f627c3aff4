/*
 * Runs a Razorpay checkout screen for either a store order or a set of fee payments, chosen by the
 * "WhichScreen" intent extra. onCreate binds the view model's LiveData observers, then initViews
 * reads the intent and shows the total, and initData asks the view model for the gateway
 * configuration. The gateway then calls back onPaymentSuccess or onPaymentError. On success the
 * payment id is verified on the main-thread coroutine scope, and the result either opens the
 * thank-you screen or shows a blocking dialog that closes this activity.
 */
package com.rennonor.SchoolDiary.activity.v2

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.razorpay.PaymentResultListener
import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.BaseActivity
import com.rennonor.SchoolDiary.pojo.CheckOut
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.pojo.Payment
import com.rennonor.SchoolDiary.services.models.RazorPaymentVerifyStatus
import com.rennonor.SchoolDiary.toJson
import com.rennonor.SchoolDiary.util.Constants
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.viewmodels.RazorPaymentGatewayViewModel

import java.io.Serializable

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class RazorPaymentGatewayActivity : BaseActivity(), PaymentResultListener, CoroutineScope {

    /**
     * Holds "Store" for store orders and null for fee payments; any other non-null value matches
     * no branch, so neither the store nor the fee path runs.
     */
    internal var screen: String? = null
    private lateinit var selectedChild: Child
    /**
     * Running sum of the selected fees' amounts, built in initViews; it starts at 0.0 and is only
     * added to.
     */
    internal var amount: Double = 0.0
    private lateinit var tvTaxCharges: TextView
    private lateinit var paymentList: ArrayList<Payment>
    internal lateinit var context: Context
    private lateinit var razorPaymentGatewayViewModel: RazorPaymentGatewayViewModel
    private lateinit var paymentIdsString: String
    private lateinit var paymentIds: String
    internal lateinit var progressView: ProgressView
    internal lateinit var container: RelativeLayout
    internal lateinit var btnPay: Button
    internal lateinit var checkOut: CheckOut
    internal lateinit var paymentDetailId: String
    /**
     * Set before verification starts, so a null verify response is reported as a gateway success
     * whose server check failed.
     */
    private var isRazorSuccess = false
    internal lateinit var amountString: String
    internal lateinit var tvAmount: TextView

    /**
     * Coroutines launched here run on the main thread, so they can touch views directly; the
     * SupervisorJob keeps one failed child from cancelling the others.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob
    val sJob = SupervisorJob()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout_2.razor_payment_gateway_activity)
        context = this@RazorPaymentGatewayActivity
        razorPaymentGatewayViewModel = ViewModelProviders.of(this).get(RazorPaymentGatewayViewModel::class.java)

        // Any error from the view model shows a toast and closes the screen.
        razorPaymentGatewayViewModel.error.observe(this, Observer<String> {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            finish()
        })


        // LiveData delivers only once the activity is started, so tvTaxCharges is already bound by
        // initViews when this runs.
        razorPaymentGatewayViewModel.taxChargesText.observe(this, Observer {
            tvTaxCharges.text = it
        })

        razorPaymentGatewayViewModel.razorConfig.observe(this, PaymentConfigObserver(this))

        // initViews must run first because initData reads checkOut or paymentIds, which initViews
        // sets.
        initViews();
        initData()

    }

    private fun initData() {
        screen?.let {
            when (it) {
                "Store" -> {
                    // Store orders pass 1, the id string "0" and the order id; fee payments pass
                    // 0, the joined payment ids and 0.
                    razorPaymentGatewayViewModel.fetchRazorPayConfigNote(loggedInUserId, 1, "0", checkOut.orderId)
                }
            }
        } ?: run {
            razorPaymentGatewayViewModel.fetchRazorPayConfigNote(loggedInUserId, 0, paymentIds, 0)
        }
    }

    private fun initViews() {
        val toolbar: Toolbar = findViewById(com.rennonor.R.id.toolbar)
        // The safe cast leaves screen null when the extra is absent, which selects the fee path.
        screen = intent.getSerializableExtra("WhichScreen") as? String
        selectedChild = intent.getSerializableExtra("child_details") as Child
        container = findViewById(com.rennonor.R.id.container)
        progressView = findViewById(com.rennonor.R.id.progressView)
        btnPay = findViewById(R.id.btnPay)
        tvTaxCharges = findViewById(R.id.tvTaxCharges)
        tvAmount = findViewById(R.id.tvAmount)
        progressView.visibility = View.VISIBLE
        progressView.start()

        screen?.let {
            when (it) {
                "Store" -> {
                    toolbar.title = context.resources.getString(R.string.store)
                    toolbar.subtitle = selectedChild.fullName
                    // Only the store path sets checkOut; the fee path sets paymentList and
                    // paymentIds instead.
                    checkOut = intent.getSerializableExtra("tag_ids") as CheckOut
                    if (checkOut.price != 0.0) {
                        // The total is shown only when it is non-zero; 0.0 leaves the layout's
                        // default text.
                        tvAmount.text = "${context.resources.getString(R.string.total_amount)} " + "\u20B9${checkOut.price}"
                    }
                }
            }
        } ?: run {
            toolbar.title = context.resources.getString(R.string.fees)
            toolbar.subtitle = selectedChild.fullName
            paymentList = intent.getSerializableExtra("fees_option") as ArrayList<Payment>
            val arrayPaymentIds = ArrayList<Long>()
            for (feesType in paymentList) {
                amount += feesType.amount
                arrayPaymentIds.add(feesType.id)
            }
            // Turns the id list into a comma-joined string, for example [12, 15] gives "[12, 15]",
            // then "[12,15]" after removing whitespace, then "12,15" after dropping the brackets.
            // An empty list gives "[]" and then "".
            paymentIdsString = arrayPaymentIds.toString()
            if (!paymentIdsString.isBlank()) {
                paymentIdsString = paymentIdsString.replace("\\s+".toRegex(), "")
                paymentIds = paymentIdsString.substring(1, paymentIdsString.length - 1)
            }
            Logger.logger("paymentIdsString : $paymentIds amount = $amount")
            // With fees of 500.0 and 250.0 the label reads the total-amount string followed by
            // ₹750.0.
            if (amount != 0.0) {
                tvAmount.text = "${context.resources.getString(R.string.total_amount)} " + "\u20B9$amount"
            }
        }
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.btn_back)
    }


    override fun onPaymentSuccess(razorpayPaymentID: String) {
        // Hides the payment form behind the progress spinner while the server verifies the
        // payment.
        progressView.start()
        progressView.visibility = View.VISIBLE
        container.visibility = View.GONE
        try {
            Logger.logger("razorpayPaymentID = $razorpayPaymentID")
        } catch (e: Exception) {
            Log.e("tagSuccess", "Exception in onPaymentSuccess", e)
        }
        isRazorSuccess = true
        launch {
            // This suspends on the main dispatcher until verification returns; amountString and
            // paymentDetailId must already be set before the gateway reports success.
            val response = razorPaymentGatewayViewModel.razorPaymentVerify(loggedInUserId, amountString, razorpayPaymentID, paymentDetailId)

            Logger.logger("response = ${response?.toJson()}")
            progressView.stop()
            progressView.visibility = View.GONE
            if(response != null) {
                if (response.status == RazorPaymentVerifyStatus.Success) {
                    val thankYou = Intent(this@RazorPaymentGatewayActivity, ThankYouPaymentActivity::class.java)
                    thankYou.putExtra("child_details", selectedChild as Serializable)
                    screen?.let {
                        when (it) {
                            "Store" -> {
                                thankYou.putExtra("fees_payment_id", checkOut.orderId)
                                thankYou.putExtra("tag_ids", "Store")
                            }
                            else -> {}
                        }
                    } ?: run {
                        // The fee path sends the literal string "null" as tag_ids, not a null
                        // extra.
                        thankYou.putExtra("tag_ids", "null")
                    }
                    // CLEAR_TOP with SINGLE_TOP reuses an existing thank-you screen in the back
                    // stack instead of stacking a new one.
                    thankYou.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    thankYou.putExtra(Constants.TRANSACTIONID, razorpayPaymentID)
                    startActivity(thankYou)
                    this@RazorPaymentGatewayActivity.finish()
                } else {
                    // Falls back to the generic failure text when the server gives no message.
                    showAlertDialogForPaymentFail(response.message ?: resources.getString(R.string.atom_payment_failed))
                }
            } else {
                if (isRazorSuccess) {
                    screen?.let {
                        when (it) {
                            "Store" -> {
                                showAlertDialogForPaymentFail(resources.getString(R.string.payment_gateway_success_but_our_api_fail_message_for_store))
                            }
                        }
                    } ?: run {
                        showAlertDialogForPaymentFail(resources.getString(R.string.payment_gateway_success_but_our_api_fail_message_for_fees))
                    }
                } else {
                    showAlertDialogForPaymentFail(resources.getString(R.string.atom_payment_failed))
                }
            }

        }
    }

    /**
     * Every gateway error code, including a user cancel, shows the same "Transaction cancelled!"
     * dialog; the code and response are only logged.
     */
    override fun onPaymentError(code: Int, response: String) {
        container.visibility = View.GONE
        try {
            showAlertDialogForPaymentFail("Transaction cancelled!")
            Log.e("tagFailed", "onPaymentErrorException in onPaymentError " + code + " " + response)
        } catch (e: Exception) {
            Log.e("tagFailed", "Exception in onPaymentError", e)
        }

        progressView.visibility = View.GONE
        progressView.stop()
    }


    /**
     * The dialog cannot be dismissed by back or an outside tap, so OK is the only way out, and it
     * finishes the activity.
     */
    private fun showAlertDialogForPaymentFail(message: String) {
        val builder = AlertDialog.Builder(context)
        builder.setCancelable(false)
        builder.setTitle(context.resources.getString(R.string.app_name))
        builder.setMessage(message)
        builder.setPositiveButton(context.resources.getString(R.string.ok), { dialogInterface, _ ->
            dialogInterface.cancel()
            finish()

        })
        builder.show()
    }
    /**
     * Only the toolbar's up arrow closes the screen, but every item is reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home){
            finish()
        }
        return true
    }

    override fun onDestroy() {
        // Cancels any verification still running, so its result never reaches views of a destroyed
        // activity; the job itself stays usable.
        sJob.cancelChildren()
        super.onDestroy()
    }
}
