/*
 * Binds a list of wall comment records to chat-style rows. It picks a left or right layout by
 * whether the creator is the logged-in user, and shows text, voice, image or file content by
 * message type. Taps and long presses start downloads through NewWallTask.FetchAttachment, using
 * one of three listeners wrapped by forWall; each writes the bytes under the external files
 * directory, stores the path in the local database, then opens a viewer or starts playback. The
 * fields wallResponse, clickedPosition, lastView and mp carry the selected comment and the playing
 * row between click handlers and callbacks, so handlers set them before any fetch starts.
 */
package com.rennonor.SchoolDiary.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.ImageZomentActivity;
import com.rennonor.SchoolDiary.activity.TagsContactsListActivity;
import com.rennonor.SchoolDiary.activity.v2.WallCommentListActivity;
import com.rennonor.SchoolDiary.async.NewWallTask;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.WallResponse;
import com.rennonor.SchoolDiary.util.BitmapUtils;
import com.rennonor.SchoolDiary.util.Constants;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;
import com.rennonor.SchoolDiary.util.StorageUtil;
import com.rennonor.SchoolDiary.util.ThumbnailLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat message adapters
 *
 */
@SuppressWarnings("unused")
public class MyWallResponseCommentAdapter extends ArrayAdapter<WallResponse> {

    /**
     * getView casts this to Activity and the resend option casts it to WallCommentListActivity, so
     * a plain application Context fails in those paths.
     */
    private Context context;
    /**
     * Layout inflated only for comments written by the logged-in user; everyone else's comments
     * use the fixed left-side layout.
     */
    private int layoutResourceId;
    /**
     * The same list handed to the superclass; getCount and getItem read it directly, and remove in
     * the fail dialog changes it through the superclass.
     */
    private ArrayList<WallResponse> data = null;
    /**
     * The voice button that currently shows the stop icon; completion, error and
     * releaseMediaPlayer reset it to the play icon. It is null until the first voice tap.
     */
    private View lastView;
    /**
     * Player for voice comments; each new file gets a freshly created instance, so the object held
     * here changes over time.
     */
    private MediaPlayer mp;
    private ListView listMessages;
    /**
     * Row index of the last image or voice interaction; getView uses it to keep the stop icon on
     * the playing row, and fetchImageListener uses it to update that row's media path.
     */
    protected int clickedPosition = 0;
    /**
     * Reassigned from AppRennonor.getSqliteHelper before each database write rather than opened
     * once.
     */
    private SqliteHelper.DatabaseHandler db;


    /**
     * Passed unchanged to sendChatMessages when a failed comment is resent.
     */
    private Child selectedChild;


    /**
     * Compared with each comment's creator id to pick the side, and to decide whether the delivery
     * and seen views are looked up.
     */
    private long loggedInUserId;
    /**
     * When non-empty, text comments containing it show it highlighted.
     */
    private String searchItem;


    /**
     * The comment being acted on; the download listeners read its media URL and id, so it must be
     * set before a fetch is started.
     */
    private WallResponse wallResponse;

