/*
 * Binds channel messages to list rows and handles taps on their attachments. getView picks a row
 * layout from the attachment count, fills in author, time, text and homework label, and shows
 * thumbnails or icons for images, videos, audio and PDFs. A single audio or PDF attachment is
 * played or opened in place. When no local copy exists, NewWallTask.FetchAttachment downloads it,
 * and one of the two listeners saves the bytes, stores the new path in the database, then plays or
 * opens the file. The shared MediaPlayer, clickedPosition and lastView link these steps, so
 * clickedPosition must name the tapped row before a download starts. A long press opens a
 * copy/delete menu, and delete asks the server first and then removes the row locally.
 */
package com.rennonor.SchoolDiary.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.rey.material.widget.Button;
import com.squareup.picasso.Picasso;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v2.ChannelListActivityKotlin;
import com.rennonor.SchoolDiary.activity.v2.ChannelMessageActivity;
import com.rennonor.SchoolDiary.activity.v2.MyPDFViewerActivity;
import com.rennonor.SchoolDiary.activity.v3.ChannelMessageViewsActivity;
import com.rennonor.SchoolDiary.activity.v3.VimeoWebView;
import com.rennonor.SchoolDiary.async.GetDataFromServer;
import com.rennonor.SchoolDiary.async.NewWallTask;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.fragments.ChannelFragment;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.listener.IAsyncTaskCompleteListener;
import com.rennonor.SchoolDiary.pojo.Attachment;
import com.rennonor.SchoolDiary.pojo.ChannelMessage;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;
import com.rennonor.SchoolDiary.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewHolder")
public class ChannelMessageAdapter extends ArrayAdapter<ChannelMessage> {
    /**
     * Must be an Activity: the constructor casts it to get the inflater, and the permission
     * request and the forward action cast it again.
     */
    private Context context;
    private LayoutInflater inflater;
    private List<ChannelMessage> data = null;
    /**
     * Player supplied by the caller and reused for every audio row; it is reset, not recreated,
     * before each new data source.
     */
    private MediaPlayer mp;
    /**
     * Row whose attachment was last tapped. Both download callbacks read data.get(clickedPosition)
     * to choose the message they update, so it has to be set before a fetch begins.
     */
    protected int clickedPosition = 0;
    /**
     * Image now showing the stop icon, kept so it can go back to the play icon when playback ends,
     * fails, or another row starts playing.
     */
    private ImageView lastView;
    /**
     * Position of the previous getView call; a row is animated only when its position is larger
     * than this, that is while scrolling down.
     */
    private int lastPosition = -1;
    /**
     * Only used as the request code passed to requestPermissions.
     */
    private int WRITE_EXTERNAL_STORAGE = 0;
    /**
     * Stored file name of the audio being downloaded; fetchMedia sets it and getAttachMentListener
     * reads it to build the saved file's name.
     */
    private String audioFileName = null;
    private String fileURL;
    /**
     * Base directory of the app's external files, read once when the adapter is built; local
     * copies of images are looked up beneath it.
     */
    private String root = StorageUtil.INSTANCE.getExternalFilesDir().getPath();
    private long loggedInUserId;

    /**
     * The same list object goes to ArrayAdapter and into data, so remove() on the superclass also
     * shrinks data, and positions in both stay aligned.
     */
    public ChannelMessageAdapter(Context context, int textViewResourceId, List<ChannelMessage> mcqQuestions, @NonNull MediaPlayer mp, long loggedInUserId) {
        super(context, textViewResourceId, mcqQuestions);
        this.context = context;
        this.data = mcqQuestions;
        inflater = ((Activity) context).getLayoutInflater();
        this.mp = mp;
        this.loggedInUserId = loggedInUserId;
    }

