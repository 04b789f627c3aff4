/*
 * Shows channel messages awaiting moderation as list rows, with approve, reject, edit-and-approve
 * and reject-reason actions chosen by the user's role and by whether the list is read-only or
 * rejected. getView picks a row layout by attachment count, fills the text, author line and
 * thumbnails, and wires click handlers that open dialogs, start server tasks or launch viewer
 * activities. Server results come back through listener fields that remove the row at the index
 * held in threadPosition, so each action stores that index before its task starts. Attachment taps
 * download files, save them under the app's external files directory, store the new local path in
 * the database, then open or play them; clickedPosition tells those callbacks which row they act
 * on.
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
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.rey.material.widget.Button;
import com.squareup.picasso.Picasso;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v2.ChannelListActivityKotlin;
import com.rennonor.SchoolDiary.activity.v2.ChannelMessageActivity;
import com.rennonor.SchoolDiary.activity.v3.ChannelMessageViewsActivity;
import com.rennonor.SchoolDiary.activity.v3.VimeoWebView;
import com.rennonor.SchoolDiary.async.GetDataFromServer;
import com.rennonor.SchoolDiary.async.NewWallTask;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.listener.IAsyncTaskCompleteListener;
import com.rennonor.SchoolDiary.pojo.Attachment;
import com.rennonor.SchoolDiary.pojo.Channel;
import com.rennonor.SchoolDiary.pojo.ChannelMessage;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.util.Common;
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

/**
 * getView inflates a new row on every call instead of reusing the recycled view, and this
 * annotation silences the lint warning about that pattern.
 */
@SuppressLint("ViewHolder")
public class ChannelPendingMessageAdapter extends ArrayAdapter<ChannelMessage>
{
    /**
     * Must be an Activity, because the constructor, the storage permission request and the forward
     * action all cast it to Activity.
     */
    private Context context;
    /**
     * Same list object handed to the ArrayAdapter superclass, so removals made here and the
     * superclass's own remove() both act on one backing list.
     */
    private List<ChannelMessage> data = null;
    private LayoutInflater inflater;
    /**
     * Row whose attachment was tapped last; the download callbacks read attachment 0 of this row
     * to name the saved file and to update the database.
     */
    protected int clickedPosition = 0;
    /**
     * Shared player supplied by the caller; fetchMedia creates one only when it is null.
     */
    private MediaPlayer mp;
    /**
     * Highest position bound so far; rows animate only when the list moves past it.
     */
    private int lastPosition = -1;
    /**
     * Request code passed to requestPermissions when storage write permission is missing.
     */
    private int WRITE_EXTERNAL_STORAGE = 0;
    private boolean isReadOnly, isRejected;
    /**
     * Audio source picked on the last tap: a local path when the stored file exists, otherwise the
     * remote URL.
     */
    private String fileURL;
    /**
     * File name of the audio attachment being downloaded, kept until the download callback builds
     * the saved path from it.
     */
    private String audioFileName = null;
    /**
     * Height of the attachment strip, a fraction of the screen height; worked out once in the
     * constructor.
     */
    private int viewHeight;
    /**
     * Base directory for every locally saved image, audio and attachment path this adapter builds.
     */
    private String root = StorageUtil.INSTANCE.getExternalFilesDir().getPath();
    /**
     * Index of the row whose approve, reject or edit action is in progress; the success listeners
     * remove this index from data.
     */
    private int threadPosition;
    /**
     * Kept as fields so the dialog button handlers can read the typed text after the dialog is
     * built.
     */
    private EditText edtApprove;
    private EditText edtReject;
    /**
     * Image currently showing the stop icon, so it can be switched back to the play icon when
     * another row starts playing or playback ends.
     */
    private ImageView lastView;
    private long loggedInUserId;

    /**
     * The three flags together decide which buttons each row shows and which stored list
     * deleteMessage updates.
     */
    public ChannelPendingMessageAdapter(Context context, int resource, List<ChannelMessage> objects, boolean isReadOnly, boolean isRejected, MediaPlayer mp, long loggedInUserId)
    {
        super(context, resource, objects);
        this.context = context;
        data = objects;
        inflater = ((Activity) context).getLayoutInflater();
        this.mp = mp;
        this.isReadOnly = isReadOnly;
        this.isRejected = isRejected;
        this.loggedInUserId = loggedInUserId;
        // For example, a 1920-pixel-high screen gives 1920 / 3.3 = 581.8, cast to 581 pixels.
        viewHeight = (int) (context.getResources().getDisplayMetrics().heightPixels / 3.3);
    }

    /**
     * Appends to the backing list, or adopts the given list when none exists; nothing is redrawn
     * until the caller calls notifyDataSetChanged.
     */
    public void addItems(ArrayList<ChannelMessage> messages)
    {
        if (data != null)
            data.addAll(messages);
        else
            data = messages;
    }

