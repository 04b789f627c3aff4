/*
 * Walks the user through the store items already saved as selected for return or exchange, one
 * screen per item, with each instance handling the item at the index passed in its intent. It
 * loads that product from StoreExchangeReturnPreferenceManager and offers five reasons. It records
 * the chosen reason with setPickupDelivery, either at once, after a confirmation dialog, or when a
 * launched screen returns a result. next() then starts this activity for the following index, or
 * the summary screen after the last item, so the selected products must be stored before the first
 * launch.
 */
package com.rennonor.SchoolDiary.activity.store

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.StoreExchangeReturnPreferenceManager
import com.rennonor.SchoolDiary.activity.BaseActivity
import com.rennonor.SchoolDiary.adapter.ExchangeAndMissingAdapter
import com.rennonor.SchoolDiary.dialogs.ConfirmDialog
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.pojo.StoreProduct
import com.rennonor.SchoolDiary.services.models.DamageMedia
import com.rennonor.SchoolDiary.services.models.ReturnOrExchangeType

class ExchangeAndMissingActivity : BaseActivity() {

    /**
     * Zero-based position into storePref.selectedProducts, read from the intent and defaulting to
     * 0; it must be below the size of that list.
     */
    var currentIndex = 0

    lateinit var storePref: StoreExchangeReturnPreferenceManager
    lateinit var currentProduct: StoreProduct
    private lateinit var child : Child
    /**
     * Stays null when the product has no SKUs or no attribute typed "size".
     */
    private var productSize: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exchange_and_missing)
        init()
    }

    // clearStackHistoryAndNavigate brings an instance already in the task back here with the new index
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        init()
    }

    private fun init() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar_exch)
        setSupportActionBar(toolbar)
        child = intent.getSerializableExtra(INTENT_CHILD) as Child
        currentIndex = intent.getIntExtra(INTENT_PRODUCT_INDEX, 0)
        storePref = StoreExchangeReturnPreferenceManager(this)
        currentProduct = storePref.selectedProducts[currentIndex]

        currentProduct.apply {
            // Only the first SKU is searched. Example: attributes [colour id 1, size id 2] and
            // skus[0].attributes [{id 2, "M"}] give productSize "M". The break leaves only the
            // inner loop, so a later "size" attribute could overwrite the value.
            if(skus.size > 0){
                for(a in attributes){
                    if(a.type != null && a.type == "size")
                        for(attr in skus[0].attributes)
                            if(attr.id == a.id){
                                productSize = attr.value
                                break
                            }
                }
            }
        }

        // The position of each label must match the index handled in onOptionSelected, for example
        // "Damaged Item" at 3 leads to damagedItem().
        val adapter = ExchangeAndMissingAdapter(arrayListOf("Missing Item", "Wrong Item",
            "Wrong Size", "Damaged Item", "Exchange Size"), productSize) {
            onOptionSelected(it)
        }
        findViewById<RecyclerView>(R.id.options_rv).apply {
            this.adapter = adapter
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@ExchangeAndMissingActivity)
        }
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.btn_back)
            // Example: currentIndex 0 with noOfItems 3 shows "Processing 1/3 items selected".
            title = "Processing ${currentIndex + 1}/${storePref.noOfItems} items selected"
            subtitle = "${currentProduct.title} (${productSize})"
        }
    }

    private fun onOptionSelected(index: Int) {
        when (index) {
            0 -> missingItem()
            1 -> wrongItem()
            2 -> wrongSize()
            3 -> damagedItem()
            4 -> exchangeSize()
        }
    }

    private fun missingItem() {

        // With more than one item, the user must confirm in a dialog that cannot be cancelled by
        // tapping outside it. Cancel records nothing and keeps this screen. With a single item,
        // the choice is recorded and the flow moves on with no dialog.
        if(storePref.noOfItems > 1){

            val dialog = Dialog(this).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setCancelable(false)
                setContentView(R.layout.store_confirmation_dialog)
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

            dialog.findViewById<TextView>(R.id.textTitle)?.apply {
                text = "${currentProduct.title} will be delivered."
            }

            dialog.findViewById<TextView>(R.id.buttonProceed)?.apply {
                setOnClickListener {
                    storePref.setPickupDelivery(currentIndex, null, currentProduct, ReturnOrExchangeType.MISSING_ITEM, null, null)
                    dialog.dismiss()
                    next()
                }
            }

            dialog.findViewById<Button>(R.id.buttonCancel)?.apply {
                setOnClickListener {
                    dialog.dismiss()
                }
            }

            dialog.show()

        }else{
            storePref.setPickupDelivery(currentIndex, null, currentProduct, ReturnOrExchangeType.MISSING_ITEM, null, null)
            next()
        }

    }

    private fun wrongItem() {
        WrongItemReceivedActivity.navigate(this, child, currentIndex)
    }

    private fun wrongSize() {
        // The choice is recorded before any confirmation, with the current product in both product
        // slots.
        storePref.setPickupDelivery(currentIndex, currentProduct, currentProduct, ReturnOrExchangeType.WRONG_SIZE, null, null)


        if(storePref.noOfItems == 1)
            next()
        else{
            ConfirmDialog("${currentProduct.title} will be delivered within 15 days")
                .show(this) {
                    next()
                }
        }

    }

    private fun damagedItem() {
        DamagedProductActivity.navigate(this, child, currentIndex)
    }

    private fun exchangeSize() {
        SingleOrderDetailsActivity.navigate(this, child, currentIndex)
    }

    fun next() {
        // Example: with noOfItems 3, index 2 opens the summary and index 0 opens this screen for
        // index 1. CLEAR_TOP with SINGLE_TOP reuses a SummaryScreenActivity already in the task
        // and removes the screens above it.
        if (currentIndex == storePref.noOfItems - 1) {
            val intent = Intent(this, SummaryScreenActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                // The summary receives the child under the literal key "INTENT_CHILD", not this
                // class's "child" key.
                intent.putExtra("INTENT_CHILD", child)
            startActivity(intent)
        } else {
            // No flags are set, so each item's screen stacks on the previous one and back returns
            // to the earlier item.
            navigate(this, child, currentIndex + 1)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        // Returns true for every menu item, not only home.
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1485: wrong item, 445: exchange size, 545: damaged item
        if (requestCode == WrongItemReceivedActivity.START_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            // For a wrong item, the returned selection goes in the second product slot and the
            // current product in the third.
            val product = data!!.getSerializableExtra("selection") as StoreProduct
            storePref.setPickupDelivery(currentIndex, product, currentProduct, ReturnOrExchangeType.WRONG_ITEM, null, null)
            next()
        }
        else if (requestCode == SingleOrderDetailsActivity.START_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            val product = data!!.getSerializableExtra("selection") as StoreProduct
            // For a size exchange the order is reversed: the current product goes in the second
            // slot and the returned selection in the third.
            storePref.setPickupDelivery(currentIndex, currentProduct, product, ReturnOrExchangeType.EXCHANGE_SIZE, null, null)
            next()
        }
        else if (requestCode == DamagedProductActivity.START_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {

            // The damaged-item result must carry the media list, the selection and the remarks.
            // The non-null assertions and casts throw if data or these extras are absent.
            val data_ = data!!.getSerializableExtra("selection_media") as ArrayList<DamageMedia>
            val product = data!!.getSerializableExtra("selection") as StoreProduct
            val remark = data!!.getStringExtra("remarks") as String
            Log.d("SummaryScreen", "payloadforSummary===2=${remark}")
            storePref.setPickupDelivery(currentIndex, currentProduct, product, ReturnOrExchangeType.DAMAGED_ITEM, remark, data_)
            next()
        }
    }

    companion object {
        private const val INTENT_CHILD = "child"
        private const val INTENT_PRODUCT_INDEX = "index"
        /**
         * A null intentFlags leaves the intent's default flags unchanged.
         */
        fun navigate(context: Context, child : Child, productIndex: Int, intentFlags: Int? = null){
            val intent = Intent(context, ExchangeAndMissingActivity::class.java)
            intentFlags?.let { intent.flags = it }
            intent.apply {
                putExtra(INTENT_PRODUCT_INDEX, productIndex)
                putExtra(INTENT_CHILD, child)
            }
            context.startActivity(intent)
        }

        /**
         * Reuses an existing instance of this activity in the task and clears the screens above it
         * before delivering the new index.
         */
        fun clearStackHistoryAndNavigate(context: Context, child : Child, productIndex: Int) {
            val intentFlags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            navigate(context, child, productIndex, intentFlags)
        }
    }
}