    /**
     * Appends to the backing list without notifying observers; the caller must call
     * notifyDataSetChanged for the new rows to be drawn.
     */
    public void addItems(ArrayList<ChannelMessage> messages) {
        if (data != null) {
            data.addAll(messages);
        } else data = messages;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // A fresh row and holder are built on every call and convertView is not reused, so each
        // row's listeners capture only its own message and position.
        ViewHolder viewHolder = new ViewHolder();
        final ChannelMessage message = data.get(position);
        View rowView;
        // The layout depends on the attachment count: none uses the text-only row, exactly one
        // uses the single-image row, and every count of two or more uses the multi-image row.
        switch (message.getAttachments().size()) {
            case 0:
                rowView = inflater.inflate(R.layout_2.channel_message_list_item_text, null);
                break;

            case 1:
                rowView = inflater.inflate(R.layout_2.channel_message_list_item_image1, null);
                break;

            case 2:
            case 3:
            case 4:
            case 5:
                rowView = inflater.inflate(R.layout_2.channel_message_list_item_image2, null);
                break;

            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                rowView = inflater.inflate(R.layout_2.channel_message_list_item_image2, null);
                break;

            default:
                rowView = inflater.inflate(R.layout_2.channel_message_list_item_image2, null);
                break;
        }
        // Example: after position 5 was drawn, drawing 6 animates it, but scrolling back to 4 does
        // not, because 4 is not greater than 5.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.up_from_bottom);
            rowView.startAnimation(animation);
        }
        lastPosition = position;
        viewHolder.image1 = rowView.findViewById(R.id.image1);
        viewHolder.image2 = rowView.findViewById(R.id.image2);
        viewHolder.image3 = rowView.findViewById(R.id.image3);
        viewHolder.textMessage = rowView.findViewById(R.id.textMessage);
        viewHolder.time = rowView.findViewById(R.id.time);
        viewHolder.viewMessageButton = rowView.findViewById(R.id.viewMessageButton);
        viewHolder.createdBy = rowView.findViewById(R.id.createdBy);
        viewHolder.homeworkType = rowView.findViewById(R.id.homeworkType);
        viewHolder.root = rowView.findViewById(com.rennonor.R.id.root);
        viewHolder.lyleft = rowView.findViewById(R.id.lyleft);
        viewHolder.lyright = rowView.findViewById(R.id.lyright);
        viewHolder.lyImages = rowView.findViewById(R.id.lyImages);
        viewHolder.imgPlay1 = rowView.findViewById(R.id.imgPlay1);
        viewHolder.imgPlay2 = rowView.findViewById(R.id.imgPlay2);

        // An empty text hides the text view, so rows with only attachments show no blank line.
        if (message.getText() != null && !TextUtils.isEmpty(message.getText())) {
            viewHolder.textMessage.setText(message.getText());
        } else {
            viewHolder.textMessage.setVisibility(View.GONE);
        }

