/*
 * Lets the user choose one of a vendor's products for one item of the store exchange/return flow,
 * and hands the choice back to the caller as an activity result. navigate starts the screen for a
 * result, passing a child and an index into the selected products held by
 * StoreExchangeReturnPreferenceManager. init reads those extras, works out the size shown in the
 * subtitle, and loads the vendor's products into a two-column grid. Tapping a product shows the
 * confirm button, and confirming the dialog returns that product and finishes.
 */
package com.rennonor.SchoolDiary.activity.store

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.StoreExchangeReturnPreferenceManager
import com.rennonor.SchoolDiary.activity.BaseActivity
import com.rennonor.SchoolDiary.adapter.WrongListAdapter
import com.rennonor.SchoolDiary.dialogs.ConfirmDialog
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.pojo.StoreProduct
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.tasks.IEcommerceStoreTask
import kotlinx.android.synthetic.main.activity_wrong_item_received.*
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class WrongItemReceivedActivity : BaseActivity(), CoroutineScope {

    companion object {
        const val ACTIVITY_RESULT_OK_PAYLOAD = "selection"
        const val START_ACTIVITY_REQUEST_CODE = 1485

        private const val INTENT_PRODUCT_INDEX = "index"
        private const val INTENT_CHILD = "child"

        fun navigate(
            context: FragmentActivity,
            child: Child,
            productIndex: Int,
            flags: Int? = null
        ) {
            Intent(context, WrongItemReceivedActivity::class.java).also { intent ->
                flags?.let { intent.flags = it }

                intent.putExtra(INTENT_PRODUCT_INDEX, productIndex)
                intent.putExtra(INTENT_CHILD, child)

                context.startActivityForResult(intent, START_ACTIVITY_REQUEST_CODE)
            }
        }
    }

    /**
     * Together with Dispatchers.Main, this job forms coroutineContext, so launch blocks run on the
     * UI thread and can touch views directly; a supervisor job keeps one failed child from
     * cancelling the others.
     */
    val sJob: CompletableJob = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob

    private lateinit var child: Child
    private var currentIndex: Int = 0
    private val storePref by lazy { StoreExchangeReturnPreferenceManager(this) }
    /**
     * Lazy, so it reads currentIndex on first access. It must not be touched before init copies
     * the index from the intent, or index 0 would be fixed for good.
     */
    private val currentProduct: StoreProduct by lazy {
        storePref.selectedProducts[currentIndex]
    }
    /**
     * Stays null when no attribute matches, and the subtitle then shows "(null)". For example, if
     * a "size" attribute has id 7 and the first SKU's attribute 7 has value "M", the subtitle ends
     * in "(M)".
     */
    private var productSize: String? = null

    private lateinit var adapter: WrongListAdapter

    private val storeTask: IEcommerceStoreTask by lazy {
        val appContext = AppRennonor.getAppContext() as AppRennonor
        appContext.dataTasksComponent.ecommerceStoreTask
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wrong_item_received)

        init()
    }

    override fun onDestroy() {
        sJob.cancel()
        super.onDestroy()
    }

    private fun init() {
        intent.apply {
            child = getSerializableExtra(INTENT_CHILD) as Child
            currentIndex = getIntExtra(INTENT_PRODUCT_INDEX, 0)
        }

        setSupportActionBar(toolbar_wrong_item)
        // Take the size value of the first SKU for the product's "size" attribute
        if (currentProduct.skus.count() > 0) {
            // Every "size" attribute is checked and break only leaves the inner loop, so when
            // several match, the last one wins.
            currentProduct.attributes.forEach {
                if (it.type != null && it.type == "size") {
                    for (that in currentProduct.skus[0].attributes) {
                        if (that.id == it.id) {
                            productSize = that.value
                            break
                        }
                    }
                }
            }
        }

        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.btn_back)
            // With currentIndex 0 and noOfItems 3, this reads "Processing 1/3 items selected".
            title = "Processing ${currentIndex + 1}/${storePref.noOfItems} items selected"
            subtitle = "${currentProduct.title} ($productSize)"
        }

        wrongList_rv.setHasFixedSize(true)
        wrongList_rv.layoutManager = GridLayoutManager(this, 2)
        // Starts empty until the vendor load finishes; the click callback passes the tapped
        // product, possibly null, to productSelected.
        adapter = WrongListAdapter(mutableListOf(), this@WrongItemReceivedActivity) {
            productSelected(it)
        }
        wrongList_rv.adapter = adapter

        launch {
            progressView.start()
            progressView.visibility = View.VISIBLE
            // The progress view is hidden whatever the outcome, but only an Ok result fills the
            // grid.
            val result = storeTask.getAllProductsForVendor(loggedInUserId, currentProduct.vendorId, child.id)
            progressView.stop()
            progressView.visibility = View.INVISIBLE
            if (result is Result.Ok) {
                adapter.items = result.value
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * A null product hides the confirm button. Each non-null tap registers a new listener, so the
     * latest tap is the one the dialog confirms.
     */
    private fun productSelected(it: StoreProduct?) {
        it?.let {
            confirm.visibility = View.VISIBLE
            confirm.setOnClickListener { _ ->
                ConfirmDialog(
                    "You have selected ${it.title} for return. " +
                            "${currentProduct.title} will be delivered within 15 days.\nPlease Confirm."
                ).show(this) {
                    val resultIntent = Intent().also { intent ->
                        intent.putExtra(ACTIVITY_RESULT_OK_PAYLOAD, it)
                    }
                    // Only this path sets RESULT_OK; leaving by back or up keeps the default
                    // cancelled result.
                    setResult(RESULT_OK, resultIntent)
                    finish()
                }
            }
        } ?: run {
            confirm.visibility = View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        // Returns true for every item, so all menu clicks count as handled, even those that are
        // not home.
        return true
    }

}
