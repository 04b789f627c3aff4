/*
 * Shows classrooms as tiles, each with the classroom name over a square colored background whose
 * color comes from a palette shuffled once per adapter and picked by position. updateData diffs
 * the current list against the new one, by channelId for identity and by name for content, then
 * refills the same list object and sends the changes to the RecyclerView. A tile tap passes the
 * classroom at that holder's position to onClassroomClick, if set.
 */
package com.rennonor.SchoolDiary.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.services.models.VirtualClassroomResponse

class VirtualClassroomsRecyclerViewAdapter(
    private var dataSource: ArrayList<VirtualClassroomResponse>
) : RecyclerView.Adapter<VirtualClassroomsRecyclerViewAdapter.ViewHolder>() {

    val colors = arrayListOf(
        "#2196f3",
        "#ab003c",
        "#b28704",
        "#009688",
        "#2c387e"
    )

    init {
        // Shuffled once, so colors differ between adapter instances but each position keeps its
        // color while this adapter lives.
        colors.shuffle()
    }

    fun updateData(newData: ArrayList<VirtualClassroomResponse>) {
        // The diff must run before the clear, because DiffCallback holds a reference to dataSource
        // itself as the old list; clearing first would make it diff from an empty list.
        val result = DiffUtil.calculateDiff(DiffCallback(dataSource, newData))
        // This refills the list passed to the constructor rather than replacing it, so anyone
        // holding that list sees the new contents.
        dataSource.clear()
        dataSource.addAll(newData)
        // Dispatched after the swap so getItemCount already returns the new size when the
        // notifications arrive.
        result.dispatchUpdatesTo(this)
    }

    var onClassroomClick: ((VirtualClassroomResponse) -> Unit)? = null

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val title: TextView
        val imageView : ImageView
        val camBackColor : View


        init {
            title = itemView.findViewById(R.id.camTitle)
            camBackColor = itemView.findViewById(R.id.camBackColor)
            imageView = itemView.findViewById(R.id.camImage)
            itemView.setOnClickListener(this)

            //We set Imageview's height to its width to make it square
            imageView.post(Runnable { // Width of the imageview
                val width = imageView.width
                // setting height equals to width
                imageView.setLayoutParams(
                    LinearLayout.LayoutParams(
                        width,
                        width
                    )
                )
                camBackColor.setLayoutParams(
                    FrameLayout.LayoutParams(
                        width,
                        width
                    )
                )
            })
        }

        override fun onClick(view: View) {
            this@VirtualClassroomsRecyclerViewAdapter.onClassroomClick?.let {
                // Reads the holder's current adapter position at click time, so it follows any
                // moves applied by updateData.
                it(dataSource[adapterPosition])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.cams_adapter_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.title.text = dataSource[position].name
        // Example: with five colors, position 7 uses index 7 % 5 = 2, the third color in shuffled
        // order, and position 2 gets the same color.
        holder.camBackColor.setBackgroundColor(Color.parseColor(colors[position % colors.size]))
    }


    inner class DiffCallback(private val oldList : ArrayList<VirtualClassroomResponse>, private val newList : ArrayList<VirtualClassroomResponse>) : DiffUtil.Callback(){
        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].channelId == newList[newItemPosition].channelId
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Only the name is compared because it is the only field onBindViewHolder shows.
            return oldList[oldItemPosition].name == newList[newItemPosition].name
        }

    }
}
