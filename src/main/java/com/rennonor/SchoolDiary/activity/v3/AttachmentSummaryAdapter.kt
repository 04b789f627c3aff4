/*
 * Lists attached file paths in a RecyclerView and treats all of them as the single MIME type given
 * in attachmentType. Each row shows the file's name and an icon chosen by that type; image rows
 * also load the file into a picture view with Picasso. A row's delete button reports that row's
 * path through onItemClick, leaving removal and refresh to whoever set the callback.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.rennonor.SchoolDiary.R

import java.io.File
import java.util.ArrayList

class AttachmentSummaryAdapter(var dataSource:ArrayList<String>,var attachmentType:String): RecyclerView.Adapter<AttachmentSummaryAdapter.ViewHolder>() {
    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        var picture: ImageView= view.findViewById(R.id.picture)
        var icon: ImageView= view.findViewById(com.rennonor.R.id.icon)
        var deleteButton: ImageView= view.findViewById(R.id.deleteButton)
        var fileName: TextView= view.findViewById(com.rennonor.R.id.fileName)
    }
    /**
     * While this is null, delete clicks do nothing.
     */
    var onItemClick: ((String) -> Unit)? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
       val view=LayoutInflater.from(parent.context).inflate(R.layout.attachment_list_item,parent,false)
        val viewHolder= ViewHolder(view)
        // The position is read through adapterPosition when the click happens rather than captured
        // here, so the path reported matches the row's binding at click time.
        viewHolder.deleteButton.setOnClickListener {
            val position = viewHolder.adapterPosition
            if (position != RecyclerView.NO_POSITION) onItemClick?.invoke(dataSource[position])
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
       return dataSource.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val filePath = dataSource[position]
        val fileName=File(filePath)
        holder.fileName.text=fileName.name
       val file= File(filePath)
        // The match is an exact string comparison. "image/jpg" shows a picture, while "image/jpeg"
        // or "image/png" fall through to the generic document icon.
        when(attachmentType){
            "application/pdf"->{
                holder.icon.setImageResource(R.drawable.vector_pdf)
                holder.picture.visibility= View.GONE
            }
            "audio/mp3"->{
                holder.icon.setImageResource(R.drawable.vector_audio_thumbnail)
                holder.picture.visibility= View.GONE
            }
            "image/jpg"->{
                holder.icon.setImageResource(R.drawable.image_placeholder)
                holder.picture.visibility= View.VISIBLE
                // Both branches load the same file and differ only in placeholder: the photo icon
                // for a file that exists, the no-media image for one that is missing.
                if (file.exists()){
                    Picasso.get()
                        .load(file)
                        .placeholder(R.drawable.photo_icon)
                        .into(holder.picture)
                }else {
                    Picasso.get().load(file).placeholder(R.drawable.no_media)
                        .into(holder.picture)
                }

            }
            else->{
                holder.icon.setImageResource(R.drawable.other_document)
                holder.picture.visibility= View.GONE

            }
        }

    }

    override fun getItemId(position: Int): Long {
       return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
       return position
    }
}
