/*
 * Lists wall messages for the approval screens in a BaseAdapter. Each row shows the sender's name,
 * either the text or a one-word label for the message kind, the recipient or tag, a display time
 * and an initials avatar. getView builds each row from scratch on every call. Tapping a row opens
 * WallApproveListActivity with that row's thread and broadcast ids and the isApproved flag given
 * at construction.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rey.material.widget.Button;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.v2.WallApproveListActivity;
import com.rennonor.SchoolDiary.pojo.Wall;
import com.rennonor.SchoolDiary.util.BitmapUtils;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;

import java.util.List;

public class MessageApproveListAdapter extends BaseAdapter {
    private List<Wall> data;
    private Context context;
    /**
     * Scratch field that each getView call overwrites, so it only ever holds the most recently
     * bound message; the click listener reads from data by position instead.
     */
    private Wall wall;
    private LayoutInflater infalter;
    private boolean isApproved;

    public MessageApproveListAdapter(List<Wall> data, Context context, boolean isApproved) {
        this.data = data;
        this.context = context;
        this.isApproved = isApproved;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Wall getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows can only be told apart by position.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new holder and a freshly inflated row are made on every call; the incoming convertView
        // is replaced rather than reused, so no state carries over between rows.
        ViewHolder holder = new ViewHolder();
        infalter=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = infalter.inflate(R.layout_2.pending_approval_list_item, parent,false);
        holder.imgProfile1 = convertView.findViewById(R.id.imgProfile1);
        holder.txtName = convertView.findViewById(R.id.txtContactName);
        holder.txtMessage = convertView.findViewById(R.id.txtvWeetMessage);
        holder.txtTime = convertView.findViewById(R.id.txtvWeetTime);
        holder.txtRecipient = convertView.findViewById(R.id.txtRecipient);
        holder.layout = (RelativeLayout)convertView.findViewById(R.id.layout);
        holder.btnApprove=(Button)convertView.findViewById(R.id.btnApprove);
        holder.btnReject=(Button)convertView.findViewById(R.id.btnReject);
        // Both action buttons are always hidden in these rows.
        holder.btnApprove.setVisibility(View.GONE);
        holder.btnReject.setVisibility(View.GONE);
        wall = data.get(position);
        if (wall.getMessageType().equalsIgnoreCase("text/plain")) {
            holder.txtMessage.setText(wall.getText());
        } else {
            // The split yields only the major type, so any type containing "audio" (for example
            // "audio/mpeg") shows "Voice". A type that matches no branch leaves the message text
            // empty.
            if (wall.getMessageType().contains("audio/mp3".split("/")[0])) {
                holder.txtMessage.setText("Voice");
            } else if (wall.getMessageType().contains("image/jpg".split("/")[0])) {
                holder.txtMessage.setText("Image");
            } else if (wall.getMessageType().equalsIgnoreCase("application/pdf")) {
                holder.txtMessage.setText("Attachment");
            }
        }

        String name1 = "", name2 = null;
        String fName = "", lName = "";
        if (wall.getCreatedBy().getFirstName() != null) {
            fName = wall.getCreatedBy().getFirstName();
        }
        if (wall.getCreatedBy().getLastName() != null) {
            lName = wall.getCreatedBy().getLastName();
        }
        holder.txtName.setText(fName + " " + lName);
        name1 = fName + " " + lName;

        // A broadcastId of 0 marks a direct message, and the recipient line then names only the
        // first recipient. Otherwise it shows the tag name. If there is no usable first recipient,
        // name2 stays null and the recipient line is hidden.
        if (wall.getBroadcastId() == 0) {
            if (wall.getRecipients() != null && !wall.getRecipients().isEmpty() && wall.getRecipients().get(0) != null) {
                fName = "";
                lName = "";
                if (wall.getRecipients().get(0).getFirstName() != null) {
                    fName = wall.getRecipients().get(0).getFirstName();
                }
                if (wall.getRecipients().get(0).getLastName() != null) {
                    lName = wall.getRecipients().get(0).getLastName();
                }
                name2 = fName + " " + lName;
            }
        } else {
            name2 = wall.getTagName();
        }
        holder.txtName.setText(name1);
        if (name2 != null) {
            holder.txtRecipient.setText(context.getResources().getString(R.string.to) + " " + name2);
        } else {
            holder.txtRecipient.setVisibility(View.GONE);
        }
        String date = DateUtils.getWallDisplayTime(AppRennonor.getAppContext(), data.get(position).getTimestamp());
        holder.txtTime.setText(date);
        FontUtils.setFont(context, holder.txtName, FontUtils.MYRIADPRO_SEMIBOLD, 0f);
        FontUtils.setFont(context, holder.txtMessage, FontUtils.MYRIADPRO_REGULAR, 0f);
        FontUtils.setFont(context, holder.txtTime, FontUtils.MYRIADPRO_REGULAR, 0f);
        // The avatar is drawn from the short form of the displayed sender name, with the row
        // position passed along, and is then rounded.
        Bitmap mq1 = BitmapUtils.drawTextToBitmap(context, IOUtils.getShortName(holder.txtName.getText().toString()), position);
        Bitmap rounded = BitmapUtils.getRoundedCornerBitmap(mq1, 200);
        holder.imgProfile1.setImageBitmap(rounded);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WallApproveListActivity.class);
                // The "tag_ids" extra carries the adapter's isApproved boolean.
                intent.putExtra("tag_ids", isApproved);
                // Reads from data by the captured position rather than from the wall field, which
                // later getView calls overwrite.
                intent.putExtra("threadId",data.get(position).getThreadId());
                intent.putExtra("broadcastId",data.get(position).getBroadcastId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    public class ViewHolder {
        public ImageView imgProfile1;
        public Button btnApprove,btnReject;
        public TextView txtName, txtMessage, txtTime, txtRecipient;
        public RelativeLayout layout;
    }
}
