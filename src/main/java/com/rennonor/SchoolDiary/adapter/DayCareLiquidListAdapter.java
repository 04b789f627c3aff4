/*
 * Shows one day's daycare liquid entries in a RecyclerView and lets the user edit or remove an
 * entry from a context menu. onBindViewHolder fills each row from the DayCareFood list. Tapping a
 * row stores its position in the static selectedPosition and opens the menu that Holder builds,
 * and both menu items go to onEditMenu. Edit passes the entry's data to DayCareAddLiquidActivty
 * and finishes the host activity. Remove asks DaycareTask for the group's child ids and opens
 * showSingleChildDialog or showMultiChildDialog. After a successful delete, each dialog drops the
 * row, saves the list to the user's preferences and refreshes the adapter.
 */
package com.rennonor.SchoolDiary.adapter;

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

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.rey.material.widget.Button;
import com.rey.material.widget.RadioButton;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v2.DayCareAddLiquidActivty;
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

public class DayCareLiquidListAdapter extends RecyclerView.Adapter<DayCareLiquidListAdapter.Holder> {
    private ArrayList<DayCareFood> dayCareLiquidList;
    private Context context;
    /**
     * When true, row labels come from the header key instead of each entry's name, and the flag is
     * passed to the edit screen as "Flag".
     */
    boolean isWaterMilk;
    /**
     * Set in onCreateViewHolder and read in showMultiChildDialog to look up the child's name, so
     * it is null until the first holder is created.
     */
    private SqliteHelper.DatabaseHandler db;
    private Child child;
    private String SCREEN_HEADER_KEY;
    private Calendar dateTime;
    private long childId;
    private String headerName;
    private Activity activity;
    private long loggedInUserId;

    private DaycareTask daycareTask;

    /**
     * Static, so every instance of this adapter shares one value; a row click sets it just before
     * its context menu opens, and the menu handler and dialogs read it.
     */
    private static int selectedPosition = 0;
    private ArrayList<Long> childIds;
    private long groupId;

    /**
     * Static count of the child ids in the selected entry's group; the remove action sets it and
     * showMultiChildDialog shows it in the all-children label.
     */
    private static int totalCount = 0;
    /**
     * Assigned anew for each multi-child dialog; the check listener there keeps at most one of
     * them checked.
     */
    private RadioButton singleChild, multiChildren;


    public DayCareLiquidListAdapter(Context context, ArrayList<DayCareFood> dayCareLiquidList, boolean isWaterMilk, String SCREEN_HEADER_KEY, Calendar dateTime, long childId, String headerName, Activity activity, long loggedInUserId) {
        // Fetched from the application's data component before any field is assigned.
        daycareTask = ((AppRennonor) AppRennonor.getAppContext()).getDataTasksComponent().getDaycareTask();
        this.context = context;
        // The list is held by reference, not copied, so removals made by the dialogs also change
        // the caller's list.
        this.dayCareLiquidList = dayCareLiquidList;
        this.isWaterMilk = isWaterMilk;
        this.SCREEN_HEADER_KEY = SCREEN_HEADER_KEY;
        this.dateTime = dateTime;
        this.childId = childId;
        this.headerName = headerName;
        this.activity = activity;
        this.loggedInUserId = loggedInUserId;

    }

