/*
 * Binds a list of AuthorizedGaurdian entries to cards that show the full name, the relation and a
 * profile photo. Two constructor flags decide what taps do. When clickEvent is false, tapping a
 * card opens SelectDatesForEventActivity with that entry. Long-pressing the card asks for
 * confirmation and then runs UserTask.DeleteAuthorizedPeople through TaskExecutor, and the task's
 * listener removes the row on success. clickDayCare 1 or 2 makes a row tap hand the person back to
 * the calling activity as a check-in or check-out result; any other value makes the photo open
 * ImageZomentActivity. deletePosicion carries the pressed row from the long-press handler to the
 * success callback, so it must still name that row when the task reports back.
 */
package com.rennonor.SchoolDiary.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.ImageZomentActivity;
import com.rennonor.SchoolDiary.activity.v2.DayCareTimingActivity;
import com.rennonor.SchoolDiary.activity.v2.SelectDatesForEventActivity;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.async.UserTask;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.AuthorizedGaurdian;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class AuthorizedPeopleAdapter extends RecyclerView.Adapter<AuthorizedPeopleAdapter.Holder> {
    private Context context;
    private List<AuthorizedGaurdian> data;
    /**
     * When false, onBindViewHolder gives each card a tap listener that selects dates and a
     * long-press listener that deletes. When true, no card listeners are attached.
     */
    private boolean clickEvent;
    /**
     * Selects the row behaviour in onBindViewHolder: 1 returns a check-in choice, 2 returns a
     * check-out choice, and any other value makes the photo open a full image view.
     */
    private int clickDayCare;
    /**
     * Forwarded unchanged to the delete task started from ShowAlertDialog.
     */
    private long loggedInUserId;
    /**
     * Index of the last long-pressed row. It is written by the long-press handler and read by
     * deleteAuthorizedListener.onSuccess to know which entry to remove.
     */
    int deletePosicion;

    public AuthorizedPeopleAdapter(Context context, List<AuthorizedGaurdian> data, boolean clickEvent, int clickDayCare, long loggedInUserId) {
        this.context = context;
        this.data = data;
        this.clickEvent = clickEvent;
        this.clickDayCare = clickDayCare;
        this.loggedInUserId = loggedInUserId;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout_ attributes on the XML root are not
        // resolved against the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout_2.authorized_list_adapter, null, false);
        return new Holder(view, context, data);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        View card_view = holder.card_view;
        Logger.logger("NAME = " + data.get(position).getFirstName() + " " + data.get(position).getLastName());
        holder.firstName.setText(data.get(position).getFirstName() + " " + data.get(position).getLastName());
        Logger.logger("Relation_data = " + data.get(position).getRelation());
        // A null relation shows the literal text "No_Data" rather than leaving text from a
        // previously bound row.
        if (data.get(position).getRelation() != null)
            holder.relation.setText(data.get(position).getRelation());
        else
            holder.relation.setText("No_Data");
        // The position is stored on the card so the long-press handler reads the row index from
        // the view it receives.
        holder.card_view.setTag(position);
        // If there is a URL, it is kept as the view's tag and loaded with Picasso. Otherwise any
        // pending Picasso load for this recycled view is cancelled first, so an earlier row's
        // image cannot arrive after the placeholder is set.
        if (data.get(position).getImageUrl() != null) {
            holder.imgProfile.setTag(data.get(position).getImageUrl());
            Picasso.get().load(data.get(position).getImageUrl()).into(holder.imgProfile);
        } else {
            Picasso.get().cancelRequest(holder.imgProfile);
            holder.imgProfile.setTag(null);
            holder.imgProfile.setImageResource(R.drawable.no_profile_pic);
        }

        if (!clickEvent) {
            card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(context, SelectDatesForEventActivity.class);
                    // The cast throws ClassCastException at tap time if AuthorizedGaurdian does
                    // not implement Serializable.
                    in.putExtra("authorizedPersonData", (Serializable) data.get(position));
                    context.startActivity(in);
                }
            });
            card_view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Parses the tag set during binding, for example tag 3 gives deletePosicion 3.
                    String posicion = v.getTag().toString();
                    deletePosicion = Integer.parseInt(posicion);
                    ShowAlertDialog(data.get(deletePosicion).getId());
                    // Returning true consumes the long press, so the card's regular click listener
                    // does not also fire.
                    return true;
                }
            });

        }

        switch (clickDayCare) {
            case 1:
                holder.imgProfile.setClickable(false);
                holder.llLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The Intent is used only as result data and is never started. setResult
                        // followed by finish delivers these extras to whichever activity launched
                        // this screen for a result, which requires context to be an Activity.
                        Intent in = new Intent(context, DayCareTimingActivity.class);
                        in.putExtra("WhichScreen", "check_in");
                        in.putExtra("authorizedPersonData", data.get(position).getFirstName() + " " + data.get(position).getLastName());
                        in.putExtra("authPersonId", data.get(position).getId());
                        ((Activity) context).setResult(Activity.RESULT_OK, in);
                        ((Activity) context).finish();
                    }
                });
                break;
            case 2:
                holder.imgProfile.setClickable(false);
                holder.llLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent in = new Intent(context, DayCareTimingActivity.class);
                        in.putExtra("WhichScreen", "check_out");
                        // Check-out differs from check-in only by this extra, which carries the
                        // whole serialized entry as authObject.
                        in.putExtra("authObject", (Serializable) data.get(position));
                        in.putExtra("authorizedPersonData", data.get(position).getFirstName() + " " + data.get(position).getLastName());
                        in.putExtra("authPersonId", data.get(position).getId());
                        ((Activity) context).setResult(Activity.RESULT_OK, in);
                        ((Activity) context).finish();
                    }
                });
                break;
            default:
                // The image URL passed on may be null, because the null branch above still leaves
                // this listener in place.
                holder.imgProfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, ImageZomentActivity.class);
                        i.putExtra("authorizedPeopleImage", data.get(position).getImageUrl());
                        context.startActivity(i);
                    }
                });
                break;
        }
    }

    /**
     * Looks up the row's views once per inflated layout. Only firstName, nameText, relation and
     * genderText receive the custom font.
     */
    public class Holder extends RecyclerView.ViewHolder {
        ImageView imgProfile, overflow;
        TextView firstName, gender, nameText, genderText, dateText, date, relation;
        CardView card_view;
        LinearLayout llLayout;

        public Holder(View itemView, Context context, List<AuthorizedGaurdian> data) {
            super(itemView);
            imgProfile = itemView.findViewById(R.id.imgProfile);
            nameText = itemView.findViewById(com.rennonor.R.id.nameText);
            firstName = itemView.findViewById(R.id.firstName);
            genderText = itemView.findViewById(R.id.genderText);
            relation = itemView.findViewById(R.id.relation);
            dateText = itemView.findViewById(R.id.date);
            date = itemView.findViewById(R.id.firstName);
            card_view = itemView.findViewById(R.id.card_view);
            overflow = itemView.findViewById(R.id.overflow);
            llLayout = itemView.findViewById(R.id.llLayout);

            FontUtils.setFont(context, firstName, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
            FontUtils.setFont(context, nameText, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_SMALL);
            FontUtils.setFont(context, relation, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_SMALL);
            FontUtils.setFont(context, genderText, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_SMALL);
        }
    }

    /**
     * Empties the same list object the caller passed to the constructor, since the adapter stores
     * that reference rather than a copy.
     */
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Builds a confirmation dialog for deleting the entry with this id. Its buttons use the delete
     * and no strings, and its title and message are set after create().
     */
    public void ShowAlertDialog(final long id) {
        String delete = context.getResources().getString(R.string.delete);
        String no = context.getResources().getString(R.string.no);
        AlertDialog alertDialog = new AlertDialog.Builder(context).setPositiveButton(delete, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The task reports back through deleteAuthorizedListener; only its onSuccess
                // changes the list.
                TaskExecutor.execute(new UserTask.DeleteAuthorizedPeople(context, id, deleteAuthorizedListener, loggedInUserId));

            }

        })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing the negative button stores the current time, converted with
                        // DateUtils.localToGMT, through PreferenceManagerKt.setRemindTime.
                        PreferenceManagerKt.INSTANCE.setRemindTime(DateUtils.localToGMT(Calendar.getInstance().getTime()), context);
                    }
                }).create();
        alertDialog.setTitle(context.getResources().getString(R.string.app_name));
        alertDialog.setMessage(context.getResources().getString(R.string.do_you_really_want_to_delete));
        alertDialog.show();
    }

    /**
     * Receives the outcome of the delete task. Unauthorized and error results only show a toast,
     * and only success changes the list.
     */
    CustomListener.DeleteAuthorizedListener deleteAuthorizedListener = new CustomListener.DeleteAuthorizedListener() {

        @Override
        public void onUnauthorized() {
            Toast.makeText(context, context.getResources().getString(R.string.unauthorized_access), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(String msg) {
            Toast.makeText(context, context.getResources().getString(R.string.profile_deleted_successfully), Toast.LENGTH_SHORT).show();
            // The callback gets no id or index, so removal relies on deletePosicion. The whole
            // list is then refreshed.
            data.remove(deletePosicion);
            notifyDataSetChanged();
        }

        @Override
        public void onError(String msg) {
            // A null server message falls back to the generic msg_error string resource.
            if (msg != null) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
            }
        }
    };
}
