/*
 * Shows the details of one payment in a bottom sheet: the amount, a status icon and label, date,
 * transaction id, child name, any suggested action and a round initials avatar. The host sets
 * transactionDetails, loggedInUserId and isStore before the view is created. For store payments
 * with a nonzero orderId, a view model loads the child's orders, and their arrival reveals a View
 * more button that finds the matching order and opens OrderDetailsActivity. All setup runs inside
 * one try block, so an exception, such as from a null transactionDetails, stops the rest of the
 * setup and is only printed.
 */
package com.rennonor.SchoolDiary.dialogs

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.store.OrderDetailsActivity
import com.rennonor.SchoolDiary.pojo.MyOrders
import com.rennonor.SchoolDiary.pojo.PaymentHistory
import com.rennonor.SchoolDiary.util.BitmapUtils
import com.rennonor.SchoolDiary.util.DateUtils
import com.rennonor.SchoolDiary.util.IOUtils
import com.rennonor.SchoolDiary.viewmodels.TransactionHistoryDetailedViewModel
import java.io.Serializable
import java.text.SimpleDateFormat

class TransactionHistoryBottomSheet : BottomSheetDialogFragment() {

    var transactionDetails: PaymentHistory? = null
    var loggedInUserId: Long = 0
    /**
     * When false, the View more button is always hidden and no orders are loaded.
     */
    var isStore : Boolean = false

    companion object {
        fun newInstance(itemCount: Int): TransactionHistoryBottomSheet =
            TransactionHistoryBottomSheet().apply {
                // Writes the item count under the key shared with TagsBottomSheet; the code in
                // this file never reads it back.
                arguments = Bundle().apply { putInt(ARG_ITEM_COUNT, itemCount) }
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout_2.transaction_history_bottomsheet_view, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        try {
            val amount = IOUtils.getFormatedAmount(context, transactionDetails!!.amount, loggedInUserId)
            requireView().findViewById<TextView>(R.id.amount).text = amount

            // Status is matched exactly and with case: "Paid", "Failed" or "Pending". Any other
            // value leaves the default image and label text as they are.
            if (transactionDetails!!.status.equals("Paid")){
                requireView().findViewById<ImageView>(R.id.successImage)
                    .setImageResource(R.drawable.success_tik)
                requireView().findViewById<TextView>(R.id.amountDeatils).text = resources.getString(R.string.paid) + " "+ amount
            } else if (transactionDetails!!.status.equals("Failed")){
                requireView().findViewById<ImageView>(R.id.successImage)
                    .setImageResource(R.drawable.failed)
                requireView().findViewById<TextView>(R.id.amountDeatils).text = resources.getString(R.string.failed) + " "+ amount
            } else if (transactionDetails!!.status.equals("Pending")){
                requireView().findViewById<ImageView>(R.id.successImage)
                    .setImageResource(R.drawable.pending)
                requireView().findViewById<TextView>(R.id.amountDeatils).text = resources.getString(R.string.pending) + " "+ amount
            }
            val viewModel = ViewModelProviders.of(this).get(TransactionHistoryDetailedViewModel::class.java)
            // View more stays hidden unless this is a store payment with a nonzero orderId, and
            // even then it appears only when the order list arrives.
            if (isStore){
                if (transactionDetails!!.orderId!=0L)
                    viewModel.loadAllMyOrder(loggedInUserId, transactionDetails!!.childId)
                else  requireView().findViewById<Button>(R.id.viewMore).setVisibility(View.GONE)
            } else requireView().findViewById<Button>(R.id.viewMore).setVisibility(View.GONE)

            // The stored date string is parsed by DateUtils and shown as day-month-year with a
            // 24-hour time.
            requireView().findViewById<TextView>(R.id.dateAndTime).text =
                SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(DateUtils.getDateFromString(transactionDetails!!.date))
            requireView().findViewById<TextView>(R.id.transactionId).text = transactionDetails!!.transactionId.toString()
            requireView().findViewById<TextView>(R.id.childName).text = transactionDetails!!.childName
            // A null or empty suggested action hides both its value and its caption.
            if (transactionDetails?.suggestedAction != null && transactionDetails?.suggestedAction!!.isNotEmpty())
                requireView().findViewById<TextView>(R.id.suggestedAction).text = transactionDetails?.suggestedAction
            else {
                requireView().findViewById<TextView>(R.id.suggestedAction).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.suggestedActionText).visibility = View.GONE
            }
            // Builds a bitmap from the child's short name and rounds its corners with radius 200.
            val textDrawable = BitmapUtils.drawTextToBitmap(context, IOUtils.getShortName(transactionDetails!!.childName), 0)
            val childImage = BitmapUtils.getRoundedCornerBitmap(textDrawable, 200)
            requireView().findViewById<ImageView>(R.id.childImage).setImageBitmap(childImage)

            // Both observers use the fragment as lifecycle owner, so they stop delivering once it
            // is destroyed.
            viewModel.errors.observe(this, Observer { errorText ->
                if (errorText != null) Toast.makeText(context, errorText, Toast.LENGTH_SHORT).show()
            })

            // Captured by the click listener; it stays null until myAllOrders first emits.
            var data : ArrayList<MyOrders>? = null
            viewModel.myAllOrders.observe(this, Observer { list ->
                data = list
                requireView().findViewById<Button>(R.id.viewMore).setVisibility(View.VISIBLE)
            })

            requireView().findViewById<Button>(R.id.viewMore).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // A missing or empty list, or no order whose orderId matches this payment,
                    // shows the same error toast instead of navigating.
                    if (data != null && data!!.size != 0){
                        val d = data!!.firstOrNull { it.orderId == transactionDetails!!.orderId }
                        if (d == null){
                            Toast.makeText(context, resources.getString(R.string.oops_something_went_wrong_please_try_again_later), Toast.LENGTH_LONG).show()
                            return
                        }
                        loadData(d)
                    }else {
                        Toast.makeText(context, resources.getString(R.string.oops_something_went_wrong_please_try_again_later), Toast.LENGTH_LONG).show()
                    }
                }
            })
        }catch (e : Exception){
            e.printStackTrace()
        }

    }

    private fun loadData(position: MyOrders) {
        val intent = Intent(context, OrderDetailsActivity::class.java)
        // On Lollipop and later the launch uses a shared-element transition; both pairs use the
        // amount view, under two different transition names.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val p1 = Pair.create<View, String>(requireView().findViewById<TextView>(R.id.amount) as View, "orderAmount")
            val p6 = Pair.create<View, String>(requireView().findViewById<TextView>(R.id.amount) as View, "orderTotalText")
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            val activity = activity

            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity as AppCompatActivity, p1, p6)
            // The order is sent as Serializable under "tag_ids" and the child id under "CHILDID";
            // OrderDetailsActivity has to read these same keys.
            intent.putExtra("tag_ids", position as Serializable)
            intent.putExtra("CHILDID", transactionDetails!!.childId)
            startActivity(intent, options.toBundle())
        } else {
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("tag_ids", position as Serializable)
            intent.putExtra("CHILDID", transactionDetails!!.childId)
            startActivity(intent)
        }
    }

}
