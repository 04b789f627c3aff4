/*
 * Binds each message attachment to a list row that shows a picture, a video thumbnail with a play
 * button, or a file-type icon, along with the attachment's tags, and handles taps on those rows.
 * Pictures load from the app's external files folder when a saved copy exists; otherwise they are
 * downloaded and saved, and the row is then redrawn from that copy. Audio and other files are
 * downloaded through NewWallTask.FetchAttachment. The two listener classes write the bytes under a
 * School Diary media folder, update the attachment in the database, and then play the audio or
 * hand the file to a viewer app. A single MediaPlayer field is shared by all rows, and
 * FullScreenDialog pages through the message's images.
 */
package com.rennonor.SchoolDiary.adapter;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.PicassoExtensionsKt;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.v3.VimeoWebView;
import com.rennonor.SchoolDiary.async.NewWallTask;
import com.rennonor.SchoolDiary.datalayer.TagQueries;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.dialogs.TagsBottomSheet;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.AllAttachmentTags;
import com.rennonor.SchoolDiary.pojo.Attachment;
import com.rennonor.SchoolDiary.pojo.AttachmentTag;
import com.rennonor.SchoolDiary.pojo.TagAssignedType;
import com.rennonor.SchoolDiary.pojo.TagType;
import com.rennonor.SchoolDiary.pojo.Tags;
import com.rennonor.SchoolDiary.util.BitmapUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;
import com.rennonor.SchoolDiary.util.StorageUtil;
import com.rennonor.SchoolDiary.view.TouchImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import layout.ChannelFullScreenAdapter;

public class ChannelDetailAdapter extends BaseAdapter {
    Context context;
    private long loggedInUserId;
    private List<Attachment> attachments;
    private LayoutInflater inflater;
    /**
     * Shared by every row. fetchMedia and AttachmentListener replace it with a new player for each
     * playback, and releaseMediaPlayer stops and resets whichever instance is current at the time.
     */
    private MediaPlayer mp;
    /**
     * Icon of the row whose audio was started most recently. It is switched back to the play image
     * when another row starts, when playback completes, or when starting fails.
     */
    private ImageView lastView;
    private Long messageId;
    private ArrayList<AllAttachmentTags> attachmentTags;
    /**
     * Read once when the adapter is built. Every media path below is this folder plus a School
     * Diary subfolder.
     */
    private String root = StorageUtil.INSTANCE.getExternalFilesDir().getPath();
    /**
     * Tag ids whose names setTagName lists first, in bold black.
     */
    private ArrayList<Long> filtereIdList;
    private ArrayList<Tags> tagNames;
    private FirebaseAnalytics firebaseAnalytics;