    @Override
    public DayCareLiquidListAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType){
        try {
            // Setting db here means it is set before any row, and so any menu, can appear; if the
            // lookup throws, the trace is printed and db keeps its previous value.
            db = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Inflated with no parent, so the layout root's XML layout params are not applied against
        // the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout_2.daycare_liquid_list_adapter, null, false);
        // The holder gets the adapter's context for its fonts, not the parent's.
        DayCareLiquidListAdapter.Holder holder = new DayCareLiquidListAdapter.Holder(view,context,dayCareLiquidList);

        return holder;
    }


    @Override
    public int getItemCount() {
        return dayCareLiquidList.size();
    }

    @Override
    public void onBindViewHolder(DayCareLiquidListAdapter.Holder holder, final int position) {


        RelativeLayout relativeLayout = holder.relativeLayout;
        // On water and milk screens every row is labelled from the header key: one key gives the
        // water string, the other the milk string, and any other key leaves the label unchanged.
        if (isWaterMilk) {
            if (SCREEN_HEADER_KEY.equals("bgd33q")) {
                holder.tvNameValue.setText(context.getResources().getString(R.string.water));
            } else if (SCREEN_HEADER_KEY.equals("swk1l3")) {
                holder.tvNameValue.setText(context.getResources().getString(R.string.milk));
            }
        } else {
            if (dayCareLiquidList.get(position).getName() != null) {
                holder.tvNameValue.setText(dayCareLiquidList.get(position).getName());
            }
        }

        // A null quantity or timestamp is skipped, so the row keeps whatever text its view already
        // holds.
        if (dayCareLiquidList.get(position).getQuantity() != null) {
            holder.tvQuantityValue.setText(dayCareLiquidList.get(position).getQuantity());
        }

        if (dayCareLiquidList.get(position).getTimestamp() != null) {
            holder.tvTimeValue.setText(dayCareLiquidList.get(position).getTimestamp());
        }



    }
    /**
     * Inner rather than static so its context menu can read the adapter's activity; fonts are set
     * once per holder, not on each bind.
     */
    public class Holder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener{

        TextView tvNameValue, tvQuantityValue, tvTimeValue;
        RelativeLayout relativeLayout;
        Context context;

        public Holder(View itemView, Context context, final ArrayList<DayCareFood> dayCareList) {
            super(itemView);

            tvNameValue = (TextView) itemView.findViewById( R.id.tvNameValue);
            tvQuantityValue = (TextView) itemView.findViewById( R.id.tvQuantityValue);
            tvTimeValue = (TextView) itemView.findViewById( R.id.tvTimeValue);

            FontUtils.setFont(context, tvNameValue, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_EXTRA_LARGE);
            FontUtils.setFont(context, tvQuantityValue, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_LARGE);
            FontUtils.setFont(context, tvTimeValue, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);

            // Registering the holder lets showContextMenu in the click handler open the menu built
            // in onCreateContextMenu.
            itemView.setOnCreateContextMenuListener(this);

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Logger.logger("getAdapterPosition() = " + getAdapterPosition());

                    // The position is read at click time rather than captured at bind time, so it
                    // follows the row after earlier rows are removed.
                    selectedPosition = getAdapterPosition();
                    itemView.showContextMenu();
                }
            });
        }

        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {

            // For individual menus
            MenuItem edit = contextMenu.add( Menu.NONE, Menu.FIRST, Menu.FIRST, activity.getResources().getString(R.string.edit));
            // Both items share one listener, which tells them apart by item id: Menu.FIRST edits
            // and Menu.FIRST + 1 removes.
            MenuItem del = contextMenu.add(Menu.NONE, Menu.FIRST + 1, Menu.FIRST + 1, activity.getResources().getString(R.string.remove));

            edit.setOnMenuItemClickListener(onEditMenu);
            del.setOnMenuItemClickListener(onEditMenu);
        }
    }

    private final MenuItem.OnMenuItemClickListener onEditMenu = new MenuItem.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            Intent intent;

            switch (item.getItemId()) {
                case Menu.FIRST:

                    // The edit screen receives the row position, header key, date in milliseconds,
                    // water/milk flag, group id, child id and header name, and the host activity
                    // is then finished.
                    intent = new Intent(context, DayCareAddLiquidActivty.class);
                    intent.putExtra("tag_ids", "WhichScreen");
                    intent.putExtra("position", selectedPosition);
                    intent.putExtra("headerkey", SCREEN_HEADER_KEY);
                    intent.putExtra("DateIntent", dateTime.getTime().getTime());
                    intent.putExtra("Flag", isWaterMilk);
                    intent.putExtra("groupId", dayCareLiquidList.get(selectedPosition).getGroupId());
                    intent.putExtra("child_id", childId);

                    intent.putExtra("headerName", headerName);
                    context.startActivity(intent);

                    activity.finish();
                    break;

                case Menu.FIRST + 1:
                    // The group's child ids decide the dialog: exactly one id gives a plain
                    // confirmation, and any other count, zero included, gives the single-or-all
                    // choice.
                    childIds =
                            daycareTask.getChildIdsFromGroup(loggedInUserId, dayCareLiquidList.get(selectedPosition).getGroupId());
                    Logger.logger("childIds = " + new Gson().toJson(childIds));
                    totalCount = childIds.size();
                    if (totalCount == 1) {
                        showSingleChildDialog(childIds, selectedPosition);
                    } else {
                        showMultiChildDialog(selectedPosition, childId);
                    }
            }

            // Returning true marks the click as handled for both items and for any id that matches
            // neither case.
            return true;
        }

    };

    /**
     * Confirms removal of an entry whose group has one child; both buttons start with no listener,
     * and the positive button's behaviour is set once the dialog shows.
     */
    private void showSingleChildDialog(final ArrayList<Long> childIds, final int position) {

        AlertDialog.Builder mAlertDialogBuilder = new AlertDialog.Builder(context);
        mAlertDialogBuilder.setTitle(context.getResources().getString(R.string.app_name));
        mAlertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.ok), null);
        mAlertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.cancel), null);
        mAlertDialogBuilder.setMessage(context.getResources().getString(R.string.do_you_want_to_delete_this_entry).replace("{0}", "remove"));

        final AlertDialog mAlertDialog = mAlertDialogBuilder.create();


        // The listener is set in onShow because getButton returns the button only once the dialog
        // is shown; a listener set directly on the button stops the dialog closing by itself, so
        // dialog.dismiss below closes it.
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                android.widget.Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends one delete request per child id in the group; the list change,
                        // preference save and refresh run only in the success callback.
                        for (long childId : childIds) {

                            daycareTask.deleteGroup(loggedInUserId, dayCareLiquidList.get(position).getGroupId(),
                                    childId, new Function1<RetrofitResponse<Unit, String>, Unit>() {
                                        @Override
                                        public Unit invoke(RetrofitResponse<Unit, String> response) {
                                            if (response.isSuccess()) {
                                                Toast.makeText(context, context.getResources().getString(R.string.remove_successfully), Toast.LENGTH_SHORT).show();
                                                // The row is removed at the position captured when
                                                // the dialog opened, and the shortened list is saved
                                                // so the stored copy matches the screen.
                                                dayCareLiquidList.remove(position);
                                                // Updates SharedPreference
                                                UserPreferenceManager.Companion.forUser(loggedInUserId, context).setDayCareLiquidData(dayCareLiquidList);
                                                notifyDataSetChanged();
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


    /**
     * Lets the user remove the entry for the current child only or for every child in its group.
     * It reuses the bottom sheet layout: the absent and present radios become the two choices and
     * the other three options are hidden.
     */
    private void showMultiChildDialog(final int position, final long childId) {
        // Needs db from onCreateViewHolder; the child's full name fills the single-child label.
        child = db.getChildByID(childId);
        final androidx.appcompat.app.AlertDialog.Builder mBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
        View mView = activity.getLayoutInflater().inflate(R.layout_2.view_bottomsheet, null);

        mBuilder.setView(mView);

        singleChild = (RadioButton) mView.findViewById(R.id.absent);
        multiChildren = (RadioButton) mView.findViewById(R.id.present);

        mView.findViewById(R.id.lateArrival).setVisibility(View.GONE);
        mView.findViewById(R.id.halfDay).setVisibility(View.GONE);
        mView.findViewById(R.id.leave).setVisibility(View.GONE);

        singleChild.setText(context.getResources().getString(R.string.remove_entry_for_single_child).replace("{0}", child.getFullName()));
        // totalCount was set by the remove action just before this dialog opens; for example, a
        // group with 3 ids puts 3 in the label.
        multiChildren.setText(context.getResources().getString(R.string.remove_entry_for_all_child).replace("{0}", totalCount + ""));

        Button cancelBtn = (Button) mView.findViewById(R.id.cancelBtn);
        Button okBtn = (Button) mView.findViewById(R.id.okBtn);

        CompoundButton.OnCheckedChangeListener onCheckedChangeListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

                        // Only a check event acts: the radio that fired stays checked and the
                        // other is cleared, and that clear arrives with isChecked false and does
                        // nothing, so the calls don't loop.
                        if (isChecked) {

                            singleChild.setChecked(singleChild == buttonView);
                            multiChildren.setChecked(multiChildren == buttonView);

                        }

                    }

                };

        singleChild.setOnCheckedChangeListener(onCheckedChangeListener);
        multiChildren.setOnCheckedChangeListener(onCheckedChangeListener);


        final androidx.appcompat.app.AlertDialog alertDialog = mBuilder.create();


        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
                // If neither radio is checked, nothing is deleted and the dialog still closes.
                if (singleChild.isChecked()) {

                    // Deletes the group entry for the adapter's child id only.
                    daycareTask.deleteGroup(loggedInUserId, dayCareLiquidList.get(position).getGroupId(),
                            childId, new Function1<RetrofitResponse<Unit, String>, Unit>() {
                                @Override
                                public Unit invoke(RetrofitResponse<Unit, String> response) {
                                    if (response.isSuccess()) {
                                        Toast.makeText(context, context.getResources().getString(R.string.remove_successfully), Toast.LENGTH_SHORT).show();
                                        dayCareLiquidList.remove(position);
                                        // Updates SharedPreference
                                        userPreferenceManager.setDayCareLiquidData(dayCareLiquidList);
                                        notifyDataSetChanged();
                                    }
                                    return Unit.INSTANCE;
                                }
                            });

                } else if (multiChildren.isChecked()) {


                    // Passes null instead of a child id; this request is the one sent for the
                    // all-children choice.
                    daycareTask.deleteGroup(loggedInUserId, dayCareLiquidList.get(position).getGroupId(),
                            null, new Function1<RetrofitResponse<Unit, String>, Unit>() {
                                @Override
                                public Unit invoke(RetrofitResponse<Unit, String> response) {
                                    if (response.isSuccess()) {
                                        Toast.makeText(context, context.getResources().getString(R.string.remove_successfully), Toast.LENGTH_SHORT).show();
                                        dayCareLiquidList.remove(position);
                                        // Updates SharedPreference
                                        userPreferenceManager.setDayCareLiquidData(dayCareLiquidList);
                                        notifyDataSetChanged();
                                    }
                                    return Unit.INSTANCE;
                                }
                            });
                }

                // The dialog closes as soon as the request is sent, before its callback runs.
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }
}
