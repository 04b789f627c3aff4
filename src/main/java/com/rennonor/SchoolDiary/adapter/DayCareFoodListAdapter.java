/*
 * Lists the logged day-care food or liquid entries, showing each one's time, name and quantity
 * with unit; tapping a row opens a context menu with Edit and Remove. Edit starts
 * DayCareAddFoodActivty with the entry's position, header key, date, group id, child id and header
 * name, then finishes the hosting activity. Remove asks the daycare task for the child IDs in the
 * entry's group, then shows either a plain confirmation or a dialog to delete for this child or
 * for all children. A successful delete removes the row, saves the remaining list to the user's
 * preferences, refreshes the list and shows a toast. The chosen row position travels from the
 * click handler to the menu and dialogs through a static field.
 */
package com.rennonor.SchoolDiary.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.rey.material.widget.Button;
import com.rey.material.widget.RadioButton;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v2.DayCareAddFoodActivty;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.DayCareFood;
import com.rennonor.SchoolDiary.services.response.RetrofitResponse;
import com.rennonor.SchoolDiary.tasks.DaycareTask;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class DayCareFoodListAdapter extends RecyclerView.Adapter<DayCareFoodListAdapter.Holder> {
    private Context context;
    private ArrayList<DayCareFood> dayCareFoodList;
    private String SCREEN_HEADER_KEY;
    private Calendar dateTime;
    private long childId;
    private String headerName;
    private Activity activity;
    private long loggedInUserId;
    private ArrayList<Long> childIds;
    private SqliteHelper.DatabaseHandler db;
    /**
     * Both fields are static and shared by every instance. selectedPosition is written by a row
     * click and read by the menu listener and dialogs; totalCount is the group's child count, set
     * before a dialog is shown and used in the all-children label.
     */
    private static int selectedPosition, totalCount;
    private long groupId;
    private Child child;
    /**
     * The daycare task comes from the application's data component when the adapter is
     * constructed, and it serves both the child-ID lookup and group deletion.
     */
    private DaycareTask daycareTask = ((AppRennonor) AppRennonor.getAppContext()).getDataTasksComponent().getDaycareTask();
    /**
     * These are held as fields so the shared checked-change listener in the multi-child dialog can
     * reach both buttons.
     */
    private RadioButton singleChild, multiChildren;

    public DayCareFoodListAdapter(Context context, ArrayList<DayCareFood> dayCareFoodList, String SCREEN_HEADER_KEY, Calendar dateTime, long childId, String headerName, Activity activity, long loggedInUserId) {
        this.context = context;
        this.dayCareFoodList = dayCareFoodList;
        this.SCREEN_HEADER_KEY = SCREEN_HEADER_KEY;
        this.dateTime = dateTime;
        this.childId = childId;
        this.headerName = headerName;
        this.activity = activity;
        this.loggedInUserId = loggedInUserId;
    }

    @Override
    public int getItemCount() {
        return dayCareFoodList.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int position) {
        try {
            // The database handler is fetched each time a holder is created; if that throws, the
            // trace is printed and db keeps its earlier value. showMultiChildDialog reads db to
            // look up the child's name.
            db = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper;
        } catch (Exception e) {
            e.printStackTrace();
        }
        View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout_2.daycare_food_list_adapter, null, false);
        return new Holder(rowView, context);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final RelativeLayout relativeLayout = holder.relativeLayout;
        // Null timestamp or name leaves the recycled view's text unchanged.
        if (dayCareFoodList.get(position).getTimestamp() != null) {
            holder.tvTimeValue.setText(dayCareFoodList.get(position).getTimestamp());
        }

        if (dayCareFoodList.get(position).getName() != null) {
            holder.tvNameValue.setText(dayCareFoodList.get(position).getName());
        }


        // Same joining rule as the add screen, for example "1" and "cup" give "1 cup", and one
        // value alone is shown by itself.
        if (dayCareFoodList.get(position).getQuantity() != null && dayCareFoodList.get(position).getUnit() != null) {
            holder.tvQuantityUnitValue.setText(dayCareFoodList.get(position).getQuantity() + " " + dayCareFoodList.get(position).getUnit());
        } else if (dayCareFoodList.get(position).getQuantity() != null) {
            holder.tvQuantityUnitValue. setText(dayCareFoodList.get(position).getQuantity());
        } else if (dayCareFoodList.get(position).getUnit() != null) {
            holder.tvQuantityUnitValue. setText(dayCareFoodList.get(position).getUnit());
        }
    }

    /**
     * Each holder registers itself as the row's context-menu creator, and a plain click also opens
     * that menu.
     */
    public class Holder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        Context context;
        TextView tvNameValue, tvQuantityUnitValue,tvTimeValue;
        RelativeLayout relativeLayout;

        public Holder(@NonNull View itemView, final Context context) {
            super(itemView);
            this.tvNameValue = itemView.findViewById(R.id.tvNameValue);
            this.tvQuantityUnitValue = itemView.findViewById(R.id.tvQuantityUnitValue);
            this.tvTimeValue = itemView.findViewById(R.id.tvTimeValue);
            this.relativeLayout = itemView.findViewById(R.id.relativeLayout);
            FontUtils.setFont(context, tvNameValue, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_EXTRA_LARGE);
            FontUtils.setFont(context, tvQuantityUnitValue, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_LARGE);
            FontUtils.setFont(context, tvTimeValue, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            itemView.setOnCreateContextMenuListener(this);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.logger("getAdapterPosition() = " + getAdapterPosition());
                    // The position is stored before the menu opens because the menu listener has
                    // no other way to know which row was tapped.
                    selectedPosition = getAdapterPosition();
                    itemView.showContextMenu();
                }
            });
        }

        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo contextMenuInfo) {

            // Edit gets id Menu.FIRST and Remove gets Menu.FIRST + 1; both items share one
            // listener, which switches on these ids.
            MenuItem mnuEdit = contextMenu.add(Menu.NONE, Menu.FIRST, 1, activity.getResources().getString(R.string.edit));
            MenuItem mnuRemove = contextMenu.add(Menu.NONE, Menu.FIRST + 1, 2, activity.getResources().getString(R.string.remove));

            mnuEdit.setOnMenuItemClickListener(onEditMenu);
            mnuRemove.setOnMenuItemClickListener(onEditMenu);

        }

    }

    private final MenuItem.OnMenuItemClickListener onEditMenu = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case Menu.FIRST:
                    // Edit passes everything the add screen needs to reload this entry, including
                    // the date as epoch milliseconds and the entry's group id.
                    Intent intent = new Intent(context, DayCareAddFoodActivty.class);
                    intent.putExtra("tag_ids", "WhichScreen");
                    intent.putExtra("position", selectedPosition);
                    intent.putExtra("headerkey", SCREEN_HEADER_KEY);
                    intent.putExtra("DateIntent", dateTime.getTime().getTime());
                    intent.putExtra("groupId", dayCareFoodList.get(selectedPosition).getGroupId());
                    intent.putExtra("child_id", childId);
                    intent.putExtra("headerName", headerName);
                    context.startActivity(intent);
                    // The list screen is finished after launching the editor.
                    activity.finish();
                    break;
                case Menu.FIRST + 1:
                    Logger.logger("groupId@@ = " + dayCareFoodList.get(selectedPosition).getGroupId());
                    // An entry's group can be shared by several children, so the child IDs in the
                    // group decide which delete dialog is shown.
                    childIds = daycareTask.getChildIdsFromGroup(loggedInUserId, dayCareFoodList.get(selectedPosition).getGroupId());
                    Logger.logger("childIds = " + new Gson().toJson(childIds));
                    Logger.logger("position = " + selectedPosition);
                    totalCount = childIds.size();
                    // Exactly one child gets the simple confirmation; any other count, including
                    // zero, goes to the choice dialog.
                    if (totalCount == 1) {
                        showSingleChildDialog(childIds, selectedPosition);

                    } else {
                        showMultiChildDialog(selectedPosition, childId);
                    }
                    break;
            }
            return true;
        }
    };


    /**
     * The OK button is given a null listener at build time and its real click handler is attached
     * in onShow through getButton, so the delete logic runs in that handler and the dialog is
     * dismissed by the code itself.
     */
    private void showSingleChildDialog(final ArrayList<Long> childIds, final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.app_name));
        builder.setPositiveButton(context.getResources().getString(R.string.ok), null);
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), null);
        // The {0} placeholder in the message is filled with the word "remove".
        builder.setMessage(context.getResources().getString(R.string.do_you_want_to_delete_this_entry).replace("{0}", "remove"));
        final AlertDialog mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {

                android.widget.Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // One deleteGroup request is sent per child ID, which is a single request
                        // in this path because it is only reached when the group has one child.
                        for (long id : childIds) {
                            Logger.logger("groupId** = " + dayCareFoodList.get(position).getGroupId());
                            daycareTask.deleteGroup(loggedInUserId,
                                    dayCareFoodList.get(position).getGroupId(),
                                    id, new Function1<RetrofitResponse<Unit, String>, Unit>() {
                                        @Override
                                        public Unit invoke(RetrofitResponse<Unit, String> info) {
                                            Logger.logger("DeleteResponse = " + info.isSuccess());
                                            // Only a successful response removes the row; on
                                            // failure the list and stored preferences stay as they
                                            // were.
                                            if (info.isSuccess()) {
                                                dayCareFoodList.remove(position);
                                                // The remaining list is written back to the user's
                                                // preferences so the stored liquid data matches what
                                                // is shown.
                                                UserPreferenceManager.Companion.forUser(loggedInUserId, context).setDayCareLiquidData(dayCareFoodList);
                                                notifyDataSetChanged();
                                                Toast.makeText(context, context.getResources().getString(R.string.remove_successfully), Toast.LENGTH_SHORT).show();
                                            }
                                            return Unit.INSTANCE;
                                        }
                                    });

                            dialog.dismiss();
                        }

                    }
                });
            }
        });

        mAlertDialog.show();

    }

    private void showMultiChildDialog(final int position, final long childId) {
        // The current child is loaded so its full name can fill the single-child option's label.
        child = db.getChildByID(childId);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // This reuses the bottom-sheet layout, using its absent and present radio buttons as the
        // single-child and all-children choices and hiding the other three options.
        View dialogView = layoutInflater.inflate(R.layout_2.view_bottomsheet, null);
        builder.setView(dialogView);
        singleChild = dialogView.findViewById(R.id.absent);
        multiChildren = dialogView.findViewById(R.id.present);
        dialogView.findViewById(R.id.lateArrival).setVisibility(View.GONE);
        dialogView.findViewById(R.id.halfDay).setVisibility(View.GONE);
        dialogView.findViewById(R.id.leave).setVisibility(View.GONE);
        singleChild.setText(context.getResources().getString(R.string.remove_entry_for_single_child).replace("{0}", child.getFullName()));
        // The {0} placeholder becomes the group's child count, for example "3".
        multiChildren.setText(context.getResources().getString(R.string.remove_entry_for_all_child).replace("{0}", "" + totalCount));
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);

        // This keeps the two radio buttons mutually exclusive: when one becomes checked, each
        // button is set to whether it is the one that changed. For example, checking multiChildren
        // sets singleChild to false and multiChildren to true.
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    singleChild.setChecked(singleChild == compoundButton);
                    multiChildren.setChecked(multiChildren == compoundButton);
                }

            }
        };
        singleChild.setOnCheckedChangeListener(onCheckedChangeListener);
        multiChildren.setOnCheckedChangeListener(onCheckedChangeListener);
        final androidx.appcompat.app.AlertDialog alertDialog = builder.create();


        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This deletes the group's entry only for the child this screen was opened for.
                if (singleChild.isChecked()) {
                    daycareTask.deleteGroup(loggedInUserId,
                            dayCareFoodList.get(position).getGroupId(),
                            childId, new Function1<RetrofitResponse<Unit, String>, Unit>() {
                                @Override
                                public Unit invoke(RetrofitResponse<Unit, String> unitStringRetrofitResponse) {
                                    if (unitStringRetrofitResponse.isSuccess()) {
                                        dayCareFoodList.remove(position);
                                        UserPreferenceManager.Companion.forUser(loggedInUserId, context).setDayCareLiquidData(dayCareFoodList);
                                        notifyDataSetChanged();
                                        Toast.makeText(context, context.getResources().getString(R.string.remove_successfully), Toast.LENGTH_SHORT).show();
                                    }
                                    return Unit.INSTANCE;
                                }
                            });
                } else if (multiChildren.isChecked()) {
                    // The all-children choice passes null as the child ID to deleteGroup.
                    daycareTask.deleteGroup(loggedInUserId,
                            dayCareFoodList.get(position).getGroupId(),
                            null, new Function1<RetrofitResponse<Unit, String>, Unit>() {
                                @Override
                                public Unit invoke(RetrofitResponse<Unit, String> unitStringRetrofitResponse) {
                                    if (unitStringRetrofitResponse.isSuccess()) {
                                        dayCareFoodList.remove(position);
                                        UserPreferenceManager.Companion.forUser(loggedInUserId, context).setDayCareLiquidData(dayCareFoodList);
                                        notifyDataSetChanged();
                                        Toast.makeText(context, context.getResources().getString(R.string.remove_successfully), Toast.LENGTH_SHORT).show();
                                    }
                                    return Unit.INSTANCE;
                                }
                            });
                }
                // The dialog closes whether or not an option was chosen; with neither option
                // checked, no request is sent.
                alertDialog.dismiss();
            }
        });

        alertDialog.show();

    }


}
