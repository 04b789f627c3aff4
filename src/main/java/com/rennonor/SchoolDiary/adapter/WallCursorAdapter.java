/*
 * Fills a recycled message-list row from the cursor's current row: the background shows the read
 * state, the preview depends on the message type, and the row also shows a relative time, the
 * other party's name and a rounded avatar, with optional search highlighting. newView only
 * inflates the row layout, and bindView then fills it. The two fields decide whose name is shown
 * and which text is highlighted. Avatars load asynchronously through Picasso, so each bind ties
 * its pending load to the view and replaces the one from the previous bind.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.util.BitmapUtils;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.IOUtils;

public class WallCursorAdapter extends CursorAdapter {

    /**
     * Term to highlight in each preview; a null or empty value turns highlighting off.
     */
    private String searchItem;
    /**
     * Compared with each row's createdById to choose whether the row shows the recipient or the
     * sender.
     */
    private long currentUserId;

    public WallCursorAdapter(Context context, Cursor c, String searchItem, long currentUserId) {
        super(context, c);
        this.searchItem = searchItem;
        this.currentUserId = currentUserId;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView txtContactName = (TextView) view.findViewById(R.id.txtContactName);
        TextView txtMessageText = (TextView) view.findViewById(R.id.txtvWeetMessage);
        RelativeLayout container =  view.findViewById(com.rennonor.R.id.container);
        TextView txtMessageTime = (TextView) view.findViewById(R.id.txtvWeetTime);
        ImageView imgProfile = (ImageView) view.findViewById(R.id.imgProfile1);


        // Any value other than 1, including 0, gets the light blue unread background.
        int isMessageSeen = cursor.getInt(cursor.getColumnIndex("read"));

        if(isMessageSeen != 1) {
            container.setBackgroundColor(Color.parseColor("#E8F5FE"));
        } else {
            container.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        String fileType = cursor.getString(cursor.getColumnIndex("msgType"));
        String msgText = "" + cursor.getString(cursor.getColumnIndex("msgText"));

        // The stored text is set first and then overwritten for media types.
        // "audio/mp3".split("/")[0] is "audio", so any msgType containing "audio" shows the voice
        // label. Likewise, any msgType containing "image" shows the image label. Only an exact,
        // case-insensitive "application/pdf" shows the attachment label.
        txtMessageText.setText(msgText);
        if (fileType.contains("audio/mp3".split("/")[0])) {
            txtMessageText.setText(context.getResources().getString(R.string.voice));
        } else if (fileType.contains("image/jpg".split("/")[0])) {
            txtMessageText.setText(context.getResources().getString(R.string.image));
        } else if(fileType.equalsIgnoreCase("application/pdf")) {
            txtMessageText.setText(context.getResources().getString(R.string.attachment));
        }

        // A failure reading or formatting the timestamp is printed, and binding carries on with
        // the remaining fields.
        try {
            String updatedOnTime = cursor.getString(cursor.getColumnIndex("timestamp"));
            txtMessageTime.setText(DateUtils.getDuration(updatedOnTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String imgUrl;

        long createdById = cursor.getLong(cursor.getColumnIndex("createdById"));
        // Messages sent by the current user are labelled with the recipient, others with the
        // sender. In the recipient case null name parts become empty, so a missing last name gives
        // "Ann ".
        if(createdById == currentUserId) {
            String firstName = cursor.getString(cursor.getColumnIndex("recipientFirstName"));
            String lastName = cursor.getString(cursor.getColumnIndex("recipientLastname"));
            firstName = (firstName==null)?"":firstName;
            lastName = (lastName==null)?"" : lastName;
            txtContactName.setText("" + firstName+" "+lastName);
            imgUrl = cursor.getString(cursor.getColumnIndex("recipientImgUrl"));
        } else {
            txtContactName.setText(cursor.getString(cursor.getColumnIndex("createdByFristName"))+" "+cursor.getString(cursor.getColumnIndex("createdByLastName")));
            imgUrl = cursor.getString(cursor.getColumnIndex("createdByImgUrl"));
        }



        // Rows are recycled, so a load still pending for this view's previous row is cancelled
        // first; otherwise that image could arrive later and land on this row.
        if (imgProfile.getTag(R.id.imgProfile1) instanceof Target) Picasso.get().cancelRequest((Target) imgProfile.getTag(R.id.imgProfile1));
        if(imgUrl != null) {
            final Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    imgProfile.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(bitmap, 200));
                }

                @Override
                public void onBitmapFailed(Exception ex, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            // Keeping the Target in the view's tag lets the next bind of this view find and cancel
            // it.
            imgProfile.setTag(R.id.imgProfile1, target);
            Picasso.get().load(imgUrl).into(target);
        } else {

            // Without an image URL, the avatar is drawn from a short form of the name just set,
            // and the row position is passed to the drawing helper.
            String inputString = IOUtils.getShortName(txtContactName.getText().toString());

            Bitmap image = BitmapUtils.drawTextToBitmap(context, inputString, cursor.getPosition());

            imgProfile.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(image, 200));
        }

        // Highlight the search term; the text is escaped so it is not interpreted as markup
        if(searchItem != null && !TextUtils.isEmpty(searchItem)) {
            // Both the text and the term are escaped before matching, so a term like "a<b" matches
            // "a&lt;b" in the escaped text. replace wraps every exact, case-sensitive occurrence,
            // and a term that occurs nowhere leaves the text unchanged apart from being parsed as
            // HTML.
            String messageText = TextUtils.htmlEncode(txtMessageText.getText().toString());
            String encodedSearchItem = TextUtils.htmlEncode(searchItem);
            String highlightedText = "<font color='#1E90FF'>" + encodedSearchItem+ "</font>";
            messageText = messageText.replace(encodedSearchItem, highlightedText);
            txtMessageText.setText(Html.fromHtml(messageText));
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with the parent so layout params apply, but not attached, because the list
        // attaches it.
        return inflater.inflate(R.layout_2.my_wall_list_item_new, parent, false);
    }

}
