/*
 * Shows candidate documents from a list of DocsDetails. Selection is stored in each DocsDetails
 * itself, so the caller finds the chosen files by reading isSelected back from the same list. The
 * docType string picks one icon for every row.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.DocsDetails;

import java.util.List;

/**
 * The document picker's files (CustomDocsFragment): each one's name and size, ticked when picked; a tap picks or
 * unpicks it.
 */
public class CustomDocsListAdapter extends RecyclerView.Adapter<CustomDocsListAdapter.Holder> {

    private Context context;
    private List<DocsDetails> docs;
    private String docType;

    public CustomDocsListAdapter(Context context, List<DocsDetails> docs, String docType) {
        this.context = context;
        this.docs = docs;
        this.docType = docType;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.custom_docs_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final DocsDetails doc = docs.get(position);
        // Only an exact "Audio" gets the audio thumbnail; any other type, including null, gets the
        // PDF icon.
        holder.imgDocType.setImageResource("Audio".equals(docType) ? R.drawable.vector_audio_thumbnail : R.drawable.pdf_icon);
        holder.txtDocName.setText(doc.getName());
        holder.txtDocSize.setText(doc.getSize());
        // The checkbox is restored from the model on every bind, so a recycled row shows its own
        // document's state.
        holder.chkDocSelected.setChecked(doc.isSelected());
        // The whole row toggles the selection, and the listener is replaced on each bind so it
        // acts on this document. The checkbox is updated directly rather than by notifying the
        // adapter.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doc.setSelected(!doc.isSelected());
                holder.chkDocSelected.setChecked(doc.isSelected());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return docs == null ? 0 : docs.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView imgDocType;
        TextView txtDocName, txtDocSize;
        CheckBox chkDocSelected;

        Holder(View view) {
            super(view);
            imgDocType = view.findViewById(R.id.imgDocType);
            txtDocName = view.findViewById(R.id.txtDocName);
            txtDocSize = view.findViewById(R.id.txtDocSize);
            chkDocSelected = view.findViewById(R.id.chkDocSelected);
        }
    }
}
