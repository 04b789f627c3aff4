/*
 * Runs the checkout screen for either a store order or a set of fee items, reading the child and
 * the payment data from its launching intent, showing the total and asking the view model for
 * gateway configuration. initViews must run before initData, since initData reads checkOut or
 * paymentIds, which initViews fills. When a result comes back for request code 1, the response key
 * and value arrays go to the view model for verification in a main-thread coroutine. A verified
 * success opens the thank-you screen with the transaction id, and every other outcome ends in a
 * dialog that closes the activity. A "WhichScreen" extra equal to "Store" selects store behaviour
 * throughout, while a missing extra selects fees.
 */
package com.rennonor.SchoolDiary.activity.v2

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.atom.mobilepaymentsdk.PayActivity
import com.rey.material.widget.Button
import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.BaseActivity
import com.rennonor.SchoolDiary.pojo.CheckOut
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.pojo.Payment
import com.rennonor.SchoolDiary.services.models.AtomAppConfigResponse
import com.rennonor.SchoolDiary.services.models.AtomPaymentVerifyStatus
import com.rennonor.SchoolDiary.util.Constants
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.viewmodels.AtomPaymentGatewayViewModel
import com.rennonor.SchoolDiary.toJson
import javax.xml.parsers.DocumentBuilder
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.TransformerException
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import org.w3c.dom.Document

/**
 * Coroutines launched here run on the main thread, because coroutineContext combines
 * Dispatchers.Main with sJob.
 */
class AtomPaymentGatewayActivity : BaseActivity(), CoroutineScope {
    private var mprod: String? = null
    private var amount: Double = 0.0
    private lateinit var paymentList: ArrayList<Payment>
    /**
     * Set from the gateway's status string and read only when verification returns null, to choose
     * which failure message to show.
     */
    private var isAtomSucces = false
    private lateinit var selectedChild: Child
    private lateinit var context: Context
    private var screen: String? = null
    private lateinit var paymentIdsString: String
    /**
     * Holds the fee ids joined by commas with no spaces, such as "12,15", and is set only on the
     * fees path.
     */
    private lateinit var paymentIds: String
    private lateinit var atomPaymentGatewayViewModel: AtomPaymentGatewayViewModel
    private lateinit var progressView: ProgressView
    private lateinit var tvAmount: TextView
    private lateinit var tvTaxCharges: TextView
    private lateinit var btnPay: Button
    private lateinit var container: RelativeLayout
    private lateinit var checkOut: CheckOut

