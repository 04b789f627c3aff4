/*
 * Supplies rows for a list-style view, each showing a payment gateway's name next to an icon. The
 * name comes from paymentGatewayList and the icon resource comes from list at the same position.
 * The count follows paymentGatewayList, so list must hold at least as many entries. Recycled row
 * views are reused and only inflated when none is supplied.
 */
package com.rennonor.SchoolDiary.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.UserResponse
import com.rennonor.SchoolDiary.util.FontUtils

class SelectPaymentGatewayAdapter(private val context: Context,
                                  private val paymentGatewayList: ArrayList<UserResponse.PaymentGatewaysV2>,
                                  private val list: ArrayList<Int>) : BaseAdapter() {


    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertViewLocal = convertView
        // Inflates a new row only when the framework passes no recycled view. Otherwise the given
        // view is refilled.
        if (convertViewLocal == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertViewLocal = inflater.inflate(R.layout.select_payment_gateway_adapter, parent, false)
        }

        val txtPaymentGateway = convertViewLocal!!.findViewById(com.rennonor.R.id.tvPaymentGatewayName) as TextView
        val paymentGatewayImg = convertViewLocal.findViewById(com.rennonor.R.id.paymentGatewayImg) as ImageView
        FontUtils.setFont(context, txtPaymentGateway, FontUtils.MYRIADPRO_SEMIBOLD,
                FontUtils.FONT_SIZE_LARGE)
        val paymentGatewayData: UserResponse.PaymentGatewaysV2 = getItem(position)

        txtPaymentGateway.text = paymentGatewayData.paymentGateway
        // Treats list as a parallel array of drawable resource ids. A shorter list throws
        // IndexOutOfBoundsException for the later positions.
        paymentGatewayImg.setImageResource(list[position])
        return convertViewLocal
    }

    override fun getItem(position: Int): UserResponse.PaymentGatewaysV2 {
        return paymentGatewayList[position]
    }

    override fun getItemId(position: Int): Long {
        // Returns 0 for every position, so item ids do not distinguish rows.
        return 0
    }

    override fun getCount(): Int {
        return paymentGatewayList.size
    }
}
