/*
 * Shows paged store products in a RecyclerView, each row with a title, a price label built from
 * its SKUs and an image, followed by a single footer row for loading or error state.
 * PagedListAdapter supplies the product rows and diffing through StoreProductDiffCallback, while
 * getItemCount and getItemViewType add the footer at the position just past the last product
 * whenever the list is non-empty. A data observer registered in init keeps footerShown in step
 * with that count and sends the matching insert or remove notice for the footer. Row taps go to
 * onItemClick, which the caller sets after construction.
 */
package com.rennonor.SchoolDiary.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.MediaStore
import com.rennonor.SchoolDiary.pojo.ProductSkus
import com.rennonor.SchoolDiary.pojo.StoreProduct
import com.rennonor.SchoolDiary.util.Logger

class StorePagedListAdapter() : PagedListAdapter<StoreProduct, RecyclerView.ViewHolder>(
    StoreProductDiffCallback
) {

    companion object {
        /**
         * Items match by id, so a product that changes but keeps its id is redrawn in place rather
         * than removed and reinserted; areContentsTheSame then uses equals to decide whether that
         * row needs a rebind.
         */
        val StoreProductDiffCallback = object : DiffUtil.ItemCallback<StoreProduct>() {
            override fun areItemsTheSame(oldItem: StoreProduct, newItem: StoreProduct): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: StoreProduct, newItem: StoreProduct): Boolean {
                return oldItem == newItem
            }
        }
    }
    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textTitle: TextView? = itemView.findViewById(R.id.textTitle) as TextView
        var textFromPrice: TextView? = itemView.findViewById(R.id.textFromPrice) as TextView
        var productImage: ImageView? = itemView.findViewById(R.id.productImage) as ImageView
    }

    /**
     * While null, taps on rows do nothing.
     */
    var onItemClick: ((StoreProduct) -> Unit)? = null

    inner class ListFooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var txtError: TextView? = itemView.findViewById(R.id.txtError) as TextView
        var progressBar: ProgressBar? = itemView.findViewById(com.rennonor.R.id.progressBar) as ProgressBar
    }


    /**
     * These values are returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private val DATA_VIEW_TYPE = 1
    private val FOOTER_VIEW_TYPE = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // inflate view based on the viewType
        if (viewType == DATA_VIEW_TYPE) {
            val root = LayoutInflater.from(parent.context)
                .inflate(R.layout.store_type_list_item, null, false)
            val viewHolder=Holder(root)

            viewHolder.itemView.setOnClickListener {
                // -1 is RecyclerView.NO_POSITION, which adapterPosition reports while the holder
                // is being removed or its position is pending, so a tap at that moment is dropped
                // instead of reading the wrong item.
                if(viewHolder.adapterPosition!=-1){
                    onItemClick?.invoke(getItem(viewHolder.adapterPosition)!!)
                    Logger.logger("onItemClick ${getItem(viewHolder.adapterPosition)?.title}")

                }
            }
            holder = viewHolder
        } else if (viewType == FOOTER_VIEW_TYPE) {
            // footer layout with an error text and a progress bar
            val root = LayoutInflater.from(parent.context).inflate(R.layout.item_list_footer, parent, false)
            holder = ListFooterViewHolder(root)
        } else {
            // Reached only if getItemViewType returns a value other than the two types above.
            throw Exception("Unsupported view type")
        }
        return holder
    }

    // checks whether the current item is a footer or a list item
    override fun getItemViewType(position: Int): Int {
        // Positions from 0 up to the list size minus one are products; the one extra position that
        // getItemCount adds, equal to the list size, is the footer.
        return if (position < super.getItemCount()) DATA_VIEW_TYPE else FOOTER_VIEW_TYPE
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // bind the product data
        if (getItemViewType(position) == DATA_VIEW_TYPE) {
            holder as Holder
            val item = getItem(position)
            if (item != null) {
                holder.textTitle?.text = item.title
                val minPriceSkuArrayList = ArrayList<ProductSkus>()
                var textPrice = ""

                // Only SKUs whose type is "default", in any case, feed the price label; for
                // example, SKUs default 100.0, default 80.0 and addon 10.0 give two defaults.
                item.skus.forEach {
                    if (it.type.equals("default", ignoreCase = true)) {
                        minPriceSkuArrayList.add(it)
                    }
                }
                //if more than one default then we will check are they have same price or not
                //i.e. composite product with multiple variation
                val howManyVariation = ArrayList<Double>()

                // With several defaults, their distinct prices are collected. Two or more distinct
                // prices, such as 100.0 and 80.0, give "From ₹80.0", while 50.0 and 50.0 give
                // "₹50.0".
                if (minPriceSkuArrayList.size > 1) {
                    minPriceSkuArrayList.forEach {
                        if (!howManyVariation.contains(it.price.price))
                            howManyVariation.add(it.price.price)
                    }


                    if (howManyVariation.size > 1) {
                        //multiple variation found
                        val minVal = minPriceSkuArrayList.minByOrNull {
                            it.price.price
                        }?.price?.price
                        textPrice = "From ₹$minVal"
                    } else {
                        //only default
                        val minVal = minPriceSkuArrayList.minByOrNull {
                            it.price.price
                        }?.price?.price

                        //only default
                        textPrice = "₹$minVal"
                    }
                } else if (minPriceSkuArrayList.size == 1) {
                    minPriceSkuArrayList.forEach {
                        if (!howManyVariation.contains(it.price.price))
                            howManyVariation.add(it.price.price)
                    }

                    val prc = minPriceSkuArrayList.firstOrNull()?.price?.price?.toString()
                    val minVal = minPriceSkuArrayList.minByOrNull {
                        it.price.price
                    }?.price?.price
                    if (howManyVariation.size > 1) {
                        //multiple variation found
                        textPrice = "From ₹$minVal"
                    } else {
                        //only default
                        textPrice = "₹$minVal"
                    }
                } else {

                    // With no default SKU, the cheapest of all SKUs is shown without "From"; for
                    // example, 30.0 and 20.0 give "₹20.0".
                    val prc = minPriceSkuArrayList.firstOrNull()?.price?.price?.toString()
                    val minVal = item.skus.minByOrNull {
                        it.price.price
                    }?.price?.price
                    textPrice = "₹$minVal"
                }

                holder.textFromPrice?.text = textPrice
                Logger.logger("textFromPrice $textPrice")
                // A zero minimum renders as "₹0.0" or "From ₹0.0", and such labels are hidden. Any
                // other label sets VISIBLE again, because a recycled holder keeps the visibility
                // from its previous row.
                if (textPrice.equals("₹0.0", ignoreCase = true) || textPrice.equals(
                        "From ₹0.0",
                        ignoreCase = true
                    )
                ) {
                    holder.textFromPrice?.visibility = View.GONE
                } else {
                    holder.textFromPrice?.visibility = View.VISIBLE
                }

                // The image is the media entry flagged isCover, or else the first entry. The
                // placeholder shows while Picasso loads, and a product with no media gets a fixed
                // drawable.
                if (item.media != null && item.media.size > 0) {
                    var cover = item.media
                        .firstOrNull { it.isCover }
                    if (cover != null) {
                        Picasso.get().load(cover.url)
                            .placeholder(R.drawable.product_placeholder)
                            .into(holder.productImage)
                    } else {
                        Picasso.get().load(item.media[0].url).placeholder(R.drawable.product_placeholder)
                            .into(holder.productImage)
                    }
                } else {
                    holder.productImage?.setImageResource(R.drawable.no_media_store)
                }
            }
        } else {
            // The footer views take no per-row data here; the cast throws ClassCastException if a
            // footer position was given a product holder.
            holder as ListFooterViewHolder
        }
    }

    // returns list size plus 1 when a footer is shown
    override fun getItemCount(): Int {
        // For example, 20 loaded products give 21 rows, while an empty list gives 0, so no footer
        // appears before the first page arrives.
        return super.getItemCount() + if (hasFooter()) 1 else 0
    }

    // returns true if list size != 0
    private fun hasFooter(): Boolean {
        return super.getItemCount() != 0
    }

    // the footer comes with the list's first rows and goes with its last, which the list's own updates don't count
    private var footerShown = false
    init {
        // PagedListAdapter reports page loads as inserts and removals of product rows only, so
        // this observer adds the notice for the footer row, which exists only while the list is
        // non-empty.
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // A full refresh redraws every row, so only the flag needs syncing here.
            override fun onChanged() { footerShown = hasFooter() }
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = notifyFooter()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = notifyFooter()
        })
    }

    private fun notifyFooter() {
        // Only the change between empty and non-empty matters; appending a second page leaves
        // footerShown true and sends nothing extra.
        if (footerShown == hasFooter()) return
        // The flag is set before notifying because notifyItemInserted calls this observer again;
        // with the flag already matching, that nested call returns at once.
        footerShown = hasFooter()
        // The insert is at super.getItemCount(), the index just after the last product, which is
        // where getItemViewType places the footer.
        if (footerShown) notifyItemInserted(super.getItemCount()) else notifyItemRemoved(0)
    }

    /**
     * Returns null for a position whose data is not loaded yet, and onBindViewHolder then leaves
     * that row unbound.
     */
    override fun getItem(position: Int): StoreProduct? {
       return super.getItem(position)
    }
}
