/*
 * A RecyclerView adapter that shows observation fields read-only in the same row layout as the
 * effective-learning summary. It also expands area abbreviations in the heading into full names
 * followed by a line break. It shows a min–max month line when one is present. The rating bar's
 * star count encodes a colour flag: red 1, amber 2, green 3, none 0. Hidden views have their text
 * cleared, and the clear button and indicator mode are reset on every bind, so recycled rows keep
 * no stale state.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.rey.material.widget.Button;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.ObservationHeader;
import com.rennonor.SchoolDiary.util.FontUtils;

import java.util.List;

public class SummaryLOAndELAdapter extends RecyclerView.Adapter<SummaryLOAndELAdapter.Holder>{

    private List<ObservationHeader.Fields> fieldList;
    private Context context;

    public SummaryLOAndELAdapter(Context context,List<ObservationHeader.Fields> fieldList) {
        this.context = context;
        this.fieldList = fieldList;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        Button btnClear;
        RatingBar ratingBar;
        TextView itemText,heading,headerText,minMaxMonthText;
        Context context;

        public Holder(View itemView, Context context, List<ObservationHeader.Fields> fieldList) {
            super(itemView);


            itemText = (TextView) itemView.findViewById(R.id.itemText);
            minMaxMonthText = (TextView) itemView.findViewById(R.id.minMaxMonthText);
            heading = (TextView) itemView.findViewById(R.id.heading);
            headerText = (TextView) itemView.findViewById(R.id.headerText);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
            // Unlike the other summary adapter, the clear button is not hidden here;
            // onBindViewHolder hides it on each bind.
            btnClear = (Button) itemView.findViewById(R.id.btnClear);

            FontUtils.setFont(context, headerText, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
            FontUtils.setFont(context, heading, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_LARGE);
            FontUtils.setFont(context, itemText, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout_2.learning_list_item, null, false);
        Holder holder = new Holder(v,context,fieldList);

        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Must not be null, because replace is called on it below.
        String rawHeadingText = fieldList.get(position).getHeading();

        holder.itemText.setText(fieldList.get(position).getText());

        holder.heading.setVisibility(View.VISIBLE);
        holder.btnClear.setVisibility(View.GONE);
        // Indicator mode stops the user from changing the stars.
        holder.ratingBar.setIsIndicator(true);

        // Each replace acts on every occurrence anywhere in the text and is case-sensitive. For
        // example, "C&L: Listening" becomes "Communication and Language:\n Listening", while "the
        // World:" in lower case is left unchanged.
        String headingText = rawHeadingText.replace("PSED:","Personal, Social and Emotional Development:\n").
                replace("C&L:","Communication and Language:\n").
                replace("PD:","Physical Development:\n").
                replace("Lit:","Literacy:\n").
                replace("Maths:","Mathematics:\n").
                replace("The World:","Understanding the World:\n").
                replace("EAD:","Expressive Arts and Design:\n");

        holder.heading.setText(headingText);
        if(fieldList.get(position).getHeaderText()!=null) {
            holder.headerText.setVisibility(View.VISIBLE);
            holder.headerText.setText(fieldList.get(position).getHeaderText());
        } else {
            holder.headerText.setVisibility(View.GONE);
            // Clearing the text as well as hiding the view keeps a recycled row from holding
            // another field's header.
            holder.headerText.setText(null);
        }

        // The min–max month line is shown only when the field has one; otherwise it is hidden and
        // emptied.
        if(fieldList.get(position).getMinMaxMonth()!=null) {
            holder.minMaxMonthText.setVisibility(View.VISIBLE);
            holder.minMaxMonthText.setText(fieldList.get(position).getMinMaxMonth());
        } else {
            holder.minMaxMonthText.setVisibility(View.GONE);
            holder.minMaxMonthText.setText(null);
        }

        // Red is checked first, so it wins if several flags are set; for example, red and green
        // both true gives 1 star.
        if(fieldList.get(position).isButtonRed())
        {
            holder.ratingBar.setRating(1);
        }else if(fieldList.get(position).isButtonAmber())
        {
            holder.ratingBar.setRating(2);
        }else if(fieldList.get(position).isButtonGreen())
        {
            holder.ratingBar.setRating(3);
        } else{
            holder.ratingBar.setRating(0);
        }
    }

    @Override
    public int getItemCount() {
        return fieldList.size();
    }
}
