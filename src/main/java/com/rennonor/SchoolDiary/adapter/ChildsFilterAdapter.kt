/*
 * Binds a list of children to rows with a name, initials or photo, an optional allergy line, and a
 * rating with an "n/14" score from each child's matching daycare header, filtered by name through
 * the nested Filter. Filtering swaps filteredData, and every bind, click and select-all step reads
 * from it, so positions always refer to the current filtered list. In multi-select mode, rows
 * toggle child ids in the shared selectedChildIds list, and setAllChecked adds or removes all
 * visible ids. A separate position-keyed SparseBooleanArray supports toggleSelection and
 * selectView and is unrelated to the id list.
 */
package com.rennonor.SchoolDiary.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.listener.RecyclerItemClickListener
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.pojo.DayCareHeader
import com.rennonor.SchoolDiary.util.BitmapUtils
import com.rennonor.SchoolDiary.util.FontUtils
import com.rennonor.SchoolDiary.util.IOUtils
import com.rennonor.SchoolDiary.util.Logger

import java.util.Locale

/**
 * The context must be an Activity, because init casts it and throws ClassCastException otherwise;
 * selectedChildIds is owned by the caller and changed in place.
 */
class ChildsFilterAdapter(
    private val context: Context,
    private val originalData: ArrayList<Child>,
    private val showPercent: Boolean,
    private val isChildSearch: Boolean,
    private val isMultiSelect: Boolean = false,
    val selectedChildIds: ArrayList<Long>,
    var onSelectAllStateChanged: ((Boolean) -> Unit)? = null,
    private val daycareHeaders: List<DayCareHeader>?
) : RecyclerView.Adapter<ChildsFilterAdapter.Holder>() {

    var activity: Activity? = null

    private val mFilter = ItemFilter()
    private var filteredData: ArrayList<Child> = originalData
    private val inflater: LayoutInflater
    /**
     * Keys are adapter positions, not child ids, so these entries describe rows of whatever list
     * is currently shown.
     */
    var selectedIds: SparseBooleanArray? = SparseBooleanArray()
        private set

    var onItemClick: RecyclerItemClickListener.OnItemClickListener? = null

    /**
     * Set by setAllChecked and cleared in onBindViewHolder when an unselected row is bound, which
     * reports false through onSelectAllStateChanged.
     */
    private var isAllChecked = false  // Track select-all state

    init {
        inflater = (context as Activity).layoutInflater
    }

    fun getFilter(): Filter {
        return mFilter
    }

    private inner class ItemFilter : Filter() {
        /**
         * Filter runs this off the main thread; an empty constraint matches every child because
         * every string contains "". Matching is a case-insensitive substring test on "first last",
         * so "ann s" matches "Anna Smith".
         */
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val filterString = constraint.toString().lowercase(Locale.getDefault())
            val results = FilterResults()
            val list = originalData
            val count = list.size
            val nlist = ArrayList<Child>(count)
            var filterableString: String

            for (i in 0 until count) {
                val child = list[i]
                filterableString = "${child.firstName} ${child.lastName}"
                if (filterableString.lowercase(Locale.getDefault()).contains(filterString)) {
                    nlist.add(child)
                }
            }

            results.values = nlist
            results.count = nlist.size

            return results
        }

        /**
         * Runs on the main thread and replaces filteredData with a new list, leaving originalData
         * untouched for later filters.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            filteredData = results.values as ArrayList<Child>
            notifyDataSetChanged()
        }
    }

    /**
     * Counts the position-based selections from selectView, not selectedChildIds.
     */
    val selectedCount: Int
        get() = selectedIds!!.size()

    val count: Int
        get() = filteredData.size

    /**
     * Click listeners are set once per holder and read adapterPosition at click time, so they stay
     * correct when the holder is rebound; NO_POSITION clicks during layout changes are ignored.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): Holder {
        val view =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.child_list_item, null, false)
        val childViewHolder = Holder(view)

        if (isMultiSelect) {
            childViewHolder.itemView.setOnClickListener {
                Logger.logger("position adapter ${childViewHolder.adapterPosition}")
                if (childViewHolder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val selectedChild = filteredData[childViewHolder.adapterPosition]
                val childId = selectedChild.id

                // Toggling updates the checkbox and activated state directly, without a notify
                // call, and looks the id up in the filtered list at the clicked position.
                if (selectedChildIds.contains(childId)) {
                    childViewHolder.checkBox.isChecked = false
                    it.isActivated = false
                    selectedChildIds.remove(childId)
                } else {
                    childViewHolder.checkBox.isChecked = true
                    it.isActivated = true
                    selectedChildIds.add(childId)
                }
            }
            childViewHolder.imgProfile.visibility=View.GONE
            childViewHolder.textAllergy.visibility=View.GONE
            childViewHolder.ratingBar.visibility=View.GONE
            childViewHolder.textGradeDetails.visibility=View.GONE
        } else {
            childViewHolder.checkBox.visibility = View.GONE
            childViewHolder.itemView.setOnClickListener {
                if (childViewHolder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClick?.onItemClick(it, childViewHolder.adapterPosition)
            }
        }

        FontUtils.setFont(context, childViewHolder.textItem, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_LARGE)
        FontUtils.setFont(context, childViewHolder.textGradeDetails, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_LARGE)

        // Runs after the multi-select branch, so showPercent shows the rating and score again even
        // in multi-select mode.
        if (showPercent) {
            childViewHolder.ratingBar.visibility = View.VISIBLE
            childViewHolder.textGradeDetails.visibility = View.VISIBLE
        } else {
            childViewHolder.ratingBar.visibility = View.GONE
            childViewHolder.textGradeDetails.visibility = View.GONE
        }

        Logger.logger("position ${childViewHolder.adapterPosition}")
        Logger.logger("position viewType $viewType")
        return childViewHolder
    }

    /**
     * A position not yet in the array reads as false, so the first toggle selects it.
     */
    fun toggleSelection(position: Int) {
        selectView(position, !selectedIds!!.get(position))
    }

    fun removeSelection() {
        selectedIds = SparseBooleanArray()
        notifyDataSetChanged()
    }

    /**
     * Deleting rather than storing false keeps size() equal to the number of selected positions.
     */
    fun selectView(position: Int, value: Boolean) {
        if (value) {
            selectedIds!!.put(position, value)
        } else {
            selectedIds!!.delete(position)
        }
        notifyDataSetChanged()
    }

    /**
     * In multi-select mode the checked state comes from selectedChildIds, so recycled rows show
     * the right state after scrolling or filtering.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val itemView = holder.itemView

        if (isMultiSelect) {
            val selectedChild = filteredData[position]
            val childId = selectedChild.id
            val isSelected = selectedChildIds.contains(childId)

            itemView.isActivated = isSelected
            holder.checkBox.isChecked = isSelected

            // Any bound row that is not selected clears the select-all state, for example after a
            // click deselects one child and the row is later rebound.
            if (isAllChecked && !isSelected) {
                onSelectAllStateChanged?.invoke(false)  // Disable Select-All dynamically
                isAllChecked = false
            }
        }

        var count = 0

        if (daycareHeaders!=null){
        for (dayCareHeader in daycareHeaders) {
            // A non-matching header writes "0/14", and a later matching header overwrites it and
            // ends the loop with break, so only the first header for the child is used.
            if (filteredData[position].id == dayCareHeader.childId) {

                holder.ratingBar.rating = dayCareHeader.rating.toFloat()
                Logger.logger("dayCareHeader.getHeaders() = $position = ${Gson().toJson(dayCareHeader.headers)}")

                var isFine = false
                var isSatisfy = false

                // Each of the two code groups adds at most one point per header, tracked by isFine
                // and isSatisfy, however many of its codes appear.
                for (item in dayCareHeader.headers) {
                    if (item == "3g1wg5" || item == "efh2t5" || item == "dc22gh" || item == "wq3vto" || item == "ee21ui") {
                        if (!isFine) {
                            count += 1
                            isFine = true
                        }
                    }
                    if (item == "bgd33q" || item == "cb26j9" || item == "swk1l3" || item == "vf3h9q") {
                        if (!isSatisfy) {
                            count += 1
                            isSatisfy = true
                        }
                    }
                    // Each single code adds one point every time it appears, so two header items
                    // with the same code add two.
                    if (item == "a39vrr") count += 1
                    if (item == "a38jdg") count += 1
                    if (item == "03e032") count += 1
                    if (item == "2a4486") count += 1
                    if (item == "0fda61") count += 1
                    if (item == "ba0a08") count += 1
                    if (item == "a3dca6") count += 1
                    if (item == "cfe767") count += 1
                    if (item == "f3b605") count += 1
                    if (item == "b8ed7f") count += 1
                    if (item == "m97ekj") count += 1
                    if (item == "s9d7za") count += 1
                }

                Logger.logger("count = $count")
                // The denominator is fixed: two group points plus twelve single codes make 14 when
                // each appears once. For example, two codes from the first group plus one single
                // code give "2/14".
                holder.textGradeDetails.text = "$count/14"
                break
            } else {
                holder.textGradeDetails.text = "0/14"
            }
        }} else {
            holder.textGradeDetails.text = "0/14"
        }

        holder.textItem.text = filteredData[position].fullName

        // The allergy line is shown only for search lists, and only when the text is longer than
        // one character; INVISIBLE keeps its space in the layout.
        if (isChildSearch) {
            if (filteredData[position].allergy != null && filteredData[position].allergy!!.length > 1) {
                holder.textAllergy.visibility = View.VISIBLE
                holder.textAllergy.text = context.resources.getString(R.string.allergy_col) + " " + filteredData[position].allergy
            } else {
                holder.textAllergy.visibility = View.INVISIBLE
            }
        }

        // An initials bitmap is drawn first as the default, so a row with no image URL, or a
        // failed load, keeps the initials.
        holder.imgProfile.setImageBitmap(
            BitmapUtils.getRoundedCornerBitmap(
                BitmapUtils.drawTextToBitmap(
                    context,
                    IOUtils.getShortName("${filteredData[position].firstName} ${filteredData[position].lastName}"),
                    position
                ), 200
            )
        )

        val profileImage = filteredData[position].imageUrl
        // When the load succeeds, the callback replaces the initials with the loaded bitmap with
        // the same corner rounding; failure and prepare callbacks do nothing.
        if (profileImage != null && !TextUtils.isEmpty(profileImage)) {
            Picasso.get().load(profileImage).into(object : Target {
                override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                    holder.imgProfile.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(bitmap, 200))
                }

                override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
                }

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                }
            })
        }
    }

    override fun getItemCount(): Int {
        return filteredData.size
    }

    fun getItem(position: Int): Child {
        return filteredData[position]
    }

    /**
     * Ids equal positions, so they change whenever the filter changes the list.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
         internal var textItem: TextView
         internal var textGradeDetails: TextView
         internal var textAllergy: TextView
         internal var imgProfile: ImageView
         internal var ratingBar: RatingBar
         internal var checkBox: CheckBox

        init {
            textItem = itemView.findViewById(R.id.textItem)
            textGradeDetails = itemView.findViewById(R.id.textGradeDetails)
            textAllergy = itemView.findViewById(R.id.textAllergy)
            imgProfile = itemView.findViewById(R.id.imgProfile)
            ratingBar = itemView.findViewById(R.id.ratingBar)
            checkBox = itemView.findViewById(com.rennonor.R.id.checkBox)
        }
    }

    /**
     * Returning the position gives each row its own view type, so RecyclerView only reuses a
     * holder for the same position and creates one per new position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    // Handle Select-All logic
    fun setAllChecked(isChecked: Boolean) {
        isAllChecked = isChecked

        // Only ids of currently visible children that are not already present are added, so the
        // list gains no duplicates.
        if (isChecked) {
            val newIds = filteredData.map { it.id }.filterNot { it in selectedChildIds }
            if (newIds.isNotEmpty()) {
                selectedChildIds.addAll(newIds)
            }
        } else {
            // Only ids visible under the current filter are removed. For example, with ids 1, 2
            // and 5 selected and children 1 and 2 shown, unchecking leaves 5.
            val removeIds = selectedChildIds.filter { id -> filteredData.any { it.id == id } }
            if (removeIds.isNotEmpty()) {
                selectedChildIds.removeAll(removeIds)
            }
        }

        notifyDataSetChanged()
    }

}
