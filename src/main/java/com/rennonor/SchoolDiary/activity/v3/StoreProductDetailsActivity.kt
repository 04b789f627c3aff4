/*
 * Shows one store product by hosting a StoreFragment, and keeps a cart badge in the toolbar in
 * step with the cart count stored in the local database. onCreate calls init, which opens the
 * per-user database handler and reads the product, child, vendor id and a launch time from the
 * intent. The fragment is only added in onCreateOptionsMenu, once the badge TextView it receives
 * has been found. setUpBadge reads the count from the database after the menu is built and after
 * the cart refresh started in onRestart succeeds. Tapping the cart opens CartActivity only when
 * that count is above zero.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.store.CartActivity
import com.rennonor.SchoolDiary.async.StoreTask
import com.rennonor.SchoolDiary.async.TaskExecutor
import com.rennonor.SchoolDiary.db.SqliteHelper
import com.rennonor.SchoolDiary.fragments.StoreFragment
import com.rennonor.SchoolDiary.listener.CustomListener
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.pojo.StoreProduct
import com.rennonor.SchoolDiary.util.Logger
import java.io.Serializable
import java.util.Calendar

class StoreProductDetailsActivity : AppCompatActivity() {


    private lateinit var storeProduct: StoreProduct
    var vendorId = 0L
    /**
     * Read once when the activity object is built; it selects the database in init and is passed
     * to the cart refresh task in onRestart.
     */
    val loggedInUserId = AppRennonor.getLoggedInUserId()
    private var child: Child? = null
    var isDummy = false
    private var textCartItemCount: TextView? = null
    private var cartItemCount: Int = 0
    private var actionCartView: View? = null
    /**
     * Per-user cart database, assigned in init; setUpBadge reads the cart count from it on every
     * call.
     */
    lateinit var db: SqliteHelper.DatabaseHandler
    lateinit var progressView: ProgressView
    /**
     * Launch time from the intent plus a 3000 ms margin; onRestart only refreshes the cart once
     * the clock has passed this value.
     */
    private var loadingTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout_2.activity_store_product_details)

        init()

    }

    fun init() {
        try {
            db = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = "Product Details"
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        progressView = findViewById(com.rennonor.R.id.progressView)
        vendorId = intent.getLongExtra("vendorId", 0)
        storeProduct = intent.getSerializableExtra("storeProduct") as StoreProduct
        child = intent.getSerializableExtra("Child") as Child
        loadingTime = intent.getLongExtra("attendance_date", 0)
        // Example: an extra of 1,000,000 gives 1,003,000, so a restart within three seconds of the
        // launching click skips the refresh. A missing extra gives 3000, which is always in the
        // past.
        loadingTime += 3000

        // Falls back to the product's own vendor when the intent sent none (0). If both are 0,
        // vendorId stays 0.
        if (vendorId == 0L) if (storeProduct.vendorId != 0L) vendorId =
            storeProduct.vendorId

    }

    private fun setFragment() {
        val skuList = storeProduct.skus
        for (skus in skuList) {
            if (skus.type.contains("dummy", ignoreCase = true)) isDummy = true
        }

        // The fragment gets textCartItemCount, so this must run after onCreateOptionsMenu has
        // assigned it. Otherwise it would receive null.
        val fragment = StoreFragment(this, storeProduct, child, textCartItemCount, vendorId)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.frameLayout, fragment)
        transaction.commit()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_store, menu)
        val item = menu.findItem(R.id.action_cart)
        // The shared store menu is reused here with only the cart entry left visible.
        menu.findItem(R.id.action_my_orders).isVisible = false
        menu.findItem(R.id.action_help).isVisible = false
        menu.findItem(R.id.action_transaction_history).isVisible = false

        actionCartView = MenuItemCompat.getActionView(item)
        val badge = actionCartView!!.findViewById<View>(R.id.cart_badge)
        textCartItemCount = badge as TextView
        // Called here rather than in onCreate because the badge view only exists once the menu is
        // inflated.
        setFragment()

        setUpBadge(false)
        // A custom action view does not pass its clicks through the menu, so its listener forwards
        // them to onOptionsItemSelected by hand.
        actionCartView!!.setOnClickListener { onOptionsItemSelected(item) }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        // Handle item selection
        when (item.itemId) {
            android.R.id.home -> {
                // Hides the keyboard only when an autoCompleteText view exists in this layout and
                // is attached to a window, since that is when its token is non-null.
                if (findViewById<AutoCompleteTextView>(R.id.autoCompleteText)?.windowToken != null) {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(
                        findViewById<AutoCompleteTextView>(R.id.autoCompleteText)!!.windowToken,
                        0
                    )
                }
                finish()
                return true
            }
            R.id.action_cart -> {
                // Uses the count stored by the last setUpBadge call; the database is not read
                // again here.
                if (cartItemCount > 0) {
                    val cartIntent = Intent(this, CartActivity::class.java)
                    cartIntent.putExtra("child_details", child as Serializable?)
                    cartIntent.putExtra("vendorId", vendorId)
                    // CLEAR_TOP with SINGLE_TOP brings back an existing CartActivity in the task
                    // instead of stacking a new one.
                    cartIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    startActivity(cartIntent)
                    Logger.logger("cart click")

                } else
                    Toast.makeText(this, resources.getString(R.string.cart_is_empty), Toast.LENGTH_SHORT).show()

                return true
            }


        }

        // Any other item is also reported as handled.
        return true
    }


    fun setUpBadge(isAnimation: Boolean) {
        // The child from the intent must be non-null here. Both the menu setup and a successful
        // refresh call this method.
        cartItemCount = db.getCartCount(child!!.id, vendorId)

        if (textCartItemCount != null) {
            if (cartItemCount == 0) {
                if (textCartItemCount!!.visibility != View.GONE) textCartItemCount!!.visibility =
                    View.GONE
            } else {
                // Counts above 999 are capped for display; for example, 1200 shows as "999".
                textCartItemCount!!.text =
                    Math.min(cartItemCount, 999).toString()
                if (textCartItemCount!!.visibility != View.VISIBLE) textCartItemCount!!.visibility =
                    View.VISIBLE
            }
        }

        if (isAnimation) {
            val shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_shake)
            // With INFINITE repeat the cart icon keeps shaking until its animation is cleared.
            shakeAnimation.repeatCount = Animation.INFINITE
            actionCartView?.startAnimation(shakeAnimation)

        }

    }


    override fun onRestart() {
        super.onRestart()
        val date = Calendar.getInstance()
        val currentTimeStamp = date.timeInMillis
        // Refreshes only when the margin set in init has passed, so returning quickly from a
        // screen opened right after launch costs no request.
        if (loadingTime < currentTimeStamp) {
            TaskExecutor.execute(
                StoreTask.GetAllCartProductTask(
                    this, getAllCartProductListener, this.child!!.id, this.loggedInUserId, this.vendorId
                )
            )
        }

    }

    /**
     * Every outcome stops and hides progressView. On success the badge is recounted from the
     * database, and the response string is not used.
     */
    private val getAllCartProductListener: CustomListener.StringListener = object :
        CustomListener.StringListener {

        override fun onSuccess(response: String, forUserId: Long) {
            setUpBadge(false)
            progressView!!.stop()
            progressView!!.visibility = View.GONE

        }

        override fun onUnauthorized() {
            progressView!!.stop()
            progressView!!.visibility = View.GONE
            Toast.makeText(this@StoreProductDetailsActivity, this@StoreProductDetailsActivity.resources.getString(R.string.unauthorized_access), Toast.LENGTH_SHORT).show()
        }

        override fun onError(msg: String?) {
            progressView!!.stop()
            progressView!!.visibility = View.GONE
            // A null or empty error message falls back to the generic no-data text.
            if (msg != null && msg.isNotEmpty()) {
                Toast.makeText(this@StoreProductDetailsActivity, msg, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this@StoreProductDetailsActivity, R.string.msg_no_data_found, Toast.LENGTH_SHORT).show()
            }
        }
    }

}
