/*
 * Shows library search results as cards with title and author and lets the user reserve a book or
 * cancel a reservation. Tapping a card opens BookInformationActivity with the whole result list.
 * Tapping Reserve sends a reservation at once, or, for the "user" role, first asks which child it
 * is for in a dialog built from children stored in the local database. Both requests run as
 * LibraryTask tasks whose results arrive in the two listener fields. The positionCheck and
 * selectPosition fields are shared by every row, so one request is handled at a time and the
 * listener knows which item to update.
 */
package com.rennonor.SchoolDiary.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.rey.material.widget.Button;
import com.rey.material.widget.RadioButton;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.BookInformationActivity;
import com.rennonor.SchoolDiary.async.LibraryTask;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.LibrarySearchBook;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.util.ArrayList;

public class SearchBookAdapter extends RecyclerView.Adapter<SearchBookAdapter.Holder> {
    private Activity context;
    private ArrayList<LibrarySearchBook.Items> items;
    /**
     * Set when a reserve or cancel request starts and cleared when it finishes or the child dialog
     * is cancelled; while true, Reserve taps and cancel confirmations on any row are ignored.
     */
    private boolean positionCheck;
    /**
     * Row whose item the next success callback updates; written together with positionCheck so it
     * refers to the pending request.
     */
    int selectPosition;
    /**
     * Children of the current user, reloaded from the database on each Reserve tap by a
     * "user"-role account and read by showBottomSheet.
     */
    private ArrayList<Child> children;
    /**
     * Child chosen in the dialog; 0 means none, which the OK button rejects. Reset to 0 after a
     * request is sent or the dialog is cancelled.
     */
    long childId;
    private long loggedInUserId;

