/*
 * Shows a list of food or liquid items on the add-entry screen and works in one of two modes,
 * chosen by isNewEntry. In new-entry mode, tapping a row flips the multi-select flag on that
 * DayCareFood object in the caller's list, and getDayCareFoodList later collects the flagged
 * items. Otherwise, tapping a row copies its name, unit and quantity into the three EditTexts
 * supplied by the hosting screen. The header key decides whether a row's name is a fixed water or
 * milk string or the item's own name.
 */
package com.rennonor.SchoolDiary.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.DayCareFood;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.util.ArrayList;

public class DayCareAddFoodLiquidAdapter extends RecyclerView.Adapter<DayCareAddFoodLiquidAdapter.Holder> {
    private Context context;
    private ArrayList<DayCareFood> dayCareFoodList;
    private String headerKey;
    private boolean isNewEntry;
    /**
     * Input fields belong to the hosting screen; this adapter only writes text into them when a
     * row is tapped in edit mode.
     */
    private EditText edtItem, edtUnit, edtQuantity;

    public DayCareAddFoodLiquidAdapter(Context context, ArrayList<DayCareFood> dayCareFoodList, EditText edtItem, EditText edtUnit,
                                       EditText edtQuantity, String SCREEN_HEADER_KEY, boolean isNewEntry) {
        this.context = context;
        this.dayCareFoodList = dayCareFoodList;
        this.edtItem = edtItem;
        this.edtUnit = edtUnit;
        this.edtQuantity = edtQuantity;
        this.headerKey = SCREEN_HEADER_KEY;
        this.isNewEntry = isNewEntry;
    }

    @Override
    public int getItemCount() {
        return dayCareFoodList.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        // The row is inflated without a parent, so the RecyclerView attaches it later.
        View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout_2.day_care_add_food_liquid_adapter, null, false);
        return new Holder(rowView, context, dayCareFoodList);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final RelativeLayout relativeLayout = holder.relativeLayout;
        // Each of the two fixed header keys replaces every row's name with the water or milk
        // string; any other key shows the item's own name, and a null name leaves the text
        // untouched.
        if (headerKey.equals("bgd33q")) {
            holder.tvNameValue.setText(context.getResources().getString(R.string.water));
        } else if (headerKey.equals("swk1l3")) {
            holder.tvNameValue.setText(context.getResources().getString(R.string.milk));
        } else {
            if (dayCareFoodList.get(position).getName() != null) {
                holder.tvNameValue.setText(dayCareFoodList.get(position).getName());
            }
        }
        // Quantity and unit are joined with a space, for example quantity "200" and unit "ml" give
        // "200 ml"; if only one is present it is shown alone; if both are null, no text is set.
        if (dayCareFoodList.get(position).getQuantity() != null && dayCareFoodList.get(position).getUnit() != null) {
            holder.tvQuantityUnitValue.setText(dayCareFoodList.get(position).getQuantity() + " " + dayCareFoodList.get(position).getUnit());
        } else if (dayCareFoodList.get(position).getQuantity() != null) {
            holder.tvQuantityUnitValue.setText(dayCareFoodList.get(position).getQuantity());
        } else if (dayCareFoodList.get(position).getUnit() != null) {
            holder.tvQuantityUnitValue.setText(dayCareFoodList.get(position).getUnit());
        }

        //New entry: tapping an item toggles its multi-selection
        if (isNewEntry) {
            // A selected item shows a check mark, and an unselected item shows the add_more
            // string.
            holder.tvAddMultipleEntry.setText(dayCareFoodList.get(position).isMultiSelect() ? Html.fromHtml("\u2713") : context.getString(R.string.add_more));
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is changed on the list element itself, so getDayCareFoodList sees
                    // the change without any other bookkeeping; after deselection the label shows
                    // "+".
                    if (dayCareFoodList.get(position).isMultiSelect()) {
                        dayCareFoodList.get(position).setMultiSelect(false);
                        holder.tvAddMultipleEntry.setText(Html.fromHtml("+"));
                        Logger.logger("NewFoodList11 =" + new Gson().toJson(dayCareFoodList));
                    } else {
                        dayCareFoodList.get(position).setMultiSelect(true);
                        holder.tvAddMultipleEntry.setText(Html.fromHtml("\u2713"));
                        Logger.logger("NewFoodList22 =" + new Gson().toJson(dayCareFoodList));

                    }

                }
            });

        } else {  //Otherwise tapping an item copies it into the input fields
            // The multi-select label is hidden because taps fill the input fields instead of
            // selecting.
            holder.tvAddMultipleEntry.setVisibility(View.GONE);
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (headerKey.equals("bgd33q")) {
                        edtItem.setText(context.getResources().getString(R.string.water));
                    } else if (headerKey.equals("swk1l3")) {
                        edtItem.setText(context.getResources().getString(R.string.milk));
                    } else
                        edtItem.setText(dayCareFoodList.get(position).getName());

                    // Unit and quantity are copied as they are, so a null value is passed straight
                    // to setText.
                    edtUnit.setText(dayCareFoodList.get(position).getUnit());
                    edtQuantity.setText(dayCareFoodList.get(position).getQuantity());
                }
            });
        }

    }

    /**
     * Finds the row's three text views and the clickable container, then applies the name and
     * quantity fonts.
     */
    public class Holder extends RecyclerView.ViewHolder {
        Context context;
        TextView tvNameValue, tvQuantityUnitValue, tvAddMultipleEntry;
        RelativeLayout relativeLayout;

        public Holder(@NonNull View itemView, final Context context, final ArrayList<DayCareFood> dayCareFoodList) {
            super(itemView);
            this.tvNameValue = itemView.findViewById(R.id.tvNameValue);
            this.tvQuantityUnitValue = itemView.findViewById(R.id.tvQuantityUnitValue);
            this.relativeLayout = itemView.findViewById(R.id.relativeLayout);
            this.tvAddMultipleEntry = itemView.findViewById(R.id.tvAddMultipleEntry);
            FontUtils.setFont(context, tvNameValue, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_LARGE);
            FontUtils.setFont(context, tvQuantityUnitValue, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);


        }

    }


    /**
     * Builds a new list holding only the items whose multi-select flag is set, in their original
     * order; it is empty when nothing is selected, and the items are the same objects as in the
     * adapter's list.
     */
    public ArrayList<DayCareFood> getDayCareFoodList() {
        ArrayList<DayCareFood> newFoodList = new ArrayList<>();
        for (DayCareFood f : dayCareFoodList) {

            if (f.isMultiSelect()) {
                newFoodList.add(f);
            }
        }
        return newFoodList;
    }


}
