/*
 * Shows one tab's fields as rows, each with its text, a three-star rating bar and a clear button.
 * Each change of stars sets the field's red, amber, green and none flags, with at most one of them
 * true. It then refreshes two counters: the tab badge, which counts rated fields in this list, and
 * the bottom sheet, which counts rated fields across every effective-learning header held by the
 * application object. Because the ratings are stored in the field objects, they survive rebinding.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.rey.material.widget.Button;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.ObservationHeader;

import java.util.List;

/**
 * One tab's characteristics of effective learning, each rated one to three stars (red, amber, green) or cleared;
 * the fields are the session's headers' own (AppRennonor.headersTemp), so a rating stays with the observation.
 * The tab's badge counts its rated fields, the bottom sheet all of them.
 */
public class EffectiveLearningAdapter extends RecyclerView.Adapter<EffectiveLearningAdapter.Holder> {

    private Context context;
    private List<ObservationHeader.Fields> fieldList;
    /**
     * Tab badge showing how many fields in this list are rated.
     */
    private TextView textView;
    private int tabNumber;
    private RelativeLayout bottomSheet;
    private TextView selectedCount;
    /**
     * Application object whose headersTemp supplies every tab's fields for the bottom-sheet total.
     */
    private AppRennonor appRennonor;

    public EffectiveLearningAdapter(Context context, List<ObservationHeader.Fields> fieldList, TextView textView,
                                    int tabNumber, RelativeLayout bottomSheet, TextView selectedCount) {
        this.context = context;
        this.fieldList = fieldList;
        this.textView = textView;
        this.tabNumber = tabNumber;
        this.bottomSheet = bottomSheet;
        this.selectedCount = selectedCount;
        appRennonor = (AppRennonor) context.getApplicationContext();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout_2.learning_list_item, null, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        final ObservationHeader.Fields field = fieldList.get(position);
        holder.itemText.setText(field.getText());

        // The listener is detached before the stored rating is restored, so binding does not
        // rewrite the field's flags or the counters.
        holder.ratingBar.setOnRatingBarChangeListener(null);
        // Red wins if several flags are set; with none set, the bar shows zero stars.
        if (field.isButtonRed()) {
            holder.ratingBar.setRating(1);
        } else if (field.isButtonAmber()) {
            holder.ratingBar.setRating(2);
        } else if (field.isButtonGreen()) {
            holder.ratingBar.setRating(3);
        } else {
            holder.ratingBar.setRating(0);
        }

        holder.btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting zero goes through the rating listener below, which clears the colour
                // flags and updates both counts.
                holder.ratingBar.setRating(0);
            }
        });

        holder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Exact float compares: any value other than 0, 1, 2 or 3 sets all four flags
                // false.
                field.setButtonRed(rating == 1);
                field.setButtonAmber(rating == 2);
                field.setButtonGreen(rating == 3);
                field.setButtonNone(rating == 0);
                setSelectedCount();
                setBottomSheetCount();
            }
        });
    }

    /**
     * Counts fields with any colour flag set. The badge hides at zero; two rated fields out of
     * five show "2".
     */
    public void setSelectedCount() {
        int count = 0;
        for (ObservationHeader.Fields fields : fieldList) {
            if (fields.isButtonRed() || fields.isButtonAmber() || fields.isButtonGreen()) {
                count++;
            }
        }
        if (count == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText("" + count);
        }
    }

    /**
     * Sums across all headers, not only this tab: two rated here and one in another tab show "3 EL
     * Selected". At zero the sheet is hidden.
     */
    public void setBottomSheetCount() {
        int count = 0;
        for (ObservationHeader.EffectiveLearningHeaders headers : appRennonor.headersTemp.getEffectiveLearningHeaders()) {
            for (ObservationHeader.Fields fields : headers.getFields()) {
                if (fields.isButtonRed() || fields.isButtonAmber() || fields.isButtonGreen()) {
                    count++;
                }
            }
        }
        if (count == 0) {
            bottomSheet.setVisibility(View.GONE);
        } else {
            selectedCount.setText("" + count + " EL Selected");
            bottomSheet.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return fieldList.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        TextView itemText;
        RatingBar ratingBar;
        Button btnClear;

        public Holder(View itemView) {
            super(itemView);
            itemText = (TextView) itemView.findViewById(R.id.itemText);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
            btnClear = (Button) itemView.findViewById(R.id.btnClear);
        }
    }
}
