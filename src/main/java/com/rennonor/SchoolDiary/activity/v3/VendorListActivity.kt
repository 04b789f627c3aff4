/*
 * Shows the store vendors passed in the intent as a two-column grid. Once a vendor is chosen, it
 * asks the view model for that vendor's store type and routes either to the kit cart or to the
 * product category list. A single LiveData observer handles every route: a STORE_LINK launch
 * requests the type at once, a one-vendor list selects it automatically, and grid taps request it
 * on demand. vendorId and vendorName track the current choice and are forwarded to the category
 * screen. A My Orders button opens the child's orders.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.store.CartKitActivity
import com.rennonor.SchoolDiary.activity.store.MyOrdersActivity
import com.rennonor.SchoolDiary.adapter.VendorListAdapter
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.pojo.StoreVendor
import com.rennonor.SchoolDiary.services.models.StoreType
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.viewmodels.VendorListViewModel

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_vendor_list.*

class VendorListActivity : AppCompatActivity() {

    // The vendor whose store type was last requested. It is 0 until a vendor is chosen or supplied
    // as the vendorId extra.
    private var vendorId: Long = 0
    private var vendorName: String? = null
    // Passed unchanged to the category screen as load_cart, and false when the extra is absent.
    private var loadCart = true
    // The attendance_date extra, or 0 if absent, forwarded to the category screen. The kit screen
    // gets the current time instead.
    private var dataTime: Long = 0
    private lateinit var child: Child
private lateinit var storeViewModel: VendorListViewModel



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vendor_list)

        init()
    }


    fun init() {
        toolbar.title = "Store"
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.btn_back)
        val products = intent.getSerializableExtra("storeProducts") as ArrayList<StoreVendor>?
        val openFrom: String? = intent.getStringExtra("FROM")
        // The child_details extra is required: the cast throws if it is missing, and child.id is
        // sent with every store-type request.
        child = intent.getSerializableExtra("child_details") as Child
        loadCart = intent.getBooleanExtra("load_cart", false)
        dataTime = intent.getLongExtra("attendance_date", 0)
        vendorId = intent.getLongExtra("vendorId", 0)


        storeViewModel = ViewModelProviders.of(this).get(VendorListViewModel::class.java)

        // Set when exactly one vendor was passed and this is not a STORE_LINK launch, so the
        // screen closes after routing instead of staying on a one-item grid.
        var singleItem = false

        // A STORE_LINK launch skips the grid and requests the store type for the vendorId extra
        // straight away.
        if (openFrom != null && openFrom.equals("STORE_LINK")) {

            progressView.start()
            progressView.visibility = View.VISIBLE
            storeViewModel.getStoreType(AppRennonor.loggedInUserId, child.id, vendorId)
        } else if (products?.isNotEmpty() == true && products?.size == 1) {
            singleItem = true
        }


        // Runs for every store-type result, whatever asked for it. The type is matched
        // case-insensitively against the kit and category string resources, and any other type is
        // only logged. The target screen finishes this one only when a FROM extra was given or a
        // single vendor was passed, so a grid user can come back and pick another vendor.
        storeViewModel.storeType.observe(this, Observer<StoreType> { kit ->
            progressView.stop()
            progressView.visibility = View.INVISIBLE
            if (kit.type != null) {

                if (kit.type.toString().equals(resources.getString(R.string.kit), true)) {

                    val intent = Intent(this, CartKitActivity::class.java)
                    intent.putExtra("child_details", child)
                    intent.putExtra("storeProducts", kit.storeProduct)
                    // The kit screen takes its vendor from the first returned product, and falls
                    // back to 0 when there are none.
                    if (kit.storeProduct != null && kit.storeProduct.size > 0)
                        intent.putExtra("vendorId", kit.storeProduct[0].vendorId)
                    else
                        intent.putExtra("vendorId", 0)
                    val date = Calendar.getInstance()
                    intent.putExtra("attendance_date", date.timeInMillis)
                    // CLEAR_TOP with SINGLE_TOP brings back an existing instance of the target
                    // activity from the back stack instead of stacking a new one.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    startActivity(intent)

                    if (openFrom != null)
                        finish()


                } else if (kit.type.toString().equals(resources.getString(R.string.category), true))
                //category
                {

                    val mIntent = Intent(this, StoreProductsListActivity::class.java)
                    mIntent.putExtra("attendance_date", dataTime)
                    mIntent.putExtra("child_details", child)
                    mIntent.putExtra("vendorId", vendorId)
                    mIntent.putExtra("vendorName", vendorName)
                    mIntent.putExtra("load_cart", loadCart)
                    mIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    startActivity(mIntent)

                    if( openFrom != null)
                        finish()

                }

                Logger.logger("storeType =  ${kit.type}")
            }

            if (singleItem)
                finish()
        })


        // Only launches without a FROM extra build the grid. A missing or empty list shows a toast
        // and closes the screen.
        if (openFrom == null) {

            if (products != null && !products.isEmpty()) {
                recyclerView.layoutManager = GridLayoutManager(this, 2)
                recyclerView.adapter = VendorListAdapter(products).apply {
                    onItemClick = {
                        progressView.start()
                        progressView.visibility = View.VISIBLE
                        vendorId = it.id
                        vendorName = it.name
                        storeViewModel.getStoreType(AppRennonor.loggedInUserId, child.id, vendorId)
                    }
                }

                // A lone vendor is selected automatically, as if tapped, and the observer then
                // closes this screen because singleItem is set.
                if (products.size == 1) {

                    progressView.start()
                    progressView.visibility = View.VISIBLE
                    this.vendorId = products.get(0).id
                    this.vendorName = products.get(0).name
                    storeViewModel.getStoreType(AppRennonor.loggedInUserId, child.id, products.get(0).id)
                }


            } else {
                Toast.makeText(this, resources.getString(R.string.msg_no_data_found), Toast.LENGTH_SHORT).show()
                finish()
            }
        }

        myOrder.setOnClickListener {
            val intent = Intent(this, MyOrdersActivity::class.java)
            intent.putExtra("child_details", child)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item is reported as handled, but only the toolbar home arrow closes the
        // screen.
        if (item.itemId == android.R.id.home) finish()

        return true
    }
}