    /**
     * Builds a fresh row for the message at position: the layout comes from the attachment count,
     * buttons are shown or hidden by role and flags, and every click handler closes over this
     * position and message.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {

        // Lets vector drawables referenced from resources load on older platform versions before
        // any of them are inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        ViewHolder holder = new ViewHolder();
        final ChannelMessage message = data.get(position);
        // The role is read for every row, so a role change shows up on the next bind without
        // recreating the adapter.
        UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
        String userRole = userPreferenceManager.getUserRole();
        // Only messages with no attachments get the text layout with a usable edit button; every
        // other count hides the edit button and uses an image layout.
        switch (message.getAttachments().size())
        {
            case 0:
                view = inflater.inflate(R.layout_2.channel_message_pending_list_item_text, null);
                holder.editButton = (Button) view.findViewById(R.id.editButton);
                holder.editButton.setTag(position);
                // Teachers never see the edit button; it is also hidden for read-only and rejected
                // lists below.
                if (userRole.equalsIgnoreCase("teacher"))
                    holder.editButton.setVisibility(View.GONE);
                if (isReadOnly || isRejected)
                    holder.editButton.setVisibility(View.GONE);
                holder.editButton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(final View v)
                    {
                        // The position comes from the button tag rather than the enclosing
                        // variable and is stored in threadPosition so that editApprovalListener
                        // removes the matching row.
                        String strPosition = v.getTag().toString();
                        threadPosition = Integer.parseInt(strPosition);
                        editApproveChannel(threadPosition);
                    }
                });
                break;
            case 1:
                view = inflater.inflate(R.layout_2.channel_message_pending_list_item_image1, null);
                holder.editButton = (Button) view.findViewById(R.id.editButton);
                holder.editButton.setTag(position);
                holder.editButton.setVisibility(View.GONE);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                view = inflater.inflate(R.layout_2.channel_message_pending_list_item_image2, null);
                holder.editButton = (Button) view.findViewById(R.id.editButton);
                holder.editButton.setTag(position);
                holder.editButton.setVisibility(View.GONE);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                view = inflater.inflate(R.layout_2.channel_message_pending_list_item_image2, null);
                holder.editButton = (Button) view.findViewById(R.id.editButton);
                holder.editButton.setTag(position);
                holder.editButton.setVisibility(View.GONE);
                break;
            default:
                view = inflater.inflate(R.layout_2.channel_message_pending_list_item_image2, null);
                holder.editButton = (Button) view.findViewById(R.id.editButton);
                holder.editButton.setTag(position);
                holder.editButton.setVisibility(View.GONE);
                break;
        }
        // Only rows bound at a higher position than the previous bind animate in, so scrolling
        // back up shows no animation.
        if (position > lastPosition)
        {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.up_from_bottom);
            view.startAnimation(animation);
        }
        lastPosition = position;
        holder.image1 = (ImageView) view.findViewById(R.id.image1);
        holder.image2 = (ImageView) view.findViewById(R.id.image2);
        holder.image3 = (ImageView) view.findViewById(R.id.image3);
        holder.textMessage = (TextView) view.findViewById(R.id.textMessage);
        holder.time = (TextView) view.findViewById(R.id.time);
        holder.viewMessageCount = (TextView) view.findViewById(R.id.viewMessageCount);
        holder.approveButton = (Button) view.findViewById(R.id.approveButton);
        holder.rejectButton = (Button) view.findViewById(R.id.rejectButton);
        holder.editButton = (Button) view.findViewById(R.id.editButton);
        holder.createdBy = (TextView) view.findViewById(R.id.createdBy);
        // This id comes from the top-level package's resource class, not the one the other lookups
        // use.
        holder.root = (LinearLayout) view.findViewById(com.rennonor.R.id.root);
        holder.buttonLayout = (RelativeLayout) view.findViewById(R.id.buttonLayout);
        holder.reasonButton = (Button) view.findViewById(R.id.reasonButton);
        holder.lyleft = (LinearLayout) view.findViewById(R.id.lyleft);
        holder.lyright = (LinearLayout) view.findViewById(R.id.lyright);
        holder.lyImages = (LinearLayout) view.findViewById(R.id.lyImages);
        holder.imgPlay1 = (ImageView) view.findViewById(R.id.imgPlay1);
        holder.imgPlay2 = (ImageView) view.findViewById(R.id.imgPlay2);
        // The view-count label starts hidden here, so later rules can only keep it hidden.
        holder.viewMessageCount.setVisibility(View.GONE);
        // Approve and reject start visible and are then hidden by the teacher and read-only
        // checks, which are applied in that order and only ever hide.
        holder.approveButton.setVisibility(View.VISIBLE);
        holder.rejectButton.setVisibility(View.VISIBLE);
        holder.approveButton.setTag(position);
        holder.rejectButton.setTag(position);
        if (userRole.equalsIgnoreCase("teacher"))
        {
            holder.buttonLayout.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.GONE);
            holder.approveButton.setVisibility(View.GONE);
            holder.rejectButton.setVisibility(View.GONE);
        }
        if (isReadOnly)
        {
            holder.editButton.setVisibility(View.GONE);
            holder.buttonLayout.setVisibility(View.GONE);
            holder.approveButton.setVisibility(View.GONE);
            holder.rejectButton.setVisibility(View.GONE);
        }
        // In the rejected list the button area is forced visible again so the reason button shows,
        // even when the read-only check above hid it.
        if (isRejected)
        {
            holder.buttonLayout.setVisibility(View.VISIBLE);
            holder.reasonButton.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.reasonButton.setVisibility(View.GONE);
        }
        holder.approveButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(final View v)
            {
                // Stores the tapped index before the dialog opens; approvalListener later removes
                // data at threadPosition, so another action started before the result returns
                // changes which row is removed.
                String strPosition = v.getTag().toString();
                threadPosition = Integer.parseInt(strPosition);
                approveChannel(threadPosition);

            }
        });
        holder.rejectButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(final View v)
            {
                String strPosition = v.getTag().toString();
                threadPosition = Integer.parseInt(strPosition);
                rejectChannel(threadPosition);
            }
        });
        holder.reasonButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(final View v)
            {
                // Shows the stored reject reason in a simple dialog; the OK handler is empty
                // because the dialog closes by itself when a button is pressed.
                new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.app_name)).
                        setMessage(message.getRejectReason())
                        .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {

                            }
                        })
                        .show();
            }
        });
        holder.textMessage.setGravity(Gravity.START);
        // Newlines are turned into <br> before HTML parsing, because fromHtml would otherwise
        // collapse them into spaces; for example "Hi\nAll" shows on two lines.
        if (message.getText() != null && !TextUtils.isEmpty(message.getText()))
        {
            String data = message.getText().replace("\n", "<br>");
            // From API 24 the mode-taking overload is used; earlier versions only have the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                holder.textMessage.setText(Html.fromHtml(data, Html.FROM_HTML_MODE_LEGACY));
            else
                holder.textMessage.setText(Html.fromHtml(data));
        }
        else
            holder.textMessage.setVisibility(View.GONE);
        holder.viewMessageCount.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the list of who viewed this message, keyed by its message id.
                Intent i = new Intent(context, ChannelMessageViewsActivity.class);
                i.putExtra("MESSAGEID", message.getMessageId());
                context.startActivity(i);
            }
        });
        if (userRole.equalsIgnoreCase("user"))
        {
            holder.viewMessageCount.setVisibility(View.GONE);
        }

        FontUtils.setFont(context, holder.createdBy, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_SMALL);
        FontUtils.setFont(context, holder.textMessage, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, holder.time, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_SMALL);
        FontUtils.setFont(context, holder.viewMessageCount, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_SMALL);
        try
        {
            // If date formatting throws, the time label keeps whatever text the layout gives it
            // and the row still shows.
            holder.time.setText(DateUtils.getWallDisplayTime(context, message.getCreatedOn()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        Logger.logger("Message all = " + new Gson().toJson(message).toString());
        // A subtype, when present, is appended in brackets after the type word, for example
        // "Circular (Exam)".
        String subType = "";
        if (message.getSubType() != null)
            subType = " (" + message.getSubType() + ")";

        String type = "";
        // Homework messages are labelled HomeConnect; notices are looked up against the user's
        // stored channels; any other type is shown as it comes.
        if (message.getType().equalsIgnoreCase("Homework"))
        {
            type = "HomeConnect";
        }
        else if (message.getType().equals("notice"))
        {
            SqliteHelper.DatabaseHandler mOpenHelper = null;
            try
            {
                // Channels come from the per-user SQLite helper for the logged-in user id.
                mOpenHelper = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            List<Channel> channelList = mOpenHelper.getChannels();

            if (channelList != null)
            {
                for (Channel name : channelList)
                {
                    // Only a notice whose channel id is found among the stored channels gets a
                    // label; if no channel matches, the label stays empty.
                    if (name.getChannelId() == message.getChannelId())
                    {
                        // Which label a matching notice gets depends on whether the module check
                        // for this user passes.
                        if (Common.INSTANCE.checkModule(context, "EURO73", loggedInUserId))
                            //circular
                            type = "Circular";
                        else
                            type = "news";
                    }
                }
            }
            else
                type = "";
            long channelId = message.getChannelId();
        }
        else
        {
            type = message.getType();
        }

        // Without both first and last names the author line falls back to the school admin string.
        if (message.getCreatedBy().getFirstName() != null && message.getCreatedBy().getLastName() != null)
        {
            // For Hindi the word order changes: type and subtype come before the posted word and
            // the channel name before the on word, while other languages put the channel name
            // last.
            if (PreferenceManagerKt.INSTANCE.getLanguage(context).equals("hi"))
            {
                holder.createdBy.setText((message.getCreatedBy().getFirstName()) + " " + message.getCreatedBy().getLastName() + " " + context.getResources().getString(R.string.ne)
                        + " " + type + subType + " " + context.getResources().getString(R.string.posted) + " " + message.getChannelName() + " " + context.getResources().getString(R.string.on));
            }
            else
                holder.createdBy.setText((message.getCreatedBy().getFirstName()) + " " + message.getCreatedBy().getLastName() + " " + context.getResources().getString(R.string.posted) + " "
                        + type + subType + " " + context.getResources().getString(R.string.on) + " "
                        + message.getChannelName());
        }
        else
            holder.createdBy.setText(context.getResources().getString(R.string.school_admin));

        String filePath = null;
        // Each attachment is drawn in turn; handlers attached to image1 in later passes replace
        // earlier ones, so the last attachment of a handled type decides what a tap on image1
        // does.
        if (message.getAttachments().size() > 0)
        {
            for (int i = 0; i < message.getAttachments().size(); i++)
            {
                // Prefers a locally saved copy under the images folder; when that file is missing,
                // JPG attachments fall back to the thumbnail URL and all others to the full URL.
                filePath = root + "/School Diary/Media/School Diary Images/" + message.getAttachments().get(i).getFileName();
                if (filePath == null || !new File(filePath).exists())
                {
                    if (message.getAttachments().get(i).getMimeType().equalsIgnoreCase("image/jpg"))
                        filePath = message.getAttachments().get(i).getThumbUrl();
                    else
                        filePath = message.getAttachments().get(i).getUrl();
                }

                holder.lyImages.getLayoutParams().height = viewHeight;
                if (message.getAttachments().get(i).getMimeType().contains("video/mp4"))
                {
                    Logger.logger("Attachment value :- " + new Gson().toJson(message));
                    // The play overlay on the first slot shows when the first attachment is a
                    // video or the message has only one attachment.
                    if (message.getAttachments().get(0).getMimeType().contains("video/mp4") || message.getAttachments().size() == 1)
                    {
                        holder.imgPlay1.setVisibility(View.VISIBLE);
                    }
                    if (message.getAttachments().get(i).getThumbUrl() != null)
                        Glide.with(context).load(message.getAttachments().get(i).getThumbUrl()).into(holder.image1);
                    final int finalI = i;
                    holder.image1.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // A single video opens the web player with its URL when online, or
                            // runs the connection check instead; with several attachments the
                            // whole message is sent as JSON to the message screen.
                            if (message.getAttachments().size() < 2)
                            {
                                if (!IOUtils.isConnectingToInternet(context))
                                {
                                    AppRennonor.checkNetworkConnection(context);
                                }
                                else
                                {
                                    Intent intent = new Intent(context, VimeoWebView.class);
                                    intent.putExtra("link", message.getAttachments().get(finalI).getUrl());
                                    context.startActivity(intent);
                                }
                            }
                            else
                            {
                                Intent intent = new Intent(context, ChannelMessageActivity.class);
                                intent.putExtra("MESSAGE", new Gson().toJson(message).toString());
                                Logger.logger("MESSAGE:" + new Gson().toJson(message).toString());
                                context.startActivity(intent);
                            }
                        }
                    });
                    // The second slot gets a play overlay only when the second attachment is
                    // itself a video.
                    if (message.getAttachments().size() > 1 && message.getAttachments().get(1).getMimeType().contains("video/mp4"))
                        holder.imgPlay2.setVisibility(View.VISIBLE);
                }
                else if (message.getAttachments().get(i).getMimeType().contains("audio"))
                {
                    // The first slot becomes a play or stop button only when the first attachment
                    // is audio or the message has only one attachment.
                    if (message.getAttachments().get(0).getMimeType().contains("audio") || message.getAttachments().size() == 1)
                    {

                        holder.image1.setScaleType(ImageView.ScaleType.CENTER);
                        // A row rebound while its audio plays keeps the stop icon and becomes
                        // lastView again, so later toggles reset the icon on the visible view.
                        if (mp.isPlaying() && position == clickedPosition)
                        {
                            Glide.with(context).load(R.drawable.btn_record_stop).into(holder.image1);

                            lastView = holder.image1;
                        }
                        else
                        {
                            Glide.with(context).load(R.drawable.btn_play).into(holder.image1);
                        }
                    }
                    final int finalPositon = i;
                    holder.image1.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (message.getAttachments().size() < 2)
                            {
                                // Downloaded attachments have their file name replaced with the
                                // full saved path, so this exists-check finds the local copy after
                                // the first download.
                                String imageURL = message.getAttachments().get(finalPositon).getFileName();
                                if (imageURL != null && new File(imageURL).exists())
                                {
                                    fileURL = imageURL;
                                }
                                else
                                {
                                    fileURL = message.getAttachments().get(finalPositon).getUrl();
                                }
                                // Audio is played in place only for single-attachment messages;
                                // otherwise the message screen handles playback.
                                fetchMedia(holder.image1, fileURL, position);
                            }
                            else
                            {
                                Intent intent = new Intent(context, ChannelMessageActivity.class);
                                intent.putExtra("MESSAGE", new Gson().toJson(message).toString());
                                Logger.logger("MESSAGE:" + new Gson().toJson(message).toString());
                                context.startActivity(intent);
                            }
                        }
                    });
                    holder.image1.setOnLongClickListener(new View.OnLongClickListener()
                    {
                        @Override
                        public boolean onLongClick(View v)
                        {
                            // Returns false, leaving the long press unconsumed by this listener.
                            createMyOptionsMenu(message);
                            return false;
                        }
                    });
                    if (message.getAttachments().size() > 1)
                    {
                        if (message.getAttachments().get(1).getMimeType().contains("audio"))
                        {
                            holder.image2.setScaleType(ImageView.ScaleType.CENTER);
                            Glide.with(context).load(R.drawable.btn_play).into(holder.image2);
                        }
                    }
                }
                else if (message.getAttachments().get(i).getMimeType().equalsIgnoreCase("application/pdf"))
                {
                    // PDF icon goes in the first slot only when the first attachment is a PDF or
                    // it is the sole attachment.
                    if (message.getAttachments().get(0).getMimeType().equalsIgnoreCase("application/pdf") || message.getAttachments().size() == 1)
                    {


                        holder.image1.setScaleType(ImageView.ScaleType.CENTER);
                        Glide.with(context).load(R.drawable.pdf_icon).into(holder.image1);
                    }
                    holder.image1.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // clickedPosition is set before any download starts because
                            // pdfListener uses it to name the saved file and to update the
                            // database.
                            clickedPosition = position;
                            if (message.getAttachments().size() > 1)
                            {
                                Intent intent = new Intent(context, ChannelMessageActivity.class);
                                intent.putExtra("MESSAGE", new Gson().toJson(message).toString());
                                Logger.logger("MESSAGE:" + new Gson().toJson(message).toString());
                                context.startActivity(intent);
                            }
                            else
                            {
                                // A single attachment is opened from its stored file name when
                                // that file exists, otherwise downloaded from its URL first.
                                fetchMediaAttachMent(message.getAttachments().get(0).getFileName(), message.getAttachments().get(0).getUrl());
                            }
                        }
                    });
                    if (message.getAttachments().size() > 1)
                    {
                        if (message.getAttachments().get(1).getMimeType().equalsIgnoreCase("application/pdf"))
                        {
                            holder.image2.setScaleType(ImageView.ScaleType.CENTER);
                            Glide.with(context).load(R.drawable.pdf_icon).into(holder.image2);
                        }
                    }
                }
                else if (message.getAttachments().get(i).getMimeType().equalsIgnoreCase("image/jpg") ||
                        message.getAttachments().get(i).getMimeType().contains("jpeg") ||
                        message.getAttachments().get(i).getMimeType().contains("png"))
                {

                } else
                {
                    if (message.getAttachments().size() == 1)
                    {
                        holder.image1.setScaleType(ImageView.ScaleType.CENTER);
                        // The icon comes from the MIME type, so unknown document types still show
                        // a type-specific placeholder.
                        int drawable = IOUtils.getFileIcon(message.getAttachments().get(i).getMimeType());
                        Glide.with(context).load(drawable).into(holder.image1);
                    }
                    holder.image1.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            clickedPosition = position;
                            if (message.getAttachments().size() > 1)
                            {
                                Intent intent = new Intent(context, ChannelMessageActivity.class);
                                intent.putExtra("MESSAGE", new Gson().toJson(message).toString());
                                context.startActivity(intent);
                            }
                            else
                            {
                                fetchMediaAttachMent(message.getAttachments().get(0).getFileName(), message.getAttachments().get(0).getUrl());
                            }
                        }
                    });
                    // With several attachments the second slot shows the icon of the current
                    // attachment, so a later attachment of this kind overwrites it.
                    if (message.getAttachments().size() > 1)
                    {
                        holder.image2.setScaleType(ImageView.ScaleType.CENTER);
                        int drawable = IOUtils.getFileIcon(message.getAttachments().get(i).getMimeType());
                        Glide.with(context).load(drawable).into(holder.image2);
                    }
                }
                holder.lyImages.getLayoutParams().height = viewHeight;
                String mimeType = message.getAttachments().get(i).getMimeType();
                boolean isImage = mimeType.equalsIgnoreCase("image/jpg") || mimeType.contains("jpeg") || mimeType.contains("png");
                // Cases fall through: later slots show this attachment until a later attachment replaces it
                switch (i)
                {
                    case 0:
                        if (isImage)
                            loadImage(filePath, holder.image1);
                    case 1:
                        if (isImage)
                            loadImage(filePath, holder.image2);
                    case 2:
                        int size = message.getAttachments().size();
                        if (size > 2)
                        {
                            // The overflow label counts attachments beyond the first two, for
                            // example "+3" for five attachments.
                            TextView textPlus = (TextView) view.findViewById(R.id.textPlus);
                            textPlus.setVisibility(View.VISIBLE);
                            textPlus.setText("+" + (size - 2));
                            if (isImage)
                                loadImage(filePath, holder.image3);
                        }
                        else
                        {
                            if (isImage)
                                loadImage(filePath, holder.image3);
                        }
                }
            }
        }

        holder.root.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // Long press on the row opens the options menu whichever way the module check
                // goes.
                if (Common.INSTANCE.checkModule(context, "EURO73", loggedInUserId))
                {
                    createMyOptionsMenu(message);
                }
                else
                {
                    createMyOptionsMenu(message);
                }
                return false;
            }
        });

        holder.root.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping anywhere else on the row opens the full message screen with the message
                // serialised as JSON.
                Intent intent = new Intent(context, ChannelMessageActivity.class);
                intent.putExtra("MESSAGE", new Gson().toJson(message).toString());
                Logger.logger("MESSAGE:" + new Gson().toJson(message).toString());
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Asks for a reject reason and sends the rejection only when the trimmed text is not empty;
     * rejectListener then removes the row at threadPosition.
     */
    public void rejectChannel(final int elementPosition)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        edtReject = new EditText(context);
        edtReject.setPadding(10, 10, 10, 10);
        // mutate() gives this EditText its own background copy, so the colour filter does not tint
        // other views sharing the same drawable.
        edtReject.getBackground().mutate().setColorFilter(context.getResources().getColor(R.color.grey_black), PorterDuff.Mode.SRC_ATOP);
        edtReject.setHint(context.getResources().getString(R.string.reject_reason_hint));
        builder.setTitle(context.getResources().getString(R.string.app_name));
        // A null listener here is replaced in onShow; the button's default handler would close the
        // dialog even when the reason is empty.
        builder.setPositiveButton(context.getResources().getString(R.string.reject), null);
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), null);
        builder.setView(edtReject);
        final AlertDialog mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                // The positive button exists only once the dialog is shown, which is why its
                // handler is installed in onShow.
                android.widget.Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (!edtReject.getText().toString().trim().equals(""))
                        {
                            mAlertDialog.dismiss();
                            // The message id is read from the element position at send time, and
                            // the untrimmed reason text is what gets sent.
                            new GetDataFromServer.ChannelRejectTask(context, rejectListener, data.get(elementPosition).getMessageId(), edtReject.getText().toString(), loggedInUserId).execute();
                        }
                        else
                            Toast.makeText(context, context.getResources().getString(R.string.please_enter_the_reason_for_rejection), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        mAlertDialog.show();
    }

    /**
     * On success removes the row at threadPosition and redraws; errors are ignored, and an index
     * that is no longer valid throws and is caught.
     */
    CustomListener.StringListener rejectListener = new CustomListener.StringListener()
    {

        @Override
        public void onError(String response)
        {
        }

        @Override
        public void onSuccess(String response, long requestId)
        {

            try
            {
                data.remove(threadPosition);
                notifyDataSetChanged();
                Toast.makeText(context, context.getResources().getString(R.string.channel_reject), Toast.LENGTH_SHORT).show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onUnauthorized()
        {
            Toast.makeText(context, context.getResources().getString(R.string.unauthorized_access), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Confirms before approving; the request starts only from the approve button, and
     * approvalListener removes the row when it succeeds.
     */
    public void approveChannel(final int elementPosition)
    {
        final AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setTitle(context.getResources().getString(R.string.app_name));
        alert.setMessage(context.getResources().getString(R.string.are_you_sure_you_really_want_to_approve_this_message));
        // setButton and setButton2 are the older forms for the positive and negative buttons.
        alert.setButton(context.getResources().getString(R.string.approve), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                new GetDataFromServer.ChannelApprovalTask(context, approvalListener, data.get(elementPosition).getMessageId(), loggedInUserId).execute();
            }
        });
        alert.setButton2(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                alert.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Opens an editor prefilled with the message text so a moderator can change it and approve in
     * one step; empty or whitespace-only text is refused with a toast.
     */
    public void editApproveChannel(final int elementPosition)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        edtApprove = new EditText(context);
        String strText = data.get(elementPosition).getText();
        edtApprove.setText(strText);
        edtApprove.setPadding(10, 10, 10, 10);
        builder.setTitle(context.getResources().getString(R.string.app_name));
        builder.setPositiveButton(context.getResources().getString(R.string.approve), null);
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), null);
        builder.setView(edtApprove);
        // Unlike rejectChannel, the background is tinted without mutate(), so the filter lands on
        // the shared drawable state.
        edtApprove.getBackground().setColorFilter(context.getResources().getColor(R.color.grey_black), PorterDuff.Mode.SRC_ATOP);
        final AlertDialog mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                android.widget.Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (!edtApprove.getText().toString().trim().equals(""))
                        {
                            mAlertDialog.dismiss();
                            new GetDataFromServer.ChannelEditApprovalTask(context, editApprovalListener, data.get(elementPosition).getMessageId(), edtApprove.getText().toString(), loggedInUserId).execute();
                        }
                        else
                            Toast.makeText(context, context.getResources().getString(R.string.please_enter_notice_board_message), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        mAlertDialog.show();
    }

    /**
     * Same removal as the reject listener, with an approval toast.
     */
    CustomListener.StringListener approvalListener = new CustomListener.StringListener()
    {

        @Override
        public void onError(String response)
        {

        }

        @Override
        public void onSuccess(String response, long requestId)
        {

            try
            {
                data.remove(threadPosition);
                notifyDataSetChanged();
                Toast.makeText(context, context.getResources().getString(R.string.channel_approve), Toast.LENGTH_SHORT).show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onUnauthorized()
        {
            Toast.makeText(context, context.getResources().getString(R.string.unauthorized_access), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Removes the edited row at threadPosition without showing a toast.
     */
    CustomListener.StringListener editApprovalListener = new CustomListener.StringListener()
    {

        @Override
        public void onError(String response)
        {

        }

        @Override
        public void onSuccess(String response, long requestId)
        {

            try
            {
                data.remove(threadPosition);
                notifyDataSetChanged();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onUnauthorized()
        {
            Toast.makeText(context, context.getResources().getString(R.string.unauthorized_access), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Removes entries whose id matches the given message and returns the same list object it was
     * given, now modified.
     */
    public List<ChannelMessage> removeItemFromList(List<ChannelMessage> newNotificationArray, ChannelMessage noti)
    {
        for (int i = 0; i < newNotificationArray.size(); i++)
        {
            if (newNotificationArray.get(i).getMessageId() == noti.getMessageId())
                newNotificationArray.remove(i);
        }
        return newNotificationArray;
    }

    /**
     * A path that exists as a local file loads from disk; anything else is handed to Picasso as a
     * URL string, with the photo icon shown until it loads.
     */
    public void loadImage(String filePath, ImageView view)
    {
        File f = new File(filePath);
        if (f.exists())
        {
            Picasso.get().load(f).placeholder(R.drawable.photo_icon).into(view);
        }
        else
        {
            Picasso.get().load(filePath).placeholder(R.drawable.photo_icon).into(view);
        }
    }

    /**
     * Opens an already-saved attachment straight away; otherwise downloads it, and pdfListener
     * saves, stores and opens it.
     */
    private void fetchMediaAttachMent(String fileName, String url)
    {
        if (fileName != null && new File(fileName).exists())
        {
            showPdfFile(fileName);
        }
        else
        {
            new NewWallTask.FetchAttachment(new WeakReference<Context>(context), pdfListener, url, loggedInUserId)
                    .fetchAttachment();
        }
    }

    /**
     * Writes the downloaded bytes for attachment 0 of row clickedPosition, points that
     * attachment's file name at the saved path in memory and in SQLite, then opens the file.
     */
    CustomListener.GetRecordedVWeetListener pdfListener = new CustomListener.GetRecordedVWeetListener()
    {
        @Override
        public void onSuccess(byte[] response, long requestId)
        {
            try
            {
                // mkdirs creates the whole nested attachments path on first use.
                File folder = new File(StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Attachments/");
                if (!folder.exists())
                {
                    folder.mkdirs();
                }
                // The name joins the cleaned file name, an underscore, the attachment id and an
                // extension from the MIME type, so two attachments with the same name get
                // different files.
                String fileName = IOUtils.getNewFileName(data.get(clickedPosition).getAttachments().get(0).getFileName()) + "_" + data.get(clickedPosition).getAttachments().get(0).getAttachmentId() + IOUtils.getFileExtension(data.get(clickedPosition).getAttachments().get(0).getMimeType());
                final String filePath = StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Attachments/" + fileName;
                File file = new File(filePath);
                try (FileOutputStream fos = new FileOutputStream(file))
                {
                    fos.write(response);
                    fos.flush();
                }
                try
                {
                    // A database failure is caught on its own so the file still opens even if the
                    // new path is not stored.
                    SqliteHelper.DatabaseHandler mOpenHelper = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper;
                    data.get(clickedPosition).getAttachments().get(0).setFileName(filePath);
                    mOpenHelper.updateAttachMent(data.get(clickedPosition));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
               showPdfFile(filePath);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Any failure while writing or opening shows the file-not-exists message instead
                // of crashing.
                Toast.makeText(context, context.getResources().getString(R.string.file_not_exists), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError()
        {
            Toast.makeText(context, context.getResources().getString(R.string.file_not_exists), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Opens a local file in an external viewer with a MIME type guessed from its path; a missing
     * file shows a toast and no viewer shows the no-application message.
     */
    private void showPdfFile(String filePath)
    {
        File pdfFile = new File(filePath);
        try
        {
            if (pdfFile.exists())
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    Uri pdfPath = FileProvider.getUriForFile(context, context.getApplicationContext()
                                    .getPackageName() + ".provider",
                            pdfFile);
                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                    pdfIntent.setDataAndType(pdfPath, getType(filePath));
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(pdfIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    // Grants read and write on the URI to every activity that can handle the
                    // intent, so whichever viewer the user picks can open it.
                    for (ResolveInfo resolveInfo : resInfoList)
                    {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, pdfPath, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(pdfIntent);
                }
                else
                {
                    // Older versions pass the plain file URI, which those platforms allow.
                    Uri path = Uri.fromFile(pdfFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(path, getType(filePath));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            }
            else
            {
                Toast.makeText(context, context.getResources().getString(R.string.file_not_exists), Toast.LENGTH_SHORT).show();
            }
        }
        /* If we get a ActivityNotFoundException then display a message to the user */
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(context, context.getResources().getString(R.string.no_application_found), Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private String getType(String url)
    {
        String type = "*/*";
        if (url.contains(".doc") || url.contains(".docx"))
        {
            // Word document
            type = "application/msword";
        }
        else if (url.contains(".pdf"))
        {
            // PDF file
            type = "application/pdf";
        }
        else if (url.contains(".ppt") || url.contains(".pptx"))
        {
            // Powerpoint file
            type = "application/vnd.ms-powerpoint";
        }
        else if (url.contains(".xls") || url.contains(".xlsx"))
        {
            // Excel file
            type = "application/vnd.ms-excel";
        }
        else if (url.contains(".txt"))
        {
            // Text file
            type = "text/plain";
        }
        return type;
    }

    /**
     * Toggles audio for a row: tapping the playing row pauses it and shows play; tapping another
     * row stops the old icon, shows stop on this one, then plays a local file or downloads it
     * first.
     */
    private void fetchMedia(ImageView view, String fileURL, int position)
    {
        Logger.logger("fetchMedia");
        if (mp != null && mp.isPlaying())
        {
            // Playback is paused before the same-row check, so tapping a different row also stops
            // whatever was playing.
            mp.pause();
            if (clickedPosition == position)
            {
                Picasso.get().load(R.drawable.btn_play).resize(150, 150).centerInside().into(view);
                return;
            }
        }
        if (lastView != null)
            Picasso.get().load(R.drawable.btn_play).resize(150, 150).centerInside().into(lastView);
        // Icons and bookkeeping are updated before the null and file checks, so a null URL leaves
        // the stop icon showing with nothing playing.
        Picasso.get().load(R.drawable.btn_record_stop).resize(150, 150).centerInside().into(view);
        lastView = view;
        clickedPosition = position;
        if (fileURL == null)
            return;
        if (new File(fileURL).exists())
        {
            try
            {
                // Reusing the player requires reset() before setDataSource, which throws on a
                // player that already has a source.
                if (mp == null)
                    mp = new MediaPlayer();
                else
                    mp.reset();
                mp.setDataSource(fileURL);
                // prepare() is synchronous and blocks the UI thread until the file is ready; for a
                // local file this is usually brief.
                mp.prepare();
                mp.start();
                mp.setOnCompletionListener(listener);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Picasso.get().load(R.drawable.btn_play).resize(150, 150).centerInside().into(lastView);
            }
        }
        else
        {
            // Saves the name from attachment 0 now, because the download callback builds the saved
            // audio path from it.
            audioFileName = data.get(position).getAttachments().get(0).getFileName();
            new NewWallTask.FetchAttachment(new WeakReference<Context>(context), getAttachMentListener, fileURL, loggedInUserId)
                    .fetchAttachment();
        }
    }

    /**
     * Saves the downloaded audio as an mp3 under the audio folder, records the path for attachment
     * 0 of row clickedPosition, then plays it, unless storage permission must first be requested.
     */
    CustomListener.GetRecordedVWeetListener getAttachMentListener = new CustomListener.GetRecordedVWeetListener()
    {
        @Override
        public void onSuccess(byte[] response, long requestId)
        {
            try
            {
                File folder = new File(StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Audio/");
                if (!folder.exists())
                {
                    folder.mkdirs();
                }
                // For example, a cleaned name of "voice" with attachment id 42 gives ".../School
                // Diary Audio/voice_42.mp3".
                String filePath = StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Audio/" + IOUtils.getNewFileName(audioFileName) + "_" + data.get(clickedPosition).getAttachments().get(0).getAttachmentId() + ".mp3";
                File file = new File(filePath);
                try (FileOutputStream fos = new FileOutputStream(file))
                {
                    fos.write(response);
                    fos.flush();
                }
                try
                {
                    SqliteHelper.DatabaseHandler mOpenHelper = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper;
                    data.get(clickedPosition).getAttachments().get(0).setFileName(filePath);
                    mOpenHelper.updateAttachMent(data.get(clickedPosition));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (mp == null)
                    mp = new MediaPlayer();
                else
                    mp.reset();
                mp.setDataSource(filePath);
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Below API 26 without write permission, it asks for the permission and returns
                // without playing; the file is already saved, so the next tap plays it locally.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(((Activity) context), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE);
                }
                else
                {
                    mp.prepare();
                    mp.start();
                    mp.setOnCompletionListener(listener);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Picasso.get().load(R.drawable.btn_play).resize(150, 150).centerInside().into(lastView);
            }
        }

        @Override
        public void onError()
        {

        }
    };

    /**
     * When a track ends, the stop icon on lastView goes back to play and the player is reset so
     * the next source can be set.
     */
    MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer)
        {
            Picasso.get().load(R.drawable.btn_play).resize(150, 150).centerInside().into(lastView);
            mediaPlayer.reset();
        }
    };

    /**
     * Holds the row's views for a single getView call; it is not attached to the row as a tag, so
     * nothing is reused between binds.
     */
    static class ViewHolder
    {
        public ImageView image1, image2, image3;
        public TextView textMessage, time, viewMessageCount;
        public Button approveButton, rejectButton, editButton;
        public Button reasonButton;
        public TextView createdBy;
        public LinearLayout root, lyleft, lyright, lyImages;
        public RelativeLayout buttonLayout;
        public ImageView imgPlay1, imgPlay2;
    }

    /**
     * Stops playback if running and resets the player without releasing it, so the instance stays
     * usable for its owner.
     */
    public void releaseMediaPlayer()
    {
        if (this.mp != null)
        {
            if (mp != null && mp.isPlaying())
                mp.stop();
            mp.reset();
        }
    }

    /**
     * Builds a single-choice menu: Delete is added for every role except "user", and Copy only
     * when the message has no attachments.
     */
    private void createMyOptionsMenu(ChannelMessage message)
    {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        builderSingle.setTitle(context.getResources().getString(R.string.select_an_option));
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice);
        UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
        if (!userPreferenceManager.getUserRole().equals("user"))
            arrayAdapter.add(context.getString(R.string.delete));
        if ((message.getAttachments() == null || message.getAttachments().size() == 0))
            arrayAdapter.add(context.getResources().getString(R.string.copy));
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                String strName = arrayAdapter.getItem(which);
                // Items are matched by English text or by the localised string, so the choice
                // works in any app language.
                if (strName.equalsIgnoreCase("Copy") || strName.equals(context.getResources().getString(R.string.copy)))
                {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("label", message.getText());
                    clipboard.setPrimaryClip(clip);
                }
                else if (strName.equalsIgnoreCase("Forward") || strName.equals(context.getResources().getString(R.string.forward)))
                {
                    if (message.getAttachments().size() > 0)
                        Toast.makeText(context, context.getResources().getString(R.string.comming_soon), Toast.LENGTH_SHORT).show();
                    else
                    {
                        Intent intent = new Intent(context, ChannelListActivityKotlin.class);
                        // Forwarding passes the message object as an extra and closes the current
                        // activity.
                        intent.putExtra("forword", message);
                        context.startActivity(intent);
                        ((Activity) context).finish();
                    }
                }
                else if (strName.equalsIgnoreCase("Delete") || strName.equals(context.getResources().getString(R.string.delete)))
                    deleteMessage(message);

            }
        });
        builderSingle.show();
    }

    /**
     * Deletes a message on the server and, on success, removes it from the stored list it came
     * from and from this adapter; errors are ignored.
     */
    protected void deleteMessage(final ChannelMessage wall)
    {
        GetDataFromServer getDataFromServer = new GetDataFromServer(new IAsyncTaskCompleteListener<ResponseData>()
        {
            @Override
            public void OnTaskSuccess(ResponseData value, int requestCode)
            {
                UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
                // The flags choose the stored list: not read-only means pending, read-only and
                // rejected means rejected, and read-only alone means approved.
                if (!isReadOnly)
                {
                    List<ChannelMessage> messageArray = userPreferenceManager.getChannelPending();
                    List<ChannelMessage> newList = removeItemFromList(messageArray, wall);
                    userPreferenceManager.setChannelPending(newList);
                }
                else if (isRejected)
                {
                    List<ChannelMessage> newList = removeItemFromList(userPreferenceManager.getChannelRejected(), wall);
                    userPreferenceManager.setChannelRejected(newList);
                }
                else
                {
                    List<ChannelMessage> messageArray = userPreferenceManager.getChannelApproved();
                    List<ChannelMessage> newList = removeItemFromList(messageArray, wall);
                    userPreferenceManager.setChannelApproved(newList);
                }
                // ArrayAdapter.remove drops the message from the shared backing list and redraws
                // the rows.
                remove(wall);
            }

            @Override
            public void OnTaskError(ResponseData value, int requestCode)
            {

            }
        }, 1, 4);
        // Shows a loading indicator while the request runs; the URL is the channel message
        // endpoint with the message id appended.
        getDataFromServer.setLoader(true);
        getDataFromServer.InitialiseRequest(context, "https://int.diary-api.example/api/channelMessages/" + wall.getMessageId(), null, loggedInUserId);
    }
}
