/*
 * Shows a summary of stored exchange and return entries in two lists, one of their delivery parts
 * and one of their pickup parts, and turns them into an order request. All state comes from
 * storePref: its summary entries feed both lists and the request, and its address fields decide
 * what is sent. The usual path is confirm, which opens DeliveryAddressActivity, then
 * onActivityResult, which saves the chosen address and builds the request, then placeOrder, which
 * launches SummaryScreenActivityPlaceOrderClosure on the main thread.
 */
package com.rennonor.SchoolDiary.activity.store

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.StoreExchangeReturnPreferenceManager
import com.rennonor.SchoolDiary.activity.BaseActivity
import com.rennonor.SchoolDiary.adapter.SummaryAdapter
import com.rennonor.SchoolDiary.pojo.CartCheckOut
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.services.models.Delivery
import com.rennonor.SchoolDiary.services.models.Items
import com.rennonor.SchoolDiary.services.models.OrderPickupExchangeRequest
import com.rennonor.SchoolDiary.services.models.Pickup
import com.rennonor.SchoolDiary.tasks.IEcommerceStoreTask
import com.rennonor.SchoolDiary.toJson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

class SummaryScreenActivity: BaseActivity(), CoroutineScope {



    internal val storePref by lazy { StoreExchangeReturnPreferenceManager(this) }

    private lateinit var child: Child
    internal val storeTask: IEcommerceStoreTask by lazy { StoreTaskFactory }

    private var summaryAdapterOne: SummaryAdapter? =null
    private var summaryAdapterTwo: SummaryAdapter? =null

    /**
     * Parent of every coroutine launched here; being a SupervisorJob, one failed order launch does
     * not cancel the scope for later launches.
     */
    val sJob = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob
    companion object {
        const val INTENT_CHILD = "INTENT_CHILD"
        /**
         * The Child goes in as an extra that init reads back with getSerializableExtra and a
         * non-null cast, so it must not be null.
         */
        fun navigate(context: Context, child: Child) {
            val intent = Intent(context, SummaryScreenActivity::class.java).apply {
                this.putExtra(INTENT_CHILD, child)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout_2.activity_summary_screen)
         init()
    }

    private fun init() {
        // Throws if the activity was started without INTENT_CHILD, since the cast is not nullable.
        child = intent.getSerializableExtra(INTENT_CHILD) as Child
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.btn_back)
        }
        // An entry holding both a delivery and a pickup appears in both lists; an entry with
        // neither appears in none.
        summaryAdapterOne = SummaryAdapter(ArrayList(storePref.summary.filter { it.delivery != null }.map { it.delivery!! }),this@SummaryScreenActivity)
        summaryAdapterTwo = SummaryAdapter(ArrayList(storePref.summary.filter { it.pickup!= null }.map { it.pickup!! }),this@SummaryScreenActivity)
        findViewById<RecyclerView>(R.id.list_delivered).apply {
            layoutManager = LinearLayoutManager(this@SummaryScreenActivity)
            setHasFixedSize(true)
            adapter = summaryAdapterOne
        }
        findViewById<RecyclerView>(R.id.list_returned).apply {
            layoutManager = LinearLayoutManager(this@SummaryScreenActivity)
            setHasFixedSize(true)
            adapter = summaryAdapterTwo
        }
    }

    /**
     * Bound as a click handler taking a View; it always ends by opening address selection, even
     * after placing an order when an address is already saved.
     */
    fun confirm(view: View? ){
        if(storePref.newAddress!=null) {
            val instanItems = storePref.summary.filter { (it.delivery != null || it.pickup != null) && it.returnOrExchangeType != null }.map{
                    Items(if(it.pickup != null) Pickup(it.pickup?.id,it.pickup?.skus?.firstOrNull()?.id) else null ,
                        if(it.delivery != null)Delivery(it.delivery?.id,it.delivery?.skus?.firstOrNull()?.id) else null,it.returnOrExchangeType?.value,it.remarks,it.media?.let {
                                ArrayList(it.toList())
                    })
            }

            val payloadforSummary = OrderPickupExchangeRequest(ArrayList(instanItems),storePref.newAddress)
            placeOrder(payloadforSummary, false)
            Log.d("SummaryScreen","payloadforSummary===="+ payloadforSummary.toJson())

        }

        val intent = Intent(this, DeliveryAddressActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

            putExtra(
                "deliverTo",
                "address"
            )
            putExtra("IS_EXCHANGE_OR_RETURN_ORDER", true)

            storePref.origianlAddress?.let{
                putExtra("DELIVERY_ADDRESS", it)
            }
            putExtra("child_details", child)

            // Reads the first selected product, so selectedProducts must be non-empty or this
            // throws.
            putExtra("vendorId", storePref.selectedProducts[0].vendorId)
        }
        // 568 must match the request code checked in onActivityResult.
        startActivityForResult(intent, 568)

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode==568 && resultCode==Activity.RESULT_OK){
            // Casts without a null check, so a RESULT_OK reply lacking DELIVERY_ADDRESS_RESULT
            // throws here.
            val deliveryAddress = data?.getSerializableExtra("DELIVERY_ADDRESS_RESULT") as CartCheckOut.DeliveryAddress
            // Saving it makes the next confirm take its first branch.
            storePref.newAddress = deliveryAddress
            findViewById<Button>(R.id.btn_confirm).text = "Confirm"

            // Only entries with a delivery or pickup and a chosen type are sent, and each keeps
            // just its first SKU: a pickup with id 7 and SKUs 11 and 12 becomes Pickup(7, 11).
            val payloadforSummary = OrderPickupExchangeRequest(ArrayList(storePref.summary.filter { (it.delivery != null||it.pickup!=null)  && it.returnOrExchangeType !=null}.map{
                Items(if(it.pickup != null) Pickup(it.pickup?.id,it.pickup?.skus?.firstOrNull()?.id) else null ,
                    if(it.delivery != null)Delivery(it.delivery?.id,it.delivery?.skus?.firstOrNull()?.id) else null,it.returnOrExchangeType?.value,it.remarks?.toString(),it.media?.let {
                        ArrayList(it.toList())
                    })
            }),deliveryAddress)
            Log.d("SummaryScreen","payloadforSummary===="+ payloadforSummary.toJson())
            placeOrder(payloadforSummary, false)
            return
        }

    }

    fun placeOrder(request : OrderPickupExchangeRequest, confirm: Boolean) {
        // Runs SummaryScreenActivityPlaceOrderClosure on the main dispatcher under sJob; both callers here pass false,
        // and only PlaceOrderConfirmation repeats the call with true.
        this.launch(block = SummaryScreenActivityPlaceOrderClosure(this, request, confirm))
    }

    override fun onDestroy() {
        sJob.cancel()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        // Returns true for every item, so all menu items count as handled.
        return true
    }

}