    /**
     * The list is kept by reference, so changes made through the adapter and through the caller's
     * list are the same changes.
     */
    public MyWallResponseCommentAdapter(Context context, int layoutResource, ArrayList<WallResponse> list, MediaPlayer mp, ListView listMessages, String searchItem, Child selectedChild, long loggedInUserId) {

        super(context, layoutResource, list);
        this.context = context;
        this.data = list;
        this.layoutResourceId = layoutResource;
        this.mp = new MediaPlayer();
        this.listMessages = listMessages;
        this.searchItem = searchItem;
        this.selectedChild = selectedChild;
        this.loggedInUserId = loggedInUserId;
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public WallResponse getItem(int position) {

        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // Lets vector drawables referenced from resources load inside the inflated rows.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        final WallResponse comments = data.get(position);

        final ViewHolder holder;

        LayoutInflater inflater = ((Activity) context).getLayoutInflater();





        // A new row is inflated on every call and convertView is never reused, so each row starts
        // from its layout's defaults. A comment whose creator id differs from loggedInUserId gets
        // the left layout.
        if(comments.getCreatedBy().getId() != loggedInUserId) {
            convertView = inflater.inflate(R.layout_2.my_wall_response_comment_list_item_left, parent, false);
        } else {
            convertView = inflater.inflate(layoutResourceId, parent, false);
        }




        // The holder is rebuilt for each row and only stored as the tag. ly_bubble, imgIsDelivered
        // and txtSeen are looked up only for the user's own comments and stay null otherwise, so
        // code touching them must check the author first.
        holder = new ViewHolder();
        if(comments.getCreatedBy().getId() == loggedInUserId) {
            holder.ly_bubble = (RelativeLayout) convertView.findViewById(R.id.ly_bubble);
        }
        if(comments.getCreatedBy().getId() == loggedInUserId) {
            holder.imgIsDelivered = (ImageView) convertView.findViewById(R.id.isDelivered);
            holder.txtSeen = (TextView) convertView.findViewById(R.id.txtSeen);
        }
        holder.imageAttachMent = (ImageView) convertView.findViewById(R.id.imageAttachMent);
        holder.imageZomentView = (ImageView) convertView.findViewById(R.id.imageZomentView);
        holder.imgIsVoiceMessage = (ImageView) convertView.findViewById(R.id.imgIsVoiceMessage);
        holder.isFail = (ImageView) convertView.findViewById(R.id.isFail);
        holder.txtMessage = (TextView) convertView.findViewById(R.id.txtMessage);
        holder.chatContainer = (RelativeLayout) convertView.findViewById(R.id.chatContainer);
        holder.progressBarLoader = (ProgressBar) convertView.findViewById(R.id.ProgressBarLoader);
        holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
        holder.txtDate = (TextView) convertView.findViewById(R.id.date);
        holder.txtTime.setText(DateUtils.getCommentTime(comments.getTimestamp()));

        // When the rebuilt row is the one playing, the stop icon is restored and lastView is
        // pointed at the new view, so completion resets the button that is actually on screen.
        if (mp.isPlaying() && position == clickedPosition) {
            holder.imgIsVoiceMessage.setBackgroundResource(R.drawable.btn_record_stop);
            lastView = holder.imgIsVoiceMessage;
        }
        convertView.setTag(holder);

        // Date header: the first row always shows it; a later row hides it when its formatted date
        // equals the previous row's, so two comments from the same day show one header.
        if (position == 0) {
            holder.txtDate.setText(DateUtils.getCommentDate(comments.getTimestamp()));
        } else {
            String cmntDtOne = DateUtils.getCommentDate(comments.getTimestamp());
            String cmntDtTwo = DateUtils.getCommentDate(data.get(position -1).getTimestamp());
            if (cmntDtOne.equals(cmntDtTwo)) {
                holder.txtDate.setVisibility(View.GONE);
            } else {
                holder.txtDate.setText(DateUtils.getCommentDate(comments.getTimestamp()));
            }
        }

        Logger.logger("comments.getMessageType() = " + new Gson().toJson(comments));
        // "image/jpg".split("/")[0] is "image", so any type containing "image" qualifies; such a
        // comment shows the spinner while its id is in Constants.sendingMessages.
        if(Constants.sendingMessages.contains(comments.getId()) && comments.getMessageType().contains("image/jpg".split("/")[0])) {
            holder.progressBarLoader.setVisibility(View.VISIBLE);
        } else {
            holder.progressBarLoader.setVisibility(View.GONE);
        }



        // Status views exist only on the user's own side. Delivery shows the tick and hides the
        // spinner. Seen is only ever made visible here, so otherwise the layout default applies.
        if (comments.getCreatedBy().getId() == loggedInUserId) {
            if (comments.isDeliver()) {
                holder.imgIsDelivered.setVisibility(View.VISIBLE);
                holder.progressBarLoader.setVisibility(View.GONE);
            } else {
                holder.imgIsDelivered.setVisibility(View.INVISIBLE);
                if(!comments.getMessageType().contains("image/jpg".split("/")[0])) {
                    comments.getMessageType().contains("application/pdf".split("/")[0]);
                }
            }
            if (comments.isFail()) {
                holder.isFail.setVisibility(View.VISIBLE);
            } else {
                holder.isFail.setVisibility(View.GONE);
            }
            if (comments.isSeen())
                holder.txtSeen.setVisibility(View.VISIBLE);

        }


        // Type dispatch runs in order: anything containing "audio", then exactly "text/plain",
        // then anything containing "image", then "application/pdf" in any case, else a generic
        // file icon. For example "image/png" takes the image branch, and "text/html" gets a file
        // icon.
        if (comments.getMessageType().contains("audio/mp3".split("/")[0])) {
            holder.imgIsVoiceMessage.setVisibility(View.VISIBLE);
            holder.txtMessage.setVisibility(View.GONE);
            holder.imageAttachMent.setVisibility(View.GONE);
        } else if (comments.getMessageType().equals("text/plain")) {
            holder.txtMessage.setVisibility(View.VISIBLE);

            // Html.fromHtml is used only when the text contains the search term, so plain text is
            // not parsed as HTML otherwise.
            if (searchItem != null && !TextUtils.isEmpty(searchItem) && comments.getText().contains(searchItem)) {
                String textData = highlightText(comments.getText());
                holder.txtMessage.setText(Html.fromHtml(textData));
            } else {
                holder.txtMessage.setText(comments.getText());
            }
            holder.imgIsVoiceMessage.setVisibility(View.GONE);
            holder.imageAttachMent.setVisibility(View.GONE);
        } else if (comments.getMessageType().contains("image/jpg".split("/")[0])) {
            holder.txtMessage.setVisibility(View.GONE);
            holder.imgIsVoiceMessage.setVisibility(View.GONE);
            holder.imageZomentView.setVisibility(View.VISIBLE);
            holder.imageZomentView.setBackground(null);
            holder.imageAttachMent.setVisibility(View.GONE);
            // With no local path, the thumbnail URL loads through Picasso. With a path, the file
            // is decoded; if decoding returns null, ThumbnailLoader loads the URL, keyed by its
            // hash code. The URL is also set as the view's tag.
            ThumbnailLoader thumbnail = new ThumbnailLoader(context);

            if (comments.getMediaPath() == null || TextUtils.isEmpty(comments.getMediaPath())) {
                final String imageId = comments.getThumbUrl();

                if (imageId != null && !TextUtils.isEmpty(imageId)) {
                    holder.imageZomentView.setTag(imageId);
                    Picasso.get().load(imageId).into(holder.imageZomentView);
                }

            } else {
                Bitmap bitmap = IOUtils.decodeFile(new File(comments.getMediaPath()));
                holder.imageZomentView.setImageBitmap(bitmap);
                if (bitmap == null) {
                    final String imageId = comments.getThumbUrl();

                    if (imageId != null && !TextUtils.isEmpty(imageId)) {
                        holder.imageZomentView.setTag(imageId);
                        thumbnail.DisplayImage(imageId, Integer.toString(imageId.hashCode()), (Activity) context, holder.imageZomentView, null);
                    }
                }
            }
        } else if (comments.getMessageType().equalsIgnoreCase("application/pdf")) {
            holder.txtMessage.setVisibility(View.GONE);
            holder.imageZomentView.setVisibility(View.GONE);
            holder.imgIsVoiceMessage.setVisibility(View.GONE);
            holder.imageAttachMent.setVisibility(View.VISIBLE);
        } else {
            holder.txtMessage.setVisibility(View.GONE);
            holder.imageZomentView.setVisibility(View.GONE);
            holder.imgIsVoiceMessage.setVisibility(View.GONE);
            holder.imageAttachMent.setVisibility(View.VISIBLE);
            int fileIcon = IOUtils.getFileIcon(comments.getMessageType());
            holder.imageAttachMent.setImageResource(fileIcon);
        }


        // Opens the attachment if a local path exists, otherwise downloads it first; wallResponse
        // is set because the download listener reads it.
        holder.imageAttachMent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                wallResponse = comments;
                fetchMediaAttachMent(comments.getId(), comments.getMediaPath(), position);
            }
        });

        holder.imgIsVoiceMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The static btnRecordViewEnable flag in the list activity blocks voice and image
                // taps while it is false.
                if (!WallCommentListActivity.btnRecordViewEnable) {
                    return;
                }
                wallResponse = comments;
                fetchMedia(v, comments.getId(), comments.getMediaPath(), position);
            }
        });

        holder.isFail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is skipped while the comment's local id is already in
                // sendingMessages, so a resend in progress cannot be started twice.
                if (!Constants.sendingMessages.contains(comments.getLocalMsgId())) {
                    ceateOptionsForFailMessage(comments);
                }
            }
        });
        holder.imageZomentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!WallCommentListActivity.btnRecordViewEnable) {
                    return;
                }
                wallResponse = comments;
                clickedPosition = position;
                // A media path of at least three characters is treated as a local file and opened
                // directly; otherwise fetchMediaImage downloads it, and its listener opens the
                // same viewer. The viewer receives the list's first visible position, not the
                // tapped row.
                if (wallResponse.getMediaPath() != null && wallResponse.getMediaPath().length() >= 3) {
                    Intent intent = new Intent(context, ImageZomentActivity.class);
                    intent.putExtra("imageSchoolDiarysPath", comments.getMediaPath());
                    intent.putExtra("position", listMessages.getFirstVisiblePosition());
                    context.startActivity(intent);
                } else {
                    fetchMediaImage(comments);
                }
            }
        });

        // The long-press handlers share one pattern: for a non-failed comment, open the options
        // menu with the displayed text (or null when there is no text); for a failed one, offer
        // resend unless it is already sending. Returning false leaves the long press unconsumed,
        // so a click listener on the same view can still fire on release.
        holder.txtTime.setOnLongClickListener(new View.OnLongClickListener() {


            @Override
            public boolean onLongClick(View v) {

                if (!comments.isFail()) {
                    if (comments.getText() != null) {
                        createMyOptionsMenu(holder.txtMessage.getText().toString(), position, comments);
                    } else {
                        createMyOptionsMenu(null, position, comments);
                    }
                } else {
                    if (!Constants.sendingMessages.contains(comments.getLocalMsgId())) {
                        ceateOptionsForFailMessage(comments);
                    }
                }
                return false;
            }

        });

        holder.chatContainer.setOnLongClickListener(new View.OnLongClickListener() {


            @Override
            public boolean onLongClick(View v) {

                if (!comments.isFail()) {
                    // Unlike the other handlers, a textless audio or pdf comment opens nothing
                    // here; other textless types go to the menu with null.
                    if (comments.getText() != null) {
                        createMyOptionsMenu(holder.txtMessage.getText().toString(), position, comments);
                    } else if (!comments.getMessageType().contains("audio/mp3".split("/")[0])
                            && !comments.getMessageType().contains("application/pdf".split("/")[0])) {
                        createMyOptionsMenu(null, position, comments);
                    }
                } else {
                    if (!Constants.sendingMessages.contains(comments.getLocalMsgId())) {
                        ceateOptionsForFailMessage(comments);
                    }
                }
                return false;
            }

        });

        holder.imageZomentView.setOnLongClickListener(new View.OnLongClickListener() {


            @Override
            public boolean onLongClick(View v) {
                if (!comments.isFail()) {
                    if (comments.getText() != null) {
                        createMyOptionsMenu(holder.txtMessage.getText().toString(), position, comments);
                    } else {
                        createMyOptionsMenu(null, position, comments);
                    }
                } else {
                    if (!Constants.sendingMessages.contains(comments.getLocalMsgId())) {
                        ceateOptionsForFailMessage(comments);
                    }
                }
                return false;
            }
        });

        holder.imgIsVoiceMessage.setOnLongClickListener(new View.OnLongClickListener() {


            @Override
            public boolean onLongClick(View v) {
                if (!comments.isFail()) {
                    // A voice comment already saved locally gets the menu (Forward only, since the
                    // text is null); otherwise the long press starts download and playback exactly
                    // like a tap, subject to the same record-view gate.
                    if (comments.getMediaPath() != null && !TextUtils.isEmpty(comments.getMediaPath())) {
                        createMyOptionsMenu(null, position, comments);
                    } else {
                        if (!WallCommentListActivity.btnRecordViewEnable) {
                            return false;
                        }
                        wallResponse = comments;
                        fetchMedia(v, comments.getId(), comments.getMediaPath(), position);
                    }
                } else {
                    if (!Constants.sendingMessages.contains(comments.getLocalMsgId())) {
                        ceateOptionsForFailMessage(comments);
                    }
                }
                return false;
            }
        });

        holder.txtMessage.setOnLongClickListener(new View.OnLongClickListener() {


            @Override
            public boolean onLongClick(View v) {

                if (!comments.isFail()) {
                    if (comments.getText() != null) {
                        createMyOptionsMenu(holder.txtMessage.getText().toString(), position, comments);
                    } else {
                        createMyOptionsMenu(null, position, comments);
                    }
                } else {
                    if (!Constants.sendingMessages.contains(comments.getLocalMsgId())) {
                        ceateOptionsForFailMessage(comments);
                    }
                }
                return false;
            }

        });


        // The font is applied on every call because each row is freshly inflated.
        FontUtils.setFont(context, holder.txtMessage, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_LARGE);

        return convertView;

    }

    /**
     * Wraps every case-sensitive occurrence of searchItem in a coloured font tag, matching the
     * case-sensitive contains check in getView. For searchItem "math", "math test" becomes "<font
     * color='#1E90FF'>math</font> test".
     */
    private String highlightText(String fullText) {

        String replacement = "<font color='#1E90FF'>" + searchItem + "</font>";
        fullText = fullText.replace(searchItem, replacement);

        return fullText;
    }


    /**
     * Reads the URL from the wallResponse field, not from its argument, so callers set the field
     * (and clickedPosition) before calling.
     */
    protected void fetchMediaImage(WallResponse comments) {
        new NewWallTask.FetchAttachment(new WeakReference<>(context), forWall(fetchImageListener), wallResponse.getMediaUrl(), loggedInUserId).fetchAttachment();
    }

    /**
     * Captures wallResponse and clickedPosition when the request starts. On success it swaps them
     * back in for the duration of the delegate call, then restores whatever the user has selected
     * since. If the user taps row 2's image and then row 5, row 2's bytes still save against row
     * 2. onError runs with the current values.
     */
    private CustomListener.GetRecordedVWeetListener forWall(final CustomListener.GetRecordedVWeetListener listener) {
        final WallResponse target = wallResponse;
        final int targetPosition = clickedPosition;
        return new CustomListener.GetRecordedVWeetListener() {
            @Override
            public void onSuccess(byte[] file, long userId) {
                WallResponse current = wallResponse;
                int currentPosition = clickedPosition;
                wallResponse = target;
                clickedPosition = targetPosition;
                listener.onSuccess(file, userId);
                wallResponse = current;
                clickedPosition = currentPosition;
            }

            @Override
            public void onError() {
                listener.onError();
            }
        };
    }

    /**
     * With no copy text and no local file there is no dialog: image types download and open, pdf
     * downloads or opens, other types do nothing. Otherwise a dialog offers Forward, plus Copy
     * when text exists.
     */
    private void createMyOptionsMenu(final String copyText, final int position, final WallResponse comments) {
        if (copyText == null && (comments.getMediaPath() == null || TextUtils.isEmpty(comments.getMediaPath()))) {
            if (comments.getMessageType().contains("image/jpg".split("/")[0])) {

                wallResponse = comments;
                clickedPosition = position;
                fetchMediaImage(comments);
            } else if (comments.getMessageType().equalsIgnoreCase("application/pdf")) {
                wallResponse = comments;
                fetchMediaAttachMent(comments.getId(), comments.getMediaPath(), position);
            }
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.select_an_option));

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add(context.getResources().getString(R.string.forward));
        if (copyText != null) {
            arrayAdapter.add(context.getResources().getString(R.string.copy));
        }

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                String option = arrayAdapter.getItem(which);
                // The chosen label is compared with the literal words "Copy" and "Forward"
                // ignoring case, so it acts only when the resource strings read that way.
                if (option.equalsIgnoreCase("Copy")) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("label", copyText);
                    clipboard.setPrimaryClip(clip);
                } else if (option.equalsIgnoreCase("Forward")) {
                    // The comment travels as the "forword" extra to the contact picker, and the
                    // current activity is finished after starting it.
                    Intent intent = new Intent(context, TagsContactsListActivity.class);
                    intent.putExtra("forword", comments);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                }
            }
        });
        builder.show();
    }


    /**
     * Saves downloaded image bytes, records the path on the comment, the row and the database,
     * adds the file to the media scanner, then opens the viewer. A database failure is caught on
     * its own, so the viewer still opens with the new path.
     */
    CustomListener.GetRecordedVWeetListener fetchImageListener = new CustomListener.GetRecordedVWeetListener() {

        @Override
        public void onSuccess(byte[] file, long userId) {
            String fileName = IOUtils.getFileName(wallResponse.getMediaUrl());
            FileOutputStream fileOutputStream;
            try {

                File imageDir = new File(StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Images/");
                if (!imageDir.exists()) {

                    imageDir.mkdirs();
                }

                // The file name is IOUtils.getFileName's result for the media URL, an underscore
                // and the comment id, so a comment with id 42 ends in "_42.jpg" and repeated
                // downloads overwrite the same file.
                String mediaPath = StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Images/" + fileName + "_" + wallResponse.getId() + ".jpg";
                File mediaFile = new File(mediaPath);
                fileOutputStream = new FileOutputStream(mediaFile);
                try {
                    fileOutputStream.write(file);
                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                }

                Intent intent;
                try {
                    SqliteHelper sqliteHelper = AppRennonor.getSqliteHelper(userId);
                    db = sqliteHelper.mOpenHelper;
                    wallResponse.setMediaPath(mediaPath);

                    data.get(clickedPosition).setMediaPath(mediaPath);
                    db.updateMediaPathInChatDetail(wallResponse);
                    BitmapUtils.scanFile(context, mediaPath);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent = new Intent(context, ImageZomentActivity.class);
                intent.putExtra("imageSchoolDiarysPath", wallResponse.getMediaPath());
                intent.putExtra("position", listMessages.getFirstVisiblePosition());
                context.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        @Override
        public void onError() {
        }

    };


    /**
     * Saves downloaded attachment bytes and opens them with showPdfFile. Only wallResponse gets
     * the path; it is the row's own object, captured by forWall, so the row shows the path too.
     */
    CustomListener.GetRecordedVWeetListener getAttachMentListener = new CustomListener.GetRecordedVWeetListener() {

        @Override
        public void onSuccess(byte[] file, long userId) {
            String fileName = IOUtils.getFileName(wallResponse.getMediaUrl());
            FileOutputStream fileOutputStream;
            try {

                File imageDir = new File(StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Attachments/");
                if (!imageDir.exists()) {

                    imageDir.mkdirs();
                }

                // For id 42 the name ends in "_42SD_PDF.pdf", so getType later resolves it to
                // application/pdf.
                String mediaPath = StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Attachments/" + fileName + "_" + wallResponse.getId() + "SD_PDF.pdf";
                File mediaFile = new File(mediaPath);
                fileOutputStream = new FileOutputStream(mediaFile);
                try {
                    fileOutputStream.write(file);
                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                }

                try {

                    SqliteHelper sqliteHelper = AppRennonor.getSqliteHelper(userId);
                    db = sqliteHelper.mOpenHelper;
                    wallResponse.setMediaPath(mediaPath);
                    db.updateMediaPathInChatDetail(wallResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showPdfFile(mediaPath);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        @Override
        public void onError() {

        }
    };

    /**
     * When playback ends, clears the reply-ready flag and returns lastView to the play icon;
     * lastView is set before any playback starts.
     */
    MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            WallCommentListActivity.isReadyForReply = false;
            lastView.setBackgroundResource(R.drawable.btn_play);
        }
    };

    /**
     * The id argument is not read. A null path downloads from the row at the given position; a
     * non-null path is opened as is, and showPdfFile shows a toast if the file is gone.
     */
    private void fetchMediaAttachMent(Object id, String messagePath, int position) {

        if (messagePath == null) {
            new NewWallTask.FetchAttachment(new WeakReference<>(context), forWall(getAttachMentListener), data.get(position).getMediaUrl(), loggedInUserId).fetchAttachment();
        } else {
            showPdfFile(messagePath);
        }

    }

    /**
     * On Android N and above the file is shared through a FileProvider whose authority is the
     * package name plus ".provider", with read and write granted to every matching viewer. Older
     * versions pass a file Uri. With no viewer installed, a toast is shown instead.
     */
    private void showPdfFile(String filePath) {
        File file = new File(filePath);
        try {

            if (file.exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri apkURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(apkURI, getType(filePath));
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, apkURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                } else {
                    Uri path = Uri.fromFile(file);
                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                    pdfIntent.setDataAndType(path, getType(filePath));
                    pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(pdfIntent);
                }

            } else {
                Toast.makeText(context, context.getResources().getString(R.string.file_not_exists), Toast.LENGTH_SHORT).show();
            }

        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getResources().getString(R.string.no_application_found), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getType(String url) {
        String type = "*/*";

        if (url.contains(".doc") || url.contains(".docx")) {
            type = "application/msword";
        } else if (url.contains(".pdf")) {
            type = "application/pdf";
        } else if (url.contains(".ppt") || url.contains(".pptx")) {
            type = "application/vnd.ms-powerpoint";
        } else if (url.contains(".xls") || url.contains(".xlsx")) {
            type = "application/vnd.ms-excel";
        } else if (url.contains(".txt")) {
            type = "text/plain";
        }
        return type;
    }

    /**
     * Acts as a play and stop toggle. If audio is playing it pauses; tapping the same row then
     * just resets its icon. Otherwise the old icon resets, the tapped one shows stop, and the clip
     * plays from disk or is downloaded first. With row 3 playing, tapping row 3 stops it, while
     * tapping row 6 pauses row 3 and starts row 6.
     */
    private void fetchMedia(View v, Object id, String messagePath, int position) {

        if (mp.isPlaying()) {
            mp.pause();
            if (clickedPosition == position) {
                lastView.setBackgroundResource(R.drawable.btn_play);
                return;
            }
        }

        if (lastView != null) {
            lastView.setBackgroundResource(R.drawable.btn_play);
        }
        v.setBackgroundResource(R.drawable.btn_record_stop);
        lastView = v;

        clickedPosition = position;
        if (messagePath == null) {
            new NewWallTask.FetchAttachment(new WeakReference<>(context), forWall(getRecordedVWeetListener), wallResponse.getMediaUrl(), loggedInUserId).fetchAttachment();
        } else {
            File file = new File(messagePath);
            if (file.exists()) {
                try {
                    // Each playback gets a fresh player because the old one may be paused or
                    // finished; isReadyForReply stays true until completion or failure.
                    mp.release();
                    mp = new MediaPlayer();
                    mp.setDataSource(messagePath);
                    mp.prepare();
                    mp.start();
                    mp.setOnCompletionListener(listener);
                    WallCommentListActivity.isReadyForReply = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    WallCommentListActivity.isReadyForReply = false;
                    lastView.setBackgroundResource(R.drawable.btn_play);
                }
            } else {
                new NewWallTask.FetchAttachment(new WeakReference<>(context), forWall(getRecordedVWeetListener), wallResponse.getMediaUrl(), loggedInUserId).fetchAttachment();
            }
        }

    }

    /**
     * Returns the current instance; fetchMedia and the audio listener replace it, so a caller's
     * reference can go stale.
     */
    public MediaPlayer getMediaPlayer() {
        return mp;
    }

    /**
     * Stops playback only when it is playing and resets the button icon; the player stays in mp.
     */
    public void releaseMediaPlayer() {
        if (mp != null && mp.isPlaying()) {
            lastView.setBackgroundResource(R.drawable.btn_play);
            mp.stop();
        }
    }

    /**
     * Saves downloaded audio as an mp3, records the path, then replaces the player and plays the
     * file. The reply-ready flag is set before prepare; any exception clears it and resets the
     * icon.
     */
    CustomListener.GetRecordedVWeetListener getRecordedVWeetListener = new CustomListener.GetRecordedVWeetListener() {

        @Override
        public void onSuccess(byte[] file, long userId) {
            String fileName = IOUtils.getFileName(wallResponse.getMediaUrl());
            FileOutputStream fileOutputStream;
            try {

                File audioDir = new File(StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Audio/");
                if (!audioDir.exists()) {

                    audioDir.mkdirs();
                }

                String mediaPath = StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Audio/" + fileName + "_" + wallResponse.getId() + ".mp3";

                File mediaFile = new File(mediaPath);
                fileOutputStream = new FileOutputStream(mediaFile);
                try {
                    fileOutputStream.write(file);
                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                }

                try {
                    SqliteHelper sqliteHelper = AppRennonor.getSqliteHelper(userId);
                    db = sqliteHelper.mOpenHelper;
                    wallResponse.setMediaPath(mediaPath);
                    db.updateMediaPathInChatDetail(wallResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mp.release();
                mp = new MediaPlayer();
                mp.setDataSource(mediaPath);
                WallCommentListActivity.isReadyForReply = true;
                mp.prepare();
                mp.start();
                mp.setOnCompletionListener(listener);
            } catch (Exception e) {
                e.printStackTrace();
                WallCommentListActivity.isReadyForReply = false;
                lastView.setBackgroundResource(R.drawable.btn_play);
            }
        }

        @Override
        public void onError() {
            WallCommentListActivity.isReadyForReply = false;
            lastView.setBackgroundResource(R.drawable.btn_play);
        }
    };

    /**
     * Offers Send again, Delete and Cancel for a failed comment; Cancel only closes the dialog.
     * Delete uses the user id from AppRennonor rather than the adapter's field.
     */
    private void ceateOptionsForFailMessage(final WallResponse comments) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.select_an_option));
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add(context.getResources().getString(R.string.send_again));
        arrayAdapter.add(context.getResources().getString(R.string.delete));
        arrayAdapter.add(context.getResources().getString(R.string.cancel));
        final long loggedInUserId = AppRennonor.getLoggedInUserId();
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                String option = arrayAdapter.getItem(which);
                // Each option matches either its English word or the current resource string, so
                // it works in any locale. Resend adds the local id to sendingMessages before
                // handing off, which is what the fail-icon and long-press guards check.
                if (option.equalsIgnoreCase("Send again") || option.equalsIgnoreCase(context.getResources().getString(R.string.send_again))) {
                    Constants.sendingMessages.add(comments.getLocalMsgId());
                    ((WallCommentListActivity) context).sendChatMessages(comments, selectedChild, comments.getChannelMessageId());
                } else if (option.equalsIgnoreCase("Delete") || option.equalsIgnoreCase(context.getResources().getString(R.string.delete))) {
                    SqliteHelper sqliteHelper = AppRennonor.getSqliteHelper(loggedInUserId);
                    db = sqliteHelper.mOpenHelper;
                    // Removes the message from the database by id and thread, then from the
                    // adapter's list, and refreshes the rows.
                    db.deleteMessage(comments.getId(), comments.getThreadId());
                    MyWallResponseCommentAdapter.this.remove(comments);
                    MyWallResponseCommentAdapter.this.notifyDataSetChanged();
                }
            }
        });
        builder.show();
    }


    /**
     * Holds one row's views; the delivery, seen and bubble views are filled only for the user's
     * own comments.
     */
    static class ViewHolder {
        public TextView txtMessage;
        public ImageView imgIsDelivered,
                isFail;
        public TextView txtTime;
        public TextView txtDate;
        public TextView txtSeen;
        public ProgressBar progressBarLoader;
        public ImageView imageAttachMent;
        public ImageView imgIsVoiceMessage;

        public ImageView imageZomentView;
        RelativeLayout ly_bubble, chatContainer;
    }
}
