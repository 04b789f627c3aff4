/*
 * A RecyclerView adapter that shows observation fields read-only. Each row has text, a heading,
 * optional header text, and a rating bar whose star count encodes a colour flag: red 1, amber 2,
 * green 3, none 0. Fonts are set and the clear button is hidden once, when each holder is created.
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
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.ObservationHeader;
import com.rennonor.SchoolDiary.util.FontUtils;

import java.util.List;

public class SummaryEffectiveLearningAdapter  extends RecyclerView.Adapter<SummaryEffectiveLearningAdapter.Holder>{
    private List<ObservationHeader.Fields> fieldList;
    private Context context;
    AppRennonor appRennonor;

    public SummaryEffectiveLearningAdapter(Context context, List<ObservationHeader.Fields> fieldList) {
        this.context = context;
        this.fieldList = fieldList;

        // The cast requires the application object to be an AppRennonor, or construction throws
        // ClassCastException.
        this.appRennonor = (AppRennonor) context.getApplicationContext();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        Button btnClear;
        RatingBar ratingBar;
        TextView itemText,heading,headerText;
        Context context;

        /**
         * The context argument supplies the fonts; the clear button is hidden here and never shown
         * again by this adapter.
         */
        public Holder(View itemView, Context context, List<ObservationHeader.Fields> fieldList) {
            super(itemView);
            itemText = (TextView) itemView.findViewById(R.id.itemText);
            heading = (TextView) itemView.findViewById(R.id.heading);
            headerText = (TextView) itemView.findViewById(R.id.headerText);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
            btnClear = (Button) itemView.findViewById(R.id.btnClear);
            btnClear.setVisibility(View.GONE);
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
        holder.itemText.setText(fieldList.get(position).getText());
        holder.heading.setText(fieldList.get(position).getHeading());

        // The heading is always visible, while the header text is shown only when it is not null.
        holder.heading.setVisibility(View.VISIBLE);
        if(fieldList.get(position).getHeaderText()!=null) {
            holder.headerText.setVisibility(View.VISIBLE);
            holder.headerText.setText(fieldList.get(position).getHeaderText());
        } else {
            // A null header hides the view, but its old text from a recycled row is left in place.
            holder.headerText.setVisibility(View.GONE);
        }

        // The flags are tested in the order red, amber, green, so red wins if more than one is
        // set; a field that is both amber and green gets 2 stars.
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
        // The row count follows the list; the list is kept by reference and not copied.
        return fieldList.size();
    }
}