    public SearchBookAdapter(Activity context, ArrayList<LibrarySearchBook.Items> items,long loggedInUserId) {
        this.context = context;
        this.items = items;
        this.loggedInUserId = loggedInUserId;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout_2.search_book_adapter, null, false);
        return new Holder(view, context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        Gson gson=new Gson();
        // Serializes the entire list on every bind, only for the log line below.
        String jsonItems =  gson.toJson(items);
        Logger.logger("Items = "+jsonItems);
        holder.txtTitle.setText(items.get(position).getTitle());
        holder.txtAuthor.setText(items.get(position).getAuthor());

        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BookInformationActivity.class);
                // The whole list goes along with the index so the detail screen can find the item;
                // the book id travels under the "search_word" key.
                intent.putExtra("position", position);
                intent.putExtra("tag_ids", items);
                intent.putExtra("search_word",items.get(position).getBookId());
                context.startActivity(intent);
            }
        });

        holder.btnReserve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is taken before the role check, so a second tap while the child dialog
                // is open does nothing.
                if (!positionCheck) {
                    positionCheck=true;
                    selectPosition=position;
                    Logger.logger("btnPositionR ="+position);
                    UserPreferenceManager userPref = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
                    // Only the "user" role, compared ignoring case, must pick a child; any other
                    // role reserves with child id 0.
                    if (userPref.getUserRole().equalsIgnoreCase("user")) {
                        SqliteHelper.DatabaseHandler databaseHandler = AppRennonor.getSqliteHelper(AppRennonor.getLoggedInUserId()).mOpenHelper;
                        children = databaseHandler.getChildrenByParent(userPref.getCurrentUser().getId());
                        showBottomSheet(v, position);
                    } else {
                        new LibraryTask.ReserveBookTask(reserveBookListener, items.get(position).getBookId(), 0L, loggedInUserId).execute();
                    }
                }
            }
        });
        holder.btnCancelReservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first; setCancelable(false) means only the two buttons
                // close the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(false);
                builder.setTitle(context.getResources().getString(R.string.app_name));
                builder.setMessage(context.getResources().getString(R.string.do_you_want_to_cancel_reservation));
                builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The pending-request check happens when OK is pressed, not when the
                        // dialog opens, so a request started meanwhile blocks this one.
                        if (!positionCheck) {
                            positionCheck=true;
                            selectPosition=position;
                            Logger.logger("btnPositionUn ="+position);
                            new LibraryTask.UnReserveBookTask(unReserveBookListener, items.get(position).getBookId(), loggedInUserId).execute();
                        }
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });
        // Both buttons are set on every bind because holders are reused; exactly one is visible,
        // chosen by the item's reserved flag.
        if(items.get(position).isReserved()){
            holder.btnReserve.setVisibility(View.GONE);
            holder.btnCancelReservation.setVisibility(View.VISIBLE);
        }else {
            holder.btnReserve.setVisibility(View.VISIBLE);
            holder.btnCancelReservation.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the ReserveBookTask result. A non-null response counts as success: the item at
     * selectPosition is marked reserved, the whole list is wrapped in a new LibrarySearchBook and
     * stored for this user, and every row is rebound so its button swaps to cancel.
     */
    CustomListener.StringListener reserveBookListener = new CustomListener.StringListener() {
        @Override
        public void onSuccess(String response, long userId) {
            if (response != null) {
                positionCheck = false;
                Logger.logger("btnPositionSR ="+selectPosition);
                Toast.makeText(context, context.getResources().getString(R.string.book_reserve_successfully), Toast.LENGTH_SHORT).show();
                items.get(selectPosition).setReserved(true);
                LibrarySearchBook reserveBookObj = new LibrarySearchBook();
                reserveBookObj.setItemses(items);
                Gson gson = new Gson();
                String json = gson.toJson(reserveBookObj);
                Logger.logger("ReserveBookObj = "+json);
                UserPreferenceManager.Companion.forUser(loggedInUserId, context).setLibrarySearchBook(reserveBookObj);
                notifyDataSetChanged();
            }
        }

        @Override
        public void onError(String error) {
            // Clears the flag so the user can try again; the error text is shown as received.
            positionCheck = false;
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onUnauthorized() {
        }
    };

    /**
     * Mirrors reserveBookListener for UnReserveBookTask: on a non-null response the item is marked
     * not reserved, the list is stored again and all rows are redrawn.
     */
    CustomListener.StringListener unReserveBookListener = new CustomListener.StringListener() {
        @Override
        public void onSuccess(String response, long userId) {
            if (response != null) {
                positionCheck = false;
                Logger.logger("btnPositionSuR ="+selectPosition);
                Toast.makeText(context, context.getResources().getString(R.string.reservation_cancel_successfully), Toast.LENGTH_SHORT).show();
                items.get(selectPosition).setReserved(false);
                LibrarySearchBook reserveBookObj = new LibrarySearchBook();
                reserveBookObj.setItemses(items);
                UserPreferenceManager.Companion.forUser(loggedInUserId, context).setLibrarySearchBook(reserveBookObj);
                notifyDataSetChanged();
            }
        }

        @Override
        public void onError(String error) {
            positionCheck = false;
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onUnauthorized() {
        }
    };

    /**
     * Builds and shows the child picker from children loaded just before. One radio button is
     * created per child, its tag holding the child id and its view id the list index. With an
     * empty list no button appears and OK only shows the please-select message.
     */
    private void showBottomSheet(View v, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View sheetView = context.getLayoutInflater().inflate(R.layout_2.view_bottomsheet_library, null);
        builder.setView(sheetView);

        Button cancelBtn = (Button) sheetView.findViewById(R.id.cancelBtn);
        Button okBtn = (Button) sheetView.findViewById(R.id.okBtn);

        RelativeLayout layout = sheetView.findViewById(R.id.layout1);

        RadioButton[] radioButtons = new RadioButton[children.size()];

        RadioGroup radioGroup = new RadioGroup(context); //create the RadioGroup
        radioGroup.setOrientation(RadioGroup.VERTICAL);

        for (int i = 0; i < children.size(); i++) {
            radioButtons[i] = new RadioButton(context);
            radioGroup.addView(radioButtons[i]);
            radioButtons[i].setGravity(Gravity.CENTER);
            radioButtons[i].setTag(children.get(i).getId());
            radioButtons[i].setTextColor(Color.BLACK);
            radioButtons[i].setId(i);
            radioButtons[i].setText(children.get(i).getFullName());
        }
        layout.addView(radioGroup);

        // Keeps at most one button checked by hand: when a button becomes checked, childId takes
        // its tag and every other button is unchecked. For children with ids 7 and 9, checking the
        // second sets childId to 9 and unchecks the first; those unchecking calls arrive with
        // false and change nothing.
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton group, boolean checkedId) {
                if (checkedId) {
                    for (RadioButton radio : radioButtons) {
                        childId = (long) group.getTag();
                        Logger.logger("Tag =" + group.getTag());
                        Logger.logger("childId ="+childId);
                        radio.setChecked(radio == group);
                    }
                }
            }
        };
        for (int i = 0; i < children.size(); i++) {
            radioButtons[i].setOnCheckedChangeListener(onCheckedChangeListener);
        }
        AlertDialog alertDialog = builder.create();
        // Touching outside does not close the dialog; the Cancel button is what clears
        // positionCheck and childId.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(context.getResources().getString(R.string.select_a_child));

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positionCheck = false;
                childId = 0;
                alertDialog.dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a chosen child the dialog stays open with a hint. With one, the
                // reservation is sent and positionCheck stays set until a listener clears it.
                if (childId != 0) {
                    new LibraryTask.ReserveBookTask(reserveBookListener,items.get(position).getBookId(), childId, loggedInUserId).execute();
                    alertDialog.dismiss();
                    childId = 0;
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.please_select_child), Toast.LENGTH_SHORT).show();
                }
            }
        });
        alertDialog.show();
    }


    /**
     * Finds the row views and applies the app fonts once, when the holder is created rather than
     * on each bind.
     */
    public class Holder extends RecyclerView.ViewHolder {
        TextView txtTitle, txtAuthor;
        Button btnReserve,btnCancelReservation;
        CardView card_view;

        public Holder(View itemView, Context context) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtAuthor = (TextView) itemView.findViewById(R.id.txtAuthor);
            btnReserve = (Button) itemView.findViewById(R.id.btnReserve);
            btnCancelReservation = (Button) itemView.findViewById(R.id.btnCancelReservation);
            card_view =  itemView.findViewById(R.id.card_view);
            FontUtils.setFont(context, txtTitle, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_LARGE);
            FontUtils.setFont(context, txtAuthor, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            FontUtils.setFont(context, btnReserve, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            FontUtils.setFont(context, btnCancelReservation, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);

        }
    }

}