    /**
     * Being a supervisor job, a failing child coroutine does not cancel this job or its other
     * children; onDestroy cancels the children.
     */
    val sJob: CompletableJob = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout_2.atom_payment_gateway_activity)

        context = this
        atomPaymentGatewayViewModel =
            ViewModelProviders.of(this).get(AtomPaymentGatewayViewModel::class.java)

        // Any error the view model posts is shown as a toast and closes the screen.
        atomPaymentGatewayViewModel.error.observe(this, Observer<String> { error ->
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
            finish()
        })

        atomPaymentGatewayViewModel.taxChargesText.observe(this, Observer { tvTaxCharges.text = it })

        // The gateway's terms show the screen; Pay hands them to the gateway's checkout, whose answer
        // comes back as request 1.
        atomPaymentGatewayViewModel.atomConfig.observe(this, Observer<AtomAppConfigResponse> { config ->
            progressView.stop()
            progressView.visibility = View.GONE
            container.visibility = View.VISIBLE
            if (config.isMultiProductPayment) mprod = createXmlForProducts(config.products)
            btnPay.setOnClickListener {
                startActivityForResult(Intent(context, PayActivity::class.java)
                    .putExtra("merchantId", config.merchantLogin)
                    .putExtra("txnid", config.transactionId)
                    .putExtra("amt", config.transactionAmount)
                    .putExtra("ru", config.returnUrl)
                    .putExtra("mprod", mprod), 1)
            }
        })

        initViews()
        initData()

    }

    /**
     * Store orders send fee detail ids "0" with the checkout's order id and pass 1 to
     * fetchAtomConfigNote; fees send the joined ids with order id 0 and pass 0.
     */
    private fun initData() {
        // A non-null screen other than "Store" takes neither branch, because let returns Unit and
        // the run block is skipped.
        screen?.let {
            if (it == "Store") {
                atomPaymentGatewayViewModel.feeDetailIds = "0"
                atomPaymentGatewayViewModel.orderId = checkOut.orderId
                atomPaymentGatewayViewModel.fetchAtomConfigNote(
                    loggedInUserId, 1
                )
            }
        } ?: run {
            Logger.logger("paymentList.id = $paymentList")
            atomPaymentGatewayViewModel.feeDetailIds = paymentIds
            atomPaymentGatewayViewModel.orderId = 0
            atomPaymentGatewayViewModel.fetchAtomConfigNote(
                loggedInUserId,
                0
            )
        }
    }

    private fun initViews() {
        val toolbar = findViewById<Toolbar>(com.rennonor.R.id.toolbar)

        // The safe cast leaves screen null when the extra is absent or not a String, which selects
        // the fees path.
        screen = intent.getSerializableExtra("WhichScreen") as? String
        // This cast throws if the extra is absent.
        selectedChild = intent.getSerializableExtra("child_details") as Child
        progressView = findViewById(com.rennonor.R.id.progressView)
        tvAmount = findViewById(R.id.tvAmount)
        tvTaxCharges = findViewById(R.id.tvTaxCharges)
        btnPay = findViewById(R.id.btnPay)
        container = findViewById(com.rennonor.R.id.container)
        progressView.visibility = View.VISIBLE
        progressView.start()

        screen?.let {
            if (it == "Store") {
                toolbar.title = context.resources.getString(R.string.store)
                toolbar.subtitle = selectedChild.fullName

                checkOut = intent.getSerializableExtra("tag_ids") as CheckOut
                // The total label is set only for a non-zero price, so a zero price leaves the
                // layout's default text.
                if (checkOut.price != 0.0) {
                    tvAmount.text =
                        "${context.resources.getString(R.string.total_amount)} ${"\u20B9"}${checkOut.price}"
                }
            }
        } ?: run {
            toolbar.title = context.resources.getString(R.string.fees)
            toolbar.subtitle = selectedChild.fullName

            paymentList = intent.getSerializableExtra("fees_option") as ArrayList<Payment>
            val idList = mutableListOf<Long>()
            // Sums the amounts and collects the ids; for example, payments of 100.0 and 250.5 give
            // an amount of 350.5.
            paymentList.forEach {
                amount += it.amount
                idList.add(it.id)
            }
            // The list's toString gives "[12, 15]". Removing whitespace gives "[12,15]", and the
            // substring drops the brackets to leave "12,15". An empty list gives "[]", which
            // becomes an empty string.
            paymentIdsString = idList.toString()
            if (paymentIdsString.isNotBlank()) {
                paymentIdsString = paymentIdsString.replace("\\s+".toRegex(), "")
                paymentIds = paymentIdsString.substring(1, paymentIdsString.length - 1)
            }
            Logger.logger("paymentIdsString : $paymentIds amount = $amount")

            if (amount != 0.0) {
                tvAmount.text =
                    "${context.resources.getString(R.string.total_amount)} ${"\u20B9"}$amount"
            }
        }

        setSupportActionBar(toolbar)
        // The support action bar is non-null here because setSupportActionBar was just called with
        // the toolbar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.btn_back)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        // Returning true marks every menu item as handled, not only the home arrow.
        return true
    }

    fun encodeBase64(encode: String): String? {
        println("[encodeBase64] Base64 encode : $encode")
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            println("---------INSIDE-------")
            // When data is null, nothing is verified and the screen stays as it is.
            data?.let {
                val res = it.getStringExtra("status")
                val resKey = it.getStringArrayExtra("responseKeyArray")
                val resValue = it.getStringArrayExtra("responseValueArray")

                // txId stays empty when no "mer_txn" key is present.
                var txId = ""
                resKey?.let {
                    resValue?.let {
                        // Keys and values are paired by position, so the value array is indexed
                        // with the key array's indices.
                        for (i in resKey.indices) {
                            println("  $i resKey : ${resKey[i]} resValue : ${resValue[i]}")
                            if (resKey[i] == "mer_txn") {
                                Logger.logger("txId = ${resValue[i]}")
                                txId = resValue[i]
                            }
                        }
                    }
                }

                // Success requires an exact match with this status text; any other wording counts
                // as failure.
                isAtomSucces = res == "Transaction Successful!"

                Logger.logger("Receive message -->> $res")

                // Dispatchers.Main dispatches rather than running immediately, so the lines after
                // this launch show the spinner and hide the pay controls first. The coroutine then
                // stops the spinner once verification returns.
                launch {
                    val response =
                        if (resKey != null && resValue != null) atomPaymentGatewayViewModel.atomPaymentVerify(
                            loggedInUserId,
                            resKey, resValue
                        ) else null
                    Logger.logger("response = ${response?.toJson()}")

                    progressView.stop()
                    progressView.visibility = View.GONE

                    // There are three outcomes: verified success, a verification reply with a
                    // non-success status, and no reply at all.
                    response?.let {
                        if (it.status == AtomPaymentVerifyStatus.Success) {
                            val intent = Intent(context, ThankYouPaymentActivity::class.java)
                            intent.putExtra("child_details", selectedChild)

                            screen?.let {
                                if (it == "Store") {
                                    intent.putExtra("fees_payment_id", checkOut.orderId)
                                    intent.putExtra("tag_ids", "Store")
                                }
                            } ?: run {
                                intent.putExtra("tag_ids", "null")
                            }
                            // CLEAR_TOP with SINGLE_TOP reuses an existing thank-you activity in
                            // the task and removes the activities above it, instead of stacking a
                            // new copy.
                            intent.flags =
                                Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP

                            intent.putExtra(Constants.TRANSACTIONID, txId)

                            startActivity(intent)
                            finish()

                            Toast.makeText(context, res, Toast.LENGTH_LONG).show()
                        } else {
                            // The server's message is preferred, and the generic failure text is
                            // the fallback.
                            val message =
                                it.message ?: resources.getString(R.string.atom_payment_failed)
                            showAlertDialogForPaymentFail(message)
                        }
                    } ?: run {
                        // When there is no verification reply but the gateway reported success,
                        // the message says the payment went through but the follow-up failed,
                        // worded for store or for fees.
                        if (isAtomSucces) {//Atom payment success but our APi failed
                            screen?.let {
                                if (it == "Store") {
                                    showAlertDialogForPaymentFail(
                                        resources.getString(R.string.payment_gateway_success_but_our_api_fail_message_for_store)
                                    )
                                }
                            } ?: run {
                                showAlertDialogForPaymentFail(
                                    resources.getString(R.string.payment_gateway_success_but_our_api_fail_message_for_fees)
                                )
                            }

                        } else {
                            showAlertDialogForPaymentFail(
                                resources.getString(R.string.atom_payment_failed)
                            )
                        }
                    }
                }

                progressView.start()
                progressView.visibility = View.VISIBLE
                tvAmount.visibility = View.GONE
                tvTaxCharges.visibility = View.GONE
                btnPay.visibility = View.GONE

            }
        }
    }

    /**
     * The dialog cannot be cancelled, so only OK dismisses it. OK also finishes the activity, so
     * every failure path closes the screen.
     */
    private fun showAlertDialogForPaymentFail(message: String) {
        val builder = AlertDialog.Builder(context)
        builder.setCancelable(false)

        //Dialog title
        builder.setTitle(context.resources.getString(R.string.app_name))

        //Dialog message
        builder.setMessage(
            message
        )
        builder.setPositiveButton(
            context.resources.getString(R.string.ok)
        ) { dialog, _ ->
            dialog.cancel()
            finish()
        }

        //Create alert dialog box and show it on screen
        builder.show()
    }

    /**
     * Builds a products element holding one product per response item, each with id, name and
     * amount children. It serializes the document to a string and strips the XML declaration,
     * returning null on a TransformerException.
     */
    private fun createXmlForProducts(productsResponse: ArrayList<AtomAppConfigResponse.Product>): String? {

        val factory = DocumentBuilderFactory.newInstance()
        val builder: DocumentBuilder
        val doc: Document

        //products
        val products = ArrayList<String>()
        products.add("1,TWO,5")
        products.add("2,NSE,2000")

        try {
            builder = factory.newDocumentBuilder()
            doc = builder.newDocument()

            val mainRootElement = doc.createElement("products")
            doc.appendChild(mainRootElement)
            for (item in productsResponse) {
                // Destructuring takes the item's first three components as id, name and amount, in
                // that order.
                val (id, name, amount) = item

                //product
                val product = doc.createElement("product")

                mainRootElement.appendChild(product)

                //id
                val elementId = doc.createElement("id")
                elementId.appendChild(doc.createTextNode(id.toString()))

                product.appendChild(elementId)

                //name
                val elementCode = doc.createElement("name")
                elementCode.appendChild(doc.createTextNode(name))

                product.appendChild(elementCode)

                //amount
                val elementAmount = doc.createElement("amount")
                elementAmount.appendChild(doc.createTextNode(amount.toString()))

                product.appendChild(elementAmount)

            }
            val source = DOMSource(doc)
            val writer = java.io.StringWriter()
            val result = StreamResult(writer)

            val transformerFactory = TransformerFactory.newInstance()
            val transformer = transformerFactory.newTransformer()
            transformer.transform(source, result)

            writer.flush()
            // The transformer output starts with a declaration such as <?xml version="1.0"
            // encoding="UTF-8"?><products>…. Splitting on "?" gives "<", then the declaration
            // text, then "><products>…", and index 2 is that last part.
            val temp =
                writer.toString().split("\\?".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[2]
            val s =
                writer.toString().split("\\?".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[2]
            // s equals temp, so the substring below drops only the leading ">", leaving
            // "<products>…</products>".
            val last: Int = s.length
            val xml = temp.substring(1, last)
            Logger.logger("Product XML : $xml")
            return xml
        } catch (tce: TransformerException) {
            tce.printStackTrace()
        }

        return null
    }

    override fun onDestroy() {
        // Cancelling the children before destruction stops a pending verification from touching
        // views or starting activities afterwards.
        sJob.cancelChildren()
        super.onDestroy()
    }
}
