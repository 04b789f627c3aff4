/*
 * Shows a list of PaymentHistory rows, each with the child name, a formatted amount, a timestamp,
 * the status and a generated avatar bitmap. forUserId is passed to the amount formatter. Each
 * holder's click listener hands the tapped item to onItemClick. updateData replaces the contents
 * of data in place and uses DiffCallBack, which matches rows by transactionId, to send
 * fine-grained change notifications.
 */
package com.rennonor.SchoolDiary.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.PaymentHistory
import com.rennonor.SchoolDiary.util.BitmapUtils
import com.rennonor.SchoolDiary.util.DateUtils
import com.rennonor.SchoolDiary.util.IOUtils

import java.text.SimpleDateFormat

class TransactionHistoryAdapter(
    var context: Context,
    var data: ArrayList<PaymentHistory>,
    var forUserId: Long
) : RecyclerView.Adapter<TransactionHistoryAdapter.PaymentHistoryViewHolder>() {

    var onItemClick: ((PaymentHistory) -> Unit)? = null

    /**
     * Color strings whose order is shuffled once, when the adapter is created, so each adapter
     * instance gets its own order.
     */
    val colors = arrayListOf("#2196f3", "#ab003c", "#b28704", "#009688", "#2c387e")

    init {
        colors.shuffle()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentHistoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout_2.transaction_history_adapter, parent, false)
        return PaymentHistoryViewHolder(view)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: PaymentHistoryViewHolder, position: Int) {
        holder.name.text = data[position].childName
        holder.amount.text = IOUtils.getFormatedAmount(context, data[position].amount, forUserId)
        // The stored date string is parsed by DateUtils, then reformatted as day-month-year with
        // 24-hour time.
        holder.dateAndTime.text = SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(
            DateUtils.getDateFromString(data[position].date)
        )
        holder.status.text = data[position].status
        holder.status.text = data[position].status

        // The avatar is drawn from the child's short name and the row position, then passed with
        // 200 to getRoundedCornerBitmap.
        holder.image.setImageBitmap(
            BitmapUtils.getRoundedCornerBitmap(
                BitmapUtils.drawTextToBitmap(
                    context,
                    IOUtils.getShortName(data[position].childName),
                    position
                ), 200
            )
        )
    }


    fun updateData(newData: ArrayList<PaymentHistory>) {
        // The diff must be computed before clearing, because DiffCallBack holds a reference to
        // this same data list and would otherwise see an empty old list. Notifications are
        // dispatched only after data holds the new items, so the rows that rebind read the new
        // contents.
        val diffResult = DiffUtil.calculateDiff(DiffCallBack(data, newData))
        data.clear()
        data.addAll(newData)
        diffResult.dispatchUpdatesTo(this)
    }

    inner class PaymentHistoryViewHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {
        val image: ImageView = view.findViewById(R.id.imgProfile)
        val name: TextView = view.findViewById(com.rennonor.R.id.name)
        val dateAndTime: TextView = view.findViewById(com.rennonor.R.id.dateAndTime)
        val status: TextView = view.findViewById(R.id.status)
        val amount: TextView = view.findViewById(com.rennonor.R.id.amount)
        init {
            view.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            onItemClick?.invoke(data[adapterPosition])
        }
    }

    /**
     * Rows count as the same item when transactionId matches. Their contents are then compared
     * with PaymentHistory's equals, and a mismatch makes that row rebind.
     */
    inner class DiffCallBack(
        private var oldList: ArrayList<PaymentHistory>,
        private var newList: ArrayList<PaymentHistory>
    ) : DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].transactionId == newList[newItemPosition].transactionId
        }

        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition] == newList[newItemPosition]
        }
    }
}
