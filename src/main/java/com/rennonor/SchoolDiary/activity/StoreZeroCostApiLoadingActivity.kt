/*
 * Shows a spinner while a zero-cost store checkout runs through StoreZeroCostApiLoadingViewModel,
 * then routes the user based on the result. onCreate reads the vendor, child and optional product
 * list from the intent extras, sets up the toolbar and calls getData. getData starts the request
 * and observes the checkOut and onError LiveData on this activity's lifecycle. Status 0 opens the
 * next step chosen by deliverTo, statuses 1 to 3 show a message and close, and a failure shows a
 * generic error and closes. Each handled outcome calls finish, so this screen drops out of the
 * back stack once it has routed.
 */
package com.rennonor.SchoolDiary.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.store.DeliveryAddressActivity
import com.rennonor.SchoolDiary.activity.store.PaymentGatewaySelectionActivity
import com.rennonor.SchoolDiary.pojo.CheckOut
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.services.models.CheckOutStatus
import com.rennonor.SchoolDiary.services.models.ZeroCostProductCheckoutRequest
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.viewmodels.StoreZeroCostApiLoadingViewModel

class StoreZeroCostApiLoadingActivity : AppCompatActivity() {
    /**
     * This is assigned only when the "productList" extra is present, and the "configurable" route
     * reads it. Callers that can reach that route must pass the list.
     */
    private lateinit var productIds: ArrayList<Long>
    /**
     * This defaults to 0 when the "vendorId" extra is absent, and is forwarded unchanged to every
     * next screen.
     */
    private var vendorId: Long = 0
    private lateinit var child: Child
    private lateinit var storeViewModel: StoreZeroCostApiLoadingViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_zero_cost_api_loading)
        // The view model is scoped to this activity, so it outlives configuration changes.
        storeViewModel = ViewModelProviders.of(this).get(StoreZeroCostApiLoadingViewModel::class.java)
        vendorId = intent.getLongExtra("vendorId",0L)
        // The cast throws if the "child_details" extra is missing or is not a Child.
        child = intent.getSerializableExtra("child_details") as Child
        if(intent.getSerializableExtra("productList") != null){
            productIds = intent.getSerializableExtra("productList") as ArrayList<Long>
        }
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = resources.getString(R.string.store)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.btn_back)
        // The spinner keeps running until the activity finishes or onError stops it.
        findViewById<ProgressView>(R.id.progressView).start()
        findViewById<ProgressView>(R.id.progressView).visibility = View.VISIBLE
        getData()
    }

    fun getData(){
        // The "checkoutRequest" extra must be a ZeroCostProductCheckoutRequest. Its skuId is later
        // forwarded as "WhichScreen" on the configurable route.
        val checkoutRequest = intent.getSerializableExtra("checkoutRequest") as ZeroCostProductCheckoutRequest
        // The request starts before the observers are registered. LiveData delivers its latest
        // value to an observer when it becomes active, so an early result is still received.
        storeViewModel.getCheckOutObject(AppRennonor.getLoggedInUserId(), vendorId,checkoutRequest)
        storeViewModel.checkOut.observe(this, object : Observer<CheckOutStatus> {
            override fun onChanged(checkOutStatus: CheckOutStatus) {
                // Codes 1, 2 and 3 map to the empty-cart, items-changed and price-changed
                // messages. Any other code except 0 leaves the spinner running and the screen
                // open.
                when (checkOutStatus.statusCode) {
                    0 -> {
                        // Only the exact strings "School" and "configurable" get their own routes.
                        // Any other value, including null, goes to the delivery address screen
                        // together with that value.
                        when(checkOutStatus.deliverTo){
                            "School" -> {
                                val myIntent =  Intent(this@StoreZeroCostApiLoadingActivity, PaymentGatewaySelectionActivity::class.java)
                                myIntent.putExtra("child_details", child)
                                // Only statusCode and deliverTo are copied into a fresh CheckOut,
                                // which is passed as "tag_ids".
                                val checkOutObject =CheckOut()
                                checkOutObject.statusCode = checkOutStatus.statusCode
                                checkOutObject.deliverTo =  checkOutStatus.deliverTo
                                myIntent.putExtra("tag_ids", checkOutObject)
                                myIntent.putExtra("vendorId",vendorId)
                                startActivity(myIntent)
                                finish()
                            }
                            "configurable" -> {
                                // build produces an intent carrying the new engine and the initial
                                // route. setClass points it at FlutterStoreDynamicFieldsActivity
                                // while keeping those extras.
                                startActivity(FlutterStoreDynamicFieldsActivity.withNewEngine()
                                    .initialRoute("/store-deliver-to")
                                    .build(this@StoreZeroCostApiLoadingActivity)
                                    .setClass(this@StoreZeroCostApiLoadingActivity, FlutterStoreDynamicFieldsActivity::class.java)
                                    .putExtra("productList", productIds)
                                    .putExtra("child_details", child)
                                    .putExtra("WhichScreen", checkoutRequest.skuId  )
                                    .putExtra("isZeroCostProduct", true)
                                    .putExtra("vendorId",vendorId)
                                    .putExtra("user-id",AppRennonor.getLoggedInUserId()))
                                finish()
                            }
                            else -> {
                                val myIntent =  Intent(this@StoreZeroCostApiLoadingActivity, DeliveryAddressActivity::class.java)
                                // CLEAR_TOP with SINGLE_TOP reuses an existing
                                // DeliveryAddressActivity in the task and removes the activities
                                // above it, instead of stacking a second copy.
                                myIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                                myIntent.putExtra("deliverTo",  checkOutStatus.deliverTo)
                                myIntent.putExtra("child_details", child)
                                myIntent.putExtra("vendorId",vendorId)
                                myIntent.putExtra("isFromKit",false)
                                startActivity(myIntent)
                                finish()
                            }
                        }
                    }
                    1 -> {
                        Toast.makeText(this@StoreZeroCostApiLoadingActivity, resources.getString(R.string.cart_is_empty), Toast.LENGTH_SHORT).show()
                        finish()
                    }
                    2 -> {
                        Toast.makeText(this@StoreZeroCostApiLoadingActivity, resources.getString(R.string.cart_items_has_been_changed), Toast.LENGTH_SHORT).show()
                        finish()
                    }
                    3 -> {
                        Toast.makeText(this@StoreZeroCostApiLoadingActivity, resources.getString(R.string.price_has_been_changed), Toast.LENGTH_SHORT).show()
                        finish()
                    }
                    else -> {
                    }
                }
            }

        })
        // Any error stops and hides the spinner, logs the value, shows a generic message and
        // closes the screen.
        storeViewModel.onError.observe(this, {
            findViewById<ProgressView>(R.id.progressView).stop()
            findViewById<ProgressView>(R.id.progressView).visibility = View.INVISIBLE
            Logger.logger("error = $it")
            Toast.makeText(this, resources.getString(R.string.oops_something_went_wrong_please_try_again_later), Toast.LENGTH_SHORT).show()
            finish()
        })
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home arrow set up in onCreate closes the screen. Since true is returned for
            // every item, every menu selection is consumed here.
            android.R.id.home -> finish()
        }
        return true
    }
}
