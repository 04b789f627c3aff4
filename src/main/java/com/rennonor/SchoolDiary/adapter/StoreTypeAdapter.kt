/*
 * Binds a list of StoreProduct items into a RecyclerView, one row per product, showing its title,
 * a price label built from its SKUs and its first media image. onCreateViewHolder attaches a click
 * listener that maps the holder's current position back into storeProducts and passes that item to
 * onItemClick. onBindViewHolder fills the row and picks the price wording. storeProducts is read
 * again at click time, so replacing it needs a matching adapter notification, or positions will
 * point at different items.
 */
package com.rennonor.SchoolDiary.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.ProductSkus
import com.rennonor.SchoolDiary.pojo.StoreProduct
import com.rennonor.SchoolDiary.util.FontUtils
import com.rennonor.SchoolDiary.util.Logger

class StoreTypeAdapter(
        val context: Context,
        var storeProducts: List<StoreProduct>
) : RecyclerView.Adapter<StoreTypeAdapter.Holder>() {

    /**
     * Optional click callback. When it is null, a click still logs the product title but does
     * nothing else.
     */
    var onItemClick: ((StoreProduct) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout_2.store_type_list_item, null, false)

        val viewHolder = Holder(view)

        view.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // adapterPosition is -1 when the holder has no current position, such as during a
                // removal. In that case a toast is shown instead of indexing the list.
                if (viewHolder.adapterPosition != -1) {
                    onItemClick?.invoke(storeProducts[viewHolder.adapterPosition])
                    Logger.logger("onItemClick ${storeProducts[viewHolder.adapterPosition].title}")
                } else {
                    Toast.makeText(context, "Invalid", Toast.LENGTH_SHORT).show()
                }
            }
        })

        return viewHolder
    }

    override fun getItemCount(): Int {
        return storeProducts.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val productItem = storeProducts[position]

        holder.textTitle?.text = productItem.title

        // Only SKUs whose type equals "Default", ignoring case, feed the first two price branches.
        val defaultSkus: ArrayList<ProductSkus> = ArrayList()

        productItem.skus.forEach {
            if (it.type.equals("Default", true)){
                defaultSkus.add(it)
            }
        }

        val uniquePrice = ArrayList<Double>()

        // Lowest price label; "From" is shown when the default SKUs differ in price
        val minByPrice = if (defaultSkus.size > 1) {
            // Collects the distinct prices. For default SKUs priced 499.0, 299.0 and 299.0 this
            // gives [499.0, 299.0] and a minimum of 299.0. Because there are two distinct prices,
            // the label becomes "From ₹299.0".
            defaultSkus.forEach {
                if (!uniquePrice.contains(it.price.price))
                    uniquePrice.add(it.price.price)
            }
            val price = defaultSkus.minByOrNull { it.price.price }?.price?.price?.toString()
            if (uniquePrice.size > 1) {
                "From \u20B9$price"
            } else {
                "\u20B9$price"
            }
        } else if (defaultSkus.size == 1) {

            // With a single default SKU, uniquePrice holds exactly one value, so this branch
            // always produces the plain "₹" label with that SKU's price.
            defaultSkus.forEach {
                if (!uniquePrice.contains(it.price.price))
                    uniquePrice.add(it.price.price)
            }
            val price = defaultSkus.firstOrNull()?.price?.price?.toString();
            val priceByMin = defaultSkus.minByOrNull { it.price.price }?.price?.price?.toString()
            if (uniquePrice.size > 1){
                "From \u20B9$priceByMin"
            } else {
                "\u20B9$priceByMin"
            }
        } else {
            // No default SKUs: the minimum is taken over all SKUs of any type, and the label never
            // gets the "From" prefix.
            val price = defaultSkus.firstOrNull()?.price?.price?.toString();

            val min = productItem.skus.minByOrNull {
                it.price.price
            }

            val priceByMin = min?.price?.price?.toString()

            "\u20B9$priceByMin"

        }

        holder.textFromPrice?.text = minByPrice



        FontUtils.setFont(context, holder.textTitle, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE)
        FontUtils.setFont(context, holder.textFromPrice, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE)

        // Only the first media entry is loaded, and the placeholder shows until Picasso finishes.
        // Without media the same drawable is set directly, so a recycled row does not keep the
        // previous product's image.
        if (productItem.media != null && productItem.media.size > 0) {
            val picasso = Picasso.get()
            picasso.load(productItem.media[0].url)
                    .placeholder(R.drawable.no_media_store)
                    .into(holder.productImage)
        } else {
            holder.productImage?.setImageResource(R.drawable.no_media_store)
        }
    }

    /**
     * Looks up the three row views once per holder. Each cast throws if the inflated layout lacks
     * that id.
     */
    inner class Holder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var textTitle: TextView? = itemView.findViewById<View>(R.id.textTitle) as TextView
        var textFromPrice: TextView? = itemView.findViewById<View>(R.id.textFromPrice) as TextView
        var productImage: ImageView? = itemView.findViewById<View>(R.id.productImage) as ImageView
    }
}
