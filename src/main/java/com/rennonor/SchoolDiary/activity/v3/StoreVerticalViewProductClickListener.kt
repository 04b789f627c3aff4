/*
 * Opens StoreProductDetailsActivity for the product whose title matches the text in enteredText,
 * ignoring case; the clicked position is not used. It passes the child, the vendor id from the
 * view model and the current time. The details screen adds three seconds to that time before
 * allowing its first cart refresh.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import com.rennonor.SchoolDiary.pojo.StoreProduct
import java.io.Serializable
import java.util.Calendar
import kotlin.jvm.internal.Ref

class StoreVerticalViewProductClickListener(
    private val enteredText: Ref.ObjectRef<String>,
    private val activity: StoreVerticalViewActivity
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        var selectedProduct = StoreProduct()

        // Checks every product. With duplicate titles the last match wins, and with no match an
        // empty StoreProduct is sent.
        for(product in activity.storeTypeAdapter.storeProducts)
        {
            if(product.title.equals(enteredText.element as String, ignoreCase = true))
            {
                selectedProduct = product

            }
        }

        val intent = Intent(activity, StoreProductDetailsActivity::class.java)
        intent.putExtra("Child", activity.child as Serializable?)
        intent.putExtra("storeProduct",  selectedProduct as Serializable)
        intent.putExtra("vendorId", activity.viewModel.vendorId)
        val date = Calendar.getInstance()
        intent.putExtra("attendance_date", date.timeInMillis)
        activity.startActivity(intent)
    }
}
