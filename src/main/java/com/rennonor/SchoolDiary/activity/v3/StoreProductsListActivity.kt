/*
 * Shows one vendor's store catalogue for a child. It has a category spinner above a two-column
 * paged product grid, a search box that swaps in a second grid of search results, and a cart badge
 * in the toolbar. onCreate reads the child, vendor and cart flag from the intent, builds
 * StoreViewModel through its factory and registers observers on its live data. initData then
 * starts the category load, and initViews creates the adapters those observers feed. Choosing a
 * category or submitting a search calls the view model, whose paged lists flow back into the
 * matching adapter, while isSearchOn and the two lists' visibility are kept in step by search, the
 * clear button, the spinner and Back.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuItemCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.activity.WebViewActivity
import com.rennonor.SchoolDiary.activity.store.CartActivity
import com.rennonor.SchoolDiary.activity.store.MyOrdersActivity
import com.rennonor.SchoolDiary.adapter.StoreCategorySpinnerAdapter
import com.rennonor.SchoolDiary.adapter.StorePagedListAdapter
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.pojo.StoreProduct
import com.rennonor.SchoolDiary.util.IOUtils
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.viewmodels.StoreViewModel
import com.rennonor.SchoolDiary.viewmodels.StoreViewModelFactory

import kotlinx.android.synthetic.main.activity_store_products_list.*

import java.util.Calendar

@Suppress("PrivatePropertyName", "DEPRECATION")
class StoreProductsListActivity : AppCompatActivity() {

    /**
     * The category used for product loads and searches. It is set to the first category whenever
     * the category list arrives, and to the spinner's pick after that; 0 means none, and the
     * spinner never loads products for it.
     */
    var categoryId: Long = 0
    var vendorId: Long = 0
    private var vendorName: String? = null
    private lateinit var child: Child
    /**
     * Read once, when the activity object is constructed, and then passed to the factory,
     * preferences and cart loads.
     */
    private val loggedInUserId = AppRennonor.getLoggedInUserId()
    /**
     * True while searchRecyclerView is shown in place of recyclerView; Back and a category change
     * check it to return to the category grid.
     */
    var isSearchOn = false

    //view models
    private lateinit var viewModel: StoreViewModel
    private lateinit var adapter: StoreCategorySpinnerAdapter
    private lateinit var storePagedAdapter: StorePagedListAdapter
    /**
     * A separate adapter keeps search results in their own paged list, so switching between search
     * and category views only toggles visibility.
     */
    private lateinit var storeSearchPagedAdapter: StorePagedListAdapter

    //view variables
    private var actionCartView: View? = null
    /**
     * The badge inside the cart menu item's action view. It stays null until onCreateOptionsMenu
     * runs, so setUpBadge does nothing before the menu exists.
     */
    private var textCartItemCount: TextView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout_2.activity_store_products_list)

        // The caller must put a Child under "child_details"; the cast fails without it.
        child = intent.getSerializableExtra("child_details") as Child
        // A missing vendorId reads as 0 and is passed on unchanged.
        vendorId = intent.getLongExtra("vendorId",0)
        if (intent.getStringExtra("vendorName")!=null){
            vendorName = intent.getStringExtra("vendorName")
        }
        val loaedCart = intent.getBooleanExtra("load_cart",false)
        // The factory carries the user, child, vendor and load_cart flag into the view model.
        // ViewModelProviders keeps the same instance across configuration changes, so these
        // arguments only matter on first creation.
        val factory = StoreViewModelFactory(this.application,loggedInUserId,child.id,vendorId,loaedCart)
        viewModel = ViewModelProviders.of(this,factory).get(StoreViewModel::class.java)

        // The observers are registered before initViews assigns the adapters. This works because
        // LiveData delivers values only once the activity is started, after onCreate has finished.
        viewModel.categories.observe(this, Observer { categories ->
            if (categories!=null && categories.size>0){
                adapter.setCategoryList(categories)
                categoryId = categories[0].id
                val selectedCategory = categorySpinner.selectedItemPosition
                if (selectedCategory > -1){
                    // Example with 3 categories: at position 2, 3 <= 3 holds and the same position
                    // is selected again; at position 0, 3 <= 1 fails and only the adapter is
                    // refreshed.
                    if (categorySpinner.count <= selectedCategory+1){
                        categorySpinner.setSelection(selectedCategory)
                        adapter.notifyDataSetChanged()
                    }else{
                        adapter.notifyDataSetChanged()
                    }
                }else{
                    adapter.notifyDataSetChanged()
                }
            }
        })

        // Each error string from the view model appears as a short toast.
        viewModel.error.observe(this, Observer {
            Toast.makeText(this,it,Toast.LENGTH_SHORT).show()
        })

        // true starts and shows the progress view; false stops and hides it.
        viewModel.dataInserting.observe(this, Observer {
            if (it){
                progressView.start()
                progressView.visibility = View.VISIBLE
            }else{
                progressView.stop()
                progressView.visibility = View.GONE
            }
        })

        // A null count is treated as 0, which hides the badge.
        viewModel.cartCount.observe(this, Observer { cartCount->
            setUpBadge(cartCount?:0)
        })

        viewModel.itemPagedList.observe(this,
            Observer<PagedList<StoreProduct>> {
                // submitList diffs against the previous list, and the full refresh that follows
                // redraws every bound row as well.
                storePagedAdapter.submitList(it)
                storePagedAdapter.notifyDataSetChanged()
            })

        viewModel.searchItemPagedList.observe(this,
            Observer<PagedList<StoreProduct>> {
                storeSearchPagedAdapter.submitList(it)
                storeSearchPagedAdapter.notifyDataSetChanged()
            })

        // initData and initViews run after the observers are registered and still within onCreate,
        // so the observer callbacks find the adapters in place.
        initData()
        initViews()
    }

    private fun initData() {
        // Being offline only shows a warning dialog; the category load below still runs.
        if (!IOUtils.isConnectingToInternet(this)){
            checkNetworkConnection()
        }

        val userPreferences = UserPreferenceManager.forUser(loggedInUserId,this)
        // The showcase keeps appearing until its sequence finishes, which sets storeNormalFlow.
        // The 500 ms delay gives the toolbar menu time to exist, since the tap targets point at
        // its items.
        if (!userPreferences.storeNormalFlow){
            Handler().postDelayed({
                setUpShowcase()
            },500)
        }

        viewModel.loadStoreCategories()


    }

    private fun initViews() {

        // Falls back to the generic store title when the vendor name is missing or empty.
        if (vendorName!=null && vendorName!!.isNotEmpty()){
            toolbar.title = vendorName
        }else{
            toolbar.title = resources.getString(R.string.store)
        }


        toolbar.subtitle = child.fullName
        setSupportActionBar(toolbar)

        // Enable the Up button
        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setHomeAsUpIndicator(R.drawable.btn_back)
        }

        // Both lists use the two-column grid manager defined at the end of the class.
        searchRecyclerView.layoutManager = WrapContentLinearLayoutManager()
        recyclerView.layoutManager = WrapContentLinearLayoutManager()

        storeSearchPagedAdapter = StorePagedListAdapter()
        searchRecyclerView.adapter = storeSearchPagedAdapter
        storeSearchPagedAdapter.notifyDataSetChanged()

        storePagedAdapter = StorePagedListAdapter()
        recyclerView.adapter = storePagedAdapter
        storePagedAdapter.notifyDataSetChanged()

        // A product tap opens the details screen with the child, the product, the view model's
        // vendor id and the current time as "attendance_date". The search adapter below uses the
        // same handler.
        storePagedAdapter.onItemClick = {
            val intent = Intent(this,StoreProductDetailsActivity::class.java)
            intent.putExtra("Child",child)
            intent.putExtra("storeProduct", it)
            intent.putExtra("vendorId",viewModel.vendorId)
            val c = Calendar.getInstance()
            intent.putExtra("attendance_date", c.timeInMillis)
            startActivity(intent) }

        storeSearchPagedAdapter.onItemClick = {
            val intent = Intent(this,StoreProductDetailsActivity::class.java)
            intent.putExtra("Child",child)
            intent.putExtra("storeProduct", it)
            intent.putExtra("vendorId",viewModel.vendorId)
            val c = Calendar.getInstance()
            intent.putExtra("attendance_date", c.timeInMillis)
            startActivity(intent) }


        // The keyboard's search action searches within the current category. Blank text is
        // consumed without searching, and any other action returns false so default handling
        // continues.
        autoCompleteText.setOnEditorActionListener(object: TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    if (autoCompleteText.text == null || autoCompleteText.text.toString().isBlank()){
                        return true
                    }
                    // The search query is tied to whichever categoryId is current at the moment
                    // the search action fires.
                    viewModel.getStoreProductsBySearch(categoryId,autoCompleteText.text.toString())

                    isSearchOn = true
                    // Shows the results grid in place of the category grid.
                    searchRecyclerView.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                    return true
                }
                return false
            }

        })

        // search image button cross or search
        btnSearch.setOnClickListener(object : View.OnClickListener{
            @SuppressLint("ClickableViewAccessibility")
            override fun onClick(v: View?) {
                // Trimming drops every character up to space, control characters included, so only
                // visible text counts. With such text the button acts as a clear button: it resets
                // the icon and returns to the category grid. With empty text the click does
                // nothing.
                val searchText : String = autoCompleteText.text.toString().trim { it <= ' ' }
                if (!TextUtils.isEmpty(searchText)) {
                    isSearchOn = false
                    autoCompleteText.setText("")
                    btnSearch.setImageResource(R.drawable.vector_search)
                    searchRecyclerView.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                }
            }

        })

        // With a threshold of 1, suggestions can appear after the first typed character.
        autoCompleteText.threshold = 1
        autoCompleteText.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // The icon follows the text: a cross while any text is present, the search icon once
            // it is empty.
            override fun afterTextChanged(s: Editable) {
                if (!TextUtils.isEmpty(s)){
                    btnSearch?.setImageResource(R.drawable.btn_cross)
                }else{
                    btnSearch?.setImageResource(R.drawable.vector_search)
                }
            }

        })

        // The object also implements OnItemClickListener with an empty handler; only the selection
        // callbacks are used through this registration.
        categorySpinner.setOnItemSelectedListener(object : AdapterView.OnItemClickListener,
            AdapterView.OnItemSelectedListener{
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?,
                                        position: Int, id: Long) {
                // Selections made before categories load are ignored. position indexes straight
                // into the view model's list, so the spinner adapter must hold that same list in
                // the same order.
                if (viewModel.categories.value!=null){
                    Logger.logger("onSpinnerClick position: $position")
                    categoryId = viewModel.categories.value!![position].id
                    // A category change leaves search mode and clears the query, so the new
                    // category's products are the ones on screen.
                    if (isSearchOn){
                        isSearchOn = false
                        autoCompleteText.setText("")
                        btnSearch.setImageResource(R.drawable.vector_search)
                        searchRecyclerView.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                    }
                    if (categoryId!=0L){
                        // Loads products only for a real category; an id of 0 is skipped.
                        viewModel.getProducts(categoryId)
                    }
                }
            }

            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        })
            // The spinner starts empty, and the categories observer fills it.
            adapter = StoreCategorySpinnerAdapter(this, listOf())
            categorySpinner.adapter = adapter


    }


    /**
     * Shows a non-cancelable notice whose OK button only dismisses it; nothing retries the
     * connection.
     */
    private fun checkNetworkConnection() {

        // no connection
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.network_connection_error))
        builder.setMessage(resources.getString(R.string.please_check_your_internet)).setCancelable(false)
            .setPositiveButton(resources.getString(R.string.ok), android.content.DialogInterface.OnClickListener { _, _ ->

            })
        builder.create()
        builder.show()

    }


    override fun onResume() {
        super.onResume()

        // Refreshes the badge count on every resume.
        viewModel.loadCartCount(false)


        // Payment completion is a one-shot flag. It is cleared first so the redirect to
        // MyOrdersActivity happens once, and this screen then finishes.
        if (AppRennonor.isPaymentCompleted) {
            AppRennonor.isPaymentCompleted = false
            // after payment show all orders
            val intent = Intent(this, MyOrdersActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("payment_completed","completed")
            intent.putExtra("vendorId",viewModel.vendorId)
            intent.putExtra("child_details", child)
            startActivity(intent)
            finish()
        }

        // A missing extra reads as 0, so 0 + 5000 is always earlier than now and the categories
        // are saved. With a stamp of 10,000 ms and now at 14,000 ms, 15,000 < 14,000 fails and
        // nothing is saved.
        val ms: Long = intent.getLongExtra("attendance_date",0L)
        val c = Calendar.getInstance()
        if (ms + 5000 < c.getTimeInMillis()){
            viewModel.saveStoreCategories()
        }

        // Reloads the cart for this child, user and vendor on every resume.
        viewModel.loadCart(child.id,loggedInUserId,vendorId)

    }


    // for top right menu (includes cart icon created)
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_store, menu)

        val menuItem = menu.findItem(R.id.action_cart)
        // The cart item uses a custom action view, which does not pass its clicks to
        // onOptionsItemSelected by itself; the listener below forwards them.
        actionCartView = MenuItemCompat.getActionView(menuItem)
        textCartItemCount = actionCartView!!.findViewById<View>(R.id.cart_badge) as TextView

        // Requested again here because the badge view exists only from this point on.
        viewModel.loadCartCount(false)

        actionCartView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onOptionsItemSelected(menuItem)
            }
        })
        return true
    }

    // top right menu on click listener
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        super.onOptionsItemSelected(item)
        when (item.itemId) {
            android.R.id.home -> {
                // hide soft keyboard
                if (autoCompleteText?.windowToken != null) {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(autoCompleteText.windowToken, 0)
                }
                // go to parent activity
                finish()

            }// action bar home item

            R.id.action_cart -> {
                // Opens the cart only when the view model's loaded count is above 0; otherwise a
                // toast says the cart is empty.
                if (viewModel.cartCount.value!!>0){
                    val intent2 = Intent(this, CartActivity::class.java)
                    intent2.putExtra("child_details", child)
                    intent2.putExtra("vendorId",viewModel.vendorId)
                    // CLEAR_TOP with SINGLE_TOP brings an existing cart screen in this task to the
                    // front instead of stacking another copy.
                    intent2.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    startActivity(intent2)
                }else{
                    Toast.makeText(this,resources.getString(R.string.cart_is_empty),Toast.LENGTH_SHORT).show()
                }
            }
            R.id.action_help -> {
                // Opens the store help page in the web view screen, with the help string as its
                // tag.
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("link", "https://app.example/Info/StoreHelp")
                intent.putExtra("tag_ids", application.resources.getString(R.string.help))
                startActivity(intent)
            }

            R.id.action_my_orders -> {
                val intent = Intent(this, MyOrdersActivity::class.java)
                    intent.putExtra("child_details", child)
                    intent.putExtra("vendorId",viewModel.vendorId)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    startActivity(intent)
            }

            R.id.action_transaction_history -> {
                val intent = Intent(this, TransactionHistoryActivity::class.java)
                // Tells the transaction history screen to show store transactions.
                intent.putExtra("isStore",true)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)
            }

        }
        // Returns true for every item, including ids that match no branch.
        return true

    }

    /**
     * Hides the badge at 0 and otherwise shows the count capped at 999, so 1200 shows "999".
     * Visibility is written only when it actually changes. When the view model's animateCartCount
     * is set, the cart view shakes with an animation that repeats without end.
     */
    private fun setUpBadge(cartCount: Int) {

        if (textCartItemCount != null) {
            if (cartCount == 0) {
                if (textCartItemCount!!.visibility != View.GONE) {
                    textCartItemCount!!.visibility = View.GONE
                }
            } else {
                textCartItemCount!!.text = Math.min(cartCount, 999).toString()
                if (textCartItemCount!!.visibility != View.VISIBLE) {
                    textCartItemCount!!.visibility = View.VISIBLE
                }
            }

            if (viewModel.animateCartCount){
                val shake = AnimationUtils.loadAnimation(this,R.anim.anim_shake)
                shake.repeatCount = Animation.INFINITE
                if (actionCartView!=null){
                    actionCartView!!.startAnimation(shake)
                }

            }
        }
    }

    private fun setUpShowcase(){
        val lifecycle: Lifecycle = this.lifecycle
        // Runs from a delayed post, so it returns early if the activity is no longer resumed by
        // then.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            Logger.logger("lifecycle state= " + lifecycle.currentState)
            return
        }

        // Highlights the cart item first, then the overflow menu. Only onSequenceFinish marks the
        // showcase as seen; the cancel and step callbacks do nothing.
        TapTargetSequence(this)
            .targets(
                // showcase for cart navigation part
                TapTarget.forToolbarMenuItem(toolbar, R.id.action_cart, resources.getString(R.string.this_is_the_cart_icon),
                    resources.getString(R.string.cart_showcase_info))
                    .dimColor(android.R.color.black)
                    .textColor(android.R.color.white)
                    .cancelable(true)
                    .descriptionTextColor(R.color.white)
                    .transparentTarget(true)
                    .id(R.id.action_cart),
                TapTarget.forToolbarOverflow(
                    toolbar,
                    resources.getString(R.string.this_will_show_more_options_normal_flow),
                    resources.getString(R.string.normal_more_option_showcase_info))
                    .dimColor(android.R.color.black)
                    .textColor(android.R.color.white)
                    .cancelable(true)
                    .descriptionTextColor(R.color.white)
                    .id(R.id.action_logout)
            )
            .considerOuterCircleCanceled(true)
            .continueOnCancel(true)
            .listener(object : TapTargetSequence.Listener {
                override fun onSequenceCanceled(lastTarget: TapTarget) {}
                override fun onSequenceFinish() {
                    val userPreferences = UserPreferenceManager.forUser(loggedInUserId,this@StoreProductsListActivity)
                    userPreferences.storeNormalFlow = true
                }

                override fun onSequenceStep(lastTarget: TapTarget, targetClicked: Boolean) {}

            })
            .start()
    }

    /**
     * Back first leaves search mode, keeping the typed text, and closes the screen only from the
     * category grid.
     */
    override fun onBackPressed() {
        if (isSearchOn){
            isSearchOn = false
            searchRecyclerView.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }else{
            finish()
        }
    }

    /**
     * Lays items out in two columns despite its name. An IndexOutOfBoundsException during a layout
     * pass is caught and logged, so that pass ends without finishing the layout.
     */
    inner class WrapContentLinearLayoutManager : GridLayoutManager(this@StoreProductsListActivity,2) {

        override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
            try{
                super.onLayoutChildren(recycler, state)
            }catch (e: IndexOutOfBoundsException){
                e.printStackTrace()
                Logger.logger(Unit.toString())
            }

        }
    }

}
