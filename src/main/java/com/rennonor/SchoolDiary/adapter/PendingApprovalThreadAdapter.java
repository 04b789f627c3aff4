/*
 * Lists message threads awaiting approval, one row per Wall item, and lets a non-teacher approve
 * or reject a whole thread or group message. Each row shows the sender, the recipient or tag name,
 * a message-type label, a display time and a text avatar. Tapping the row opens
 * WallPendingListActivity for that thread. The approve and reject buttons record the row position
 * in threadPosition, confirm through a dialog and start a WallTask chosen by whether broadcastId
 * is zero. That task's success listener calls keepStatus, which removes the row from the shared
 * list and writes the new status to the local pending items, and then notifyDataSetChanged redraws
 * the list.
 */
package com.rennonor.SchoolDiary.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rey.material.widget.Button;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v2.WallPendingListActivity;
import com.rennonor.SchoolDiary.async.WallTask;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Wall;
import com.rennonor.SchoolDiary.util.BitmapUtils;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.util.List;

public class PendingApprovalThreadAdapter extends BaseAdapter {
    private Context context;
    /**
     * Overwritten with the current row's item on every getView call; the click handlers read
     * data.get(position) instead.
     */
    private Wall wall;
    private LayoutInflater infalter;
    /**
     * Position of the row whose approve or reject button was last tapped. keepStatus reads it when
     * a request succeeds, so it must be set before the task starts.
     */
    private int threadPosition;
    private List<Wall> data;
    private long loggedInUserId;
    /**
     * Reason field of the reject dialog that is open; each threadReject call recreates it, and its
     * text is read when that dialog's Reject button is tapped.
     */
    private EditText edtReject;
    /*****************
     * ViewHolder
     *********/
    public class ViewHolder {
        public ImageView imgProfile1;
        public TextView txtName, txtMessage, txtTime, txtRecipient;
        public Button btnApprove, btnReject;
        public RelativeLayout layout;
    }

    public PendingApprovalThreadAdapter(List<Wall> data, Context context, long loggedInUserId) {
        this.data = data;
        this.context = context;
        this.loggedInUserId = loggedInUserId;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Wall getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        final ViewHolder holder = new ViewHolder();
        infalter = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = infalter.inflate(R.layout_2.pending_approval_list_item, arg2, false);

        holder.imgProfile1 = (ImageView) view.findViewById(R.id.imgProfile1);
        holder.txtName = (TextView) view.findViewById(R.id.txtContactName);
        holder.txtMessage = (TextView) view.findViewById(R.id.txtvWeetMessage);
        holder.txtTime = (TextView) view.findViewById(R.id.txtvWeetTime);
        holder.btnApprove = (com.rey.material.widget.Button) view.findViewById(R.id.btnApprove);
        holder.btnReject = (com.rey.material.widget.Button) view.findViewById(R.id.btnReject);
        holder.txtRecipient = (TextView) view.findViewById(R.id.txtRecipient);
        holder.layout = (RelativeLayout) view.findViewById(R.id.layout);

        holder.btnApprove.setTag(position);
        holder.btnReject.setTag(position);

        UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);

        // The role match ignores case, so "Teacher" also hides both buttons; teachers still see
        // the row but cannot approve or reject from it.
        if (userPreferenceManager.getUserRole().equalsIgnoreCase("teacher")) {
            holder.btnApprove.setVisibility(View.GONE);
            holder.btnReject.setVisibility(View.GONE);
        }
        wall = data.get(position);

        // Only plain text shows the message body. "audio/mp3".split("/")[0] is "audio", so any
        // type containing "audio", such as "audio/mpeg", shows "Voice"; likewise any type
        // containing "image" shows "Image". A type that matches none of the four checks keeps the
        // layout's default text.
        if (wall.getMessageType().equalsIgnoreCase("text/plain")) {
            holder.txtMessage.setText(wall.getText());
        } else if (wall.getMessageType().contains("audio/mp3".split("/")[0])) {
            holder.txtMessage.setText("Voice");
        } else if (wall.getMessageType().contains("image/jpg".split("/")[0])) {
            holder.txtMessage.setText("Image");
        } else if (wall.getMessageType().equalsIgnoreCase("application/pdf")) {
            holder.txtMessage.setText("Attachment");
        }

        // Missing name parts become empty strings, so a sender with only a first name is shown as
        // that name followed by a trailing space.
        String senderName = (wall.getCreatedBy().getFirstName() != null ? wall.getCreatedBy().getFirstName() : "") + " " +
                (wall.getCreatedBy().getLastName() != null ? wall.getCreatedBy().getLastName() : "");

