/*
 * Lists store products as rows with an image and title and keeps one selected product. Tapping a
 * row makes it the selection, redraws every row so only that one gets the selected background, and
 * passes it to selectionUpdated. Each row's image is the URL of the product's first media entry,
 * loaded through Glide with full disk caching.
 */
package com.rennonor.SchoolDiary.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.MediaStore
import com.rennonor.SchoolDiary.pojo.StoreProduct

class WrongListAdapter(
    var items: List<StoreProduct>,
    private val context: Context,
    private val selectionUpdated: (StoreProduct) -> Unit
) : RecyclerView.Adapter<WrongListAdapter.WrongListViewHolder>() {

    /**
     * Matched by reference, so after items is replaced with new but equal objects, no row shows as
     * selected.
     */
    private var selectedProduct: StoreProduct? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        i: Int
    ): WrongListViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.wrong_list_item, parent, false)
        val wrongListViewHolder =  WrongListViewHolder(view)

        // Set once per holder, and the position is read at tap time, so a recycled holder selects
        // whatever item it now shows.
        wrongListViewHolder.container.setOnClickListener{
            selectedProduct = items[wrongListViewHolder.adapterPosition]
            // A full refresh is needed because the previously selected row must also be rebound to
            // show the deselected background.
            notifyDataSetChanged()
            selectionUpdated(selectedProduct!!)
        }

        return wrongListViewHolder
    }

    override fun onBindViewHolder(
        holder: WrongListViewHolder,
        position: Int
    ) {
        val product: StoreProduct = items[holder.adapterPosition]
        // Each product must have at least one media entry, and the first must be a MediaStore, or
        // the cast fails.
        Glide.with(context).load((product.media[0] as MediaStore).url)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(holder.product_img)
        holder.productName.text = product.title
        // Every bind sets the background in both branches, so a recycled holder never keeps a
        // stale selected look.
        if (product === selectedProduct){
            holder.container.background = ContextCompat.getDrawable(context, R.drawable.store_product_background_selected)
        } else {
            holder.container.background = ContextCompat.getDrawable(context, R.drawable.store_product_background_deselect)
        }

    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class WrongListViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val product_img: ImageView
        var productName: TextView
        var container: RelativeLayout


        init {
            product_img = itemView.findViewById(R.id.productImage)
            productName = itemView.findViewById(R.id.productName)
            container = itemView.findViewById(com.rennonor.R.id.container)
        }
    }
}
