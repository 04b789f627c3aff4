/*
 * Shows one notice board message: its text as an HTML header above a list of its attachments.
 * onCreate parses the message from the intent's JSON, makes sure each attachment's image exists on
 * external storage or starts a Picasso download that saves it there, and reads each attachment's
 * tags. After a two-second delay it ranks the attachments by how many filtered tags they carry and
 * binds them to a ChannelDetailAdapter. One MediaPlayer is shared with the adapter and stopped
 * when the activity stops or is destroyed.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.adapter.ChannelDetailAdapter;
import com.rennonor.SchoolDiary.datalayer.TagQueries;
import com.rennonor.SchoolDiary.dialogs.TagsBottomSheet;
import com.rennonor.SchoolDiary.pojo.AllAttachmentTags;
import com.rennonor.SchoolDiary.pojo.Attachment;
import com.rennonor.SchoolDiary.pojo.AttachmentTag;
import com.rennonor.SchoolDiary.pojo.ChannelMessage;
import com.rennonor.SchoolDiary.pojo.Tags;
import com.rennonor.SchoolDiary.util.BitmapUtils;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.Logger;
import com.rennonor.SchoolDiary.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public class ChannelMessageActivity extends BaseActivity implements TagsBottomSheet.Listener {

    private Context context;
    private ListView listview;
    private ChannelDetailAdapter channelAdapter;
    /**
     * Created once in onCreate and passed to the adapter, so this activity and the adapter control
     * the same player.
     */
    private MediaPlayer mediaPlayer;
    private ChannelMessage message;
    private Gson gson = new Gson();
    /**
     * Base path for every local image file; all files live under its "School Diary/Media/School
     * Diary Images" folder.
     */
    private final String root;
    /**
     * Picasso holds Target objects only weakly, so this list keeps each download's target
     * reachable until one of its callbacks removes it; without it a target could be collected
     * before the image arrives.
     */
    private final List<Target> pendingTargets = new ArrayList<>();

    public ChannelMessageActivity() {
        root = StorageUtil.INSTANCE.getExternalFilesDir().getPath();
    }

    @Override
    public void onTagClicked(long tagId) {

    }

    @Override
    public void onTagAssigned(@NotNull AttachmentTag tag, int attachmentPosition) {
        // The list counts header views as positions, so the child index is the adapter position
        // plus the header count minus the first visible position; for example, position 5 with 3
        // first visible and 1 header gives child 3.
        int itemPosition = attachmentPosition - this.listview.getFirstVisiblePosition() + this.listview.getHeaderViewsCount();
        View v = this.listview.getChildAt(itemPosition);
        // A row scrolled off screen has no child view, so the tag is not drawn on any row in that
        // case.
        if (v == null) return;
        channelAdapter.onTagAsigned(tag, v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.channel_message_activity);
        context = this;
        mediaPlayer = new MediaPlayer();
        listview = findViewById(R.id.listview);

        Common.INSTANCE.showActionBar(this, getResources().getString(R.string.noticeboard), null);
        String jsonMessage = getIntent().getStringExtra("MESSAGE");
        // Tag ids the message list was filtered by; they drive the ranking below and are passed to
        // the adapter.
        ArrayList<Long> filteredTagList = (ArrayList) getIntent().getSerializableExtra("TagIds");
        message = gson.fromJson(jsonMessage, ChannelMessage.class);
        View header = LayoutInflater.from(this).inflate(R.layout_2.textview, null, false);
        TextView textView = header.findViewById(com.rennonor.R.id.title);
        // A null or empty text leaves the header blank.
        if (message.getText() != null && !message.getText().isEmpty()) {
            String content = "";
            // Plain newlines would collapse when parsed as HTML, so they become <br> tags first.
            content = message.getText().replace("\n", "<br>");
            textView.setText(content);
            // The flag-taking fromHtml exists only from API 24; older devices use the one-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textView.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
            } else {
                textView.setText(Html.fromHtml(content));
            }
        } else {
            textView.setText("");
        }
        FontUtils.setFont(context, textView, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_LARGE);
        // The header is list position 0, which is why onTagAssigned adds the header count when
        // mapping positions to rows.
        listview.addHeaderView(header);
        // Downloads run asynchronously and the delayed step below does not wait for them.
        loadAllImages();
        TagQueries tagQueries = new TagQueries();
        ArrayList<AllAttachmentTags> attachmentTags = new ArrayList<>();
        // Each attachment gets an entry keyed by its id holding this user's tags from TagQueries;
        // the ranking and the adapter read this list.
        for (int i = 0; i < message.getAttachments().size(); i++) {
            attachmentTags.add(new AllAttachmentTags(message.getAttachments().get(i).getAttachmentId(), tagQueries.getAttachmentTags(message.getAttachments().get(i).getAttachmentId(), loggedInUserId)));
        }

        setSupportProgressBarIndeterminateVisibility(true);
        // Until this runnable runs after 2000 ms, channelAdapter stays null, which is why onStop
        // and onDestroy check it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setSupportProgressBarIndeterminateVisibility(false);
                // Attachments matching the most filtered tags come first
                List<Attachment> out = CollectionsKt.sortedByDescending(message.getAttachments(), new Function1<Attachment, Comparable>() {
                    @Override
                    public Comparable invoke(final Attachment attachment) {
                        // Looks up the attachment's tag entry by id and scores it by how many of
                        // its tags are in the filter: tags {3, 7, 9} with filter [7, 9] score 2
                        // and sort ahead of a score of 1. The sort is stable, so ties keep their
                        // original order.
                        AllAttachmentTags tags = CollectionsKt.firstOrNull(attachmentTags, new Function1<AllAttachmentTags, Boolean>() {
                            @Override
                            public Boolean invoke(AllAttachmentTags allAttachmentTags) {
                                return allAttachmentTags.getAttachmentId() == attachment.getAttachmentId();
                            }
                        });
                        int score = 0;
                        // An attachment without a tag entry scores 0 and falls to the end.
                        if (tags == null) return 0;
                        for (AttachmentTag tag : tags.getAttachmentTags()) {
                            if (filteredTagList.contains(tag.getTagId()))
                                score++;
                        }
                        return score;
                    }


                });
                // The message now holds the ranked list, so adapter positions follow this order.
                message.setAttachments(out);
                ArrayList<Tags> allTags = tagQueries.getAllNoticeBoardTags(loggedInUserId);
                channelAdapter = new ChannelDetailAdapter(context, message.getAttachments(), message.getMessageId(), mediaPlayer, attachmentTags, allTags, filteredTagList, loggedInUserId);
                listview.setAdapter(channelAdapter);

            }
        }, 2000);


    }

    /**
     * For each attachment, looks for an existing file first by its stored name, then as
     * "<attachmentId>.<mime subtype>" (id 42 with image/jpeg gives "42.jpeg"); only when neither
     * exists, or no name is stored, is the image downloaded. The mime type is expected to contain
     * a '/'.
     */
    private void loadAllImages() {
        for (Attachment attachment : message.getAttachments()) {
            if (attachment.getFileName() != null) {
                File file = new File(root + "/School Diary/Media/School Diary Images/" + attachment.getFileName());
                if (file.exists()) {
                    BitmapUtils.scanFile(context, root + "/School Diary/Media/School Diary Images/" + attachment.getFileName());
                } else {
                    File file2 = new File(root + "/School Diary/Media/School Diary Images/" + attachment.getAttachmentId() + "." + attachment.getMimeType().split("/")[1]);
                    if (file2.exists()) {
                        BitmapUtils.scanFile(context, root + "/School Diary/Media/School Diary Images/" + attachment.getAttachmentId() + "." + attachment.getMimeType().split("/")[1]);
                    } else {
                        loadImage(attachment);
                    }
                }
            } else {
                loadImage(attachment);
            }
        }
    }

    /**
     * Drops any directory and last extension from the stored name, then appends the id and mime
     * subtype: "photos/trip.png" with id 42 and image/png gives "trip_42.png".
     */
    private String getNewFileName(Attachment attachment) {
        String fileName = new File(attachment.getFileName()).getName();
        int pos = fileName.lastIndexOf('.');
        if (pos != -1) {
            fileName = fileName.substring(0, pos);
        }
        fileName += "_" + attachment.getAttachmentId() + "." + attachment.getMimeType().split("/")[1];
        return fileName;
    }

    private void loadImage(final Attachment attachment) {

        Logger.logger("attachment.getUrl() = " + attachment.getUrl());
        // Scales images at least 1920px wide down to 1920px, keeping the aspect ratio
        Transformation transformation = new Transformation() {

            @Override
            public Bitmap transform(Bitmap source) {
                // Images narrower than 1920 px pass through; wider ones are scaled to 1920 px
                // keeping the ratio, so 3840x2160 gives a ratio of 0.5625 and a 1920x1080 result.
                int targetWidth = 1920;
                if (source.getWidth() < targetWidth) return source;
                double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                int targetHeight = (int) (targetWidth * aspectRatio);
                Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
                // Picasso expects a transformation that returns a new bitmap to recycle the source
                // itself.
                if (result != source) {
                    source.recycle();
                }
                return result;
            }

            @Override
            public String key() {
                // Picasso uses this key to tell cached results of this transformation apart from
                // untransformed ones.
                return "cropPosterTransformation" + 1920;
            }
        };
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                pendingTargets.remove(this);
                String path = root + "/School Diary/Media/School Diary Images/" + getNewFileName(attachment);
                File mypath = new File(path);

                FileOutputStream fos = null;
                try {
                    mypath.createNewFile();
                    fos = new FileOutputStream(mypath);
                    String contentType = attachment.getMimeType();
                    // Mime types ending in "png" are saved as PNG; anything else, including a null
                    // type, as JPEG.
                    Bitmap.CompressFormat compressFormat = (contentType != null && contentType.endsWith("png"))
                            ? Bitmap.CompressFormat.PNG
                            : Bitmap.CompressFormat.JPEG;
                    // A bitmap exactly 1920 px wide, which includes every scaled one, is saved at
                    // quality 80; others at 100.
                    bitmap.compress(compressFormat, bitmap.getWidth() == 1920 ? 80 : 100, fos);

                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the attachment keeps its old file name.
                    return;
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The attachment object is the same one in message's list, so the saved file's
                // name is what later reads of that attachment see.
                attachment.setFileName(mypath.getName());
                BitmapUtils.scanFile(context, path);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                pendingTargets.remove(this);
                Logger.logger("bitmapfailed_activity");
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                Logger.logger("onPrepareLoad_activity");
            }
        };
        pendingTargets.add(target);
        // Starts the asynchronous load; Picasso delivers the target callbacks on the main thread.
        Picasso.get().load(attachment.getUrl()).transform(transformation).into(target);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's home button closes the screen; every item is reported as handled,
        // including unmatched ones.
        if (id == android.R.id.home) {
            finish();
        }
        return true;

    }

    @Override
    public void onStop() {
        super.onStop();
        // pause and stop are called only while playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.stop();
        }
        try {
            // The adapter may still be null if the activity stops within the two-second delay; an
            // IllegalStateException from releasing is logged and ignored.
            if (channelAdapter != null)
                channelAdapter.releaseMediaPlayer();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Repeats onStop's cleanup; the isPlaying check skips pause and stop when playback already
        // ended, and an IllegalStateException from releasing again is caught.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.stop();
        }
        try {
            if (channelAdapter != null)
                channelAdapter.releaseMediaPlayer();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


}