    public ChannelDetailAdapter(Context context, List<Attachment> attachments, Long tglMessgeId, MediaPlayer mp, ArrayList<AllAttachmentTags> attachmentTags, ArrayList<Tags> tagNames, ArrayList<Long> filtereIdList, long loggedInUserId) {
        this.context = context;
        this.attachments = attachments;
        this.loggedInUserId = loggedInUserId;
        this.mp = mp;
        this.messageId = tglMessgeId;
        this.attachmentTags = attachmentTags;
        this.filtereIdList = filtereIdList;
        this.tagNames = tagNames;
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this.context);

    }

    @Override
    public int getCount() {

        return attachments.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are bound straight from attachments by position in getView, so no item object or id
        // is supplied here.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A fresh row is inflated on every call and the passed-in view is not reused, so every
        // listener, icon and tag label below is set from scratch for this position.
        final Attachment attachment = attachments.get(position);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.channel_full_image, parent, false);
        final ImageView imageAttachment = view.findViewById(R.id.imageAttachment);
        ImageView imgDisplay = view.findViewById(R.id.imgDisplay);
        TextView tagsName = view.findViewById(R.id.tagsName);
        ImageView tagIcon = view.findViewById(R.id.tagIcon);
        TextView mFiletype = (TextView) view.findViewById(com.rennonor.R.id.fileName);
        RelativeLayout relativeLayout = view.findViewById(R.id.attachmentNameLayout);
        ImageView imgPlay = view.findViewById(R.id.imgPlay);
        Button tagBtn = view.findViewById(R.id.tagBtn);
        final String filename = IOUtils.getFileName(attachment.getFileName());

        // Only the part of the MIME type before the first slash is tested, and only for being
        // contained in the literal. For example, "audio/mpeg" gives "audio" and matches, and
        // "application/msword" gives "application" and takes the PDF-style route. These rows put
        // the name under the icon; all other rows show it in the attachment name bar.
        if ("audio/mp3".contains(attachment.getMimeType().split("/")[0]) || "application/pdf".contains(attachment.getMimeType().split("/")[0])) {
            mFiletype.setText(IOUtils.getFileNameWithoutUnderscore(filename));
        } else {
            relativeLayout.setVisibility(View.VISIBLE);
            TextView textView = view.findViewById(R.id.attachmentName);
            textView.setText(IOUtils.getFileNameWithoutUnderscore(filename));
            Logger.logger("Dev file name:-  "+ IOUtils.getFileNameWithoutUnderscore(filename));
        }
        // The play button is made visible only for video rows, so this only ever opens the
        // attachment URL in VimeoWebView.
        imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, VimeoWebView.class);
                intent.putExtra("link", ""+attachment.getUrl());
                context.startActivity(intent);
            }
        });
        imageAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Audio toggles playback in place. Every other type is opened through
                // fetchMediaAttachMent, which downloads it first when no local file exists.
                if ("audio/mp3".contains(attachment.getMimeType().split("/")[0])) {
                    fetchMedia(imageAttachment, attachment);
                } else if ("application/pdf".contains(attachment.getMimeType().split("/")[0])) {
                    fetchMediaAttachMent(attachment);
                } else {
                    fetchMediaAttachMent(attachment);
                }
            }
        });
        imgDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog receives the whole attachment list and keeps only the images itself.
                // The cast requires this adapter's context to be a FragmentActivity.
                FullScreenDialog newFragment = new FullScreenDialog(attachment.getAttachmentId(), attachments, loggedInUserId, context);
                FragmentTransaction ft = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();

                newFragment.show(ft, "txn_tag");

            }
        });

        /*-----------set all tags name to attachments for display-------------*/

        ArrayList<AttachmentTag> appliedTagName = new ArrayList<AttachmentTag>();
        // An attachment can appear in several AllAttachmentTags entries; the tags from every entry
        // whose id matches are merged before display.
        for (int j = 0; j < attachmentTags.size(); j++) {
            if (attachment.getAttachmentId() == attachmentTags.get(j).getAttachmentId()) {
                appliedTagName.addAll(attachmentTags.get(j).getAttachmentTags());
            }
        }
        // Half the screen width, with scrolling, so a long tag list scrolls inside the label
        // instead of widening the row.
        tagsName.setWidth((context).getResources().getDisplayMetrics().widthPixels/2);
        tagsName.setMovementMethod(new ScrollingMovementMethod());
        StringBuilder tags = setTagName(appliedTagName,filtereIdList);
        // The tag icon stays at its layout default when there are no tags; onTagAsigned is the
        // method that hides it again.
        if (tags.length() != 0) {
            tagIcon.setVisibility(View.VISIBLE);
            tagsName.setText(Html.fromHtml(tags.toString()));
        }


        // The tag button opens the tag picker for this attachment and position, then logs an
        // analytics event.
        tagBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tagBottomSheetDialog(attachment, position);

                Bundle bundle = new Bundle();
                bundle.putString("EVENT_TEXT", "Notice board detailed view tag button clicked");
                firebaseAnalytics.logEvent("TAG_BUTTON_CLICKED", bundle);
            }
        });


        String filePath = null;
        // The same type tests as above choose the media subfolder. Rows that are not images or
        // video also get a fixed-size icon in place of a picture.
        if ("image/jpg".contains(attachment.getMimeType().split("/")[0]) || attachment.getMimeType().contains("png") || attachment.getMimeType().contains("jpeg")) {
            filePath = root + "/School Diary/Media/School Diary Images/";
        } else if ("audio/mp3".contains(attachment.getMimeType().split("/")[0])) {
            filePath = root + "/School Diary/Media/School Diary Audio/";

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins and the 100 by 100 icon size are repeated in the PDF and generic
            // branches, so the three kinds of icon rows line up.
            layoutParams.setMargins(30, 90, 30, 80);
            imageAttachment.setLayoutParams(layoutParams);
            imageAttachment.setVisibility(View.VISIBLE);
            mFiletype.setVisibility(View.VISIBLE);
            Picasso.get().load(R.drawable.btn_play).resize(100, 100).into(imageAttachment);

        } else if ("video/mp4".contains(attachment.getMimeType().split("/")[0])) {
            filePath = root + "/School Diary/Media/School Diary Video/";
            imgPlay.setVisibility(View.VISIBLE);

        } else if ("application/pdf".contains(attachment.getMimeType().split("/")[0])) {
            filePath = root + "/School Diary/Media/School Diary Attachments/";

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(30, 90, 30, 80);
            imageAttachment.setLayoutParams(layoutParams);
            imageAttachment.setVisibility(View.VISIBLE);
            mFiletype.setVisibility(View.VISIBLE);
            Picasso.get().load(R.drawable.pdf_icon).resize(100, 100).centerInside().into(imageAttachment);
        } else {

            filePath = root + "/School Diary/Media/School Diary Attachments/";

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(30, 90, 30, 80);
            imageAttachment.setLayoutParams(layoutParams);
            imageAttachment.setVisibility(View.VISIBLE);
            mFiletype.setVisibility(View.VISIBLE);
            // getFileIcon maps the MIME type to a drawable resource id, which Picasso loads like
            // any other resource.
            int filetype = IOUtils.getFileIcon(attachment.getMimeType());
            Picasso.get().load(filetype).resize(100, 100).centerInside().into(imageAttachment);
        }
        // A stored file name means the attachment was saved before. Videos still load their
        // thumbnail URL, cropped to 150 by 150, and every other type looks for a saved picture.
        if (attachment.getFileName() != null) {
            if (attachment.getMimeType().equalsIgnoreCase("video/mp4")) {
                Picasso.get().load(attachment.getThumbUrl()).resize(150, 150).centerCrop().into(imgDisplay);
            } else {
                loadImageFromLocal(imgDisplay, attachment, filePath);
            }

        } else {

            // No stored name yet: images are downloaded and saved, while audio waits for a tap.
            if ("image/jpg".contains(attachment.getMimeType().split("/")[0]) || attachment.getMimeType().contains("png") || attachment.getMimeType().contains("jpeg")) {
                loadImage(attachment, imgDisplay);
            } else if ("audio/mp3".contains(attachment.getMimeType().split("/")[0])) {
                // audio is fetched when its icon is tapped
            } else if ("application/pdf".contains(attachment.getMimeType().split("/")[0])) {
                // Binding such a row starts the download at once, and PdfAttachmentListener opens
                // a viewer when the bytes arrive.
                fetchMediaAttachMent(attachment);
            }
        }

        return view;
    }

    /**
     * Looks only in the images folder, under the name from getChannelNewFileName. A file found
     * there is passed to BitmapUtils.scanFile and shown from disk; when none is found, loadImage
     * downloads the picture and saves it.
     */
    private void loadImageFromLocal(ImageView imgMedia, Attachment attachment, String filePath) {

        File file = new File(root + "/School Diary/Media/School Diary Images/" + getChannelNewFileName(attachment));
        if (file.exists()) {
            BitmapUtils.scanFile(context, root + "/School Diary/Media/School Diary Images/" + getChannelNewFileName(attachment));
            Picasso.get().load(file).into(imgMedia);
        } else {
            File thumbFile = new File(root + "/School Diary/Media/School Diary Images/" + getChannelNewFileName(attachment));
            if (thumbFile.exists()) {
                BitmapUtils.scanFile(context, root + "/School Diary/Media/School Diary Images/" + getChannelNewFileName(attachment));
                Picasso.get().load(thumbFile).into(imgMedia);
            } else {
                loadImage(attachment, imgMedia);
            }
        }

    }

    /**
     * Drops the last extension and appends "_" plus the attachment id and an extension taken from
     * the MIME type. For example, "notes.pdf" with id 42 and type application/pdf gives "notes_42"
     * plus that extension. The audio save and lookup paths both use this, so they always agree.
     */
    private String getNewFileName(Attachment att) {
        String name = att.getFileName();
        if (name.lastIndexOf('.') != -1) {
            name = name.substring(0, att.getFileName().lastIndexOf('.'));
        }
        name = name + "_" + att.getAttachmentId() + "." + IOUtils.getFileExtension(att.getMimeType());
        return name;
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved first. A name such as
     * "../x" under the audio folder resolves outside it and raises IOException before anything is
     * written.
     */
    private static void ensureInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("File is outside of directory: " + file.getPath());
        }
    }

    /**
     * Like getNewFileName, but the id is not appended again when the base name already contains
     * it. For example, "photo_42.jpg" with id 42 keeps the base "photo_42", while "photo.jpg"
     * becomes "photo_42". This keeps repeated saves from stacking suffixes.
     */
    private String getChannelNewFileName(Attachment att) {
        String name = att.getFileName();
        if (name.lastIndexOf('.') != -1) {
            name = name.substring(0, att.getFileName().lastIndexOf('.'));
        }
        if (name.contains(String.valueOf(att.getAttachmentId()))) {
            name = name + "." + IOUtils.getFileExtension(att.getMimeType());
        } else {
            name = name + "_" + att.getAttachmentId() + "." + IOUtils.getFileExtension(att.getMimeType());
        }
        return name;
    }

    /**
     * The file name doubles as a local path: once PdfAttachmentListener has stored the full saved
     * path, later taps open that file directly instead of downloading it again.
     */
    private void fetchMediaAttachMent(Attachment att) {
        String name = att.getFileName();
        String file = att.getUrl();
        if (name != null && new File(name).exists()) {
            showPdfFile(name, att.getMimeType());
        } else {
            PdfAttachmentListener attachmentListener = new PdfAttachmentListener();
            attachmentListener.reference = att;
            NewWallTask.FetchAttachment fetcher = new NewWallTask.FetchAttachment(
                    new WeakReference<Context>(context), attachmentListener, file, loggedInUserId);
            fetcher.fetchAttachment();
        }

    }

    /**
     * Runs when a track ends and restores the play icon on the row that started it.
     */
    MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Picasso.get().load(R.drawable.btn_play).resize(150, 150).centerInside().into(lastView);
        }
    };

    /**
     * Opens the file with whatever app handles its type. A missing file or a missing viewer app
     * each produce a toast, and other failures are only logged.
     */
    private void showPdfFile(String name, String mimeType) {
        File file = new File(name);
        try {

            if (file.exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                    Intent mIntent = new Intent(Intent.ACTION_VIEW);
                    mIntent.setDataAndType(uri, IOUtils.getType(mimeType));

                    // Each app that can handle the intent is granted read and write access to the
                    // URI before the intent is started.
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(mIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(mIntent);
                } else {
                    Uri path = Uri.fromFile(file);

                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW);

                    pdfIntent.setDataAndType(path, IOUtils.getType(mimeType));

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


    /**
     * Stops the current player only while it is playing, then resets it to the idle state so it
     * can take a new data source.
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
     * The Kotlin extension downloads the URL into the image view and saves it under
     * getChannelNewFileName. The callback then records that name and redraws the list, so the next
     * getView for this row takes the local-file branch.
     */
    private void loadImage(final Attachment attachment, ImageView imgMedia) {

        PicassoExtensionsKt.loadAndSaveFromPicasso(imgMedia, attachment.getUrl(), getChannelNewFileName(attachment), attachment.getMimeType(), new Function2<Bitmap, Picasso.LoadedFrom, Unit>() {
            @Override
            public Unit invoke(Bitmap bitmap, Picasso.LoadedFrom from) {
                attachment.setFileName(getChannelNewFileName(attachment));
                notifyDataSetChanged();
                return Unit.INSTANCE;
            }
        }, null);
        Logger.logger("attachment.getUrl() = "+attachment.getUrl());

    }

    /**
     * Tapping while anything is playing pauses it, even if the audio belongs to another row. A
     * later tap builds a new player from the file, so playback starts over instead of resuming.
     */
    private void fetchMedia(ImageView imgMedia, Attachment absoluteFilePath) {

        if (mp.isPlaying()) {
            mp.pause();
            Picasso.get().load(R.drawable.btn_play).resize(150, 150).centerInside().into(imgMedia);
        } else {

            // Only one row shows the stop icon at a time: the previous row is reset before this
            // one is marked.
            if (lastView != null)
                Picasso.get().load(R.drawable.btn_play).resize(150, 150).centerInside().into(lastView);
            Picasso.get().load(R.drawable.btn_record_stop).resize(150, 150).centerInside().into(imgMedia);
            lastView = imgMedia;

            // This is the same folder and name that AttachmentListener writes to, so audio
            // downloaded on one tap is played from disk on the next.
            String audioPath = StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Audio/" + getNewFileName(absoluteFilePath);
            if (!new File(audioPath).exists()) {
                String file = absoluteFilePath.getUrl();

                AttachmentListener attachmentListener = new AttachmentListener();
                attachmentListener.reference = absoluteFilePath;
                NewWallTask.FetchAttachment fetcher = new NewWallTask.FetchAttachment(
                        new WeakReference<Context>(context), attachmentListener, file, loggedInUserId);
                fetcher.fetchAttachment();
            } else {

                try {
                    mp = new MediaPlayer();
                    mp.setDataSource(audioPath);
                    mp.prepare();
                    mp.start();
                    // Set after start so the completion callback restores the play icon on
                    // lastView.
                    mp.setOnCompletionListener(listener);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    Picasso.get().load(R.drawable.btn_play).resize(150, 150).centerInside().into(lastView);
                }
            }
        }
    }

    /**
     * Receives downloaded audio bytes for the attachment held in reference, saves them, records
     * the attachment in the database and plays the saved file. Any failure is logged and resets
     * the last row's icon to play.
     */
    private class AttachmentListener implements CustomListener.GetRecordedVWeetListener {
        Object reference;

        @Override
        public void onSuccess(byte[] bytes, long userId) {

            try {
                Attachment ref = (Attachment) reference;

                File storageDir = new File(StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Audio/");
                if (!storageDir.exists()) {
                    storageDir.mkdirs();
                }

                String path = StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Audio/" + getNewFileName(ref);
                File fileData = new File(path);
                // The write happens only after the target is confirmed to lie inside the audio
                // folder.
                ensureInsideDirectory(storageDir, fileData);
                try (FileOutputStream fos = new FileOutputStream(fileData)) {
                    fos.write(bytes);
                    fos.flush();
                }

                // A database update failure is logged and does not stop playback of the file just
                // saved.
                try {
                    AppRennonor.getSqliteHelper(userId).mOpenHelper.updateAttachMent(ref);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mp = new MediaPlayer();
                mp.setDataSource(path);
                mp.prepare();
                mp.start();
                mp.setOnCompletionListener(listener);

            } catch (Exception e) {
                e.printStackTrace();
                Picasso.get().load(R.drawable.btn_play).resize(150, 150).centerInside().into(lastView);
            }
        }

        @Override
        public void onError() {

        }
    }

    /**
     * Receives the bytes for a non-audio attachment, saves them, stores the saved path as the
     * attachment's file name in the database, and opens it through showPdfFile. Failures and
     * download errors show the "file not exists" toast.
     */
    private class PdfAttachmentListener implements CustomListener.GetRecordedVWeetListener {
        private Object reference;

        @Override
        public void onSuccess(byte[] bytes, long userId) {
            try {
                Attachment ref = (Attachment) reference;

                File storageDir = new File(StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Attachments/");
                if (!storageDir.exists()) {
                    storageDir.mkdirs();
                }

                String path = "";
                File baseDir = storageDir;
                String legacyDir = "/storage/emulated/0/School Diary/Media/School Diary Attachments";
                // When the stored name is already a full path inside the legacy shared-storage
                // folder, getNewFileName keeps that folder. The base for the inside-directory
                // check is then cut to end at the legacy folder, so the check still passes. Every
                // other name is saved under the app's attachments folder.
                if (ref.getFileName().contains(legacyDir)) {
                    path = getNewFileName(ref);
                    baseDir = new File(ref.getFileName().substring(0, ref.getFileName().indexOf(legacyDir) + legacyDir.length()));
                } else {
                    path = StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Attachments/" + getNewFileName(ref);
                }
                File fileData = new File(path);
                ensureInsideDirectory(baseDir, fileData);
                try (FileOutputStream fos = new FileOutputStream(fileData)) {
                    fos.write(bytes);
                    fos.flush();
                }

                try {

                    SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(userId).mOpenHelper;
                    // Storing the full path is what lets fetchMediaAttachMent find the file on
                    // later taps.
                    ref.setFileName(path);
                    db.updateAttachMent(ref);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showPdfFile(path, ref.getMimeType());
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, context.getResources().getString(R.string.file_not_exists), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError() {
            Toast.makeText(context, context.getResources().getString(R.string.file_not_exists), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Toggles one tag on the attachment given by tag.getAttachmentId() and redraws the tag label
     * inside the given row view. If any tag in a matching entry has the same tag id, the tag is
     * removed with List.remove, which matches by equals; otherwise it is added. The icon is hidden
     * when no tags remain.
     */
    public void onTagAsigned(AttachmentTag tag, View view) {
        TextView tagsName = view.findViewById(R.id.tagsName);
        ImageView viewById = view.findViewById(R.id.tagIcon);

        ArrayList<AttachmentTag> appliedTagName = new ArrayList<AttachmentTag>();
        boolean value = false;
        for (int j = 0; j < attachmentTags.size(); j++) {
            if (attachmentTags.get(j).getAttachmentId() == tag.getAttachmentId()) {
                for (int k = 0; k < attachmentTags.get(j).getAttachmentTags().size(); k++) {
                    if (attachmentTags.get(j).getAttachmentTags().get(k).getTagId() == tag.getTagId()) {
                        value = true;
                    }
                }
                if (value) {
                    attachmentTags.get(j).getAttachmentTags().remove(tag);
                } else {
                    attachmentTags.get(j).getAttachmentTags().add(tag);
                }
                appliedTagName.addAll(attachmentTags.get(j).getAttachmentTags());
            }
        }
        StringBuilder tags = setTagName(appliedTagName,filtereIdList);
        if (tags.length() != 0) {
            viewById.setVisibility(View.VISIBLE);
        } else {
            viewById.setVisibility(View.GONE);
        }
        tagsName.setText(Html.fromHtml(tags.toString()));
    }

    /**
     * The tag picker receives every notice board tag, one-element lists holding this message id
     * and this attachment id, and the row position, so the assignment can be matched back to this
     * row.
     */
    private void tagBottomSheetDialog(Attachment attachment, Integer adapterPosition) {
        ArrayList<Tags> allTags = new TagQueries().getAllNoticeBoardTags(loggedInUserId);
        ArrayList<Long> tglMessageIds = new ArrayList<Long>();
        ArrayList<Long> attachmentIds = new ArrayList<Long>();
        tglMessageIds.add(messageId);
        attachmentIds.add(attachment.getAttachmentId());
        TagsBottomSheet bottomSheet = TagsBottomSheet.Companion.newInstance(10);
        bottomSheet.show(((AppCompatActivity) context).getSupportFragmentManager(), bottomSheet.getTag());
        bottomSheet.setTagType(TagType.TYPE_TAGS_ASSIGN);
        bottomSheet.setTagList(allTags);
        bottomSheet.setTagAssignedType(TagAssignedType.ATTACHMENT_TAGS);
        bottomSheet.setMessageIds(tglMessageIds);
        bottomSheet.setAttachmentIds(attachmentIds);
        bottomSheet.setAdapterPosition(adapterPosition);
        bottomSheet.setLoggedInUserId(loggedInUserId);
    }

    /**
     * Builds HTML with the filtered tags first in bold black, each followed by ", ", and then the
     * remaining names. For example, tags [B, A] with only A filtered give bold A followed by ", B,
     * " in the first passes. When k reaches the last tag, A, the name is already present, so the
     * comma before the final space is removed, leaving bold A, then ", B ".
     */
    private StringBuilder setTagName(ArrayList<AttachmentTag> attachmentTags,ArrayList<Long> filterIds) {
        StringBuilder stringBuilder = new StringBuilder();
            for (int j = 0; j < attachmentTags.size(); j++) {
                for(int i = 0; i < filterIds.size(); i++){
                if (attachmentTags.get(j).getTagId() == filterIds.get(i)) {
                    stringBuilder.append("<font color='black'><b>" + attachmentTags.get(j).getTagName() + "</b></font>");
                    stringBuilder.append(", ");
                }
               }
            }

        for (int k = 0; k < attachmentTags.size(); k++) {
            // Presence is a substring test on the built text, so a name already written in bold is
            // not written a second time.
            if (stringBuilder.toString().contains(attachmentTags.get(k).getTagName())) {
                if(k == attachmentTags.size()-1){
                    stringBuilder.replace(stringBuilder.length() - 2, stringBuilder.length() - 1, "");
                }
            } else {
                stringBuilder.append(attachmentTags.get(k).getTagName());

                if (k != (attachmentTags.size() - 1)) {
                    stringBuilder.append(", ");
                }
            }
        }
        return stringBuilder;
    }

    /**
     * Full-screen pager over the message's image attachments only, opened at the picture that was
     * tapped.
     */
    public static class FullScreenDialog extends DialogFragment {
        private Context context;
        private List<Attachment> attachments, oldData;
        private ChannelFullScreenAdapter adapter;
        private int position = 0;
        private long loggedInUserId;



        // The system recreates a showing dialog through this constructor after a rotation or a
        // process restore. The attachment list isn't kept, so that dialog closes and the picture is opened again.
        public FullScreenDialog() {
            this(0L, new ArrayList<Attachment>(), 0, null);
        }

        /**
         * position is first stored as the tapped picture's index in oldData. For example, with
         * [pdf, image A, image B] and B tapped, position is 2 while attachments holds [A, B].
         * onCreateView maps it to index 1.
         */
        public FullScreenDialog(Long attachmentId, List<Attachment> oldData, long loggedInUserId, Context context) {
            this.attachments = new ArrayList<Attachment>();
            this.oldData = oldData;
            for (int i = 0, count = oldData.size(); i < count; i++) {
                Attachment attachment = oldData.get(i);
                if (attachment.getMimeType().contains("image")) {
                    this.attachments.add(attachment);
                    if (attachment.getAttachmentId() == attachmentId) {
                        this.position = i;
                    }
                }
            }
            this.loggedInUserId = loggedInUserId;
            this.context = context;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(DialogFragment.STYLE_NORMAL, R.style.ActivityTheme);
            // A restored instance has no attachments, so it closes itself instead of showing an
            // empty pager.
            if (savedInstanceState != null) dismiss();
        }


        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.activity_fullscreen_view, container, false);
            ImageButton mBack = rootView.findViewById(R.id.btnBack);
            IOUtils.buttonEffectWhite(rootView.findViewById(R.id.btnBack));
            final ViewPager mPager = (ViewPager) rootView.findViewById(R.id.pager);
            TextView mImageNumber = rootView.findViewById(R.id.txtPicNumber);
            TextView mImageName = rootView.findViewById(R.id.txtPicName);
            ImageButton mForward = rootView.findViewById(R.id.btnForward);
            ImageButton mShare = rootView.findViewById(R.id.btnShare);
            // Forward, share, name and counter controls from the shared layout are hidden in this
            // view.
            mForward.setVisibility(View.GONE);
            mShare.setVisibility(View.GONE);
            mImageName.setVisibility(View.GONE);
            mImageNumber.setVisibility(View.GONE);
            adapter = new ChannelFullScreenAdapter(context, attachments, loggedInUserId);
            mBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // While the image view reports true, paging is disabled, so a pan or zoom on the
            // picture is not taken as a swipe to the next page.
            adapter.setTouchImageViewListener(new TouchImageView.TouchImageViewListener() {
                @Override
                public void onTouchUpdate(boolean flag) {
                    mPager.setEnabled(!flag);
                }
            });
            mPager.setAdapter(adapter);

            // Finds the tapped attachment's index among the filtered images by id, since position
            // still refers to oldData at this point.
            for (int i = 0, count = attachments.size(); i < count; i++) {
                if (attachments.get(i).getAttachmentId() == oldData.get(position).getAttachmentId()) {
                    position = i;
                }
            }
            mPager.setCurrentItem(position);
            return rootView;
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            // Stretches the dialog window to fill the screen once the window exists.
            if (dialog != null && dialog.getWindow() != null) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }

        @Override
        public void onCancel(@NonNull DialogInterface dialog) {
            super.onCancel(dialog);
        }
    }
}