        String receiverName = null;

        // A zero broadcastId means a single thread, labelled with its first recipient's name; any
        // other value is a group message, labelled with its tag name. receiverName stays null when
        // a thread has no usable first recipient.
        if (wall.getBroadcastId() == 0) {
            if (wall.getRecipients() != null && !wall.getRecipients().isEmpty() && wall.getRecipients().get(0) != null) {
                String recpientsFirstName = wall.getRecipients().get(0).getFirstName();
                String recpientsLastName = wall.getRecipients().get(0).getLastName();
                receiverName = (recpientsFirstName != null ? recpientsFirstName : "") + " "
                        + (recpientsLastName != null ? recpientsLastName : "");

                if (recpientsFirstName != null && recpientsFirstName.equals("")) {
                    receiverName = recpientsFirstName;
                }
                if (recpientsLastName != null && recpientsLastName.equals("")) {
                    receiverName = recpientsLastName;
                }
            }
        } else {
            Logger.logger("wall.getBroadcastId() = " + wall.getBroadcastId());
            Logger.logger("wall.getBroadcastId() Tag Name  = " + new Gson().toJson(wall));
            receiverName = wall.getTagName();
        }
        holder.txtName.setText(senderName);
        // With no receiver name, the recipient line is hidden rather than showing a bare "to"
        // label.
        if (receiverName != null) {
            holder.txtRecipient.setText(context.getResources().getString(R.string.to) + " " + receiverName);
        } else {
            holder.txtRecipient.setVisibility(View.GONE);
        }
        String outputDate = DateUtils.getWallDisplayTime(AppRennonor.getAppContext(), data.get(position).getTimestamp());
        holder.txtTime.setText(outputDate);

        FontUtils.setFont(context, holder.txtName, FontUtils.MYRIADPRO_SEMIBOLD, 0f);
        FontUtils.setFont(context, holder.txtMessage, FontUtils.MYRIADPRO_REGULAR, 0f);
        FontUtils.setFont(context, holder.txtTime, FontUtils.MYRIADPRO_REGULAR, 0f);

