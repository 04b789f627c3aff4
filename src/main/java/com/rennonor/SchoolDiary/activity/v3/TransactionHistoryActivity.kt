package com.rennonor.SchoolDiary.activity.v3

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.BaseActivity
import com.rennonor.SchoolDiary.adapter.TransactionHistoryAdapter
import com.rennonor.SchoolDiary.dialogs.TransactionHistoryBottomSheet
import com.rennonor.SchoolDiary.pojo.PaymentHistory
import com.rennonor.SchoolDiary.services.models.PaymentHistoryResponse
import com.rennonor.SchoolDiary.viewmodels.TransactionHistoryViewModel

/**
 * Screen listing the logged-in user's payment history, filtered to either store or fee
 * transactions, driven by the view model's transactions, errors and loading streams.
 */
class TransactionHistoryActivity : BaseActivity() {

    /**
     * Assigned later in onCreate; LiveData observers only receive values once the activity is
     * started, so the adapter exists before the transactions observer can use it.
     */
    private lateinit var paymentHistoryadapter: TransactionHistoryAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.transaction_history_activity)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = toolbar.resources.getString(R.string.transaction_status)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.btn_back)
        }
        // Picks which rows appear: true keeps "store" transactions, while false keeps "fees"
        // transactions, which is also the default when the extra is absent. The same flag is
        // passed to the detail sheet.
        val isStore = intent.getBooleanExtra("isStore", false)
        // The model is scoped to this activity, so it survives configuration changes along with
        // its observed data.
        val model = ViewModelProviders.of(this).get(TransactionHistoryViewModel::class.java)
        model.transactions.observe(this, object : Observer<PaymentHistoryResponse> {
            override fun onChanged(response: PaymentHistoryResponse?) {
                // A null response is ignored, leaving the current list and view visibility
                // unchanged.
                if (response == null) {
                    return
                }
                try {
                    for (history in response.result) {
                        // Fills childName on every result before filtering, looking up each child
                        // in the local db by childId.
                        val child = db.getChildByID(history.childId)
                        history.childName = child.fullName
                    }
                    var trasactionHistoryList: List<PaymentHistory>
                    // Example: results typed store, fees, store give two rows when isStore is true
                    // and one row when it is false. Any other type string is never shown.
                    if (isStore) {
                        trasactionHistoryList = response.result
                            .filter { transaction: PaymentHistory ->
                                transaction.transactionType == "store"
                            }
                    } else {
                        trasactionHistoryList = response.result
                            .filter { transaction: PaymentHistory ->
                                transaction.transactionType == "fees"
                            }
                    }
                    // An empty filtered list hides the RecyclerView and shows the message view
                    // instead.
                    if (trasactionHistoryList.isEmpty()) {
                        findViewById<RecyclerView>(R.id.recyclerView).visibility =
                            View.GONE
                        findViewById<TextView>(R.id.message).visibility =
                            View.VISIBLE
                    } else {
                        findViewById<RecyclerView>(R.id.recyclerView).visibility =
                            View.VISIBLE
                        findViewById<TextView>(R.id.message).visibility =
                            View.GONE
                        // Replaces the adapter's rows with the filtered list.
                        paymentHistoryadapter.updateData(trasactionHistoryList as ArrayList<PaymentHistory>)
                    }
                } catch (e: Exception) {
                    Log.e("TransactionHistory", "Could not build the transaction list", e)
                    findViewById<RecyclerView>(R.id.recyclerView).visibility =
                        View.GONE
                    findViewById<TextView>(R.id.message).visibility =
                        View.VISIBLE
                    Toast.makeText(this@TransactionHistoryActivity, R.string.oops_something_went_wrong_please_try_again_later, Toast.LENGTH_SHORT).show()
                }
            }
        })

        //subscribe to errors
        model.errors.observe(this, Observer { s: String? ->
            if (s != null) {
                // Each non-null error string is shown as a short toast.
                Toast.makeText(this@TransactionHistoryActivity, s, Toast.LENGTH_SHORT).show()
            }
        })

        //subscribe to loading
        model.loading.observe(this, Observer<Boolean> { aboolean ->
            if (aboolean) {
                // The spinner is made visible before it starts, and it is stopped before it is
                // hidden, so its animation only runs while it can be seen.
                findViewById<ProgressView>(R.id.progressView).visibility = View.VISIBLE
                findViewById<ProgressView>(R.id.progressView).start()
            } else {
                findViewById<ProgressView>(R.id.progressView).stop()
                findViewById<ProgressView>(R.id.progressView).visibility = View.GONE
            }
        })
        // Starts with an empty list; rows arrive only through updateData in the transactions
        // observer.
        paymentHistoryadapter =
            TransactionHistoryAdapter(this, ArrayList<PaymentHistory>(), loggedInUserId)
        paymentHistoryadapter.onItemClick = { transaction: PaymentHistory ->
            val bottomSheet: TransactionHistoryBottomSheet =
                TransactionHistoryBottomSheet.Companion.newInstance(10)
            // The sheet receives the tapped transaction, the store flag and the user id right
            // after show is called.
            bottomSheet.show(supportFragmentManager, bottomSheet.tag)
            bottomSheet.transactionDetails = transaction
            bottomSheet.isStore = isStore
            bottomSheet.loggedInUserId = loggedInUserId
        }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.adapter = paymentHistoryadapter
        // The request is started last, once the observers, the adapter and the layout manager are
        // in place.
        model.loadData(loggedInUserId)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home, the back arrow set up above, closes the screen. The method returns true for every
        // item, so each one is reported as handled.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return true
    }
}
