/*
 * Shows one selected store product, lets the user pick a size, and hands the product back to the
 * caller narrowed to the chosen SKU. navigate starts the screen for a result with a child and an
 * index into the preference manager's selectedProducts. onCreate reads those extras and posts
 * init, which fills the header, image and description and then fetches the product's SKUs on a
 * main-thread coroutine. The size list calls sizeSelected, whose confirm button sets the result
 * and finishes. skus, written by the fetch and read by the click handler, is the state they share.
 */
package com.rennonor.SchoolDiary.activity.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.StoreExchangeReturnPreferenceManager
import com.rennonor.SchoolDiary.activity.BaseActivity
import com.rennonor.SchoolDiary.adapter.StoreSizeAdapter
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.pojo.ProductSkus
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.tasks.IEcommerceStoreTask

import java.io.Serializable

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

/**
 * Implements CoroutineScope on Dispatchers.Main plus a SupervisorJob, so launch in init runs its
 * UI updates on the main thread.
 */
class SingleOrderDetailsActivity : BaseActivity(), CoroutineScope {

    private lateinit var child: Child
    /**
     * Must be set before currentProduct is first read, because that lazy value is computed once
     * from this index; onCreate sets it before init runs.
     */
    private var currentIndex: Int = 0

    private lateinit var sizeAdapter: StoreSizeAdapter
    val sJob: CompletableJob = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob

    private val storePref by lazy { StoreExchangeReturnPreferenceManager(this) }
    private val currentProduct by lazy { storePref.selectedProducts[currentIndex] }
    private val storeTask: IEcommerceStoreTask by lazy { SingleOrderDetailsActivityStoreTaskClosure() }
    /**
     * Stays null until getSingleProduct succeeds; while null, the confirm click does nothing.
     */
    private var skus: List<ProductSkus>? = null
    /**
     * Remains null when no size attribute matches, and the subtitle then prints the text null in
     * the parentheses.
     */
    private var productSize: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout_2.activity_single_order_details)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        if (supportActionBar != null) {
            // Set the back arrow in the toolbar
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.btn_back)
        }

        child = intent.getSerializableExtra(INTENT_CHILD) as Child
        currentIndex = intent.getIntExtra(INTENT_PRODUCT_INDEX, 0)

        // Posting init defers it until after onCreate returns, so the confirm button is hidden
        // first.
        Handler().postDelayed({ init() }, 1)

        findViewById<Button>(R.id.btn_confirm).visibility = View.GONE
    }

    private fun init() {

        // For every attribute of type "size", takes the value of the first SKU's attribute with
        // the same id. Example: attribute id 7 and skus[0] holding id 7 with value "32" gives
        // "32". With several size attributes the last match wins, since break only leaves the
        // inner loop.
        if (currentProduct.skus.size > 0) {
            currentProduct.attributes.forEach { a ->
                if (a.type != null && a.type == "size") {
                    val sku = currentProduct.skus[0]
                    for (tt in sku.attributes) {
                        if (tt.id == a.id) {
                            productSize = tt.value
                            break
                        }
                    }
                }
            }
        }

        supportActionBar?.run {
            // For index 0 and noOfItems 3 this reads "Processing 1/3 items selected".
            title = "Processing ${currentIndex + 1}/${storePref.noOfItems} items selected"
            subtitle = "${currentProduct.title} ($productSize)"
        }

        currentProduct.media.firstOrNull()?.let { m ->
            Glide.with(this).load(m.url).into(findViewById<ImageView>(R.id.imageDemo))
        }

        val sizeListView: RecyclerView = findViewById(R.id.sizeList)
        sizeListView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        sizeListView.hasFixedSize()
        // Starts empty; the fetched sizes fill it, and a tap reports back through sizeSelected.
        val sizeAdapter = StoreSizeAdapter(
            sizeListView.context,
            mutableListOf(), ::sizeSelected
        )
        this.sizeAdapter = sizeAdapter
        sizeListView.adapter = sizeAdapter


        findViewById<TextView>(R.id.descriptionValue).text = currentProduct.description?.let {
            Html.fromHtml(
                it,
                Html.FROM_HTML_MODE_LEGACY
            )
        } ?: ""

        // The progress view is shown only around getSingleProduct; a result other than Ok leaves
        // the size list empty.
        launch {
            val progressBar = findViewById<ProgressView>(R.id.progressView)
            progressBar.start()
            progressBar.visibility = View.VISIBLE

            val response = storeTask.getSingleProduct(
                loggedInUserId,
                currentProduct.id,
                child.id
            )

            progressBar.stop()
            progressBar.visibility = View.GONE

            when (response) {
                is Result.Ok -> {
                    skus = response.value.skus

                    // Uses only each SKU's first attribute, drops null values and removes
                    // duplicates. Example: "10","8","10","M" becomes "10","8","M", which sorts
                    // alphabetically because "M" is not a number, while "10","8" alone would sort
                    // to "8","10".
                    var list = response.value.skus
                        .map { s -> s.attributes.firstOrNull() }
                        .filter { a -> a?.value != null }
                        .map { a -> a!!.value }.distinct().toList()

                    // Sort numerically when every size is a number, otherwise alphabetically
                    list =
                        if (list.all { s -> s.toIntOrNull() != null }) list.sortedBy { s -> s.toIntOrNull() }
                        else list.sortedBy { s -> s }

                    sizeAdapter.sizeList = list
                    sizeAdapter.notifyDataSetChanged()
                }
                else -> {}
            }
        }
    }

    /**
     * A null size hides the button; each call replaces the click listener with one that captures
     * the latest size.
     */
    private fun sizeSelected(size: String?) {
        findViewById<Button>(R.id.btn_confirm).run {
            visibility = if (size == null) View.GONE else View.VISIBLE
            setOnClickListener {
                if (size == null) return@setOnClickListener

                // Matches the first SKU having any attribute equal to the size and replaces the
                // product's skus with that single SKU. The whole product is returned under
                // ACTIVITY_RESULT_OK_PAYLOAD, and with no match the screen stays open.
                skus?.let { ss ->
                    ss.firstOrNull { s ->
                        s.attributes.any { a -> a.value == size }
                    }?.let { sku ->
                        currentProduct.skus = arrayListOf(sku)
                        Intent().run {
                            putExtra(ACTIVITY_RESULT_OK_PAYLOAD, currentProduct as Serializable)
                            setResult(Activity.RESULT_OK, this)
                        }
                        finish()
                    }
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        // Returns true for every item, so no menu item is passed on to other handlers.
        return true
    }

    override fun onDestroy() {
        sJob.cancel()
        super.onDestroy()
    }

    companion object {
        private const val INTENT_CHILD = "child"
        private const val INTENT_PRODUCT_INDEX = "index"

        const val ACTIVITY_RESULT_OK_PAYLOAD = "selection"
        const val START_ACTIVITY_REQUEST_CODE = 445

        /**
         * Starts the screen with START_ACTIVITY_REQUEST_CODE, so the calling activity receives the
         * payload in onActivityResult; productIndex must be a valid position in selectedProducts.
         */
        fun navigate(
            context: FragmentActivity,
            child: Child,
            productIndex: Int,
            flags: Int? = null
        ) {
            val i = Intent(context, SingleOrderDetailsActivity::class.java)
            flags?.let { f -> i.flags = f }
            i.putExtra(INTENT_PRODUCT_INDEX, productIndex)
            i.putExtra(INTENT_CHILD, child as Serializable)
            context.startActivityForResult(i, START_ACTIVITY_REQUEST_CODE)
        }
    }

}
