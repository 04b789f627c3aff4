/*
 * Renders a list of message threads (walls) as rows and lets staff close an open thread. getView
 * inflates a row for each Wall: it marks unread and failed items, summarises the message type, and
 * shows the sender's name and avatar. It also decides from the user's role, the thread status and
 * a module check whether a Close button or a status label appears. Pressing Close goes through
 * threadStatus to a confirmation dialog and a CloseThreadTask, whose listener marks the thread
 * closed in SQLite and in the list, then redraws. The fields threadId and threadPosition carry the
 * chosen thread from the click to that listener.
 */
package com.rennonor.SchoolDiary.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.widget.Button;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.async.WallTask;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Wall;
import com.rennonor.SchoolDiary.util.BitmapUtils;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.Constants;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;

import java.util.ArrayList;

public class MyWallAdapter extends ArrayAdapter<Wall> {
    private Context context;
    private int layoutResourceId;
    private ArrayList<Wall> data = null;
    private LayoutInflater inflater;
    /**
     * Selects a rule in getView: with 1 a staff user's status controls hide for one-to-one threads
     * with another non-user; with 0 they hide for threads a non-user created.
     */
    private int type = 0;
    /**
     * Overwritten on every getView call with the item being drawn.
     */
    private Wall wall;
    private SqliteHelper.DatabaseHandler db;
    /**
     * Set by the dialog's positive button and read by closeThreadListener to update the database
     * row.
     */
    private long threadId;
    /**
     * Set on each Close click so closeThreadListener knows which list entry to mark closed.
     */
    private int threadPosition;
    private long loggedInUserId;


    public MyWallAdapter(Context context,
                         int layoutResourceId,
                         ArrayList<Wall> data, int type, long loggedInUserId) {

        super(context, layoutResourceId, data);
        this.context = context;
        this.data = data;
        this.layoutResourceId = layoutResourceId;
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        this.inflater = ((Activity) context).getLayoutInflater();
        this.type = type;
        this.loggedInUserId = loggedInUserId;
    }


