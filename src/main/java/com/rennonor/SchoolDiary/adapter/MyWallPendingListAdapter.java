/*
 * Shows pending wall messages as chat bubbles and lets users who are not teachers edit, approve or
 * reject each one through dialogs that start WallTask requests. Media rows (audio, image, PDF and
 * other files) open from a stored local path when there is one. Otherwise they are fetched with
 * NewWallTask.FetchAttachment, whose callbacks write the bytes under the app's external files
 * directory, store the new path through the per-user SqliteHelper, and then play or open the file.
 * The fields wall, clickedPosition, threadPosition and lastView are shared between the click
 * handlers and these asynchronous callbacks, so each handler sets them before it starts its
 * request. After a successful edit, approval or rejection, the message is removed from the list,
 * saved with its new status, and the hosting activity is finished.
 */
package com.rennonor.SchoolDiary.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;

import com.rey.material.widget.Button;
import com.squareup.picasso.Picasso;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.ImageZomentActivity;
import com.rennonor.SchoolDiary.activity.v2.WallCommentListActivity;
import com.rennonor.SchoolDiary.async.NewWallTask;
import com.rennonor.SchoolDiary.async.WallTask;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Wall;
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
 * getCount and getItem read the data field instead of the ArrayAdapter's own storage. Removals
 * made in keepStatus therefore change what the list shows once notifyDataSetChanged runs.
 */