        // The avatar is drawn from the short form of the name already set on txtName, with the row
        // position also passed to the drawing, and is then given rounded corners.
        Bitmap mbr = BitmapUtils.drawTextToBitmap(context, IOUtils.getShortName(holder.txtName.getText().toString()), position);
        holder.imgProfile1.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(mbr, 200));

        // Opens the pending messages of this row, passing both ids so the next screen can tell a
        // thread from a group message.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent wallIntent = new Intent(context,
                        WallPendingListActivity.class);
                wallIntent.putExtra("threadId", data.get(position).getThreadId());
                wallIntent.putExtra("broadcastId", data.get(position).getBroadcastId());
                context.startActivity(wallIntent);
            }
        });

        // threadPosition is recorded before the dialog opens because the success listener learns
        // only the outcome, not which row it was for.
        holder.btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                threadPosition = position;
                threadApprove(position);
            }
        });
        holder.btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                threadPosition = position;
                threadReject(position);
            }
        });

        return view;
    }

    /**
     * Success path for single-thread approval: show a toast, persist the status and remove the
     * row, then redraw. keepStatus must run before notifyDataSetChanged so the removed row is gone
     * when the list rebuilds. onError leaves both the row and the store untouched.
     */
    CustomListener.ApprovalListener approvalListener = new CustomListener.ApprovalListener() {
        @Override
        public void onSuccess(String result) {
            Toast.makeText(context,
                    context.getResources().getString(R.string.thread_approve), Toast.LENGTH_SHORT).show();
            keepStatus("approved");
            notifyDataSetChanged();
        }

        @Override
        public void onError(String errorMessage) {
        }
    };

    /** The approved or rejected thread's (or group message's) pending messages keep their new status in the store. */
    private void keepStatus(String status) {
        // Removes the row saved at tap time. Its thread and broadcast ids then load the matching
        // pending detail items, with null and 200 passed as the first two arguments. Each item is
        // marked with the new status, and the list is written back in one addWallItems call.
        Wall thread = data.remove(threadPosition);
        SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper;
        List<Wall> reviewed = db.getAllPendingDetailWallItems(null, 200, thread.getThreadId(), thread.getBroadcastId());
        for (Wall wall : reviewed) wall.setStatus(status);
        db.addWallItems(reviewed, true);
    }

    public void threadApprove(final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.app_name));
        builder.setMessage(context.getResources().getString(R.string.thread_approve_alert));
        builder.setPositiveButton(context.getResources().getString(R.string.approve), (dialog, id) -> {
            // A broadcastId of 0 routes to the per-thread approval task keyed by threadId; any
            // other value approves the group message by its broadcastId. Each task reports to its
            // own listener.
            if (data.get(position).getBroadcastId() == 0) {
                new WallTask.ThreadApprovalTask(approvalListener, context,
                        data.get(position).getThreadId(), loggedInUserId)
                        .execute();
            } else {
                new WallTask.MessageBroadcastApproveTask(broadcastApproveListener,
                        data.get(position).getBroadcastId(), loggedInUserId)
                        .execute();
            }
        });

        // Cancel only closes the dialog; no task starts, and threadPosition keeps the value set by
        // the tap.
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), (dialog, id) -> dialog.cancel());

        builder.show();
    }

    /**
     * Group-message counterpart of approvalListener, reached through MessageBroadcastApproveTask.
     * It does the same toast, persist and redraw, and also logs the raw response.
     */
    CustomListener.StringListener broadcastApproveListener = new CustomListener.StringListener() {

        @Override
        public void onSuccess(String response, long timeStamp) {
            Logger.logger("ApprovedData", response);
            Toast.makeText(context,
                    context.getResources().getString(R.string.thread_approve), Toast.LENGTH_SHORT).show();
            keepStatus("approved");
            notifyDataSetChanged();
        }

        @Override
        public void onError(String errorMessage) {
        }

        @Override
        public void onUnauthorized() {

        }
    };

    /**
     * Reached from ThreadRejectTask. It follows the same steps as approval but stores "rejected"
     * and shows the reject toast.
     */
    CustomListener.RejectListener rejectListener = new CustomListener.RejectListener() {

        @Override
        public void onSuccess(String result) {
            Toast.makeText(context,
                    context.getResources().getString(R.string.thread_reject), Toast.LENGTH_SHORT).show();
            keepStatus("rejected");
            notifyDataSetChanged();
        }

        @Override
        public void onError(String errorMessage) {
        }
    };

    /**
     * Rejection result for a group message, from MessageBroadcastRejectTask; onError and
     * onUnauthorized leave the row and the store unchanged.
     */
    CustomListener.StringListener broadcastRejectListener = new CustomListener.StringListener() {

        @Override
        public void onSuccess(String response, long timeStamp) {
            Toast.makeText(context,
                    context.getResources().getString(R.string.thread_reject), Toast.LENGTH_SHORT).show();
            keepStatus("rejected");
            notifyDataSetChanged();
        }

        @Override
        public void onError(String errorMessage) {
        }

        @Override
        public void onUnauthorized() {

        }
    };

    public void threadReject(final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        edtReject = new EditText(context);
        edtReject.setPadding(10, 10, 10, 10);
        edtReject.setHint(context.getResources().getString(R.string.reject_reason_hint));
        // mutate gives this EditText its own background drawable, so the grey tint is not shared
        // with other views that use the same drawable.
        edtReject.getBackground().mutate().setColorFilter(context.getResources().getColor(R.color.grey_black), PorterDuff.Mode.SRC_ATOP);

        builder.setTitle(context.getResources().getString(R.string.app_name));
        // Both buttons get null listeners here, and the real Reject handler is attached in the
        // show listener. A builder listener always dismisses the dialog, but a blank reason must
        // keep it open.
        builder.setPositiveButton(context.getResources().getString(R.string.reject), null);
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), null);

        builder.setView(edtReject);

        AlertDialog mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(dialog -> {

            // getButton returns the button only once the dialog is shown, which is why this code
            // runs in the show listener.
            android.widget.Button button = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(v -> {
                // The reason is trimmed only for this check. "  " keeps the dialog open and shows
                // a toast, while " late " is sent with its spaces. The dialog is dismissed before
                // the task starts.
                if (!edtReject.getText().toString().trim().equals("")) {
                    mAlertDialog.dismiss();
                    if (data.get(position).getBroadcastId() == 0) {
                        new WallTask.ThreadRejectTask(rejectListener, context,
                                data.get(position).getThreadId(), edtReject.getText().toString(),
                                loggedInUserId).execute();
                    } else {
                        new WallTask.MessageBroadcastRejectTask(broadcastRejectListener,
                                data.get(position).getBroadcastId(), edtReject.getText().toString(), loggedInUserId)
                                .execute();
                    }
                } else {
                    Toast.makeText(context,
                            context.getResources().getString(R.string.please_enter_the_reason_for_rejection),
                            Toast.LENGTH_SHORT).show();
                }

            });
        });

        mAlertDialog.show();
    }

}