    /**
     * Appends to the existing list in place; the rows only redraw after the caller calls
     * notifyDataSetChanged.
     */
    public void addItems(ArrayList<Wall> data) {
        if (this.data != null)
            this.data.addAll(data);
        else
            this.data = data;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its views looked up on every call; convertView is never
        // reused.
        final ViewHolder holder = new ViewHolder();
        View row = this.inflater.inflate(this.layoutResourceId, null);

        holder.imgProfile1 = (ImageView) row.findViewById(R.id.imgProfile1);
        holder.txtName = (TextView) row.findViewById(R.id.txtContactName);
        holder.txtMessage = (TextView) row.findViewById(R.id.txtvWeetMessage);
        holder.txtTime = (TextView) row.findViewById(R.id.txtvWeetTime);
        holder.container = (RelativeLayout) row.findViewById(com.rennonor.R.id.container);
        holder.imgReddot = (ImageView) row.findViewById(R.id.imgReddot);
        holder.msgStatus = (TextView) row.findViewById(R.id.msgStatus);
        holder.btnClose = (Button) row.findViewById(R.id.btnClose);

        // The tag carries the row position on the button.
        holder.btnClose.setTag(position);


        wall = data.get(position);

        //handle unread messages
        if (!wall.isRead())
            holder.container.setBackgroundColor(Color.parseColor("#E8F5FE"));
        else
            holder.container.setBackgroundColor(Color.parseColor("#FFFFFF"));


        if (wall.isFail()) {
            // A failed message shows the red dot unless its local id, parsed as a long, is still
            // in the set of messages being sent.
            if (Constants.sendingMessages.contains(Long.parseLong(wall.getLocalId())))
                holder.imgReddot.setVisibility(View.GONE);
            else
                holder.imgReddot.setVisibility(View.VISIBLE);
        } else
            holder.imgReddot.setVisibility(View.GONE);


        // "audio/mp3".split("/")[0] is "audio", so any type containing "audio" (for example
        // "audio/mpeg") shows the voice label. Types matching no branch leave the message text
        // unchanged.
        if (wall.getMessageType().equalsIgnoreCase("text/plain"))
            holder.txtMessage.setText(wall.getText());
        else if (wall.getMessageType().contains("audio/mp3".split("/")[0]))
            holder.txtMessage.setText(context.getResources().getString(R.string.voice));
        else if (wall.getMessageType().contains("image/jpg".split("/")[0]))
            holder.txtMessage.setText(context.getResources().getString(R.string.image));
        else if (wall.getMessageType().equalsIgnoreCase("application/pdf"))
            holder.txtMessage.setText(context.getResources().getString(R.string.attachment));


        //setting font family and sizes
        FontUtils.setFont(context, holder.txtName, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_EXTRA_LARGE);
        FontUtils.setFont(context, holder.txtMessage, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_LARGE);
        FontUtils.setFont(context, holder.msgStatus, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, holder.txtTime, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);

        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), FontUtils.MYRIADPRO_REGULAR);
        holder.btnClose.setText(R.string.close);
        holder.btnClose.setTextSize(FontUtils.FONT_SIZE);
        holder.btnClose.setTypeface(tf);

        holder.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                threadPosition = position;
                threadStatus(position);
            }
        });
        // Role "user" means a regular user; every other role counts as staff in the checks below.
        String myrole = UserPreferenceManager.Companion.forUser(loggedInUserId, context).getUserRole();
        // All status controls depend on this module check; when it fails, both the button and the
        // label are hidden.
        if (Common.INSTANCE.checkModule(context,"2J3S8F", loggedInUserId)) {

            if (wall.getThreadStatus() != null) {

                // Example: status "open" and role "teacher" shows Close, while "closed" shows the
                // Closed label whatever the role.
                if (wall.getThreadStatus().equals("open") && !myrole.equals("user"))
                    holder.btnClose.setVisibility(View.VISIBLE);
                else if (wall.getThreadStatus().equals("closed")) {
                    holder.msgStatus.setText("" + context.getResources().getString(R.string.closed));
                    holder.msgStatus.setVisibility(View.VISIBLE);
                }
            } else {
                //this is when we will not get thread status from server
                if (!myrole.equals("user"))
                    holder.btnClose.setVisibility(View.VISIBLE);
                else {
                    holder.btnClose.setVisibility(View.GONE);
                    holder.msgStatus.setText("" + context.getResources().getString(R.string.open));
                    holder.msgStatus.setVisibility(View.VISIBLE);
                }
            }
            // These overrides run after the status branch, so they can hide a Close button or
            // label set just above.
            if (!myrole.equals("user")) {    //when i am not a regular user
                //when I am principal and other together in One2One
                if (type == 1 && wall.getRecipients().size() == 1 && wall.getCreatedBy().getRole() != null && wall.getRecipients().get(0).getRole() != null && !wall.getRecipients().get(0).getRole().equals("user")) {
                    holder.msgStatus.setVisibility(View.GONE);
                    holder.btnClose.setVisibility(View.GONE);
                }
                // when the thread was not created by a regular user
                if (type == 0 && wall.getCreatedBy().getRole() != null && !wall.getCreatedBy().getRole().equals("user")) {
                    holder.msgStatus.setVisibility(View.GONE);
                    holder.btnClose.setVisibility(View.GONE);
                }
            }
        } else {
            holder.msgStatus.setVisibility(View.GONE);
            holder.btnClose.setVisibility(View.GONE);

        }


        try {
            holder.txtTime.setText(wall.getDisplayTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Index 0 is the display name and index 1 an image URL or null; a missing entry throws and
        // is caught.
        ArrayList<String> name = IOUtils.getWallName(context, wall, loggedInUserId);

        try {
            holder.txtName.setText(name.get(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.imgProfile1.setVisibility(View.VISIBLE);
        try {
            if (name.get(1) != null) {
                holder.imgProfile1.setTag(name.get(1));
                // On a failed load, the avatar falls back to a bitmap drawn from the short form of
                // the name, with the row position passed to the drawing call.
                final Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        holder.imgProfile1.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(bitmap, 200));
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        holder.imgProfile1.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(BitmapUtils.drawTextToBitmap(context, IOUtils.getShortName(holder.txtName.getText().toString()), position), 200));
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }

                };
                // Picasso holds targets weakly, so this keyed tag keeps the target reachable until
                // the image loads.
                holder.imgProfile1.setTag(R.id.imgProfile1, target);
                Picasso.get().load(name.get(1)).into(target);
            } else {
                // Without an image URL, the same text-drawn avatar is used straight away.
                holder.imgProfile1.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(BitmapUtils.drawTextToBitmap(context, IOUtils.getShortName(holder.txtName.getText().toString()), position), 200));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        return row;

    }

    /**
     * Asks for confirmation only when online and the module is enabled; offline it shows a toast,
     * and online without the module nothing happens.
     */
    public void threadStatus(final int position) {
        if (IOUtils.isConnectingToInternet(context)) {
            if (Common.INSTANCE.checkModule(context, "2J3S8F", loggedInUserId)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setTitle(context.getResources().getString(R.string.app_name));
                builder.setMessage(context.getResources().getString(R.string.closed_message));

                //Set up the buttons
                builder.setPositiveButton(context.getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // threadId must be stored before the task starts, because the listener
                        // reads it when the task reports success.
                        threadId = data.get(position).getThreadId();
                        new WallTask.CloseThreadTask(closeThreadListener, data.get(position).getThreadId(), loggedInUserId).execute();
                    }
                });
                builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel closes the dialog without starting the task.
                        dialog.cancel();
                    }
                });
                //Show dialog
                builder.show();
            }
        } else {
            Toast.makeText(context, R.string.internet_connection_is_not_working, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Called by CloseThreadTask. It uses the threadId and threadPosition saved earlier, so a
     * second Close click before the first task finishes would redirect the update.
     */
    CustomListener.StringListener closeThreadListener = new CustomListener.StringListener() {
        @Override
        public void onSuccess(String str, long loggedInUserId) {
            SqliteHelper helper = AppRennonor.getSqliteHelper(loggedInUserId);
            // The database handler is fetched for the user id passed in by the task, not for the
            // adapter's field.
            db = helper.mOpenHelper;

            db.updateMessageThreadStatus(threadId, "closed");
            // Updating the in-memory item lets the redraw show the Closed label without reloading
            // the data.
            data.get(threadPosition).setThreadStatus("closed");
            notifyDataSetChanged();
        }

        @Override
        public void onError(String str) {
        }

        @Override
        public void onUnauthorized() {
        }
    };


    /**
     * Holds the views found in one row; it lives only during a single getView call and is not
     * stored on the row.
     */
    static class ViewHolder {
        public ImageView imgProfile1;
        public TextView txtName;
        public TextView txtMessage;
        public TextView txtTime;
        public RelativeLayout container;
        public ImageView imgReddot;
        public TextView msgStatus;
        public Button btnClose;
    }
}