public class MyWallPendingListAdapter extends ArrayAdapter<Wall> {
    /**
     * Kept as an Activity rather than a plain Context because the success listeners call finish()
     * on it and the click handlers start activities and dialogs from it.
     */
    private Activity context;
    private int layoutResourceId;
    /**
     * The adapter keeps the caller's list object and removes items from it directly, so the caller
     * sees the same removals.
     */
    private ArrayList<Wall> data = null;
    /**
     * The message the latest tap refers to. The download callbacks read its media URL and id to
     * name the saved file, so it must be set before any fetch starts.
     */
    private Wall wall;
    /**
     * One player is shared by all voice rows. It is created lazily in getView and replaced by a
     * new instance before each playback.
     */
    private MediaPlayer mp;
    /**
     * Row of the last tapped image or voice message. getView compares it with the row being bound
     * to put the stop icon on the row that is playing.
     */
    protected int clickedPosition = 0;
    private SqliteHelper.DatabaseHandler db;
    private String searchItem;
    private ListView listMessages;
    private EditText edtMessage;
    private EditText edtReject;
    /**
     * Row whose edit, approval or rejection is in flight. The dialog handlers set it before the
     * WallTask starts, and keepStatus reads it when the result arrives.
     */
    private int threadPosition = 0;
    /**
     * Voice icon of the row last switched to the stop state. The completion and error paths reset
     * it to the play icon.
     */
    private View lastView;
    private long loggedInUserId;
    private Wall wallResponse;
    /**
     * Receives downloaded image bytes, saves them in the images folder, records the path on the
     * message and in the database, then opens the zoom viewer.
     */
    CustomListener.GetRecordedVWeetListener fetchImageListener = new CustomListener.GetRecordedVWeetListener() {

        @Override
        public void onSuccess(byte[] bytes, long userId) {
            String fileName = IOUtils.getFileName(wall.getMediaUrl());
            String path = null;
            try {
                // The folder is created on demand, so the first download into an empty storage
                // directory still has somewhere to write.
                File mediaStorageDir = new File(StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Images/");
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }
                // If IOUtils.getFileName returns "photo" and the message id is 42, the file
                // becomes ".../School Diary/Media/School Diary Images/photo_42.jpg". The id suffix
                // gives two messages with the same remote file name different paths.
                path = StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Images/" + fileName + "_" + wall.getId() + ".jpg";
                File file = new File(path);
                FileOutputStream out = new FileOutputStream(file);
                // The finally block closes the stream even when the write fails. The outer catch
                // then only prints the error, and no viewer opens.
                try {
                    out.write(bytes);
                    out.flush();
                } finally {
                    out.close();
                }

                // Database errors are caught separately here, so the image still opens in the
                // viewer even when its path could not be stored.
                try {
                    SqliteHelper sqliteHelper = AppRennonor.getSqliteHelper(userId);
                    db = sqliteHelper.mOpenHelper;
                    wall.setMediaPath(path);
                    // The list item also gets the path. A later tap on this row then finds a path
                    // of at least three characters and opens the file without downloading again.
                    data.get(clickedPosition).setMediaPath(path);
                    db.updateMediaPathInChatDetailByWall(wall);
                    BitmapUtils.scanFile(context, path);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Uses the same extras as the click handler uses when the path is already known:
                // the saved path and position 0.
                Intent intent = new Intent(context, ImageZomentActivity.class);
                intent.putExtra("imageSchoolDiarysPath", path);
                intent.putExtra("position", 0);
                context.startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError() {
        }
    };
    /**
     * Same save-and-record flow as fetchImageListener, but into the attachments folder, with the
     * name ending in "_<id>SD_PDF.pdf". The saved file is then handed to showPdfFile. Here only
     * the wall object receives the new path, not the list item.
     */
    CustomListener.GetRecordedVWeetListener getAttachMentListener = new CustomListener.GetRecordedVWeetListener() {
        @Override
        public void onSuccess(byte[] bytes, long userId) {
            String fileName = IOUtils.getFileName(wall.getMediaUrl());
            String path = null;
            try {
                File mediaStorageDir = new File(StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Attachments/");
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }
                path = StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Attachments/" + fileName + "_" + wall.getId() + "SD_PDF.pdf";
                File file = new File(path);
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(bytes);
                    out.flush();
                } finally {
                    out.close();
                }

                try {
                    SqliteHelper sqliteHelper = AppRennonor.getSqliteHelper(userId);
                    db = sqliteHelper.mOpenHelper;
                    wall.setMediaPath(path);
                    db.updateMediaPathInChatDetailByWall(wall);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showPdfFile(path);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError() {
        }
    };
    /**
     * Handles downloaded voice messages. It saves them as "<name>_<id>.mp3" in the audio folder,
     * records the path, then replaces the shared player with a new one and plays from the saved
     * file.
     */
    CustomListener.GetRecordedVWeetListener getRecordedVWeetListener = new CustomListener.GetRecordedVWeetListener() {
        @Override
        public void onSuccess(byte[] bytes, long userId) {
            String fileName = IOUtils.getFileName(wall.getMediaUrl());
            String path = null;
            try {
                File mediaStorageDir = new File(StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Audio/");
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }
                path = StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Audio/" + fileName + "_" + wall.getId() + ".mp3";
                File file = new File(path);
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(bytes);
                    out.flush();
                } finally {
                    out.close();
                }

                try {
                    SqliteHelper sqliteHelper = AppRennonor.getSqliteHelper(userId);
                    db = sqliteHelper.mOpenHelper;
                    wall.setMediaPath(path);
                    db.updateMediaPathInChatDetailByWall(wall);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The old player is released and replaced instead of being reused, so playback
                // always starts on a fresh instance. prepare() runs synchronously on this
                // callback.
                mp.release();
                mp = new MediaPlayer();
                mp.setDataSource(path);
                WallCommentListActivity.isReadyForReply = true;
                mp.prepare();
                mp.start();
                // When the clip ends, the completion listener resets the row's icon to play and
                // clears isReadyForReply.
                mp.setOnCompletionListener(listener);

            } catch (Exception e) {
                // Any failure while saving or starting playback clears isReadyForReply and puts
                // the row back on the play icon, so it does not stay showing stop.
                e.printStackTrace();
                WallCommentListActivity.isReadyForReply = false;
                lastView.setBackgroundResource(R.drawable.btn_play);
            }
        }

        @Override
        public void onError() {
            // A failed download also resets the tapped row to its play icon.
            WallCommentListActivity.isReadyForReply = false;
            lastView.setBackgroundResource(R.drawable.btn_play);
        }
    };
    /**
     * Shared by every playback path. lastView points at the icon of the row that started the clip,
     * so getView keeps it current when rows are rebound.
     */
    MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            WallCommentListActivity.isReadyForReply = false;
            lastView.setBackgroundResource(R.drawable.btn_play);
        }
    };
    /**
     * Result of WallTask.MessageEditTask or MessageBroadcastEditTask. A successful edit also
     * stores the message with status "approved".
     */
    CustomListener.StringListener editListener = new CustomListener.StringListener() {

        @Override
        public void onSuccess(String data1, long userId) {
            Logger.logger("MessageEditedData", data1);
            Toast.makeText(context, context.getResources().getString(R.string.message_edit), Toast.LENGTH_SHORT).show();
            // The new text goes into the list item before keepStatus removes it, so the stored
            // record carries the edited text. After the removal, threadPosition would name a
            // different item, so this order matters.
            data.get(threadPosition).setText(edtMessage.getText().toString());
            keepStatus(userId, "approved");
            notifyDataSetChanged();
            // The activity is closed after every successful action; the approve and reject
            // listeners below do the same.
            context.finish();
        }

        @Override
        public void onError(String error) {
        }

        @Override
        public void onUnauthorized() {
        }

    };
    /**
     * Result of the approve tasks. Errors and unauthorized responses do nothing, so the list stays
     * unchanged and the activity stays open.
     */
    CustomListener.StringListener approvedListener = new CustomListener.StringListener() {

        @Override
        public void onSuccess(String data1, long userId) {
            Toast.makeText(context, context.getResources().getString(R.string.message_approve), Toast.LENGTH_SHORT).show();
            keepStatus(userId, "approved");
            notifyDataSetChanged();
            context.finish();
        }

        @Override
        public void onError(String error) {

        }

        @Override
        public void onUnauthorized() {

        }
    };
    /** The approved or rejected message keeps its new status in the store. */
    private void keepStatus(long userId, String status) {
        // Removing the item shifts later rows down by one. With three items and threadPosition 1,
        // the middle message is removed and the former third becomes index 1. The removed object
        // then gets its new status and is stored through the logged-in user's database helper.
        Wall reviewed = data.remove(threadPosition);
        reviewed.setStatus(status);
        AppRennonor.getSqliteHelper(userId).mOpenHelper.addChatFromNewerThanAndPush(reviewed);
    }

    /**
     * Works like approvedListener but stores the message as "rejected". The reason typed in the
     * dialog went to the server with the task and is not kept on the local item.
     */
    CustomListener.StringListener rejectListener = new CustomListener.StringListener() {

        @Override
        public void onSuccess(String data1, long userId) {
            Toast.makeText(context, context.getResources().getString(R.string.message_reject), Toast.LENGTH_SHORT).show();
            keepStatus(userId, "rejected");
            notifyDataSetChanged();
            context.finish();
        }

        @Override
        public void onError(String error) {

        }

        @Override
        public void onUnauthorized() {

        }
    };

    /**
     * The layout passed to the superclass is only a default, because getView inflates its own
     * layouts. loggedInUserId selects the per-user preferences in getView and is used for image
     * downloads.
     */
    public MyWallPendingListAdapter(Activity context, ArrayList<Wall> data, long loggedInUserId) {
        super(context, R.layout_2.my_wall_response_comment_list_item_right);
        this.context = context;
        this.data = data;
        this.loggedInUserId = loggedInUserId;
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
        // Ids are positions, so they shift when keepStatus removes an item.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Turned on before inflating so that vector drawables referenced by the row layouts can
        // load from resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        Wall comments = data.get(position);
        LayoutInflater inflater = context.getLayoutInflater();
        // A new holder and row are built on every call and convertView is not read, so each
        // visibility below is set starting from the layout's defaults.
        ViewHolder holder = new ViewHolder();
        View row = null;
        // The player is created on first bind so that the isPlaying() check below never runs on
        // null.
        if (mp == null) {
            mp = new MediaPlayer();
        }

        // Messages created by a teacher use the left bubble layout and all others use the right
        // one. A null role also gets the right layout.
        if (comments.getCreatedBy().getRole() != null && comments.getCreatedBy().getRole().equals("teacher")) {
            row = inflater.inflate(R.layout_2.my_wall_pending_list_left_adapter, parent, false);
        } else {
            row = inflater.inflate(R.layout_2.my_wall_response_comment_list_item_right, parent, false);
        }

        UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);

        // The delivery and seen views are looked up only for the current user's own messages. For
        // other rows those holder fields stay null.
        if (comments.getCreatedBy().getId() == userPreferenceManager.getCurrentUser().getId()) {
            holder.imgIsDelivered = (ImageView) row.findViewById(R.id.isDelivered);
            holder.txtSeen = (TextView) row.findViewById(R.id.txtSeen);
        }
        holder.ly_bubble = (RelativeLayout) row.findViewById(R.id.ly_bubble);
        holder.imageAttachMent = (ImageView) row.findViewById(R.id.imageAttachMent);
        holder.imageZomentView = (ImageView) row.findViewById(R.id.imageZomentView);
        holder.imgIsVoiceMessage = (ImageView) row.findViewById(R.id.imgIsVoiceMessage);
        holder.isFail = (ImageView) row.findViewById(R.id.isFail);
        holder.txtMessage = (TextView) row.findViewById(R.id.txtMessage);
        holder.chatContainer = (RelativeLayout) row.findViewById(R.id.chatContainer);
        holder.layoutContainer = (RelativeLayout) row.findViewById(R.id.layoutContainer);
        holder.layoutText_Audio = (RelativeLayout) row.findViewById(R.id.layoutText_Audio);
        holder.progressBarLoader = (ProgressBar) row.findViewById(R.id.ProgressBarLoader);
        holder.txtTime = (TextView) row.findViewById(R.id.txtTime);
        holder.txtDate = (TextView) row.findViewById(R.id.date);
        holder.txtTime.setText(DateUtils.getCommentTime(comments.getTimestamp()));
        holder.btnEdit = (Button) row.findViewById(R.id.btnEdit);

        holder.btnApprove = (Button) row.findViewById(R.id.btnApprove);
        holder.btnReject = (Button) row.findViewById(R.id.btnReject);

        // Teachers get no review buttons. The text branch below repeats this for text messages.
        if (userPreferenceManager.getUserRole().equalsIgnoreCase("teacher")) {
            holder.btnEdit.setVisibility(View.GONE);
            holder.btnApprove.setVisibility(View.GONE);
            holder.btnReject.setVisibility(View.GONE);
        }
        // Rebinding the row that is playing restores the stop icon and points lastView at the
        // newly inflated icon. The completion listener then updates the view on screen.
        if (mp.isPlaying()) {
            if (position == clickedPosition) {

                holder.imgIsVoiceMessage.setBackgroundResource(R.drawable.btn_record_stop);
                lastView = holder.imgIsVoiceMessage;
            }
        }
        row.setTag(holder);

        // The date header appears only where the day changes. Position 0 always shows it, and a
        // later row hides it when DateUtils.getCommentDate returns the same string as for the row
        // above. Two messages on the same day therefore share one header.
        if (position == 0) {
            holder.txtDate.setText(DateUtils.getCommentDate(comments.getTimestamp()));
        } else {
            String commentDateToDisplay = DateUtils.getCommentDate(comments.getTimestamp());
            String prevDate = DateUtils.getCommentDate(data.get(position - 1).getTimestamp());
            if (commentDateToDisplay.equals(prevDate)) {
                holder.txtDate.setVisibility(View.GONE);
            } else {
                holder.txtDate.setText(DateUtils.getCommentDate(comments.getTimestamp()));
            }
        }

        // "image/jpg".split("/")[0] is "image", so any message type containing "image" shows the
        // progress bar while its id is in Constants.sendingMessages.
        if ((Constants.sendingMessages.contains(comments.getId()))
                && comments.getMessageType().contains(("image/jpg".split("/"))[0])) {
            holder.progressBarLoader.setVisibility(View.VISIBLE);

        } else {

            holder.progressBarLoader.setVisibility(View.GONE);
        }

        // The branches are checked in order: types containing "audio", then exactly "text/plain",
        // then types containing "image", then "application/pdf" ignoring case. Any other type gets
        // a file icon from IOUtils.getFileIcon.
        if (comments.getMessageType().contains(("audio/mp3".split("/"))[0])) {
            holder.imgIsVoiceMessage.setVisibility(View.VISIBLE);
            holder.txtMessage.setVisibility(View.GONE);
            holder.imageAttachMent.setVisibility(View.GONE);
            holder.btnEdit.setVisibility(View.GONE);
            // Every non-text bubble gets a minimum width of 240. Text bubbles use 240 for
            // reviewers and 10 for teachers.
            holder.layoutContainer.setMinimumWidth(240);
            holder.layoutText_Audio.setMinimumWidth(240);
            holder.ly_bubble.setMinimumWidth(240);
        } else if (comments.getMessageType().equals("text/plain")) {
            holder.txtMessage.setVisibility(View.VISIBLE);

            if (userPreferenceManager.getUserRole().equalsIgnoreCase("teacher")) {
                holder.btnEdit.setVisibility(View.GONE);
                holder.btnApprove.setVisibility(View.GONE);
                holder.btnReject.setVisibility(View.GONE);
                holder.layoutContainer.setMinimumWidth(10);
                holder.layoutText_Audio.setMinimumWidth(10);
                holder.ly_bubble.setMinimumWidth(10);
            } else {
                holder.btnEdit.setVisibility(View.VISIBLE);
                holder.btnApprove.setVisibility(View.VISIBLE);
                holder.btnReject.setVisibility(View.VISIBLE);
                holder.layoutContainer.setMinimumWidth(240);
                holder.layoutText_Audio.setMinimumWidth(240);
                holder.ly_bubble.setMinimumWidth(240);
            }
            // A non-empty search term found in the text is wrapped in a colored font tag by
            // highlightText and rendered through Html.fromHtml. Otherwise the text is shown as it
            // is.
            if (searchItem != null && !TextUtils.isEmpty(searchItem) && comments.getText().contains(searchItem)) {
                String highLightedText = highlightText(comments.getText());
                holder.txtMessage.setText(Html.fromHtml(highLightedText));

            } else if ((userPreferenceManager.getUserRole().equalsIgnoreCase("coordinator")) || (userPreferenceManager.getUserRole().equalsIgnoreCase("branchAdmin"))) {

                // For coordinator and branchAdmin users, a text shorter than 30 characters gets a
                // run of spaces appended. Longer texts are set unchanged.
                if (comments.getText().length() < 30) {
                    holder.txtMessage.setText(comments.getText() + new String("                                                                       "));
                } else {
                    holder.txtMessage.setText(comments.getText());
                }

            } else {
                holder.txtMessage.setText(comments.getText());
            }
            holder.imgIsVoiceMessage.setVisibility(View.GONE);

            holder.imageAttachMent.setVisibility(View.GONE);

        } else if (comments.getMessageType().contains(("image/jpg".split("/"))[0])) {
            holder.layoutContainer.setMinimumWidth(240);
            holder.layoutText_Audio.setMinimumWidth(240);
            holder.ly_bubble.setMinimumWidth(240);
            holder.txtMessage.setVisibility(View.GONE);
            holder.btnEdit.setVisibility(View.GONE);
            holder.imgIsVoiceMessage.setVisibility(View.GONE);
            holder.imageZomentView.setVisibility(View.VISIBLE);
            holder.imageZomentView.setBackground(null);
            holder.imageAttachMent.setVisibility(View.GONE);
            ThumbnailLoader thumbnailLoader = new ThumbnailLoader(context);

            // A stored local path is decoded first. If decoding gives no bitmap, the thumbnail URL
            // is loaded through ThumbnailLoader, keyed by the URL's hash code. Without a local
            // path, the thumbnail is loaded with Picasso.
            if (comments.getMediaPath() != null && !TextUtils.isEmpty(comments.getMediaPath())) {
                Bitmap bitmap = IOUtils.decodeFile(new File(comments.getMediaPath()));
                holder.imageZomentView.setImageBitmap(bitmap);
                if (bitmap == null) {
                    String url = comments.getThumbUrl();

                    if (url != null && !TextUtils.isEmpty(url)) {
                        holder.imageZomentView.setTag(url);
                        thumbnailLoader.DisplayImage(url, Integer.toString(url.hashCode()), context, holder.imageZomentView, null);
                    }
                }
            } else {

                String url = comments.getThumbUrl();

                if (url != null && !TextUtils.isEmpty(url)) {
                    holder.imageZomentView.setTag(url);
                    Picasso.get()
                            .load(url)
                            .into(holder.imageZomentView);

                }

            }
        } else {
            // PDFs keep the attachment image from the layout, while other file types get an icon
            // chosen from their MIME type.
            if (comments.getMessageType().equalsIgnoreCase("application/pdf")) {
                holder.layoutContainer.setMinimumWidth(240);
                holder.layoutText_Audio.setMinimumWidth(240);
                holder.ly_bubble.setMinimumWidth(240);
                holder.txtMessage.setVisibility(View.GONE);
                holder.btnEdit.setVisibility(View.GONE);
                holder.imageZomentView.setVisibility(View.GONE);
                holder.imgIsVoiceMessage.setVisibility(View.GONE);
                holder.imageAttachMent.setVisibility(View.VISIBLE);

            } else {
                holder.layoutContainer.setMinimumWidth(240);
                holder.layoutText_Audio.setMinimumWidth(240);
                holder.ly_bubble.setMinimumWidth(240);
                holder.txtMessage.setVisibility(View.GONE);
                holder.btnEdit.setVisibility(View.GONE);
                holder.imageZomentView.setVisibility(View.GONE);
                holder.imgIsVoiceMessage.setVisibility(View.GONE);
                holder.imageAttachMent.setVisibility(View.VISIBLE);
                int drawable = IOUtils.getFileIcon(comments.getMessageType());
                holder.imageAttachMent.setImageResource(drawable);
            }

        }

        FontUtils.setFont(context, holder.txtMessage, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        // This runs after the type branches, so an approved or rejected message hides the review
        // buttons whatever those branches set.
        if (comments.getStatus().equals("approved")) {
            holder.btnEdit.setVisibility(View.GONE);
            holder.btnApprove.setVisibility(View.GONE);
            holder.btnReject.setVisibility(View.GONE);
        } else if (comments.getStatus().equals("rejected")) {
            holder.btnEdit.setVisibility(View.GONE);
            holder.btnApprove.setVisibility(View.GONE);
            holder.btnReject.setVisibility(View.GONE);
        }

        holder.imageZomentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps do nothing while WallCommentListActivity.btnRecordViewEnable is false. wall
                // and clickedPosition are set first because forWall captures them when the fetch
                // starts.
                if (WallCommentListActivity.btnRecordViewEnable) {
                    wall = comments;
                    clickedPosition = position;
                    // A path of at least three characters counts as already downloaded and opens
                    // directly. A null path, or a shorter one such as "", triggers a download.
                    if (comments.getMediaPath() != null && comments.getMediaPath().length() >= 3) {

                        Intent intent = new Intent(context, ImageZomentActivity.class);
                        intent.putExtra("imageSchoolDiarysPath", comments.getMediaPath());
                        intent.putExtra("position", 0);
                        context.startActivity(intent);

                    } else {
                        fetchMediaImage(comments);
                    }
                }
            }
        });

        // Attachment taps are not gated by btnRecordViewEnable. A null media path downloads the
        // file; any other path is opened with showPdfFile.
        holder.imageAttachMent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                wall = comments;
                fetchMediaAttachMent(comments.getId(), comments.getMediaPath(), position);

            }
        });

        holder.imgIsVoiceMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // wall is set before fetchMedia so that the download callback names the saved file
                // after this message.
                if (WallCommentListActivity.btnRecordViewEnable) {
                    wall = comments;
                    fetchMedia(v, comments.getId(), comments.getMediaPath(), position);
                }
            }
        });

        holder.btnEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The positive button gets a null listener here and is wired in onShow instead. A
                // listener set through the builder would close the dialog even when the text is
                // empty.
                AlertDialog.Builder build = new AlertDialog.Builder(context);
                edtMessage = new EditText(context);
                String text = data.get(position).getText();
                edtMessage.setText(text);
                edtMessage.setPadding(10, 10, 10, 10);
                edtMessage.getBackground().mutate().setColorFilter(context.getResources().getColor(R.color.grey_black), PorterDuff.Mode.SRC_ATOP);

                build.setTitle(context.getResources().getString(R.string.app_name));
                build.setPositiveButton(context.getResources().getString(R.string.approve), null);
                build.setNegativeButton(context.getResources().getString(R.string.cancel), null);
                build.setView(edtMessage);
                final AlertDialog mAlertDialog = build.create();

                mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {

                        android.widget.Button button = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        button.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // Whitespace-only input shows a toast and the dialog stays open.
                                // Otherwise threadPosition is recorded for editListener before the
                                // task starts.
                                if (!edtMessage.getText().toString().trim().equals("")) {

                                    threadPosition = position;
                                    mAlertDialog.dismiss();
                                    // With broadcastId 0 the task targets the message's own id;
                                    // otherwise it targets the broadcastId. The approve and reject
                                    // handlers branch the same way.
                                    if (data.get(position).getBroadcastId() == 0) {
                                        new WallTask.MessageEditTask(editListener, data.get(position).getId(), edtMessage.getText().toString(), AppRennonor.getLoggedInUserId()).execute();
                                    } else {
                                        new WallTask.MessageBroadcastEditTask(editListener, data.get(position).getBroadcastId(), edtMessage.getText().toString(), AppRennonor.getLoggedInUserId()).execute();
                                    }
                                } else {
                                    Toast.makeText(context, context.getResources().getString(R.string.please_enter_the_message), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
                mAlertDialog.show();
            }
        });

        holder.btnApprove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder build = new AlertDialog.Builder(context);
                build.setTitle(context.getResources().getString(R.string.app_name));
                build.setMessage(context.getResources().getString(R.string.do_you_want_to_approve_this_message));
                // Approval needs no input, so the builder's own button listener is used and the
                // dialog closes on tap.
                build.setPositiveButton(context.getResources().getString(R.string.approve), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        threadPosition = position;
                        if (data.get(position).getBroadcastId() == 0) {
                            new WallTask.MessageApproveTask(approvedListener, data.get(position).getId(), AppRennonor.getLoggedInUserId()).execute();
                        } else {
                            new WallTask.MessageBroadcastApproveTask(approvedListener, data.get(position).getBroadcastId(), AppRennonor.getLoggedInUserId()).execute();
                        }
                    }
                });
                build.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                build.show();
            }
        });
        holder.btnReject.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder build = new AlertDialog.Builder(context);
                // A new EditText is made for each dialog and kept in edtReject, so the onShow
                // handler reads the reason typed into this dialog.
                edtReject = new EditText(context);
                edtReject.setPadding(10, 10, 10, 10);
                edtReject.getBackground().mutate().setColorFilter(context.getResources().getColor(R.color.grey_black), PorterDuff.Mode.SRC_ATOP);
                edtReject.setHint(context.getResources().getString(R.string.reject_reason_hint));
                build.setTitle(context.getResources().getString(R.string.app_name));
                build.setPositiveButton(context.getResources().getString(R.string.reject), null);
                build.setNegativeButton(context.getResources().getString(R.string.cancel), null);
                build.setView(edtReject);
                final AlertDialog mAlertDialog = build.create();

                mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {

                        android.widget.Button button = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        button.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // A blank reason keeps the dialog open with a toast, so rejecting
                                // always sends a non-blank reason.
                                if (!edtReject.getText().toString().trim().equals("")) {

                                    mAlertDialog.dismiss();
                                    threadPosition = position;
                                    if (data.get(position).getBroadcastId() == 0) {
                                        new WallTask.MessageRejectTask(rejectListener, data.get(position).getId(), edtReject.getText().toString(), AppRennonor.getLoggedInUserId()).execute();
                                    } else {
                                        new WallTask.MessageBroadcastRejectTask(rejectListener, data.get(position).getBroadcastId(), edtReject.getText().toString(), AppRennonor.getLoggedInUserId()).execute();
                                    }

                                } else {
                                    Toast.makeText(context, context.getResources().getString(R.string.please_enter_the_reason_for_rejection), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
                mAlertDialog.show();
            }
        });

        return row;
    }


    /**
     * The URL comes from the wall field, which the click handler sets to the tapped message
     * beforehand. The result reaches fetchImageListener through forWall.
     */
    protected void fetchMediaImage(Wall commentList) {

        NewWallTask.FetchAttachment fetchAttachment = new NewWallTask.FetchAttachment(
                new WeakReference<>(context),
                forWall(fetchImageListener),
                wall.getMediaUrl(),
                loggedInUserId
        );
        fetchAttachment.fetchAttachment();
    }

    /**
     * Wraps a listener so that its callback sees the wall and clickedPosition that were current
     * when the fetch started. The values are captured now, swapped in only for the delegate's
     * onSuccess, and restored afterward. For example, a fetch starts for row 2, the user then taps
     * row 5, and the bytes arrive: the delegate saves and updates row 2's message, and row 5's
     * values come back after it returns.
     */
    private CustomListener.GetRecordedVWeetListener forWall(final CustomListener.GetRecordedVWeetListener listener) {
        final Wall target = wall;
        final int targetPosition = clickedPosition;
        return new CustomListener.GetRecordedVWeetListener() {
            @Override
            public void onSuccess(byte[] bytes, long userId) {
                Wall current = wall;
                int currentPosition = clickedPosition;
                wall = target;
                clickedPosition = targetPosition;
                listener.onSuccess(bytes, userId);
                wall = current;
                clickedPosition = currentPosition;
            }

            @Override
            public void onError() {
                listener.onError();
            }
        };
    }


    /**
     * Toggles voice playback for a row. If a clip is playing it is paused; if that clip belongs to
     * the tapped row, the icon returns to play and nothing more happens, so a second tap stops
     * playback. Otherwise the previous row's icon is reset, the tapped row shows stop, and the
     * clip is played from disk or downloaded.
     */
    private void fetchMedia(View v, Object messageId, String mediaPath, int position) {
        boolean END_LOOP = false;
        if (mp.isPlaying()) {
            mp.pause();
            if (clickedPosition == position) {
                v.setBackgroundResource(R.drawable.btn_play);
                END_LOOP = true;
            }
        }
        if (!END_LOOP) {
            if (lastView != null) {
                lastView.setBackgroundResource(R.drawable.btn_play);
            }
            v.setBackgroundResource(R.drawable.btn_record_stop);
            lastView = v;
            clickedPosition = position;

            // A missing stored path and a path whose file no longer exists both lead to a new
            // download through getRecordedVWeetListener, which saves the clip and then plays it.
            if (mediaPath == null) {


                NewWallTask.FetchAttachment fetchAttachment = new NewWallTask.FetchAttachment(
                        new WeakReference<>(context),
                        forWall(getRecordedVWeetListener),
                        data.get(clickedPosition).getMediaUrl(),
                        AppRennonor.getLoggedInUserId()
                );
                fetchAttachment.fetchAttachment();

            } else {
                File file = new File(mediaPath);
                if (file.exists()) {
                    try {
                        // Playing from disk replaces the player in the same way as after a
                        // download, and it sets isReadyForReply only after start() succeeds.
                        mp.release();
                        mp = new MediaPlayer();
                        mp.setDataSource(mediaPath);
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

                    NewWallTask.FetchAttachment fetchAttachment = new NewWallTask.FetchAttachment(
                            new WeakReference<>(context),
                            forWall(getRecordedVWeetListener),
                            data.get(clickedPosition).getMediaUrl(),
                            AppRennonor.getLoggedInUserId()
                    );
                    fetchAttachment.fetchAttachment();

                }
            }
        }
    }

    /**
     * A null path starts a download whose listener saves the file and then opens it. Any non-null
     * path goes straight to showPdfFile, which reports a missing file with a toast.
     */
    private void fetchMediaAttachMent(Object messageId, String mediaPath, int position) {

        if (mediaPath == null) {

            NewWallTask.FetchAttachment fetchAttachment = new NewWallTask.FetchAttachment(
                    new WeakReference<>(context),
                    forWall(getAttachMentListener),
                    data.get(position).getMediaUrl(),
                    AppRennonor.getLoggedInUserId()
            );
            fetchAttachment.fetchAttachment();

        } else {
            showPdfFile(mediaPath);

        }
    }

    private void showPdfFile(String filePath) {

        File file = new File(filePath);
        try {
            if (file.exists()) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    Uri pdfUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(pdfUri);
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, pdfUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);

                } else {
                    Uri path = Uri.fromFile(file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(path);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }

            } else {
                // A missing file shows one toast and a missing viewer app shows another. Any other
                // exception is only printed.
                Toast.makeText(context, context.getResources().getString(R.string.file_not_exists), Toast.LENGTH_SHORT).show();
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getResources().getString(R.string.no_application_found), Toast.LENGTH_SHORT).show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Holds the views of one row. getView fills it, sets it as the row's tag, and the click
     * handlers close over its fields.
     */
    public class ViewHolder {
        public TextView txtDate;
        public ImageView imgIsDelivered, imgIsVoiceMessage, isFail;
        RelativeLayout chatContainer, layoutContainer, ly_bubble, layoutText_Audio;
        public TextView txtTime, txtMessage;
        public ProgressBar progressBarLoader;
        public TextView txtSeen;
        public ImageView imageZomentView, imageAttachMent;
        public Button btnEdit, btnApprove, btnReject;
    }

    /**
     * Replaces every occurrence of searchItem with the same text wrapped in a font tag. For
     * example, "math test" with searchItem "test" becomes "math <font
     * color='#1E90FF'>test</font>".
     */
    private String highlightText(String text) {
        String highlightedText = "<font color='#1E90FF'>" + searchItem + "</font>";
        text = text.replace(searchItem, highlightedText);
        return text;
    }

}
