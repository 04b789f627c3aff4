/*
 * Shows a library book history as cards, one per BookHistory.Items entry, with the title, issue
 * date, due date, actual return date and fine. Each bind formats the dates with
 * DateUtils.getFeesDate. A missing returned date shows "--". The RecyclerView passed to the
 * constructor is not stored.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.BookHistory;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.FontUtils;

import java.util.List;

public class BookHistoryAdapter extends RecyclerView.Adapter<BookHistoryAdapter.Holder> {
    private Context context;
    private List<BookHistory.Items> bookHistoryList;

    public BookHistoryAdapter(Context context, List<BookHistory.Items> bookHistoryList, RecyclerView rvDiary) {
        this.context = context;
        this.bookHistoryList = bookHistoryList;
    }

    @Override
    public int getItemCount() {
        return bookHistoryList.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the XML root's layout_ attributes are not resolved
        // against the list.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout_2.book_history_adapter, null, false);
        return new Holder(view, context);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {

        String fDateIssuedOn = DateUtils.getFeesDate(bookHistoryList.get(position).getIssuedDate());
        // getReturnDate is the due date shown in returnOnValue; getReturnedDate, checked below, is
        // when the book actually came back.
        String fDateTobeReturnedOn = DateUtils.getFeesDate(bookHistoryList.get(position).getReturnDate());
        // A null returned date means the book is still out. Setting "--" explicitly also replaces
        // any date left on a recycled holder.
        if (bookHistoryList.get(position).getReturnedDate() != null) {
            String fDateReturnedOn = DateUtils.getFeesDate(bookHistoryList.get(position).getReturnedDate());
            holder.returnedOnValue.setText(fDateReturnedOn);
        } else {
            holder.returnedOnValue.setText("--");

        }
        holder.titleValue.setText(bookHistoryList.get(position).getTitle());
        holder.issuedOnValue.setText(fDateIssuedOn);
        holder.returnOnValue.setText(fDateTobeReturnedOn);
        // Concatenation with "" makes the fine a CharSequence, so setText does not treat a numeric
        // value as a resource id.
        holder.fineValue.setText(bookHistoryList.get(position).getFine() + "");

    }

    /**
     * Holds the fixed txt* label views and the matching value views. The title uses the large
     * semibold font and every other view uses the regular font at normal size.
     */
    public class Holder extends RecyclerView.ViewHolder {
        TextView txtIssuedOn, txtRetunOn, txtRetunedOn, txtFine, issuedOnValue, returnOnValue, returnedOnValue, titleValue, fineValue;
        CardView card_view;

        public Holder(View itemView, Context context) {
            super(itemView);
            titleValue = itemView.findViewById(R.id.titleValue);
            txtIssuedOn = itemView.findViewById(R.id.txtIssuedOn);
            issuedOnValue = itemView.findViewById(R.id.issuedOnValue);
            txtRetunOn = itemView.findViewById(R.id.txtRetunOn);
            returnOnValue = itemView.findViewById(R.id.returnOnValue);
            txtRetunedOn = itemView.findViewById(R.id.txtRetunedOn);
            returnedOnValue = itemView.findViewById(R.id.returnedOnValue);
            txtFine = itemView.findViewById(R.id.txtFine);
            fineValue = itemView.findViewById(R.id.fineValue);
            card_view = itemView.findViewById(R.id.card_view);
            FontUtils.setFont(context, titleValue, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_LARGE);
            FontUtils.setFont(context, txtIssuedOn, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            FontUtils.setFont(context, issuedOnValue, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            FontUtils.setFont(context, txtRetunOn, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            FontUtils.setFont(context, returnOnValue, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            FontUtils.setFont(context, txtRetunedOn, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            FontUtils.setFont(context, returnedOnValue, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            FontUtils.setFont(context, txtFine, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            FontUtils.setFont(context, fineValue, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        }
    }
}