        viewHolder.viewMessageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChannelMessageViewsActivity.class);
                intent.putExtra("MESSAGEID", message.getMessageId());
                context.startActivity(intent);
            }
        });

        // Homework messages show a label: the subtype "Assignment" gives the assignment string,
        // and any other or null subtype gives the worksheet string.
        if (message.getType().equalsIgnoreCase("Homework")) {
            viewHolder.homeworkType.setVisibility(View.VISIBLE);
            if (message.getSubType() != null && message.getSubType().equals("Assignment"))
                viewHolder.homeworkType.setText(context.getResources().getString(R.string.assignment));
            else viewHolder.homeworkType.setText(context.getResources().getString(R.string.worksheet));
        }

        // Accounts whose role is "user" cannot open the list of who viewed a message.
        if (UserPreferenceManager.Companion.forUser(loggedInUserId,context).getUserRole().equalsIgnoreCase("user")) {
            viewHolder.viewMessageButton.setVisibility(View.GONE);
        }

        FontUtils.setFont(context, viewHolder.createdBy, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_SMALL);
        FontUtils.setFont(context, viewHolder.textMessage, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, viewHolder.time, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_SMALL);

        // A date that fails to format is only logged, so the row still renders, with the time left
        // empty.
        try {
            viewHolder.time.setText(DateUtils.getWallDisplayTime(context, message.getCreatedOn()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both name parts are needed; if either is null, the author is shown as the school admin
        // string.
        if (message.getCreatedBy().getFirstName() != null && message.getCreatedBy().getLastName() != null) {
            viewHolder.createdBy.setText(message.getCreatedBy().getFirstName() + " " + message.getCreatedBy().getLastName());
        } else {
            viewHolder.createdBy.setText(context.getResources().getString(R.string.school_admin));
        }

        if (message.getAttachments().size() > 0) {

            for (int i = 0; i < message.getAttachments().size(); i++) {
                // The local copy is looked up by the attachment's file name under root. If it is
                // absent, "image/jpg" attachments fall back to the thumbUrl and all other types to
                // the full url. For example, a JPEG whose file is not on disk is drawn from its
                // thumbnail URL.
                String attachmentData = root + "/School Diary/Media/School Diary Images/" + message.getAttachments().get(i).getFileName();

                if (attachmentData == null || !new File(attachmentData).exists()) {
                    if (message.getAttachments().get(i).getMimeType().equalsIgnoreCase("image/jpg")) {
                        attachmentData = message.getAttachments().get(i).getThumbUrl();
                    } else {
                        attachmentData = message.getAttachments().get(i).getUrl();
                    }
                }
                // Every attachment row takes its image area height from
                // ChannelFragment.viewHeight, so all rows share one size.
                viewHolder.lyImages.getLayoutParams().height = ChannelFragment.viewHeight;

                if (message.getAttachments().get(i).getMimeType().contains("video/mp4")) {
                    Logger.logger("Attachment value :- " + new Gson().toJson(message));
                    // The play badge goes on the first tile when the first attachment is a video,
                    // or when this video is the message's only attachment.
                    if (message.getAttachments().get(0).getMimeType().contains("video/mp4") || message.getAttachments().size() == 1) {
                        viewHolder.imgPlay1.setVisibility(View.VISIBLE);
                    }

                    if (message.getAttachments().get(i).getThumbUrl() != null) {
                        Glide.with(context).load(message.getAttachments().get(i).getThumbUrl()).into(viewHolder.image1);
                    }

                    int finalI = i;
                    viewHolder.image1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A lone video opens in the web player, after a connectivity check.
                            // With more attachments, the whole message is passed as JSON to
                            // ChannelMessageActivity instead.
                            if (message.getAttachments().size() < 2) {
                                if (!IOUtils.isConnectingToInternet(context)) {
                                    AppRennonor.checkNetworkConnection(context);
                                } else {
                                    Intent intent = new Intent(context, VimeoWebView.class);
                                    intent.putExtra("link", message.getAttachments().get(finalI).getUrl());
                                    context.startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent(context, ChannelMessageActivity.class);
                                intent.putExtra("MESSAGE", new Gson().toJson(message).toString());
                                Logger.logger("MESSAGE:" + new Gson().toJson(message).toString());
                                context.startActivity(intent);
                            }
                        }
                    });

                    // The second tile gets its own badge only when the second attachment is also a
                    // video.
                    if (message.getAttachments().size() > 1) {
                        if (message.getAttachments().get(1).getMimeType().contains("video/mp4")) {
                            viewHolder.imgPlay2.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (message.getAttachments().get(i).getMimeType().contains("audio")) {

                    if (message.getAttachments().get(0).getMimeType().contains("audio") || message.getAttachments().size() == 1) {
                        viewHolder.image1.setScaleType(ScaleType.CENTER);
                        // Because rows are re-inflated, the stop icon is restored on the row that
                        // is playing, and lastView is pointed at the new ImageView so the
                        // completion listener updates the visible icon.
                        if (mp.isPlaying() && position == clickedPosition) {
                            Glide.with(context).load(R.drawable.btn_record_stop).into(viewHolder.image1);
                            lastView = viewHolder.image1;
                        } else {
                            Glide.with(context).load(R.drawable.btn_play).into(viewHolder.image1);
                        }
                    }

                    int finalI = i;
                    viewHolder.image1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (message.getAttachments().size() < 2) {
                                // The stored file name is used as a path first. With no local
                                // file, the remote URL is passed on, and fetchMedia then downloads
                                // it because the URL does not exist as a file.
                                fileURL = message.getAttachments().get(finalI).getFileName();
                                // Fall back to the remote URL when there is no local copy
                                if (fileURL == null || !new File(fileURL).exists()) {
                                    fileURL = message.getAttachments().get(finalI).getUrl();
                                }
                                fetchMedia(viewHolder.image1, fileURL, position);
                            } else {
                                Intent intent = new Intent(context, ChannelMessageActivity.class);
                                intent.putExtra("MESSAGE", new Gson().toJson(message).toString());
                                Logger.logger("MESSAGE:" + new Gson().toJson(message).toString());
                                context.startActivity(intent);
                            }
                        }
                    });
                    // A long press on the audio tile opens the same options menu as a long press
                    // on the row.
                    viewHolder.image1.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            createMyOptionsMenu(message);
                            return false;
                        }
                    });

                    // A second audio attachment only gets a static play icon; tapping it is not
                    // wired to playback here.
                    if (message.getAttachments().size() > 1) {
                        if (message.getAttachments().get(1).getMimeType().contains("audio")) {
                            viewHolder.image2.setScaleType(ScaleType.CENTER);
                            Glide.with(context).load(R.drawable.btn_play).into(viewHolder.image2);
                        }
                    }
                } else if (message.getAttachments().get(i).getMimeType().equalsIgnoreCase("application/pdf")) {
                    if (message.getAttachments().get(0).getMimeType().equalsIgnoreCase("application/pdf") || message.getAttachments().size() == 1) {
                        viewHolder.image1.setScaleType(ScaleType.CENTER);
                        Glide.with(context).load(R.drawable.pdf_icon).into(viewHolder.image1);
                    }

                    viewHolder.image1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Recorded before any download, because pdfListener uses
                            // clickedPosition to find the message whose attachment it saves.
                            clickedPosition = position;

                            if (message.getAttachments().size() > 1) {
                                Intent intent = new Intent(context, ChannelMessageActivity.class);
                                intent.putExtra("MESSAGE", new Gson().toJson(message).toString());
                                Logger.logger("MESSAGE:" + new Gson().toJson(message).toString());
                                context.startActivity(intent);
                            } else {
                                // Passes attachment 0's stored file name, checked as a local path,
                                // and its remote URL, used only if the file is missing.
                                fetchMediaAttachMent(message.getAttachments().get(0).getFileName(), message.getAttachments().get(0).getUrl());
                            }
                        }
                    });

                    if (message.getAttachments().size() > 1) {
                        if (message.getAttachments().get(1).getMimeType().equalsIgnoreCase("application/pdf")) {
                            viewHolder.image2.setScaleType(ScaleType.CENTER);
                            Glide.with(context).load(R.drawable.pdf_icon).into(viewHolder.image2);
                        }
                    }
                }
                viewHolder.lyImages.getLayoutParams().height = ChannelFragment.viewHeight;
                String mimeType = message.getAttachments().get(i).getMimeType();
                // Images are recognised by the exact type "image/jpg" or a type containing "jpeg"
                // or "png"; other types skip loadImage, and their icons are set above.
                boolean isImage = mimeType.equalsIgnoreCase("image/jpg") || mimeType.contains("jpeg") || mimeType.contains("png");

                switch (i) {
                    case 0:
                        Logger.logger("url Image 1  = " + attachmentData);
                        if (isImage)
                            loadImage(attachmentData, viewHolder.image1);

                    case 1:
                        if (isImage)
                            loadImage(attachmentData, viewHolder.image2);

                    case 2:
                        // The third tile shows how many attachments are left beyond the first two.
                        // For example, 5 attachments give "+3", and with exactly 3 the overlay
                        // stays hidden.
                        int attchmentLength = message.getAttachments().size();
                        Logger.logger("url Image 3  = " + attchmentLength);
                        if (attchmentLength > 2) {
                            TextView textPlus = rowView.findViewById(R.id.textPlus);
                            textPlus.setVisibility(View.VISIBLE);
                            attchmentLength = attchmentLength - 2;
                            textPlus.setText("+" + attchmentLength);

                            if (isImage)
                                loadImage(attachmentData, viewHolder.image3);
                        } else {
                            if (isImage)
                                loadImage(attachmentData, viewHolder.image3);
                        }
                        break;
                }
            }
        }

        // The long-press handler returns false, so the press is not marked as consumed.
        viewHolder.root.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                createMyOptionsMenu(message);
                return false;
            }
        });

        // Tapping anywhere else on the row opens the full message, sent as JSON under the
        // "MESSAGE" extra.
        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChannelMessageActivity.class);
                intent.putExtra("MESSAGE", new Gson().toJson(message).toString());
                Logger.logger("MESSAGE:" + new Gson().toJson(message).toString());
                context.startActivity(intent);
            }
        });
        return rowView;
    }

    /**
     * Picks the source by checking whether the string is an existing file: a local path is loaded
     * from disk, and anything else is handed to Picasso as a URL. The photo icon shows until
     * loading finishes.
     */
    public void loadImage(String attachmentData, ImageView imageView) {
        File file = new File(attachmentData);
        if (file.exists()) {
            Picasso.get().load(file).placeholder(R.drawable.photo_icon).into(imageView);
        } else {
            Picasso.get().load(attachmentData).placeholder(R.drawable.photo_icon).into(imageView);
        }
    }

    /**
     * Holds the subviews found in getView. A layout that lacks a view leaves that field null,
     * which is why image views are touched only when attachments exist.
     */
    static class ViewHolder {
        public TextView editText;
        public ImageView image1;
        public ImageView image2;
        public ImageView image3;
        public ImageView imgPlay1;
        public ImageView imgPlay2;
        public TextView textMessage;
        public TextView time;
        public Button viewMessageButton;
        public TextView createdBy;
        public TextView homeworkType;
        public LinearLayout lyleft;
        public LinearLayout lyright;
        public LinearLayout lyImages;
        public LinearLayout root;
    }

    /**
     * Receives a downloaded PDF for the row at clickedPosition and always works on that message's
     * first attachment.
     */
    private CustomListener.GetRecordedVWeetListener pdfListener = new CustomListener.GetRecordedVWeetListener() {
        public void onSuccess(byte[] recVweet, long loggedInUserId) {
            try {
                File folder = new File(StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Attachments/");
                if (!folder.exists()) {
                    folder.mkdir();
                }

                Logger.logger("getFileName = " + data.get(clickedPosition).getAttachments().get(0).getFileName());
                String fileName = IOUtils.getNewFileName(data.get(clickedPosition).getAttachments().get(0).getFileName());

                // The saved name is IOUtils.getNewFileName of the stored name, then "_", the
                // attachment id and "SD_PDF.pdf"; for id 42 this ends in "_42SD_PDF.pdf".
                String attachFilePath = StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Attachments/" + fileName + "_" + data.get(clickedPosition).getAttachments().get(0).getAttachmentId() + "SD_PDF.pdf";
                File attachFile = new File(attachFilePath);
                FileOutputStream fos = new FileOutputStream(attachFile);

                fos.write(recVweet);
                fos.flush();
                fos.close();

                try {
                    SqliteHelper dba = AppRennonor.getSqliteHelper(loggedInUserId);
                    SqliteHelper.DatabaseHandler mOpenHelper = dba.mOpenHelper;
                    // The new local path replaces the attachment's file name in memory and in the
                    // database, so the next tap finds the file and opens it without downloading.
                    data.get(clickedPosition).getAttachments().get(0).setFileName(attachFilePath);
                    mOpenHelper.updateAttachMent(data.get(clickedPosition));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Opening happens after the database update; a failed update is only logged and
                // does not stop the PDF from opening.
                showPdfFile(attachFilePath);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError() {

        }
    };

    /**
     * Receives downloaded audio for the row at clickedPosition, saves it under the audio folder,
     * records the path, and then plays it.
     */
    private CustomListener.GetRecordedVWeetListener getAttachMentListener = new CustomListener.GetRecordedVWeetListener() {
        public void onSuccess(byte[] recVweet, long loggedInUserId) {
            try {
                File folder = new File(StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Audio/");
                if (!folder.exists()) {
                    folder.mkdir();
                }

                // The name is built from audioFileName, which fetchMedia set before starting the
                // download, plus "_", the attachment id and ".mp3".
                String recordedSoundFilePath = StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Audio/" + IOUtils.getNewFileName(audioFileName) +
                        "_" + data.get(clickedPosition).getAttachments().get(0).getAttachmentId() + ".mp3";

                Logger.logger("recordedSoundFilePath = " + recordedSoundFilePath);

                File recordedSoundFile = new File(recordedSoundFilePath);
                FileOutputStream fos = new FileOutputStream(recordedSoundFile);
                fos.write(recVweet);
                fos.flush();
                fos.close();

                try {
                    SqliteHelper dba = AppRennonor.getSqliteHelper(loggedInUserId);
                    SqliteHelper.DatabaseHandler mOpenHelper = dba.mOpenHelper;
                    // Storing the saved path lets later taps pass an existing file to fetchMedia
                    // and play it without downloading.
                    data.get(clickedPosition).getAttachments().get(0).setFileName(recordedSoundFilePath);
                    mOpenHelper.updateAttachMent(data.get(clickedPosition));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The player may still hold an earlier source or paused state, so it is reset
                // before the new data source is set.
                mp.reset();
                mp.setDataSource(recordedSoundFilePath);
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Below Android O without write permission, permission is requested and playback
                // is skipped for this tap; otherwise the file is prepared, started, and given the
                // completion listener.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE);
                } else {
                    mp.prepare();
                    mp.start();
                    mp.setOnCompletionListener(listener);
                }

            } catch (Exception e) {
                e.printStackTrace();

                // On any failure the tile that showed the stop icon goes back to the play icon.
                Picasso.get().load(R.drawable.btn_play).resize(150, 150).centerInside().into(lastView);
            }
        }

        @Override
        public void onError() {

        }
    };

    /**
     * Shared by both playback paths: on completion the icon is restored and the player is reset,
     * ready for the next source.
     */
    OnCompletionListener listener = new OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            Picasso.get().load(R.drawable.btn_play).resize(150, 150).centerInside().into(lastView);
            mp.reset();
        }
    };

    /**
     * The first argument is checked as a local file path and opened directly if present; otherwise
     * the second is given to the download task, whose bytes go to pdfListener.
     */
    private void fetchMediaAttachMent(String url, String audioFile) {
        if (url != null && new File(url).exists()) {
            showPdfFile(url);
        } else {
            NewWallTask.FetchAttachment fabh = new NewWallTask.FetchAttachment(
                    new WeakReference<Context>(context), pdfListener, audioFile, loggedInUserId);
            fabh.fetchAttachment();
        }
    }

    /**
     * Opens a PDF in an external viewer. A missing file only shows a toast, and if no activity can
     * handle the intent, the app's own PDF viewer opens instead.
     */
    @SuppressLint("NewApi")
    private void showPdfFile(String url) {
        File file = new File(url);
        try {
            if (file.exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From Android N on, the file is shared through a content URI from
                    // FileProvider, using the authority made from the package name plus
                    // ".provider".
                    Uri apkURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                    Intent target = new Intent(Intent.ACTION_VIEW);

                    // Read and write access to the URI is granted to each package that resolves a
                    // view intent, before the data and type are set.
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, apkURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    target.setDataAndType(apkURI, "application/pdf");
                    context.startActivity(target);
                } else {
                    // Older versions pass a plain file URI, which those versions accept.
                    Uri path = Uri.fromFile(file);
                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                    pdfIntent.setDataAndType(path, "application/pdf");
                    pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    context.startActivity(pdfIntent);
                }
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.file_not_exists), Toast.LENGTH_SHORT).show();
            }
        } catch (ActivityNotFoundException e) {
            try {
                // Fallback when no app can view PDFs: the path is passed to the in-app viewer
                // under its file-name extra.
                Intent nextScreen = new Intent(context, MyPDFViewerActivity.class);
                nextScreen.putExtra("net.sf.andpdf.extra.PDFFILENAME", url);
                Logger.logger("PDF PATH=" + url);
                context.startActivity(nextScreen);

            } catch (Exception st) {
                st.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles playback for an audio tile. Tapping the playing row pauses and returns. Tapping
     * another row pauses the current one, moves the stop icon to the new tile, and then plays the
     * local file or downloads it first.
     */
    private void fetchMedia(ImageView imageView, String url, int position) {
        Logger.logger("fetchMedia");
        if (mp != null && mp.isPlaying()) {
            mp.pause();
            // The same row counts as a stop request: its icon goes back to play and nothing new
            // starts.
            if (clickedPosition == position) {
                Picasso.get().load(R.drawable.btn_play).resize(150, 150).centerInside().into(imageView);
                return;
            }
        }
        // The previous tile is reset to play before the new tile gets the stop icon, so only one
        // tile shows stop.
        if (lastView != null) {
            Picasso.get().load(R.drawable.btn_play).resize(150, 150).centerInside().into(lastView);
        }
        Picasso.get().load(R.drawable.btn_record_stop).resize(150, 150).centerInside().into(imageView);
        lastView = imageView;
        clickedPosition = position;
        // The icon and clickedPosition are updated even when url is null; only the playback step
        // is skipped.
        if (url == null) {
            return;
        }
        File volleryFile = new File(url);
        // A string that is not an existing file is treated as remote. audioFileName is saved
        // first, because the callback builds the local name from it.
        if (!volleryFile.exists()) {

            String audioAttachment = data.get(position).getAttachments().get(0).getUrl();
            audioFileName = data.get(position).getAttachments().get(0).getFileName();
            NewWallTask.FetchAttachment fabh = new NewWallTask.FetchAttachment(
                    new WeakReference<Context>(context), getAttachMentListener, url, loggedInUserId);
            fabh.fetchAttachment();
        } else {
            try {
                // An existing local file plays at once; if it fails, the tile goes back to the
                // play icon.
                mp.reset();
                mp.setDataSource(url);
                mp.prepare();
                mp.start();
                mp.setOnCompletionListener(listener);
            } catch (Exception e) {
                e.printStackTrace();
                Picasso.get().load(R.drawable.btn_play).resize(150, 150).centerInside().into(lastView);
            }
        }
    }

    /**
     * Stops any playback and resets the player but does not release it, so the same instance can
     * still be used.
     */
    public void releaseMediaPlayer() {
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.reset();
        }
    }

    /**
     * Builds the long-press menu: Delete for roles other than "user", and Copy only for messages
     * with no attachments.
     */
    private void createMyOptionsMenu(final ChannelMessage channelMessage) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        builderSingle.setTitle(context.getResources().getString(R.string.select_an_option));

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice);

        if (!(UserPreferenceManager.Companion.forUser(loggedInUserId,context).getUserRole().equals("user"))) {
            arrayAdapter.add(context.getString(R.string.delete));
        }
        if (channelMessage.getAttachments() == null || channelMessage.getAttachments().size() == 0) {
            arrayAdapter.add(context.getResources().getString(R.string.copy));
        }

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                // Choices are matched by their label, either the English word or the localised
                // string, because the adapter holds only strings.
                if (strName.equalsIgnoreCase("Copy") || strName.equals(context.getResources().getString(R.string.copy))) {
                    ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("label", channelMessage.getText());
                    // Only the message text goes to the clipboard, so attachments are never
                    // copied.
                    clipboardManager.setPrimaryClip(clipData);

                } else if (strName.equalsIgnoreCase("Forward") || strName.equals(context.getResources().getString(R.string.forward))) {

                    if (channelMessage.getAttachments().size() > 0) {
                        Toast.makeText(context, context.getResources().getString(R.string.comming_soon), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent i = new Intent(context, ChannelListActivityKotlin.class);
                        i.putExtra("forword", channelMessage);
                        context.startActivity(i);
                        ((Activity) context).finish();
                    }

                } else if (strName.equalsIgnoreCase("Delete") || strName.equals(context.getResources().getString(R.string.delete))) {
                    deleteMessage(channelMessage);

                }
            }
        });

        builderSingle.show();
    }


    /**
     * Asks the server to delete the message; nothing changes locally until the request succeeds.
     */
    protected void deleteMessage(final ChannelMessage wall) {

        IAsyncTaskCompleteListener<ResponseData> servercallback = new IAsyncTaskCompleteListener<ResponseData>() {

            @Override
            public void OnTaskSuccess(ResponseData res, int requestCode) {

                SqliteHelper dba = AppRennonor.getSqliteHelper(loggedInUserId);
                SqliteHelper.DatabaseHandler mOpenHelper = dba.mOpenHelper;
                // After success the message and its notification entry are deleted from the local
                // database, then the row is removed from the adapter, which refreshes the list.
                mOpenHelper.deleteChannelMessage(wall);
                mOpenHelper.deleteNotificationMessage(wall);
                remove(wall);

            }

            @Override
            public void OnTaskError(ResponseData res, int requestCode) {

            }
        };

        // The loader stays visible while the request runs, and servercallback handles the result.
        GetDataFromServer requestGetData = new GetDataFromServer(servercallback, 1, 4);
        requestGetData.setLoader(true);
        requestGetData.InitialiseRequest(context, "https://int.diary-service.example/api/channelMessages/" + wall.getMessageId(), null, loggedInUserId);
    }
}
