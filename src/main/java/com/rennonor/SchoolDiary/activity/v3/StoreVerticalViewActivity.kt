/*
 * Shows a child's store products for one vendor as a two-column grid, filtered by a category
 * spinner, with product titles offered as search suggestions, a cart badge in the toolbar, and
 * menu shortcuts to the cart, orders, help and transaction history. onCreate reads the child,
 * vendor and cart flag from the intent, builds a StoreViewModel through its factory and subscribes
 * to its LiveData. Only then do initData request categories and initViews create the adapters.
 * Category results trigger product loads, product results refill the grid and suggestion adapters,
 * and cart counts redraw the badge. A one-time TapTargetSequence tour is scheduled after products
 * arrive, until a per-user preference records that it finished.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuItemCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.activity.WebViewActivity
import com.rennonor.SchoolDiary.activity.store.CartActivity
import com.rennonor.SchoolDiary.activity.store.MyOrdersActivity
import com.rennonor.SchoolDiary.adapter.StoreCategorySpinnerAdapter
import com.rennonor.SchoolDiary.adapter.StoreTypeAdapter
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.pojo.StoreProduct
import com.rennonor.SchoolDiary.util.IOUtils
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.viewmodels.StoreViewModel
import com.rennonor.SchoolDiary.viewmodels.StoreViewModelFactory
import kotlinx.android.synthetic.main.activity_new_store.*
import java.util.Calendar
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class StoreVerticalViewActivity : AppCompatActivity(), CoroutineScope {
    /**
     * Coroutines launched from this activity run on the main thread under sJob. Because sJob is a
     * SupervisorJob, one failing child coroutine does not cancel its siblings.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob
    val sJob: CompletableJob = SupervisorJob()
    /**
     * Read once when the activity object is constructed, then used both for the view model factory
     * and for the per-user showcase preference.
     */
    private val loggedInUserId = AppRennonor.getLoggedInUserId()
    /**
     * Both cart views stay null until onCreateOptionsMenu inflates the menu, so setUpBadge changes
     * nothing before then; onCreateOptionsMenu requests the count again so the badge fills once
     * the views exist.
     */
    private var actionCartView: View? = null
    private var textCartItemCount: TextView? = null
    private var showcaseScheduled = false
    internal lateinit var child: Child
    internal lateinit var storeTypeAdapter: StoreTypeAdapter
    private lateinit var adapter: StoreCategorySpinnerAdapter
    private lateinit var autoCompleteAdapter: ArrayAdapter<String>
    internal lateinit var viewModel: StoreViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_store)
        // The cast throws if the "child_details" extra is missing or is not a Child.
        child = intent.getSerializableExtra("child_details") as Child
        // A missing vendor extra becomes 0 and a missing cart flag becomes false before both reach
        // the factory.
        val vendorId = intent.getLongExtra("vendorId", 0)
        val loadCart = intent.getBooleanExtra("load_cart", false)
        val factory = StoreViewModelFactory(application, loggedInUserId, child.id, vendorId, loadCart)
        // ViewModelProviders returns the same StoreViewModel across configuration changes, so the
        // factory arguments only matter when it is first created.
        viewModel = ViewModelProviders.of(this, factory)
            .get(StoreViewModel::class.java)
        // LiveData delivers values only once the activity is at least STARTED, which is after
        // initViews has created adapter, storeTypeAdapter and autoCompleteAdapter. A null or empty
        // category list is ignored and leaves the spinner unchanged.
        viewModel.categories.observe(this, Observer {
            if (it != null && it.size > 0) {
                adapter.setCategoryList(it)
                // The spinner keeps its current index across a category refresh, and both branches
                // request products from the API for that index. For example, with 3 categories and
                // pos 2, 3 <= 3 holds, so setSelection(2) runs before the load.
                val pos = categorySpinner.selectedItemPosition
                if (pos > -1 && categorySpinner.count <= pos + 1) {
                    categorySpinner.setSelection(pos)
                    viewModel.loadStoreProductsForCategoryFromApi(pos)
                    adapter.notifyDataSetChanged()
                } else {
                    adapter.notifyDataSetChanged()
                    viewModel.loadStoreProductsForCategoryFromApi(pos)
                }
            }
        })

        // Each error value is shown as a short toast.
        viewModel.error.observe(this, Observer {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })

        // GONE rather than INVISIBLE means the hidden progressView takes no layout space.
        viewModel.dataInserting.observe(this, Observer {
            if (it) {
                progressView.start()
                progressView.visibility = View.VISIBLE
            } else {
                progressView.stop()
                progressView.visibility = View.GONE
            }
        })
        // setUpViewPager handles both null and empty lists.
        viewModel.storeProducts.observe(this, Observer {
            setUpViewPager(it)
        })
        viewModel.cartCount.observe(this, Observer {
            // A null count is treated as 0, which hides the badge.
            setUpBadge(it ?: 0)
        })
        initData()
        initViews()
    }

    private fun initData() {
        // When offline, only a dialog is shown; the category load below still runs either way.
        if (!IOUtils.isConnectingToInternet(applicationContext)) {
            checkNetworkConnection()
        }
        viewModel.loadStoreCategories()
    }

    private fun initViews() {
        toolbar.title = resources.getString(R.string.store)
        toolbar.subtitle = child.fullName
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.btn_back)
        }
        // The grid starts with no products, and setUpViewPager fills it once the view model posts
        // a list.
        storeTypeAdapter = StoreTypeAdapter(this, listOf())
        storeTypeAdapter.onItemClick = { selectedStoreProduct ->
            val intent = Intent(this, StoreProductDetailsActivity::class.java)
            intent.putExtra("Child", child)
            intent.putExtra("storeProduct", selectedStoreProduct)
            intent.putExtra("vendorId", viewModel.vendorId)
            // Passes the current time in milliseconds as the "attendance_date" extra.
            intent.putExtra("attendance_date", Calendar.getInstance().timeInMillis)
            startActivity(intent)
        }
        recyclerView.apply {
            // Two columns per row.
            layoutManager = GridLayoutManager(applicationContext, 2)
            adapter = storeTypeAdapter
        }
        // Clears the search text when the button shows the close icon
        btnSearch.setOnClickListener {
            // Trimming makes whitespace-only text count as empty, so a tap then leaves the text
            // and icon untouched.
            val text = autoCompleteText.text?.trim()
            if (!TextUtils.isEmpty(text)) {
                autoCompleteText.setText("")
                btnSearch.setImageResource(R.drawable.vector_search)
            }
        }
        autoCompleteAdapter = ArrayAdapter(this, R.layout.auto_complete_text_item, ArrayList())
        autoCompleteText.apply {
            setAdapter(autoCompleteAdapter)
            // A threshold of 1 makes suggestions appear after the first typed character.
            threshold = 1
        }
        // s is shared by the text watcher and the suggestion click listener; it holds the latest
        // trimmed text or the picked suggestion and only decides which icon the button shows.
        var s = ""
        autoCompleteText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // If editable is null, s keeps its previous value and the icon follows that value.
                editable?.apply {
                    s = editable.toString().trim()
                }
                if (!TextUtils.isEmpty(s)) {
                    btnSearch.setImageResource(R.drawable.vector_close)
                } else {
                    btnSearch.setImageResource(R.drawable.vector_search)
                }
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        autoCompleteText.onItemClickListener =
            AdapterView.OnItemClickListener { adapterView, _, position, _ ->
                s = adapterView.getItemAtPosition(position).toString()
                btnSearch.setImageResource(R.drawable.vector_close)
            }

        // The spinner only calls the OnItemSelectedListener methods, so onItemClick stays empty.
        categorySpinner.onItemSelectedListener = object : AdapterView.OnItemClickListener,
            AdapterView.OnItemSelectedListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Selections that happen before any categories have been posted are ignored. After
                // that, the local product load and then the API load run for the chosen position.
                if (viewModel.categories.value != null) {
                    Logger.logger("onSpinnerClick position: $position")
                    viewModel.loadStoreProductsForCategory(position)
                    viewModel.loadStoreProductsForCategoryFromApi(position)
                }
            }
        }
        // The spinner starts empty; the categories observer supplies the list.
        adapter = StoreCategorySpinnerAdapter(this, listOf())
        categorySpinner.adapter = adapter
    }


    /**
     * The dialog cannot be cancelled, so only its OK button dismisses it.
     */
    private fun checkNetworkConnection() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.network_connection_error))
        builder.setMessage(resources.getString(R.string.please_check_your_internet))
            .setCancelable(false)
            .setPositiveButton(
                resources.getString(R.string.ok)
            ) { dialog, _ -> dialog.dismiss() }
        builder.create()
        builder.show()
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on every resume, so returning from another screen updates the badge.
        viewModel.loadCartCount(false)
        // The global payment flag is cleared before navigating, so the redirect to orders happens
        // once. CLEAR_TOP with SINGLE_TOP reuses an existing MyOrdersActivity in the task, and
        // finish removes this screen.
        if (AppRennonor.isPaymentCompleted) {
            AppRennonor.isPaymentCompleted = false
            val intent = Intent(this, MyOrdersActivity::class.java)
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("payment_completed", "completed")
            intent.putExtra("vendorId", viewModel.vendorId)
            intent.putExtra("child_details", child)
            startActivity(intent)
            finish()
        }
        // Save categories once more than five seconds have passed since the screen was opened
        val shouldCheck =
            intent.getLongExtra("attendance_date", 0) + 5000 < Calendar.getInstance().timeInMillis
        if (shouldCheck) viewModel.saveStoreCategories()
    }

    private fun setUpViewPager(storeProducts: List<StoreProduct>?) {
        // Suggestions are cleared first, so titles from the previous category disappear even when
        // the new list is empty.
        autoCompleteAdapter.clear()
        if (storeProducts != null && storeProducts.isNotEmpty()) {
            txtNoData.visibility = View.GONE
            storeTypeAdapter.storeProducts = storeProducts
            storeTypeAdapter.notifyDataSetChanged()
            autoCompleteAdapter.addAll(storeProducts.map { it.title })
        } else {
            storeTypeAdapter.storeProducts = listOf()
            txtNoData.visibility = View.VISIBLE
        }
        storeTypeAdapter.notifyDataSetChanged()
        autoCompleteAdapter.notifyDataSetChanged()

        // The tour is scheduled only when products exist, no tour is already scheduled and the
        // user's storeNormalFlow preference is still false. After the 500 ms delay, setUpShowcase
        // checks the lifecycle again because the user may have left the screen.
        if (storeProducts != null && storeProducts.isNotEmpty() && !showcaseScheduled
            && !UserPreferenceManager.forUser(loggedInUserId, this).storeNormalFlow
        ) {
            showcaseScheduled = true
            Handler().postDelayed({
                setUpShowcase()
            }, 500)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_store, menu)
        val menuItem = menu.findItem(R.id.action_cart)
        // The cart item uses a custom action view, which does not route its clicks to
        // onOptionsItemSelected. The listener below forwards them by hand.
        actionCartView = menuItem.let { MenuItemCompat.getActionView(it) }
        textCartItemCount = actionCartView!!.findViewById(R.id.cart_badge)
        viewModel.loadCartCount(false)
        actionCartView!!.setOnClickListener { onOptionsItemSelected(menuItem) }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returns true for every item, including ones not handled below.
        super.onOptionsItemSelected(item)

        when (item.itemId) {
            android.R.id.home -> {
                // Hides the soft keyboard, when the search field is attached to a window, before
                // closing the screen.
                autoCompleteText?.apply {
                    if (windowToken != null) {
                        val imm =
                            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(autoCompleteText.windowToken, 0)
                    }
                }
                finish()
            }
            R.id.action_cart -> {
                // A positive cart count opens the cart; a count of zero shows the empty-cart toast
                // instead.
                if (viewModel.cartCount.value!! > 0) {
                    val intent = Intent(this, CartActivity::class.java)
                    intent.putExtra("child_details", child)
                    intent.putExtra("vendorId", viewModel.vendorId)
                    intent.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    startActivity(intent)
                } else {
                    Toast.makeText(
                        this,
                        resources.getString(R.string.cart_is_empty),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            R.id.action_help -> {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("link", "https://help.example/Info/StoreHelp")
                // The help page opens in WebViewActivity with the help string passed as its
                // "tag_ids" extra.
                intent.putExtra("tag_ids", application.resources.getString(R.string.help))
                startActivity(intent)
            }

            R.id.action_my_orders -> {
                val intent = Intent(this, MyOrdersActivity::class.java)
                intent.putExtra("child_details", child)
                intent.putExtra("vendorId", viewModel.vendorId)
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)
            }
            R.id.action_transaction_history -> {
                val intent = Intent(this, TransactionHistoryActivity::class.java)
                intent.putExtra("isStore", true)
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)
            }
        }
        return true
    }


    /**
     * A count of 0 hides the badge. Any other count is shown capped at 999, so 1500 displays
     * "999". Visibility is only written when it actually changes.
     */
    fun setUpBadge(cartCount: Int) {
        textCartItemCount?.apply {
            if (cartCount == 0) {
                if (visibility != View.GONE) {
                    visibility = View.GONE
                }
            } else {
                text = cartCount.coerceAtMost(999).toString()
                if (visibility != View.VISIBLE) {
                    visibility = View.VISIBLE
                }
            }
            // When the view model's animateCartCount is set, the shake animation repeats without
            // end on the cart view, whatever the count.
            if (viewModel.animateCartCount) {
                val animation = AnimationUtils.loadAnimation(
                    this@StoreVerticalViewActivity,
                    R.anim.anim_shake
                )
                animation.repeatCount = Animation.INFINITE
                actionCartView?.startAnimation(animation)
            }

        }
    }

    fun setUpShowcase() {
        // The delayed call can arrive after the activity has paused. In that case it only logs the
        // state and returns.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            Logger.logger("lifecycle state= ${lifecycle.currentState}")
            showcaseScheduled = false
            return
        }
        // Shows two steps, first the cart icon and then the overflow menu, both cancelable. With
        // considerOuterCircleCanceled, a tap outside the circle counts as a cancel, and
        // continueOnCancel then moves on to the next step instead of stopping.
        TapTargetSequence(this)
            .targets(
                TapTarget.forToolbarMenuItem(
                    toolbar,
                    R.id.action_cart,
                    resources.getString(R.string.this_is_the_cart_icon),
                    resources.getString(R.string.cart_showcase_info)
                )
                    .dimColor(android.R.color.black)
                    .textColor(android.R.color.white)
                    .cancelable(true)
                    .descriptionTextColor(R.color.white)
                    .transparentTarget(true)
                    .id(R.id.action_cart)
                ,
                TapTarget.forToolbarOverflow(
                    toolbar,
                    resources.getString(R.string.this_will_show_more_options_normal_flow),
                    resources.getString(R.string.normal_more_option_showcase_info)
                )
                    .dimColor(android.R.color.black)
                    .textColor(android.R.color.white)
                    .cancelable(true)
                    .descriptionTextColor(R.color.white)
                    .id(R.id.action_logout)
            ).considerOuterCircleCanceled(true)
            .continueOnCancel(true)
            .listener(object : TapTargetSequence.Listener {
                // Only reaching the end of the sequence sets storeNormalFlow, which stops
                // setUpViewPager from scheduling the tour again for this user.
                override fun onSequenceFinish() {
                    UserPreferenceManager.forUser(loggedInUserId, this@StoreVerticalViewActivity)
                        .storeNormalFlow = true
                }

                override fun onSequenceStep(lastTarget: TapTarget, targetClicked: Boolean) {
                }

                override fun onSequenceCanceled(lastTarget: TapTarget) {
                }
            })
            .start()
    }

}
