/*
 * Shows one message thread as a scrolling list and lets the user reply with text, recorded audio,
 * images, video or documents, or start a new thread when no thread exists yet. loadDetails reads
 * the intent extras to pick the thread, fills the list from the local database and marks unread
 * rows as read. Every send splits on conversationThreadID: above zero it goes through
 * prepareWallResponseObject and a comment task, at zero through sendFirstMessage and a new-message
 * task. Each send first writes a local row keyed by the current time in milliseconds and appends
 * it, so the row shows at once with a pending status; listeners and broadcast receivers later swap
 * in server ids and delivery state. Attachments come back through onActivityResult request codes,
 * and permission prompts resume the interrupted step in onRequestPermissionsResult, so a request
 * code used in one place must match its handler in the other.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.activity.ImageZomentActivity;
import com.rennonor.SchoolDiary.activity.v3.ProfileDetailsActivity;
import com.rennonor.SchoolDiary.adapter.MyWallResponseCommentAdapter;
import com.rennonor.SchoolDiary.async.MessageTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.async.VWeetTask;
import com.rennonor.SchoolDiary.async.WallTask;
import com.rennonor.SchoolDiary.datalayer.ChannelQueries;
import com.rennonor.SchoolDiary.datalayer.WallQueries;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.fragments.AttachmentOptionsFragment;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Authorization;
import com.rennonor.SchoolDiary.pojo.ChatMessage;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.DocsDetails;
import com.rennonor.SchoolDiary.pojo.MessageResponse;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.pojo.NewMessage;
import com.rennonor.SchoolDiary.pojo.PushDetails;
import com.rennonor.SchoolDiary.pojo.Tag;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.pojo.Wall;
import com.rennonor.SchoolDiary.pojo.WallResponse;
import com.rennonor.SchoolDiary.util.BitmapUtils;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.Constants;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.FileUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;
import com.rennonor.SchoolDiary.util.MediaSounds;
import com.rennonor.SchoolDiary.util.StorageUtil;
import com.rennonor.SchoolDiary.view.CustomDialogClass;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unchecked", "deprecation"})
public class WallCommentListActivity extends BaseActivity implements
        View.OnClickListener, AttachmentOptionsFragment.Listener {

    // Holds the server thread id of the last first message this screen sent; the success listener
    // replaces it with a one-element list and onCreate resets it to null. It is static, so other
    // screens can read it after this activity finishes.
    public static ArrayList<String> previousThreadIds;

    // Values stored in optionsItemSelected by onOptionSelected. The image preview click handler
    // opens the multi-picker when the value is OPTION_GALLERY and opens the camera for any other
    // value.
    private static int OPTION_AUDIO = 1;
    private static int OPTION_GALLERY = 2;
    private static int OPTION_CAMERA = 3;

    // Passed to setVisible to show the audio recorder panel; any other value shows the image
    // preview panel instead.
    private static int AUDIO_VIEW = 1;

    // Player for the user's own recording preview. It is also handed to the adapter in setTheList,
    // and a new instance replaces it in onResume and on every playback start in doRecording.
    private MediaPlayer mediaPlayer;
    // Rows behind the list view. The adapter is built around this list object in setTheList, so
    // appending or replacing an item here and calling notifyDataSetChanged updates the screen, but
    // assigning a new list needs a new setTheList call to take effect.
    private ArrayList<WallResponse> wallList;

    private MyWallResponseCommentAdapter adapter;
    // The other party of the conversation. An id of 0 means no single contact, and sends then fall
    // back to the tag members or to the default recipient from the user's preferences.
    private MyContact contact = new MyContact();
    private String msg = "";
    // Static flag cleared while the record panel is open and set again whenever the list is
    // rebuilt or a row is appended; other screens can read it.
    public static boolean btnRecordViewEnable = true;
    private LinearLayout layoutImageContainer, layoutRecordContainer;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView imageViewHolder;
    private String searchItem;

    private ListView listMessages;
    private EditText edtMessage;
    private LinearLayout lyCompose, lyRecord;

    private Timer timerIncreasing;
    // Playback time in whole seconds. TimerIncreaseTask increments it on the timer thread and the
    // UI thread formats it, and every stop path resets it to 0.
    int temp = 0;

    private Button btnRecord;
    private TextView txtTicTicTime;
    // Together with isRecording this forms the recorder state used by doRecording: both false is
    // idle, isRecording true is capturing, and isRecordingFinish true means a finished clip that
    // the record button now plays or stops.
    private boolean isRecordingFinish = false;
    private boolean isRecording = false;
    private MediaRecorder myRecorder;
    private Counter counter;

    private Uri mImgURI;
    private Uri outputFileUri;
    // Document URI kept while the storage permission prompt for request code 4 is showing, so
    // onRequestPermissionsResult can send it afterwards.
    private Uri pendingDocUri;
    private Bitmap mProfilePictureBitmap;
    // Path of the last recorded clip, or null when there is none. clearRecording sets it to null,
    // so a send must read the file before clearing.
    private String recordedSoundFilePath;
    // Passed to the image preview dialog; it becomes true once the module check for the code
    // EURO73 passes and is not set back to false by this class.
    private boolean isShow;

    // Documents returned by the document picker under request code 7 and consumed by setPDFFile.
    private List<DocsDetails> attachedFiles;

    // Server thread id of the open conversation. Zero means no thread exists yet, and every send
    // then goes through sendFirstMessage instead of a reply task.
    private long conversationThreadID = 0L;
    // Id of the message that replies are attached to: each reply sets it as the id of the outgoing
    // WallResponse. It is taken from the first row loaded for the thread.
    private long conversationMessageID = 0L;
    // Channel message the homework replies belong to; 0 unless the isHomeWork extra is present. It
    // is written into the local rows and the outgoing first message.
    private long channelMessageId = 0L;

    private Child selectedChild;

    // Message under construction for a first send. prepareToSendFirstMessage must create it before
    // sendFirstMessage runs, because sendFirstMessage and prepareWallItem both read this field.
    private NewMessage newMessage;

    // Set by the PDF and audio attachment options before opening the document picker; setPDFFile
    // branches on it to choose the send type.
    private String multipleDocMimeType;

    private Tag tag;
    private Context context;

    // Last attachment option chosen, compared with the OPTION_ constants.
    private int optionsItemSelected;

    // True when the screen is opened for homework replies. It keeps the screen open after a first
    // send, suppresses the contact subtitle and routes the first message to the "Others" category
    // with channelMessageId.
    private boolean isHomeWork = false;


    // Receives the result of the first-message task started in sendFirstMessage; localMsgId is the
    // millisecond id of the local row written before sending.
    CustomListener.NewMessageSendListener1 listener = new CustomListener.NewMessageSendListener1() {

        @Override
        public void onSuccess(ArrayList<MessageResponse> list, String localMsgId, int position, String messageType) {

            // For homework, the new thread id is stored against the channel message and the screen
            // closes with RESULT_OK; the later steps still run in this call after finish is
            // requested.
            if (isHomeWork && list.size() > 0) {
                ChannelQueries channelQueries = new ChannelQueries();
                long threadId = list.get(0).getThreadId();
                channelQueries.saveThreadIdInDB(threadId, channelMessageId, loggedInUserId);
                setResult(RESULT_OK);
                finish();
            }

            Logger.logger("In Message Listener 1 = " + list.size());
            Logger.logger("localMsgId after calling = " + localMsgId);
            // Records the thread id of the last returned response so other screens can find the
            // thread that was just created.
            previousThreadIds = new ArrayList<>();
            previousThreadIds.add(list.get(list.size() - 1).getThreadId() + "");
            // Replaces the local ids in the database with the server ids off the UI thread;
            // UpdateMessages also removes the local id from the sending set when done.
            TaskExecutor.execute(new UpdateMessages(list, localMsgId, messageType));

        }

        @Override
        public void onError(String localMsgId) {
            // The local id arrives as a string and is removed as a Long so the set matches the
            // value added in sendFirstMessage; the database row is then flagged as failed.
            Constants.sendingMessages.remove(Long.valueOf(Long.parseLong(localMsgId)));
            db.updateMessageAsFail(localMsgId, channelMessageId, isHomeWork);
        }
    };


    // Handles the thread details fetched from the server when the screen opens from THREAD_ID
    // extras. The list is first shown from the server copy, then the copy is stored and the list
    // is rebuilt from the database so locally pending rows appear too.
    CustomListener.MyWallDetailsListener myWallDetailsListener = new CustomListener.MyWallDetailsListener() {

        @Override
        public void onSuccess(ChatMessage chatMessage1) {
            wallList = chatMessage1.getMessages();
            if (wallList != null && wallList.size() > 0) {
                // The first server row gives the message that later replies are attached to.
                conversationMessageID = wallList.get(0).getId();
                setTheList(wallList);
            }

            if (chatMessage1.getMessages() != null && chatMessage1.getMessages().size() > 0) {
                db.addChatDetailsToDB(chatMessage1.getMessages(), channelMessageId, isHomeWork);
            }
            // A null status filter loads every row of the thread, unlike loadDetails, which asks
            // only for approved rows.
            wallList = db.getAllChatDetails(conversationThreadID, null);
            setTheList(wallList);
        }

        @Override
        public void onError(String value) {
        }
    };

    // Keeps a per-recipient list of message ids whose read receipt still has to reach the server,
    // stored as strings in the user's preferences.
    CustomListener.MessageReadListener messageReadListener = new CustomListener.MessageReadListener() {

        @Override
        public void onSuccess(String value, long messageID, long recipientID) {
            UserPreferenceManager preferenceManager = UserPreferenceManager.Companion.forUser(recipientID, context);
            ArrayList<String> messagesToRead = preferenceManager.getMessagesToRead();

            if (messagesToRead == null) {
                messagesToRead = new ArrayList<>();
            }
            // On success the id leaves the pending list; a null stored list is treated as empty.
            if (messagesToRead.contains("" + messageID)) {
                messagesToRead.remove("" + messageID);
                preferenceManager.setMessagesToRead(messagesToRead);
            }
        }

        @Override
        public void onError(long messageID, long recipientID) {
            UserPreferenceManager preferenceManager = UserPreferenceManager.Companion.forUser(recipientID, context);
            ArrayList<String> messagesToRead = preferenceManager.getMessagesToRead();

            if (messagesToRead == null) {
                messagesToRead = new ArrayList<>();
            }
            // On failure the id is added once, so repeated failures for the same message do not
            // create duplicates.
            if (!messagesToRead.contains("" + messageID)) {
                messagesToRead.add("" + messageID);
                preferenceManager.setMessagesToRead(messagesToRead);
            }
        }
    };

    // Static thread markers shared with the rest of the app: onResume sets currentThreadId and
    // previousThreadId to the open thread, onPause clears currentThreadId, and isChatVisible tells
    // whether this screen is in the foreground.
    public static String previousThreadId = "";
    public static String previousLocalThread = "";
    public static String currentThreadId = "";
    public static boolean isChatVisible;
    public static boolean isReadyForReply = false;

    // Maps a footer menu choice by substring: "audio" opens the recorder, "video" opens the video
    // dialog, "gallery" opens the multi-picker with request code 6, and anything else starts the
    // camera with request code 1.
    CustomListener.FooterMenuSelectedListener footerMenuSelectedListener = new CustomListener.FooterMenuSelectedListener() {

        @Override
        public void clickedItem(String type) {
            if (type.contains("audio")) {
                setVisible(AUDIO_VIEW);
                return;
            } else if (type.contains("video")) {
                showDialogList();
                return;
            } else if (type.contains("gallery")) {
                Intent defineIntent = new Intent("com.rennonor.ACTION_MULTIPLE_PICK");
                startActivityForResult(defineIntent, 6);
            } else {
                // The capture file is named by a random number from 0 to 999, so a later capture
                // can reuse the name of an earlier file and overwrite it.
                Random rand = new Random();
                int n = rand.nextInt(1000);
                imageFilePath = StorageUtil.INSTANCE.getExternalFilesDir() + "/School Diary/Media/School Diary Images/"
                        + n + ".jpg";
                Uri outputFileUri;
                // From Android N on, file URIs may not be passed to another app, so a FileProvider
                // content URI wraps the target file; older versions pass the plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    outputFileUri = FileProvider.getUriForFile(context, "com.rennonor.provider", new File(imageFilePath));
                } else {
                    outputFileUri = Uri.fromFile(new File(imageFilePath));
                }
                Intent intentCapture = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                startActivityForResult(intentCapture, 1);
            }
        }
    };

    // Receives the result of a reply task. position is the row count that addLastitemInList
    // returned right after the local row was appended, so position - 1 is that row's index.
    CustomListener.ChatDetailListener replyListener = new CustomListener.ChatDetailListener() {

        @Override
        public void onSuccess(String value, String tempMsgId, long threadId, int position, long recipientId) {

            try {

                // The sent sound plays only while this screen is in the foreground.
                if (isChatVisible) {
                    new MediaSounds(context, 1);
                }

                // The id is removed as a Long so it matches the values held in the sending set.
                Constants.sendingMessages.remove(Long.valueOf(threadId));
                try {

                    // The reply response is JSON carrying the server messageId and a delivered
                    // flag; both are written to the database and to the visible row.
                    JSONObject obj = new JSONObject(value);
                    long messageId = obj.getLong("messageId");
                    boolean isDelivered = obj.getBoolean("delivered");

                    db.updateMessageId(messageId, threadId, isDelivered, channelMessageId);

                    // Status "0" is what updateView shows as a delivered tick. Example: with 4
                    // rows before sending, the local row becomes row 5, position is 5 and index 4
                    // is updated.
                    wallList.get(position - 1).setMessageStatus("0");
                    wallList.get(position - 1).setDeliver(isDelivered);
                    wallList.get(position - 1).setId(messageId);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(long threadId, int position) {
            // On failure the pending row stops showing progress and is flagged as failed, using
            // the same position - 1 index as the success path.
            Constants.sendingMessages.remove(Long.valueOf(threadId));

            wallList.get(position -1).setMessageStatus("0");
            wallList.get(position -1).setFail(true);
            adapter.notifyDataSetChanged();
        }
    };

    // Per-user database handle opened in init; every list load and local write goes through it.
    private SqliteHelper.DatabaseHandler db;
    // Set when the thread is closed for replies so the options menu can be rebuilt without
    // actions.
    private boolean hide_action_menu;

    private MenuItem menuProfile;

    // Reply row being filled before prepareWallResponseObject stores it. That method replaces it
    // with a new empty object after each send, so values set on it belong to one send only.
    private WallResponse preparedWallResponse;

    // Target file of the last camera capture or picked image; btnSendImage sends it when it is
    // set.
    private String imageFilePath;
    private String videoFilePath;

    private Toolbar toolbar;


    // init must run before loadDetails, because loadDetails uses the database handle, views and
    // intent state that init prepares.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.wall_response_comment_activity);
        context = this;
        init();
        // Cleared on each creation so an earlier screen's value is not read as this thread's.
        previousThreadIds = null;
        loadDetails();
    }

    // Creates the message that sendFirstMessage and prepareWallItem read, with a delivery time of
    // now in GMT; it must be called before each first send.
    private void prepareToSendFirstMessage() {
        newMessage = new NewMessage();
        NewMessage.Schedule schedule = new NewMessage.Schedule();
        schedule.setDeliverOn(DateUtils.localToGMT(Calendar.getInstance().getTime()));
        newMessage.setSchedule(schedule);
    }

    // Sends the first message of a new thread. It picks the recipients, encodes each file as
    // Base64 under a new GUID key, writes a local row and appends it, then starts the new-message
    // task with that row's local id. It returns the message, or null after showing a retry toast
    // when any step throws.
    private NewMessage sendFirstMessage(String messageType, String text, ArrayList<String> filePaths) {

        // Tells other screens that a wall item was added and their lists need reloading.
        Constants.NEED_WALL_ADD = true;
        try {
            NewMessage newMessage = null;
            long[] receipients = null;
            long[] tags = null;
            // Recipients come from a single contact with a non-zero id, else from every member of
            // the tag plus the tag id, else from the user's default recipient.
            if (contact != null && contact.getId() != 0) {
                receipients = new long[1];
                receipients[0] = contact.getId();
            } else if (tag != null) {
                // Member ids are strings and are parsed into the array; a non-numeric id throws
                // and ends in the retry toast.
                receipients = new long[tag.getMembers().size()];
                int count = 0;
                for (Tag.Memb m : tag.getMembers()) {
                    receipients[count] = Long.parseLong(m.getId());

                    count++;
                }
                tags = new long[1];
                tags[0] = Long.parseLong(tag.getId());
            } else {
                // With neither a contact nor a tag, the message goes to the default recipient
                // stored in the user's authorization preferences.
                receipients = new long[1];
                UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
                Authorization.DefaultRecipient auth = prefs.getDefaultRecipient();
                receipients[0] = Long.parseLong(auth.getId());
            }

            NewMessage.Media media;
            FileInputStream is = null;
            ByteArrayOutputStream bout = null;

            Map<String, String> fileToUpload = new HashMap<>();

            // Uses the field set by prepareToSendFirstMessage; the local variable only gives it a
            // shorter name.
            newMessage = this.newMessage;
            Calendar cal = Calendar.getInstance();
            newMessage.setTimestamp(DateUtils.localToGMT(cal.getTime()));

            Wall.CreatedBy createdBy = new Wall.CreatedBy();
            UserPreferenceManager userPrefs = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
            UserResponse user = userPrefs.getCurrentUser();
            createdBy.setFirstName(user.getFirstName());
            createdBy.setLastName(user.getLastName());
            createdBy.setId(user.getId());
            createdBy.setImageUrl(user.getImageUrl());
            newMessage.setCreatedBy(createdBy);

            newMessage.setMessageType(messageType);
            // The schedule is replaced with one for the same instant as the timestamp, so the
            // delivery time written by prepareToSendFirstMessage is overwritten here.
            NewMessage.Schedule schedule = new NewMessage.Schedule();
            schedule.setDeliverOn(DateUtils.localToGMT(cal.getTime()));
            newMessage.setSchedule(schedule);
            newMessage.setRecipients(receipients);
            newMessage.setTags(tags);

            // A text message carries no media; every file type goes through the same read, encode
            // and key loop below.
            if (messageType.equals("text/plain")) {

                newMessage.setMedia(null);
                newMessage.setText(text);

            } else if (messageType.equals("audio/mp3")) {

                // Each file is read fully in 1024-byte chunks into memory before encoding, so very
                // large files are held in memory twice, as bytes and as Base64.
                ArrayList<NewMessage.Media> mediaArrayList = new ArrayList<>();
                for (int i = 0; i < filePaths.size(); i++) {
                    media = new NewMessage.Media();
                    is = new FileInputStream(filePaths.get(i));
                    bout = new ByteArrayOutputStream();
                    byte[] b = new byte[1024];
                    int v = 0;
                    while ((v = is.read(b)) != -1) {
                        bout.write(b, 0, v);
                    }

                    // Flag 0 is Base64.DEFAULT, which inserts line breaks into the encoded text.
                    String soundbase64 = Base64
                            .encodeToString(bout.toByteArray(), 0);
                    media.setStream(soundbase64);
                    // The GUID key links the uploaded stream to its local path: fileToUpload maps
                    // the key to the file path, and prepareWallItem stores that pair on the local
                    // row.
                    String key = IOUtils.getGUID();
                    media.setKey(key);
                    media.setMimeType("audio/mp3");

                    mediaArrayList.add(media);
                    fileToUpload.put(media.getKey(), filePaths.get(i));

                    is.close();
                }
                newMessage.setMedia(mediaArrayList);

                // After a media send the record panel is hidden and the compose bar comes back.
                lyRecord.setVisibility(View.GONE);
                lyCompose.setVisibility(View.VISIBLE);
            } else if (messageType.equals("image/jpg")) {

                ArrayList<NewMessage.Media> mediaArrayList = new ArrayList<>();
                for (int i = 0; i < filePaths.size(); i++) {
                    media = new NewMessage.Media();
                    is = new FileInputStream(filePaths.get(i));
                    bout = new ByteArrayOutputStream();
                    byte[] b = new byte[1024];
                    int v = 0;
                    while ((v = is.read(b)) != -1) {
                        bout.write(b, 0, v);
                    }

                    String soundbase64 = Base64
                            .encodeToString(bout.toByteArray(), 0);
                    media.setStream(soundbase64);
                    String key = IOUtils.getGUID();
                    media.setKey(key);
                    media.setMimeType("image/jpg");

                    mediaArrayList.add(media);
                    fileToUpload.put(media.getKey(), filePaths.get(i));

                    is.close();
                }
                newMessage.setMedia(mediaArrayList);

                lyRecord.setVisibility(View.GONE);
                lyCompose.setVisibility(View.VISIBLE);
            } else if (messageType.equals("application/pdf")) {

                ArrayList<NewMessage.Media> mediaArrayList = new ArrayList<>();
                for (int i = 0; i < filePaths.size(); i++) {
                    media = new NewMessage.Media();
                    is = new FileInputStream(filePaths.get(i));
                    bout = new ByteArrayOutputStream();
                    byte[] b = new byte[1024];
                    int v = 0;
                    while ((v = is.read(b)) != -1) {
                        bout.write(b, 0, v);
                    }

                    String soundbase64 = Base64
                            .encodeToString(bout.toByteArray(), 0);
                    media.setStream(soundbase64);
                    String key = IOUtils.getGUID();
                    media.setKey(key);
                    media.setMimeType("application/pdf");

                    mediaArrayList.add(media);
                    fileToUpload.put(media.getKey(), filePaths.get(i));

                    is.close();
                }
                newMessage.setMedia(mediaArrayList);

                lyRecord.setVisibility(View.GONE);
                lyCompose.setVisibility(View.VISIBLE);
            } else if (messageType.equals("application/msword")) {

                ArrayList<NewMessage.Media> mediaArrayList = new ArrayList<>();
                for (int i = 0; i < filePaths.size(); i++) {
                    media = new NewMessage.Media();
                    is = new FileInputStream(filePaths.get(i));
                    bout = new ByteArrayOutputStream();
                    byte[] b = new byte[1024];
                    int v = 0;
                    while ((v = is.read(b)) != -1) {
                        bout.write(b, 0, v);
                    }

                    String soundbase64 = Base64
                            .encodeToString(bout.toByteArray(), 0);
                    media.setStream(soundbase64);
                    String key = IOUtils.getGUID();
                    media.setKey(key);

                    // Unlike the other branches, the document type keeps application/msword as the
                    // message type while each media entry takes the MIME type derived from its own
                    // file path.
                    media.setMimeType(IOUtils.getMimeTypeFromPath(filePaths.get(i)));

                    mediaArrayList.add(media);
                    fileToUpload.put(media.getKey(), filePaths.get(i));

                    is.close();
                }
                newMessage.setMedia(mediaArrayList);

                lyRecord.setVisibility(View.GONE);
                lyCompose.setVisibility(View.VISIBLE);
            }

            // The returned local id is the current time in milliseconds, used as both the local
            // thread id and the local message id.
            String localThreadId = prepareMessageToAddInDB(newMessage, fileToUpload);
            previousLocalThread = localThreadId;
            // The local row is read back from the database and appended, and its 1-based position
            // goes to the task.
            int position = addLastitemInList(Long.parseLong(localThreadId), true);

            // The local id stays in the shared sending set until the success or failure listener
            // removes it.
            if (!Constants.sendingMessages.contains(Long.parseLong(localThreadId))) {
                Constants.sendingMessages.add(Long.valueOf(Long.parseLong(localThreadId)));
            }

            // getExtras is read without a null check, so the screen expects to be opened with
            // extras; category stays null when the extra is absent.
            String category = null;
            if (getIntent().getExtras().containsKey("category")) {
                category = (String) getIntent().getSerializableExtra("category");
            }

            Long studentId = null;
            if (selectedChild != null) {
                studentId = selectedChild.getId();
            }
            // Homework replies are filed under the "Others" category and tied to the channel
            // message.
            if (isHomeWork) {
                newMessage.setCategory("Others");
                newMessage.setChannelMessageId(channelMessageId);
            }
            // Runs the send in the background; the result comes back through listener with the
            // same local id and position.
            TaskExecutor.execute(new MessageTask.NewMessageTask1(context, newMessage, listener, localThreadId + "",
                    position, studentId, category, loggedInUserId));
            // Marks both the channel and wall lists in the user's preferences as changed so they
            // reload.
            UserPreferenceManager.Companion.forUser(loggedInUserId, context).setChannelMessage("MESSAGECREATED");
            UserPreferenceManager.Companion.forUser(loggedInUserId, context).setWallMessage("MESSAGECREATED");

            return newMessage;
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(context, getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    // Hides the keyboard, uses the current time in milliseconds as both the local thread id and
    // the local message id, and writes the local wall row for the new thread.
    private String prepareMessageToAddInDB(NewMessage newMessage, Map<String, String> fileToUpload) {

        IOUtils.hideKeyBoard(edtMessage.getApplicationWindowToken());

        long currentTimeStamp = Calendar.getInstance().getTimeInMillis();
        String threadId = currentTimeStamp + "";
        // Stored in the static previousThreadId so other screens can find the thread just started
        // locally.
        previousThreadId = currentTimeStamp + "";

        newMessage.setDelivered(true);
        prepareWallItem(currentTimeStamp + "", currentTimeStamp + "", fileToUpload);
        return currentTimeStamp + "";
    }

    // Builds and stores the local Wall row for a first message, reading type, text, media and
    // schedule from the newMessage field, not from a parameter.
    private void prepareWallItem(String threadId, String localMsgId, Map<String, String> fileToUpload) {
        Wall wallItem = new Wall();
        wallItem.setLocalId(localMsgId);
        Calendar cal = Calendar.getInstance();
        // Id and thread id both take the millisecond value, so until the server answers the row is
        // its own thread.
        wallItem.setId(Long.parseLong(localMsgId));
        wallItem.setThreadId(Long.parseLong(threadId));
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(loggedInUserId, context);

        Wall.CreatedBy createdBy = new Wall.CreatedBy();
        UserResponse user = prefs.getCurrentUser();
        createdBy.setFirstName(user.getFirstName());
        createdBy.setLastName(user.getLastName());
        createdBy.setId(user.getId());
        createdBy.setImageUrl(user.getImageUrl());
        createdBy.setRole(prefs.getUserRole());

        wallItem.setCreatedBy(createdBy);
        wallItem.setTimestamp(DateUtils.localToGMT(cal.getTime()));

        Wall.Schedule schedule = new Wall.Schedule();
        // The delivery time comes from the message being sent; the end date is 30 days after now
        // in GMT.
        schedule.setDeliverOn(newMessage.getSchedule().getDeliverOn());
        schedule.setEndDate(DateUtils.localToGMT(DateUtils.getDateWith_30Days(cal)));

        Wall.Schedule.TriggerLocation triggerLocation = new Wall.Schedule.TriggerLocation();
        triggerLocation.setLatitude("0");
        triggerLocation.setLongitude("0");
        schedule.setTriggerLocation(null);

        wallItem.setSchedule(schedule);
        wallItem.setRead(true);
        wallItem.setOwned(true);
        wallItem.setDelivered(false);

        // Each type copies the message type, then text for plain text or GUID key and path pairs
        // for media. When fileToUpload is null the media types store no type or keys.
        if (newMessage.getMessageType().equals("text/plain")) {
            wallItem.setMessageType(newMessage.getMessageType());
            String value = newMessage.getText();
            wallItem.setText(value);

        } else if (newMessage.getMessageType().equals("audio/mp3")) {
            if (fileToUpload != null) {
                wallItem.setMessageType(newMessage.getMessageType());

                ArrayList<Wall.MediaKeys> mediaKeies = new ArrayList<>();
                for (NewMessage.Media m : newMessage.getMedia()) {
                    Wall.MediaKeys mediaKey = new Wall.MediaKeys();
                    mediaKey.setKey(m.getKey());
                    // The path comes from fileToUpload, so the local row points at the original
                    // file instead of holding the Base64 stream.
                    mediaKey.setPath(fileToUpload.get(m.getKey()));

                    mediaKeies.add(mediaKey);
                }

                wallItem.setMediaKeys(mediaKeies);
            }
        } else if (newMessage.getMessageType().equals("image/jpg")) {
            if (fileToUpload != null) {
                wallItem.setMessageType(newMessage.getMessageType());
                ArrayList<Wall.MediaKeys> mediaKeys = new ArrayList<>();
                for (NewMessage.Media m : newMessage.getMedia()) {
                    Wall.MediaKeys mediaKey = new Wall.MediaKeys();
                    mediaKey.setKey(m.getKey());
                    mediaKey.setPath(fileToUpload.get(m.getKey()));

                    mediaKeys.add(mediaKey);
                }

                wallItem.setMediaKeys(mediaKeys);
            }
        } else if (newMessage.getMessageType().equals("video/3gp")) {
            // Video rows take videoFilePath from the field, since this screen's first-send paths
            // pass no video files.
            wallItem.setMessageType(newMessage.getMessageType());
            wallItem.setMediaPath(videoFilePath);

        } else if (newMessage.getMessageType().equals("application/pdf")
                || newMessage.getMessageType().equals("application/msword")) {
            if (fileToUpload != null) {
                wallItem.setMessageType(newMessage.getMessageType());
                ArrayList<Wall.MediaKeys> mediaKeys = new ArrayList<>();
                for (NewMessage.Media m : newMessage.getMedia()) {
                    Wall.MediaKeys mediaKey = new Wall.MediaKeys();
                    mediaKey.setKey(m.getKey());
                    mediaKey.setPath(fileToUpload.get(m.getKey()));

                    mediaKeys.add(mediaKey);
                }

                wallItem.setMediaKeys(mediaKeys);
            }
        }
        // Recipients shown on the local row mirror the choice in sendFirstMessage: the single
        // contact, each tag member, or the default recipient.
        ArrayList<MyContact> myContactArrayList = new ArrayList<>();

        Logger.logger("tag ////////  1  = " + new Gson().toJson(tag));
        Logger.logger("tag contact ////////  1  = " + new Gson().toJson(contact));

        if (contact != null && contact.getId() != 0) {
            Logger.logger("tag contact ////////  2  = " + new Gson().toJson(contact));

            myContactArrayList.add(contact);

        } else if (tag != null) {
            wallItem.setTagName(tag.getName());
            wallItem.setBroadcastId(Long.parseLong(tag.getId()));

            Logger.logger("tag.getMembers() = " + new Gson().toJson(tag.getMembers()));
            for (Tag.Memb member : tag.getMembers()) {
                Logger.logger("member = " + member.getRole());
                MyContact myContact = new MyContact();
                myContact.setFirstName(member.getFirstName());
                myContact.setLastName(member.getLastName());
                myContact.setId(Long.parseLong(member.getId()));
                myContact.setImageUrl(member.getImageUrl());
                myContact.setRole(member.getRole());
                myContactArrayList.add(myContact);
            }
        } else {

            MyContact myContact = new MyContact();
            Authorization.DefaultRecipient auth = prefs.getDefaultRecipient();
            myContact.setFirstName(auth.getFirstName());
            myContact.setLastName(auth.getLastName());
            myContact.setId(Long.parseLong(auth.getId()));
            myContact.setImageUrl(auth.getImageUrl());
            Logger.logger("defaultRecipient = " + auth.getRole());
            myContact.setRole(auth.getRole());
            myContactArrayList.add(myContact);
        }
        // New threads start open; a closed status is what hides the compose bar in loadDetails and
        // setTheList.
        wallItem.setThreadStatus("open");

        wallItem.setRecipients(myContactArrayList);
        // For a teacher with the module code EURO73, the first recipient decides the status: a
        // non-null role other than "user" gives approved, otherwise pendingApproval. With no
        // recipients the status is pendingApproval.
        if (Common.INSTANCE.checkModule(context, "EURO73", loggedInUserId) && prefs.getUserRole().equals("teacher")) {
            if (myContactArrayList.size() > 0) {
                for (MyContact m : myContactArrayList) {
                    if (m.getRole() != null && !m.getRole().equals("user")) {
                        wallItem.setStatus("approved");
                    } else {
                        wallItem.setStatus("pendingApproval");
                    }
                    // The loop stops after its first pass, so only the first recipient is checked.
                    break;
                }
            } else {
                wallItem.setStatus("pendingApproval");
            }
        } else if (Common.INSTANCE.checkModule(context, "G7W64J", loggedInUserId) && prefs.getUserRole().equals("teacher")) {
            wallItem.setStatus("pendingApproval");
        } else {
            wallItem.setStatus("approved");
        }
        Logger.logger("Wall to Store in DB on Post = " + new Gson().toJson(wallItem));
        // Stores the row as the user's own message; addLastitemInList then reads it back by its
        // local id.
        db.addChatMessagesInDB(wallItem, true);

    }

    // Writes a text body to a named file under a TestFiles folder in the app's external files
    // directory, creating the folder when needed, and shows a saved toast. An IOException only
    // prints its stack trace.
    public void generateNoteOnSD(String sFileName, String sBody) {
        try {
            File root = new File(StorageUtil.INSTANCE.getExternalFilesDir(), "TestFiles");
            if (!root.exists()) {
                root.mkdirs();
            }
            File gpxfile = new File(root, sFileName);
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(sBody);
            writer.flush();
            writer.close();
            Toast.makeText(this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Marks the chat as not visible so incoming messages stop playing the chat sound, and stops
    // both the adapter's player and this screen's own preview player.
    @Override
    protected void onPause() {
        super.onPause();
        isChatVisible = false;
        currentThreadId = "";
        try {
            if (adapter != null) {
                // IllegalStateException from a player in the wrong state is caught, so pausing
                // does not crash the screen.
                adapter.releaseMediaPlayer();
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    btnRecord.setBackgroundResource(R.drawable.btn_play);
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    // Opens the database, reads the homework extras, wires the toolbar and the attachment button,
    // resolves the selected child, applies the chat wallpaper and binds the views used by the send
    // paths.
    private void init() {
        db = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper;

        // The channel message id is read only when the isHomeWork extra is present; otherwise it
        // stays 0.
        if (getIntent().getExtras().containsKey("isHomeWork")) {
            isHomeWork = getIntent().getBooleanExtra("isHomeWork", false);
            channelMessageId = getIntent().getLongExtra("channelMessageId", 0L);
        }

        toolbar = findViewById(com.rennonor.R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ImageView buttonAttachment = findViewById(R.id.buttonAttachment);
        // The attachment sheet reports the chosen option back through onOptionSelected.
        buttonAttachment.setOnClickListener((View view) -> AttachmentOptionsFragment.Companion.newInstance(true).show(getSupportFragmentManager(), "FullScreenDialog"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);
        // Tapping the toolbar opens the contact's profile unless the logged-in user's role is
        // "user".
        toolbar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
                if (!prefs.getUserRole().equalsIgnoreCase("user")) {
                    MyContact contact = db.getContact(WallCommentListActivity.this.contact.getId() + "");
                    Intent intent = new Intent(WallCommentListActivity.this, ProfileDetailsActivity.class);
                    intent.putExtra("contact_details", contact);
                    intent.putExtra("threadId", conversationThreadID);
                    startActivity(intent);
                }
            }
        });


        // When the child extra is null but a contact is given, the child is found by matching each
        // child's full name against the contact's first name; the last match wins, and it stays
        // null when the contact is not a "user" or is absent from the database.
        if (getIntent().getExtras().containsKey("child_details")) {
            selectedChild = (Child) getIntent().getSerializableExtra("child_details");
            if (selectedChild == null) {
                Object object = getIntent().getSerializableExtra("contact_details");
                if (object instanceof MyContact) {
                    contact = (MyContact) object;

                    MyContact contact1 = db.getContactWithChildDetail(contact.getId() + "");
                    if (contact1 != null && contact1.getRole().equals("user")) {
                        for (Child child : contact1.getChildren()) {
                            if (child.getFullName().equals(contact.getFirstName())) {
                                selectedChild = child;
                            }
                        }
                    } else {
                        //this is user but child's detail is missing in db so setting as null.
                        selectedChild = null;
                    }
                }
            }
        }


        // A stored value shorter than 3 characters is a drawable number, used as "image" + value;
        // anything longer is a file path decoded into a bitmap.
        String image_path = UserPreferenceManager.Companion.forUser(loggedInUserId, context).getChatWallpaper();
        if (image_path != null) {

            if (image_path.length() < 3) {
                int resID = context.getResources().getIdentifier(
                        "image" + image_path, "drawable",
                        context.getPackageName());
                findViewById(R.id.list_parent).setBackgroundResource(resID);
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap bitmap = BitmapFactory.decodeFile(image_path, options);
                (findViewById(R.id.list_parent)).setBackground(new BitmapDrawable(getResources(), bitmap));
            }
        }
        layoutImageContainer = (LinearLayout) findViewById(R.id.layoutImageContainer);
        layoutRecordContainer = (LinearLayout) findViewById(R.id.layoutRecordContainer);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        imageViewHolder = (ImageView) findViewById(R.id.imageViewHolder);

        // Pulling down the list asks the server for older messages.
        final SwipeRefreshLayout.OnRefreshListener swipeRefereshLayoutListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOlderThan();
            }
        };

        swipeRefreshLayout.setColorSchemeColors(Color.GRAY, Color.GREEN,
                Color.BLUE, Color.RED);
        // This second call replaces the colors set just above, so the theme colors are the ones
        // shown.
        swipeRefreshLayout.setColorSchemeColors(context.getResources().getColor(R.color.theme_blue), Color.YELLOW,
                context.getResources().getColor(R.color.light_blue));

        swipeRefreshLayout.setOnRefreshListener(swipeRefereshLayoutListener);

        // The preview image opens the multi-picker if the last option was gallery, otherwise it
        // starts a new camera capture with request code 1.
        imageViewHolder.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (optionsItemSelected == OPTION_GALLERY) {
                    Intent defineIntent = new Intent("com.rennonor.ACTION_MULTIPLE_PICK");
                    startActivityForResult(defineIntent, 6);
                } else {
                    Random rand = new Random();
                    int n = rand.nextInt(1000);
                    imageFilePath = StorageUtil.INSTANCE.getExternalFilesDir() + "/School Diary/Media/School Diary Images/"
                            + n + ".jpg";
                    Uri outputFileUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        outputFileUri = FileProvider.getUriForFile(context, "com.rennonor.provider", new File(imageFilePath));
                    } else {
                        outputFileUri = Uri.fromFile(new File(imageFilePath));
                    }
                    Intent intentCapture = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                    startActivityForResult(intentCapture, 1);
                }
            }
        });

        listMessages = (ListView) findViewById(R.id.listMessages);
        preparedWallResponse = new WallResponse();
        // A fresh player is made here and again in onResume; setTheList hands the current one to
        // the adapter.
        mediaPlayer = new MediaPlayer();

        edtMessage = (EditText) findViewById(com.rennonor.R.id.edtMessage);
        lyCompose = (LinearLayout) findViewById(com.rennonor.R.id.lyCompose);
        lyRecord = (LinearLayout) findViewById(com.rennonor.R.id.lyRecord);
        // The record panel starts hidden; setVisible swaps it in for the compose bar.
        lyRecord.setVisibility(View.GONE);

        btnRecord = (Button) findViewById(com.rennonor.R.id.btnRecord);
        txtTicTicTime = (TextView) findViewById(com.rennonor.R.id.txtTicTicTime);

        // Applies the shared press effect to each send, cancel and record button.
        IOUtils.buttonEffect(findViewById(com.rennonor.R.id.btnCancel));
        IOUtils.buttonEffect(findViewById(R.id.btnSendText));
        IOUtils.buttonEffect(findViewById(R.id.btnSendAudio));
        IOUtils.buttonEffect(findViewById(R.id.btnSendImage));
        IOUtils.buttonEffect(findViewById(R.id.btnRecordView));
        IOUtils.buttonEffect(findViewById(com.rennonor.R.id.btnRecord));

    }

    // Chooses how the thread is opened from the intent extras: an existing wall item, a new
    // thread, a thread id from a list or notification, or a homework thread. It then loads the
    // approved rows from the database and marks unread ones read.
    @SuppressLint("NewApi")
    private void loadDetails() {

        // The search text is passed to the adapter, which uses it for the rows it shows.
        searchItem = getIntent().getStringExtra("SEARCH_TEXT");
        UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);

        // An existing wall item gives the thread id, the contact and the header directly, without
        // a server fetch.
        if (getIntent().getExtras().containsKey("wall_details")) {
            Wall wallItem = (Wall) getIntent().getSerializableExtra(
                    "wall_details");

            // With the module code 2J3S8F enabled, a closed thread hides the compose bar and the
            // menu actions; without it the compose bar stays visible.
            if (Common.INSTANCE.checkModule(context, "2J3S8F", loggedInUserId)) {
                if (wallItem.getThreadStatus() != null && wallItem.getThreadStatus().equals("closed")) {
                    lyCompose.setVisibility(View.GONE);
                    hide_action_menu = true;
                    invalidateOptionsMenu();
                }
            } else {
                lyCompose.setVisibility(View.VISIBLE);
            }

            // If the creator's role is in the current user's ignored roles and the module is
            // enabled, replies are blocked the same way as for a closed thread.
            List<String> modules_for_close = userPreferenceManager.getCurrentUser().getIgnoreRoles();
            for (int i = 0; i < modules_for_close.size(); i++) {
                if (Common.INSTANCE.checkModule(context, "2J3S8F", loggedInUserId)) {
                    if (modules_for_close.get(i).equals(wallItem.getCreatedBy().getRole())) {
                        lyCompose.setVisibility(View.GONE);
                        hide_action_menu = true;
                        invalidateOptionsMenu();
                        break;
                    }
                } else {
                    lyCompose.setVisibility(View.VISIBLE);
                }

            }


            conversationThreadID = wallItem.getThreadId();
            Log.d("WallComentListActivity", "conversationThreadIDS==1=" + conversationThreadID + "=" + wallItem.getStatus());
            setCurrentContact(wallItem);
            setHeader(wallItem, null, null);
            Constants.NEED_REFRESH_FOR_READ = true;
            boolean doSet = false;
            // If a pending push matches this message, all stored push details are dropped and
            // every notification is cleared, not only the one for this thread.
            ArrayList<PushDetails> pushDetails = userPreferenceManager.getPushDetails();
            for (PushDetails details : pushDetails) {
                if (details.getMessageId() == wallItem.getId()) {
                    doSet = true;
                    break;
                }
            }
            NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (doSet) {
                userPreferenceManager.setPushDetails(null);
                nMgr.cancelAll();
            }

            // Sends a read receipt when the thread is loaded for the first time and the item is
            // still unread.
            if (userPreferenceManager.getFirstTimeChatLoading(conversationThreadID) && !wallItem.isRead()) {
                readAMessage("" + wallItem.getId());
            }
        } else if (getIntent().getExtras().containsKey("intentNewThread")) {

            // Homework replies use a fixed title instead of the contact's name.
            if (isHomeWork) {
                toolbar.setTitle("Replies");
            }
            // The 50 ms delay gives the edit field time to be laid out before the keyboard is
            // requested.
            edtMessage.postDelayed(new Runnable() {

                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edtMessage, 0);
                }
            }, 50);
            // The contact_details extra holds either a single contact or a tag; a tag is reloaded
            // from the database by its id so its members are current.
            if (getIntent().getExtras().containsKey("contact_details")) {
                Object obj = getIntent().getSerializableExtra("contact_details");

                if (obj instanceof MyContact) {
                    contact = (MyContact) obj;
                    setHeader(null, contact, null);
                } else {
                    Tag tag = (Tag) obj;
                    this.tag = db.getTagByID(tag.getId());
                    setHeader(null, null, this.tag);
                }
            } else {
                setHeader(null, null, null);
            }

            // With the flag set, the list starts empty; a forwarded message in the forword extra
            // is sent at once as the first message.
            boolean newThread = getIntent().getBooleanExtra("intentNewThread", false);

            if (newThread) {
                wallList = new ArrayList<>();
                setTheList(wallList);
                WallResponse wall = (WallResponse) getIntent().getSerializableExtra("forword");

                ArrayList<String> filePathArray = new ArrayList<>();
                if (getIntent().getStringArrayListExtra("attachmentPaths") != null) {
                    filePathArray = getIntent().getStringArrayListExtra("attachmentPaths");
                }
                if (wall != null) {
                    prepareToSendFirstMessage();
                    // Text is forwarded as text; other types use the given attachment paths, or
                    // the forwarded item's own media path when none are given.
                    if ("text/plain".equalsIgnoreCase(wall.getMessageType())) {
                        sendFirstMessage("text/plain", wall.getText(), null);
                    } else {
                        if (filePathArray != null && filePathArray.size() > 0) {
                            sendFirstMessage(wall.getMessageType(), null, filePathArray);
                        } else {
                            filePathArray = new ArrayList<>();
                            filePathArray.add(wall.getMediaPath());
                            sendFirstMessage(wall.getMessageType(), null, filePathArray);
                        }
                    }
                    // A forward closes the screen right after sending, except for homework.
                    if (!isHomeWork) {
                        finish();
                    }
                }
                // Returning here skips the database load at the end, since a new thread has no
                // stored rows.
                return;
            }
        } else if (getIntent().getExtras().containsKey("THREAD_ID") && !isHomeWork) {
            // Both ids come as strings and are parsed; a missing or non-numeric extra throws here.
            conversationThreadID = Long.parseLong(getIntent().getStringExtra("THREAD_ID"));
            conversationMessageID = Long.parseLong(getIntent().getStringExtra("MESSAGE_ID"));

            Log.d("WallComentListActivity", "conversationThreadID===" + conversationThreadID);
            // The thread's first stored wall item gives the contact and header; the push check
            // below matches on its id.
            Wall wallItem = db.getWallItemByThreadId(conversationThreadID + "");
            FirebaseCrashlytics.getInstance().log("wall_Id = " + wallItem.getId());
            /*Cancelling notification when user enters in chat*/
            boolean doSet = false;
            ArrayList<PushDetails> pushDetails = userPreferenceManager.getPushDetails();
            for (PushDetails details : pushDetails) {
                if (details.getMessageId() == wallItem.getId()) {
                    doSet = true;
                    break;
                }
            }
            NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (doSet) {
                userPreferenceManager.setPushDetails(null);
                nMgr.cancelAll();
            }
            setCurrentContact(wallItem);
            setHeader(wallItem, null, null);
            // Fetches the thread from the server; myWallDetailsListener stores it and rebuilds the
            // list.
            TaskExecutor.execute(new WallTask.WallResponseTask(context, myWallDetailsListener, loggedInUserId, conversationThreadID));

            Constants.NEED_REFRESH_FOR_READ = true;
            // Sends a read receipt for the message passed with the thread id.
            TaskExecutor.execute(new MessageTask.MessageReadTask(context, conversationMessageID + "", messageReadListener, loggedInUserId));
        } else if (isHomeWork) {
            // Homework screens opened without the other extras take their thread id from
            // THREAD_ID.
            conversationThreadID = Long.parseLong(getIntent().getStringExtra("THREAD_ID"));

            if (getIntent().getExtras().containsKey("isHomeWork")) {
                Wall wallItem = db.getWallItemByThreadId(conversationThreadID + "");
                FirebaseCrashlytics.getInstance().log("wall_Id = " + wallItem.getId());
                toolbar.setTitle("Replies");
                Constants.NEED_REFRESH_FOR_READ = true;
            }
        }

        // The reply template takes the thread id so the next reply goes to this thread.
        preparedWallResponse.setThreadId(conversationThreadID);
        // Only approved rows are shown at this point.
        wallList = db.getAllChatDetails(conversationThreadID, "approved");
        // Each unread row is reported to the server and marked read locally; the first row's id
        // becomes the message replies attach to, and an empty list leaves it unchanged.
        for (WallResponse chat : wallList) {
            conversationMessageID = wallList.get(0).getId();
            if (!chat.getIsRead()) {
                readAMessage("" + chat.getId());
                db.updateReadStatus("" + chat.getId());
            }
        }
        setTheList(wallList);

    }


    // Makes contact the other party of a wall item: the first recipient, or the creator when the
    // first recipient is the current user. The creator's fields are written into the recipient
    // object itself.
    private void setCurrentContact(Wall wall) {
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
        UserResponse user = prefs.getCurrentUser();
        FirebaseCrashlytics.getInstance().log("wall_Id = " + wall.getId());

        if (wall != null) {
            contact = wall.getRecipients().get(0);

            if (contact.getId() == user.getId()) {
                contact.setFirstName(wall.getCreatedBy().getFirstName());
                contact.setLastName(wall.getCreatedBy().getLastName());
                contact.setId(wall.getCreatedBy().getId());
                contact.setImageUrl(wall.getCreatedBy().getImageUrl());
            }
        }
    }

    // Sets the toolbar profile icon after a one-second delay, from the image URL or a default
    // picture, rounded with radius 200. Each branch checks menuProfile, which stays null until the
    // options menu is created.
    private void setprofile(String imageUrl) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (imageUrl == null) {

                    if (menuProfile != null) {
                        menuProfile.setIcon(BitmapUtils
                                .getRoundedCornerDrawable(BitmapFactory
                                                .decodeResource(getResources(),
                                                        R.drawable.photo_icon_small),
                                        200));
                    }
                } else {
                    // Picasso loads the image off the UI thread and calls the target back; a
                    // failed load falls back to the default picture.
                    Picasso.get().load(imageUrl)
                            .into(new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                                    if (menuProfile != null) {
                                        menuProfile.setIcon(BitmapUtils
                                                .getRoundedCornerDrawable(
                                                        bitmap, 200));
                                    }

                                }

                                @Override
                                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                    if (menuProfile != null) {
                                        menuProfile.setIcon(BitmapUtils
                                                .getRoundedCornerDrawable(BitmapFactory
                                                                .decodeResource(getResources(),
                                                                        R.drawable.photo_icon_small),
                                                        200));
                                    }
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {

                                }


                            });
                }
            }
        }, 1000);
    }

    // Sets the toolbar title, the profile icon and, for "user" contacts outside homework, a
    // subtitle listing the children. It uses the given contact or tag when there is no wall item,
    // otherwise the other party of the wall item.
    private void setHeader(Wall wall, MyContact contact, Tag tag) {

        if (wall == null) {
            if (contact != null) {
                MyContact contact1 = db.getContactWithChildDetail(contact.getId() + "");
                this.contact = contact1;

                if (contact1 != null) {
                    if (contact1.getLastName() != null) {
                        toolbar.setTitle(contact1.getFirstName() + " " + contact1.getLastName());
                    } else {
                        toolbar.setTitle(contact1.getFirstName());
                    }
                }
                try {
                    setprofile(contact1.getImageUrl());
                    if ("user".equals(contact1.getRole())) {
                        // Children are joined with ", " once the text has more than one character.
                        // Example: Ann in grade 2 and Bob in grade 3 give "Ann (2), Bob (3)".
                        String children = "";
                        for (Child child : contact1.getChildren()) {
                            if (children.length() > 1) {
                                children += ", ";
                            }
                            children += child.getFullName() + " (" + child.getGrade().getName() + ")";
                        }
                        if (!isHomeWork) {
                            setSubTitle(children);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (tag != null) {
                toolbar.setTitle(tag.getName());
            }
        } else {

            // When the first recipient is not the logged-in user, the header shows that recipient;
            // otherwise it shows the creator.
            if (loggedInUserId != (wall.getRecipients().get(0).getId())) {
                MyContact myContact = db.getContactWithChildDetail(wall.getRecipients().get(0).getId() + "");
                if (myContact != null) {
                    if (myContact.getChildren() != null) {
                        // A contact with children is titled by the child name stored on the wall
                        // item, not by the contact's own name.
                        toolbar.setTitle(wall.getChildName());
                    } else {
                        toolbar.setTitle(myContact.getFirstName());
                    }
                    if ("user".equals(myContact.getRole())) {
                        String children = "";
                        for (Child child : myContact.getChildren()) {
                            if (children.length() > 1) {
                                children += ", ";
                            }
                            children += child.getFullName() + "(" + child.getGrade().getName() + ")";
                        }
                        if (!isHomeWork) {
                            setSubTitle(children);
                        }
                    }
                } else {
                    toolbar.setTitle(wall.getRecipients().get(0).getFirstName() + " " + wall.getRecipients().get(0).getLastName());
                }
                setprofile(wall.getRecipients().get(0).getImageUrl());

            } else {

                MyContact myContact = db.getContactWithChildDetail(wall.getCreatedBy().getId() + "");
                if (myContact != null) {
                    toolbar.setTitle(myContact.getFirstName() + " " + myContact.getLastName());
                    if ("user".equals(myContact.getRole())) {
                        String children = "";
                        for (Child child : myContact.getChildren()) {
                            if (children.length() > 1) {
                                children += ", ";
                            }
                            // The creator's subtitle uses each child's first name and has no space
                            // before the bracket, unlike the recipient branches.
                            children += child.getFirstName() + "(" + child.getGrade().getName() + ")";
                        }
                        if (!isHomeWork) {
                            setSubTitle(children);
                        }
                    }
                } else {
                    toolbar.setTitle(wall.getCreatedBy().getFirstName() + " "
                            + wall.getCreatedBy().getLastName());
                }
                setprofile(wall.getCreatedBy().getImageUrl());
            }
        }
    }


    // Routes the screen's buttons: back, cancel recording, record or play, attachment menu and the
    // three send buttons.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                isBackPressed = true;
                finish();
                break;
            case com.rennonor.R.id.btnCancel:
                // Cancelling stops any recording and playback, resets the recorder and the timer
                // text, then brings back the keyboard and the compose bar.
                stopMp3Recording();
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    btnRecord.setBackgroundResource(R.drawable.btn_play);
                    if (timerIncreasing != null) {
                        temp = 0;
                        timerIncreasing.cancel();
                        txtTicTicTime.setText("");
                    }
                }

                clearRecording();
                btnRecordViewEnable = true;
                IOUtils.showKeyBoard(edtMessage);
                lyRecord.setVisibility(View.GONE);
                lyCompose.setVisibility(View.VISIBLE);
                enableList();
                break;
            case com.rennonor.R.id.btnRecord:

                // Without the microphone permission, request code 5 asks for it and
                // onRequestPermissionsResult calls doRecording once granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 5);

                } else {
                    doRecording();
                }
                break;
            case R.id.btnRecordView:
                IOUtils.hideKeyBoard(edtMessage.getWindowToken());
                // Stops any clip the list is playing before opening the options menu.
                adapter.releaseMediaPlayer();
                openOptionsMenu();
                break;
            case R.id.btnSendAudio:
                // With no thread the keyboard is hidden at once, since the screen may close after
                // the first send.
                if (conversationThreadID <= 0) {
                    IOUtils.hideKeyBoard(edtMessage.getWindowToken());
                }
                if (!IOUtils.isConnectingToInternet(context)) {
                    Toast.makeText(context, getResources().getString(R.string.internet_connection_is_not_working), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Audio is sent only when there is a recorded clip and nothing is recording or
                // playing; otherwise the tap does nothing or shows a toast.
                if (recordedSoundFilePath == null || TextUtils.isEmpty(recordedSoundFilePath)) {
                    Toast.makeText(context, getResources().getString(R.string.please_record_message), Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    if (isRecording || mediaPlayer.isPlaying()) {
                        return;
                    }
                    // An existing thread gets a reply; without one the clip becomes the first
                    // message and the screen closes unless it is a homework screen.
                    if (conversationThreadID > 0) {
                        sendAudioZoment();
                    } else {

                        prepareToSendFirstMessage();
                        ArrayList<String> filePaths = new ArrayList<>();
                        filePaths.add(recordedSoundFilePath);
                        sendFirstMessage("audio/mp3", null, filePaths);
                        IOUtils.hideKeyBoard(edtMessage.getApplicationWindowToken());
                        if (!isHomeWork) {
                            finish();
                        }
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.btnSendImage:
                if (conversationThreadID <= 0) {
                    IOUtils.hideKeyBoard(edtMessage.getWindowToken());
                }
                try {
                    if (!IOUtils.isConnectingToInternet(context)) {
                        Toast.makeText(context, getResources().getString(R.string.internet_connection_is_not_working), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A captured or picked image takes priority; a video path is sent only when no
                    // image path is set.
                    if (imageFilePath != null && !TextUtils.isEmpty(imageFilePath)) {
                        if (conversationThreadID > 0) {
                            sendMediaZoment(imageFilePath, 1);
                        } else {
                            prepareToSendFirstMessage();
                            ArrayList<String> filePaths = new ArrayList<>();
                            filePaths.add(imageFilePath);
                            sendFirstMessage("image/jpg", null, filePaths);
                            IOUtils.hideKeyBoard(edtMessage);
                            if (!isHomeWork) {
                                finish();
                            }
                            return;
                        }
                    } else if (videoFilePath != null && !TextUtils.isEmpty(videoFilePath)) {
                        sendMediaZoment(videoFilePath, 2);
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnSendText:
                if (conversationThreadID <= 0) {
                    IOUtils.hideKeyBoard(edtMessage.getWindowToken());
                }
                // The text is copied into msg so checkEditTextIsEmpty can trim and send it after
                // clearing the field.
                msg = edtMessage.getText().toString();
                checkEditTextIsEmpty();
                break;
        }
    }

    // Gives the list back its focus, scrolling and clicks after the record panel disabled them,
    // then scrolls to the right row.
    private void enableList() {
        edtMessage.requestFocus();
        listMessages.setEnabled(true);
        listMessages.setScrollContainer(true);
        listMessages.setClickable(true);
        listMessages.setFocusable(true);
        listMessages.setFocusableInTouchMode(true);
        formatListView();
    }

    // After layout, scrolls to the last row, or to the row saved in ImageZomentActivity.position
    // when it is above 0, and resets that value so it applies once.
    private void formatListView() {
        listMessages.post(new Runnable() {

            @Override
            public void run() {
                if (adapter != null) {
                    listMessages.setSelection(adapter.getCount() - 1);
                }
                if (ImageZomentActivity.position > 0) {
                    listMessages.setSelection(ImageZomentActivity.position);
                    ImageZomentActivity.position = 0;
                }
            }
        });
    }

    // Offers capturing a new video, request code 5, or choosing an existing one, request code 4.
    protected void showDialogList() {
        final AlertDialog.Builder startDialog = new AlertDialog.Builder(this);
        startDialog.setTitle(getResources().getString(R.string.select_an_option));
        String[] options = {getResources().getString(R.string.capture_video), getResources().getString(R.string.choose_existing_video)};
        startDialog.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Random rand = new Random();
                        int n = rand.nextInt(1000);
                        // The capture file is named by a random number from 0 to 999 in the app's
                        // video folder.
                        videoFilePath = StorageUtil.INSTANCE.getExternalFilesDir() + "/School Diary/Media/School Diary Video/"
                                + n + ".3gp";
                        Uri outputFileUri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            outputFileUri = FileProvider.getUriForFile(context, "com.rennonor.provider", new File(videoFilePath));
                        } else {
                            outputFileUri = Uri.fromFile(new File(videoFilePath));
                        }
                        Intent videointent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        videointent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                        startActivityForResult(videointent, 5);
                        break;
                    case 1:
                        Intent videoLoad = new Intent(Intent.ACTION_GET_CONTENT);
                        videoLoad.setType("video/*");
                        startActivityForResult(videoLoad, 4);
                        break;
                }
            }
        });
        startDialog.show();
    }

    // Hides the keyboard, then after 300 ms swaps the compose bar for the panel; type decides
    // whether the panel shows the recorder or the image preview.
    protected void setVisible(int type) {
        IOUtils.hideKeyBoard(edtMessage.getWindowToken());
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lyCompose.setVisibility(View.GONE);
                lyRecord.setVisibility(View.VISIBLE);
            }
        }, 300);

        if (type == AUDIO_VIEW) {
            layoutImageContainer.setVisibility(View.GONE);
            layoutRecordContainer.setVisibility(View.VISIBLE);
        } else {
            layoutImageContainer.setVisibility(View.VISIBLE);
            layoutRecordContainer.setVisibility(View.GONE);
        }
    }

    // Sends the recorded clip as a reply: it encodes the file as Base64, writes and appends a
    // local pending row, clears the recorder, then starts the comment task for the thread.
    private void sendAudioZoment() {
        Constants.NEED_WALL_ITEM_REFRESH = true;

        try {
            WallResponse wallResponse = new WallResponse();
            FileInputStream is = new FileInputStream(
                    recordedSoundFilePath);
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int v = 0;
            while ((v = is.read(b)) != -1) {
                bout.write(b, 0, v);
            }
            byte[] file = bout.toByteArray();

            // Flag 0 is Base64.DEFAULT; the stream is put on the outgoing response, while the
            // local row keeps only the file path.
            String soundbase64 = Base64.encodeToString(file, 0);
            is.close();

            preparedWallResponse.setText(null);
            FileUtils.getFileExtension(recordedSoundFilePath);

            WallResponse.Media media = new WallResponse.Media();
            media.setStream(soundbase64);
            media.setMimeType("audio/mp3");

            wallResponse.setThreadId(conversationThreadID);
            preparedWallResponse.setThreadId(conversationThreadID);
            wallResponse.setMedia(media);

            wallResponse.setMessageType("audio/mp3");
            preparedWallResponse
                    .setMessageType("audio/mp3");
            // The current time in milliseconds is the local id that later matches the server
            // answer to this row.
            long tempMsgID = Calendar.getInstance().getTimeInMillis();

            wallResponse.setLocalMsgId(tempMsgID);
            // The local row must be stored before the task starts, because replyListener updates
            // the row at the returned position.
            int position = prepareWallResponseObject(conversationThreadID, tempMsgID, "audio/mp3", recordedSoundFilePath);
            // The reply is attached to the thread's current message id.
            wallResponse.setId(conversationMessageID);
            // Clearing after the file was read and the row stored lets a new recording start while
            // the upload runs.
            clearRecording();

            new VWeetTask.VWeetCommentTask(context, wallResponse, "audio/mp3",
                    wallResponse.getMedia().getStream(), replyListener,
                    position, loggedInUserId, selectedChild).execute(conversationThreadID);
            lyRecord.setVisibility(View.GONE);
            lyCompose.setVisibility(View.VISIBLE);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    // Sends a file as a reply. type selects the MIME type: 1 image, 2 video, 3 PDF, 4 audio, and 5
    // a document typed from its path. Other values leave the type unset. The file is read fully
    // and encoded before the local row is stored and the task started.
    private void sendMediaZoment(String filePath, int type) throws IOException {
        Constants.NEED_WALL_ITEM_REFRESH = true;
        WallResponse wallResponse = new WallResponse();
        FileInputStream is = new FileInputStream(filePath);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int v = 0;
        while ((v = is.read(b)) != -1) {
            bout.write(b, 0, v);
        }
        byte[] file = bout.toByteArray();

        FileUtils.getFileExtension(filePath);
        String imagebase64 = Base64.encodeToString(file, 0);
        is.close();

        WallResponse.Media media = new WallResponse.Media();
        if (type == 1) {
            media.setMimeType("image/jpg");
            preparedWallResponse
                    .setMessageType("image/jpg");
            wallResponse.setMessageType("image/jpg");
        } else if (type == 3) {
            media.setMimeType("application/pdf");
            preparedWallResponse
                    .setMessageType("application/pdf");
            wallResponse.setMessageType("application/pdf");
        } else if (type == 4) {
            media.setMimeType("audio/mp3");
            preparedWallResponse
                    .setMessageType("audio/mp3");
            wallResponse.setMessageType("audio/mp3");
        } else if (type == 2) {
            media.setMimeType("video/3gp");
            preparedWallResponse
                    .setMessageType("video/3gp");
            wallResponse.setMessageType("video/3gp");
        } else if (type == 5) {
            // Documents keep application/msword as the message type while the media entry carries
            // the MIME type derived from the path.
            media.setMimeType(IOUtils.getMimeTypeFromPath(filePath));
            preparedWallResponse.setMessageType("application/msword");
            wallResponse.setMessageType("application/msword");
        }

        preparedWallResponse.setText(null);
        preparedWallResponse.setThreadId(conversationThreadID);
        wallResponse.setThreadId(conversationThreadID);
        media.setStream(imagebase64);
        wallResponse.setMedia(media);
        // As for audio, the millisecond local id ties the pending row to the task's callback.
        long tempMsgID = Calendar.getInstance().getTimeInMillis();
        wallResponse.setLocalMsgId(tempMsgID);
        int position = prepareWallResponseObject(conversationThreadID,
                tempMsgID, wallResponse.getMessageType(), filePath);

        wallResponse.setId(conversationMessageID);
        // The wall response carries the chosen message type and media; the comment task reports
        // back through replyListener with the row position.
        new VWeetTask.VWeetCommentTask(context, wallResponse, "image/jpg",
                wallResponse.getMedia().getStream(), replyListener, position,
                loggedInUserId, selectedChild).execute(conversationThreadID);

        lyRecord.setVisibility(View.GONE);
        lyCompose.setVisibility(View.VISIBLE);
    }

    // Sends text as a reply: clears the field, stores and appends a pending text row, then starts
    // the comment task; exceptions only print their stack trace.
    private void sendTextMessage(String msg) {

        Constants.NEED_WALL_ITEM_REFRESH = true;
        try {
            preparedWallResponse.setText(msg);
            preparedWallResponse.setMedia(null);

            WallResponse wallResponse = new WallResponse();
            wallResponse.setThreadId(conversationThreadID);
            wallResponse.setText(msg);

            long tempMsgID = Calendar.getInstance().getTimeInMillis();
            wallResponse.setLocalMsgId(tempMsgID);
            edtMessage.setText("");

            int position = prepareWallResponseObject(conversationThreadID, tempMsgID, "text/plain", null);
            wallResponse.setId(conversationMessageID);
            new VWeetTask.VWeetCommentTask(context, wallResponse,
                    "text/plain", msg, replyListener, position,
                    loggedInUserId, selectedChild).execute(conversationThreadID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Rebuilds the adapter around the given list, hides replies when the module code 2J3S8F is
    // enabled and a row's thread is closed, then scrolls to the last row or the saved position and
    // stops the refresh spinner.
    protected void setTheList(ArrayList<WallResponse> wallList) {

        Log.d("WALLCOMENTLISTACTIVITY", "ITSMESSAGEACTIVITY===" + wallList);
        // Without the module every row shows the compose bar; with it the first closed row hides
        // the bar and stops the loop.
        for (WallResponse chat : wallList) {
            if (!Common.INSTANCE.checkModule(context, "2J3S8F", loggedInUserId)) {
                lyCompose.setVisibility(View.VISIBLE);
            } else {
                if (chat.getThreadStatus() != null && chat.getThreadStatus().equals("closed")) {
                    lyCompose.setVisibility(View.GONE);
                    hide_action_menu = true;
                    invalidateOptionsMenu();
                    break;
                }
            }
        }

        // A new adapter is created each time, wired to the same media player and list view, with
        // the search text and selected child.
        adapter = new MyWallResponseCommentAdapter(context,
                R.layout_2.my_wall_response_comment_list_item_right, wallList, mediaPlayer, listMessages, searchItem, selectedChild, loggedInUserId);
        listMessages.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listMessages.setSmoothScrollbarEnabled(true);

        listMessages.post(new Runnable() {

            @Override
            public void run() {
                if (adapter != null) {
                    listMessages.setSelection(adapter.getCount() - 1);
                }
                if (ImageZomentActivity.position > 0) {
                    listMessages.setSelection(ImageZomentActivity.position);
                    ImageZomentActivity.position = 0;
                }
            }
        });

        // enableList posts a second scroll with the same rule as the one just posted.
        enableList();
        btnRecordViewEnable = true;

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    // Stores a pending reply row built from preparedWallResponse and appends it. Status "2" is
    // what updateView shows as a progress spinner until the server answers. Returns the row count
    // after appending.
    private int prepareWallResponseObject(long threadId, long tempMsgID,
                                          String messageType, String filePath) {

        // The local id joins the shared sending set once; receivers and listeners remove it when
        // the send settles.
        if (!Constants.sendingMessages.contains(tempMsgID)) {
            Constants.sendingMessages.add(Long.valueOf(tempMsgID));
        }
        preparedWallResponse.setId(tempMsgID);
        preparedWallResponse.setLocalMsgId(tempMsgID);
        preparedWallResponse.setThreadId(threadId);
        Calendar cal = Calendar.getInstance();
        preparedWallResponse.setTimestamp(DateUtils.localToGMT(cal.getTime()));
        preparedWallResponse.setDeliver(false);

        preparedWallResponse.setMessageType(messageType);
        preparedWallResponse.setMediaPath(filePath);
        preparedWallResponse.setCanEdit(false);
        preparedWallResponse.setMessageStatus("2");


        WallResponse.CreatedBy createdBy = new WallResponse.CreatedBy();
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
        UserResponse user = prefs.getCurrentUser();
        createdBy.setFirstName(user.getFirstName());
        createdBy.setLastName(user.getLastName());
        createdBy.setId(user.getId());
        createdBy.setImageUrl(user.getImageUrl());
        createdBy.setRole(user.getRole());

        preparedWallResponse.setCreatedBy(createdBy);
        // Media is cleared before storing, so the Base64 stream is not written to the database;
        // the row keeps only mediaPath.
        preparedWallResponse.setMedia(null);

        Logger.logger("prepareWallResponseObject = " + new Gson().toJson(preparedWallResponse));

        // The row is stored with the current contact, the channel message id and the homework flag
        // so the thread's queries find it.
        db.addChatDetailsToDB(preparedWallResponse, true, contact, channelMessageId, isHomeWork);
        int position = addLastitemInList(preparedWallResponse.getLocalMsgId(), true);
        // Replaced after each use, so text or type set for one send do not carry over to the next.
        preparedWallResponse = new WallResponse();
        return position;
    }

    // Reads one row back from the database by local id and appends it to the list. It returns the
    // adapter's row count, which callers use as a 1-based position, and returns the count
    // unchanged when no row is found.
    private int addLastitemInList(long localId, boolean isMySelf) {
        Constants.NEED_WALL_ITEM_REFRESH = true;
        WallResponse chatMessage = db.getLastChatDetailItem(localId, isMySelf);
        // A missing row leaves the list as is, and the count then points at the last existing row.
        if (chatMessage == null) {
            return adapter.getCount();
        }

        wallList.add(chatMessage);
        adapter.notifyDataSetChanged();
        enableList();
        btnRecordViewEnable = true;
        return adapter.getCount();
    }


    // Handles picker and camera results by request code: 1 camera capture, 2 picked image, 4
    // chosen video, 5 captured video, 6 multiple images, 7 picked documents, 9 one document.
    // Results other than RESULT_OK are ignored.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // The keyboard is forced hidden so it does not come back over the preview dialogs.
        if (resultCode == RESULT_OK) {

            try {
                IOUtils.hideKeyBoard(edtMessage.getApplicationWindowToken());
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (requestCode) {
                // The captured photo needs write access; request code 2 resumes in
                // setPermissionForImage after the prompt.
                case 1:
                    try {
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);

                        } else {
                            setPermissionForImage();
                        }
                    } catch (final Exception ex) {
                        ex.printStackTrace();
                        imageViewHolder.setImageBitmap(null);
                        Logger.errorLog(ex.getStackTrace().toString());
                        Toast.makeText(context,
                                getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    mImgURI = data.getData();
                    try {
                        // Images already in the app's own image folder are used as they are; other
                        // images are compressed into a new file and added to the media scanner.
                        imageFilePath = BitmapUtils.compressImage(mImgURI.toString(), context);
                        if (mImgURI.toString().contains(StorageUtil.INSTANCE.getExternalFilesDir() + "/School Diary/Media/School Diary Images/")) {
                            imageFilePath = mImgURI.toString();
                        } else {
                            imageFilePath = BitmapUtils.compressImage(mImgURI.toString(), context);
                            BitmapUtils.scanFile(context, imageFilePath);
                        }
                        mProfilePictureBitmap = IOUtils.decodeFile(new File(
                                imageFilePath));
                        // If decoding the file gives null, the bitmap is read straight from the
                        // picked URI instead.
                        if (mProfilePictureBitmap == null) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            InputStream inputStream = context.getContentResolver().openInputStream(mImgURI);
                            mProfilePictureBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                            inputStream.close();
                        }
                        if (Common.INSTANCE.checkModule(context, "EURO73", loggedInUserId)) {
                            isShow = true;
                        }
                        CustomDialogClass cc = new CustomDialogClass(
                                this, mProfilePictureBitmap, (getTitle().toString()), isShow);
                        cc.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(context,
                                getResources().getString(R.string.please_try_again),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4:
                    mImgURI = data.getData();
                    try {
                        // The chosen video's file path comes from the media store data column of
                        // the returned URI, and a thumbnail is made from it.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        Cursor cursor = getContentResolver().query(mImgURI,
                                filePathColumn, null, null, null);
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        videoFilePath = cursor.getString(columnIndex);
                        cursor.close();

                        mProfilePictureBitmap = ThumbnailUtils.createVideoThumbnail(videoFilePath, MediaStore.Images.Thumbnails.MINI_KIND);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(context, getResources().getString(R.string.bitmap_size_exceed_please_select_another_image),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                // The previous preview bitmap is recycled before making the thumbnail for the
                // captured video at videoFilePath.
                case 5:
                    try {
                        if (mProfilePictureBitmap != null) {
                            mProfilePictureBitmap.recycle();
                            System.gc();
                            mProfilePictureBitmap = null;
                        }
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoFilePath, MediaStore.Images.Thumbnails.MINI_KIND);
                        if (bitmap != null) {
                            imageViewHolder.setImageBitmap(bitmap);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        imageViewHolder.setImageBitmap(null);
                        Toast.makeText(context, getResources().getString(R.string.bitmap_size_exceed_please_select_another_image),
                                Toast.LENGTH_SHORT).show();

                    }
                    break;
                // The multi-picker returns file paths under the all_path extra.
                case 6:
                    final ArrayList<String> selectedImages_new = data.getStringArrayListExtra("all_path");

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if (selectedImages_new != null && selectedImages_new.size() > 0) {
                                    // In an existing thread each image is compressed unless it is
                                    // already in the app's folder, then sent as its own reply;
                                    // without a thread they all go into one first message and the
                                    // screen closes unless it is a homework screen.
                                    if (conversationThreadID > 0) {
                                        String path[] = new String[selectedImages_new.size()];
                                        for (int i = 0; i < selectedImages_new.size(); i++) {
                                            path[i] = BitmapUtils.compressImage(selectedImages_new.get(i), context);
                                            if (selectedImages_new.get(i).contains(StorageUtil.INSTANCE.getExternalFilesDir() + "/School Diary/Media/School Diary Images/")) {
                                                path[i] = (selectedImages_new.get(i));
                                            } else {
                                                path[i] = BitmapUtils.compressImage(selectedImages_new.get(i), context);
                                                BitmapUtils.scanFile(context, selectedImages_new.get(i));
                                            }

                                        }
                                        for (String aPath : path) {
                                            sendMediaZoment(aPath, 1);
                                            BitmapUtils.scanFile(context, aPath);
                                        }
                                    } else {
                                        prepareToSendFirstMessage();
                                        ArrayList<String> filePaths = new ArrayList<>();
                                        for (String str : selectedImages_new) {
                                            if (str.contains(StorageUtil.INSTANCE.getExternalFilesDir() + "/School Diary/Media/School Diary Images/")) {
                                                filePaths.add(str);
                                            } else {
                                                filePaths.add(BitmapUtils.compressImage(str, context));
                                                BitmapUtils.scanFile(context, str);
                                            }
                                        }
                                        sendFirstMessage("image/jpg", null, filePaths);
                                        IOUtils.hideKeyBoard(edtMessage);
                                        if (!isHomeWork) {
                                            finish();
                                        }
                                        return;
                                    }
                                } else if (videoFilePath != null && !TextUtils.isEmpty(videoFilePath)) {
                                    sendMediaZoment(videoFilePath, 2);
                                }
                            } catch (final Exception ex) {
                                ex.printStackTrace();
                                imageViewHolder.setImageBitmap(null);
                                Logger.errorLog(ex.getStackTrace().toString());
                                Toast.makeText(context, getResources().getString(R.string.please_try_again),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    break;
                // Picked documents are sent through sendPdf, which asks for storage access first
                // when needed.
                case 7:
                    attachedFiles = (List<DocsDetails>) data.getExtras().getSerializable("selected_array");
                    sendPdf();
                    break;
                // Without storage access the URI is kept in pendingDocUri and request code 4
                // resumes the send after the prompt.
                case 9:
                    Uri uri = data.getData();
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        pendingDocUri = uri;
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);

                    } else {
                        sendDocument(IOUtils.getPathFromUri(context, uri));
                    }

                    break;
            }

        }
    }


    // Sends the picked documents once storage access is granted; request code 3 resumes in
    // setPDFFile after the prompt.
    private void sendPdf() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);

        } else {
            setPDFFile();
        }
    }

    // Sends the picked documents by multipleDocMimeType: one reply per file in an existing thread,
    // otherwise one first message with all files, which also closes the screen unless it is a
    // homework screen.
    public void setPDFFile() {

        try {
            prepareToSendFirstMessage();
            ArrayList<String> filePaths = new ArrayList<>();

            if (attachedFiles != null && attachedFiles.size() > 0) {
                for (DocsDetails d : attachedFiles) {
                    filePaths.add(d.getFile().getPath());
                }
            }
            // Reply types are 3 for PDF, 4 for audio and 5 for documents, as read by
            // sendMediaZoment.
            if (conversationThreadID > 0) {

                if (multipleDocMimeType.equals("application/pdf")) {

                    for (String filePath : filePaths) {
                        Logger.logger("MESSAGE_TYPE_ATACHMENT Call ");
                        sendMediaZoment(filePath, 3);
                        BitmapUtils.scanFile(context, filePath);
                    }
                } else if (multipleDocMimeType.equals("audio/mp3")) {
                    for (String filePath : filePaths) {
                        Logger.logger("MESSAGE_TYPE_AUDIO Call ");
                        sendMediaZoment(filePath, 4);
                        BitmapUtils.scanFile(context, filePath);
                    }
                } else if (multipleDocMimeType.equals("application/msword")) {
                    for (String filePath : filePaths) {
                        Logger.logger("MEDIA_DOC Call ");
                        sendMediaZoment(filePath, 5);
                        BitmapUtils.scanFile(context, filePath);
                    }
                }

            } else {
                // A new thread handles only PDF and audio; each file is added to the media scanner
                // after sending.
                if (multipleDocMimeType.equals("application/pdf")) {
                    sendFirstMessage("application/pdf", null, filePaths);
                } else if (multipleDocMimeType.equals("audio/mp3")) {
                    sendFirstMessage("audio/mp3", null, filePaths);
                }
                if (!isHomeWork) {
                    finish();
                }
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Prepares the captured photo for preview: it reads the camera URI saved in onOptionSelected,
    // compresses the capture file, registers it with the media scanner and shows the preview
    // dialog.
    public void setPermissionForImage() throws IOException {
        mImgURI = PreferenceManagerKt.INSTANCE.getCameraURI(context);
        imageFilePath = BitmapUtils.compressImage(Uri.fromFile(new File(imageFilePath)).toString(), context);
        // From Android N on the scanner gets the saved content URI; older versions get the
        // compressed file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            BitmapUtils.scanFile(context, mImgURI.toString());
        } else {
            BitmapUtils.scanFile(context, imageFilePath);
        }
        mProfilePictureBitmap = IOUtils.decodeFile(new File(
                imageFilePath));
        // If decoding the file gives null, the bitmap is read from the saved camera URI instead.
        if (mProfilePictureBitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();

            InputStream inputStream = context.getContentResolver().openInputStream(mImgURI);
            mProfilePictureBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
        }
        if (Common.INSTANCE.checkModule(context, "EURO73", loggedInUserId)) {
            isShow = true;
        }
        CustomDialogClass cc = new CustomDialogClass(
                this, mProfilePictureBitmap, (getTitle().toString()), isShow);
        cc.show();
    }


    // One button drives recording and playback. With a finished clip a tap plays it or stops
    // playback; otherwise a tap stops a running recording or starts a new one.
    private void doRecording() {
        if (isRecordingFinish) {
            try {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    btnRecord.setBackgroundResource(R.drawable.btn_play);
                    if (timerIncreasing != null) {
                        temp = 0;
                        timerIncreasing.cancel();
                        txtTicTicTime.setText("");
                    }
                } else {
                    // A new player is created for each playback, started, and tracked by the
                    // count-up timer; on completion the button and the timer text are reset.
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(recordedSoundFilePath);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    mediaPlayerTimer();
                    mediaPlayer
                            .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    btnRecord
                                            .setBackgroundResource(R.drawable.btn_play);
                                    txtTicTicTime.setText("");
                                    if (timerIncreasing != null) {
                                        temp = 0;
                                        timerIncreasing.cancel();
                                        txtTicTicTime.setText("");
                                    }
                                }
                            });
                    mediaPlayer
                            .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                public void onPrepared(MediaPlayer mp) {
                                }
                            });
                    btnRecord.setBackgroundResource(R.drawable.btn_record_stop);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {

            // Stopping calls stopMp3Recording to close the recorder and stopRecording to switch
            // the state to a finished clip.
            if (isRecording) {
                stopMp3Recording();
                stopRecording();
            } else {
                startRecording();
            }
        }
    }

    // Starts capturing audio. The state is set to recording before the permission check, and
    // request code 1 starts the recorder and the four-minute countdown after the prompt.
    private void startRecording() {
        try {
            isRecordingFinish = false;
            isRecording = true;
            // The audio folder is created with mkdir, which makes only the last folder level.
            File file = new File(StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Audio/");
            if (!file.exists()) {
                file.mkdir();
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

            } else {
                startMp3Recording();
                counter = new Counter(240000, 1000);
                counter.start();
                btnRecord.setBackgroundResource(R.drawable.btn_record_stop);
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Stops and releases the recorder; it stays non-null if stop throws. MediaRecorder.stop throws
    // a RuntimeException when no valid audio was captured, for example when stopped right after
    // starting, and that is caught here.
    private void stopMp3Recording() {

        if (myRecorder != null) {
            try {
                myRecorder.stop();
                myRecorder.release();
                myRecorder = null;
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            } catch (RuntimeException stopException) {
                stopException.printStackTrace();
            }
        }
    }

    // Creates the recorder on a new file in the audio folder named by the current milliseconds.
    // The file has an .mp3 name but the output format is 3GPP with AAC audio.
    private void startMp3Recording() {
        recordedSoundFilePath = StorageUtil.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Audio/"
                + System.currentTimeMillis() + ".mp3";
        myRecorder = new MediaRecorder();
        myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        myRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        myRecorder.setOutputFile(recordedSoundFilePath);
        try {
            // Prepare and start errors are only printed, so the recorder can be left unstarted
            // while the screen shows a recording state.
            myRecorder.prepare();
            myRecorder.start();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Switches to the finished-clip state, shows the play button and cancels the countdown.
    private void stopRecording() {
        try {
            isRecordingFinish = true;
            isRecording = false;
            txtTicTicTime.setText("");
            btnRecord.setBackgroundResource(R.drawable.btn_play);
            if (counter != null) {
                temp = 0;
                counter.cancel();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Countdown that limits a recording to 240000 ms, four minutes, showing the time left each
    // second and stopping the recording when it runs out.
    private class Counter extends CountDownTimer {
        public Counter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (isRecording) {
                // Above one minute the text reads minutes and zero-padded seconds; below it, bare
                // seconds. Example: 125000 ms gives 2 minutes and 5 seconds, shown as "2:05";
                // 45000 ms shows "45".
                long inMinutes = (millisUntilFinished / 1000) / 60;
                if (inMinutes > 0) {
                    String seconds = (millisUntilFinished / 1000) % 60 + "";
                    if (seconds.length() == 1) {
                        seconds = 0 + seconds;
                    }
                    txtTicTicTime.setText(inMinutes + ":" + seconds);
                } else {

                    txtTicTicTime.setText((millisUntilFinished / 1000) + "");
                }
            }
        }

        /**
         * At the limit the recording stops as if the user had pressed stop.
         */
        @Override
        public void onFinish() {
            stopMp3Recording();
            stopRecording();
        }
    }

    // Restarts the playback clock from 0, cancelling any earlier timer, with a tick every 1000 ms
    // starting at once.
    void mediaPlayerTimer() {
        temp = 0;
        if (timerIncreasing != null) {
            timerIncreasing.cancel();
        }
        TimerIncreaseTask timerTaskIncreasing = new TimerIncreaseTask();
        timerIncreasing = new Timer();
        timerIncreasing.schedule(timerTaskIncreasing, 0, 1000);
    }

    // Each tick posts the formatted time to the UI thread and then adds one second, so the first
    // display reads "0:00".
    class TimerIncreaseTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Minutes and seconds come from the whole-second count. Example: temp 65 gives
                    // 1 minute and 5 seconds, padded to "1:05".
                    int min = temp / 60;
                    String second = "" + temp % 60;
                    if (second.length() == 1) {
                        txtTicTicTime.setText(min + ":0" + second);
                    } else {
                        txtTicTicTime.setText(min + ":" + second);
                    }
                }
            });
            temp = temp + 1;
        }
    }


    // Returns the recorder to idle: countdown cancelled, record button shown, timer text cleared
    // and the clip path dropped.
    private void clearRecording() {
        if (counter != null) {
            counter.cancel();
        }

        btnRecord.setBackgroundResource(R.drawable.btn_record);
        txtTicTicTime.setText("");
        isRecordingFinish = false;
        isRecording = false;
        recordedSoundFilePath = null;
        counter = null;

    }

    // Undoes what onResume set up: the playback timer stops and the four receivers are
    // unregistered, which must stay paired with their registration in onResume.
    @Override
    protected void onStop() {
        super.onStop();
        if (timerIncreasing != null) {
            timerIncreasing.cancel();
            temp = 0;
        }
        // The receivers are final fields created with the activity, so these checks pass and each
        // unregister runs.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        if (receiverBackground != null) {
            unregisterReceiver(receiverBackground);
        }
        if (receiverRefreshList != null) {
            unregisterReceiver(receiverRefreshList);
        }
        if (receiverSeen != null) {
            unregisterReceiver(receiverSeen);
        }
    }

    // Marks the chat as visible and current, reloads the thread when another screen asked for it,
    // registers the four receivers and creates a fresh preview player.
    @Override
    protected void onResume() {
        super.onResume();
        isChatVisible = true;
        isReadyForReply = false;
        currentThreadId = "" + conversationThreadID;

        previousThreadId = "" + conversationThreadID;
        // The refresh flag is cleared before reloading, so one request gives one reload.
        if (Constants.NEED_CHAT_REFRESH) {
            Constants.NEED_CHAT_REFRESH = false;
            loadDetails();
        }
        IntentFilter intentfilter = new IntentFilter();
        // Push actions are scoped by the logged-in user's id, so only that user's notifications
        // reach this receiver.
        intentfilter.addAction("com.rennonor.pushnotification_" + loggedInUserId);
        registerReceiver(receiver, intentfilter);

        IntentFilter backgroundIntentfilter = new IntentFilter();
        backgroundIntentfilter.addAction("com.rennonor.backgroundToForground");
        registerReceiver(receiverBackground, backgroundIntentfilter);
        IntentFilter refreshListTask = new IntentFilter();
        refreshListTask.addAction("com.rennonor.refreshlist");
        registerReceiver(receiverRefreshList, refreshListTask);
        IntentFilter seenactions = new IntentFilter();
        seenactions.addAction("com.rennonor.seenAction");
        registerReceiver(receiverSeen, seenactions);
        mediaPlayer = new MediaPlayer();
    }

    // Inflates the footer menu and keeps the profile item hidden; setprofile still updates its
    // icon.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.footermenu, menu);
        menuProfile = menu.findItem(R.id.menu_profile_pic);
        menuProfile.setVisible(false);
        return true;
    }

    // Sends a read receipt in the background; messageReadListener keeps the id for a retry when it
    // fails.
    protected void readAMessage(String msgId) {
        new MessageTask.MessageReadTask(context, msgId + "", messageReadListener, loggedInUserId).execute();
    }

    // Handles a push for this user. It plays the incoming sound while visible and, when the push
    // is for the open thread, appends the stored row and marks it read locally and on the server.
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String threadId = intent.getStringExtra("THREAD_ID");
            Log.d("WallComentListActivity", "conversationThreadID==3=" + conversationThreadID);
            if (isChatVisible) {
                new MediaSounds(context, 2);
            }
            if (threadId.equals("" + conversationThreadID)) {
                String messageId = intent.getStringExtra("MESSAGE_ID");
                // The message id from the push is the local id used to read the row back from the
                // database.
                addLastitemInList(Long.parseLong(messageId), false);

                db.updateReadStatus(messageId);
                readAMessage(messageId);
            }
        }
    };

    // Marks a message as seen when the seen action is for the open thread.
    private final BroadcastReceiver receiverSeen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String threadId = intent.getStringExtra("THREAD_ID");
            Log.d("WallComentListActivity", "conversationThreadID==4=" + threadId);
            if (threadId.equals("" + conversationThreadID)) {
                String messageId = intent.getStringExtra("MESSAGE_ID");
                // The search runs from the newest row down, since a seen update is most likely
                // about a recent message, and stops at the first match.
                for (int i = wallList.size() - 1; i >= 0; --i) {
                    if (messageId.equalsIgnoreCase("" + wallList.get(i).getId())) {
                        wallList.get(i).setSeen(true);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    };

    // After the app returns to the foreground, reloads every row of the thread from the database
    // and reports each unread row as read.
    private final BroadcastReceiver receiverBackground = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            wallList = db.getAllChatDetails(conversationThreadID, null);
            setTheList(wallList);
            for (WallResponse chatMessage : wallList) {
                if (!chatMessage.getIsRead()) {
                    readAMessage(chatMessage.getId() + "");
                    db.updateReadStatus(chatMessage.getId() + "");

                }
            }
        }
    };

    // Replaces one row after a background send finishes: the stored row with the given local id
    // takes the place of the list item with the same local id.
    private final BroadcastReceiver receiverRefreshList = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Long localId = intent.getLongExtra("MESSAGE_ID", 0);
            WallResponse chatMessage = db.getLastChatDetailItem(localId, false);
            if (chatMessage != null) {
                int indexFound = -1;
                for (int i = 0; i < wallList.size(); i++) {
                    // Local ids are compared as numbers; the first match is replaced in place so
                    // the row keeps its position.
                    if (chatMessage.getLocalMsgId() == wallList.get(i).getLocalMsgId()) {
                        wallList.remove(i);
                        wallList.add(i, chatMessage);
                        indexFound = i;
                        break;
                    }
                }
                // The local id leaves the shared sending set even when no visible row matched.
                if (Constants.sendingMessages.contains(chatMessage.getLocalMsgId())) {
                    Constants.sendingMessages.remove(Long.valueOf(chatMessage.getLocalMsgId()));
                }
                // Only the matching row's status icons are refreshed, without rebuilding the whole
                // list.
                if (indexFound >= 0) {
                    updateView(indexFound, chatMessage);
                }
            }
        }
    };

    // Handles the attachment sheet choices: camera, gallery, PDF, audio file, recording and other
    // documents. A null option does nothing.
    @Override
    public void onOptionSelected(AttachmentOptionsFragment.Option option) {
        if (option != null) {
            switch (option) {
                case CAMERA:
                    optionsItemSelected = OPTION_CAMERA;
                    Random rand = new Random();
                    // The capture file name uses a random number from 0 to 99999.
                    int n = rand.nextInt(100000);
                    imageFilePath = StorageUtil.INSTANCE.getExternalFilesDir() + "/School Diary/Media/School Diary Images/"
                            + n + ".jpg";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        outputFileUri = FileProvider.getUriForFile(context, "com.rennonor.provider", new File(imageFilePath));
                    } else {
                        outputFileUri = Uri.fromFile(new File(imageFilePath));
                    }

                    // The capture URI is saved in preferences because the camera result does not
                    // carry it; setPermissionForImage reads it back.
                    PreferenceManagerKt.INSTANCE.setCameraURI(outputFileUri.toString(), context);
                    Intent intentCapture = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                    startActivityForResult(intentCapture, 1);
                    break;
                case GALLERY:
                    optionsItemSelected = OPTION_GALLERY;
                    Intent defineIntent = new Intent("com.rennonor.ACTION_MULTIPLE_PICK");
                    startActivityForResult(defineIntent, 6);
                    break;
                case PDF:
                    // The document picker is told which kind to list through tag_ids, and
                    // multipleDocMimeType records how setPDFFile sends the result.
                    multipleDocMimeType = "application/pdf";
                    Intent intent = new Intent("com.rennonor.ACTION_DOC_MULTIPLE_PICK");
                    intent.putExtra("tag_ids", "PDF");
                    startActivityForResult(intent, 7);
                    break;
                case AUDIO:
                    multipleDocMimeType = "audio/mp3";
                    Intent audioattachment = new Intent("com.rennonor.ACTION_DOC_MULTIPLE_PICK");
                    audioattachment.putExtra("tag_ids", "Audio");
                    startActivityForResult(audioattachment, 7);
                    break;
                // Recording disables the list so taps and scrolling cannot reach rows while the
                // recorder panel is open; enableList turns them back on.
                case RECORD_AUDIO:
                    IOUtils.hideKeyBoard(edtMessage.getWindowToken());
                    adapter.releaseMediaPlayer();
                    optionsItemSelected = OPTION_AUDIO;
                    listMessages.setEnabled(false);
                    listMessages.setScrollContainer(false);
                    listMessages.setClickable(false);
                    listMessages.setFocusable(false);
                    listMessages.setFocusableInTouchMode(false);
                    btnRecordViewEnable = false;
                    setVisible(AUDIO_VIEW);
                    break;
                case OTHER_DOCUMENT:
                    browseDocuments();
                    break;
            }
        }
    }

    // Opens the system chooser for Word, PowerPoint, Excel and plain text files; the chosen URI
    // comes back with request code 9.
    private void browseDocuments() {
        String[] mimeTypes =
                {"application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .doc & .docx
                        "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation", // .ppt & .pptx
                        "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xls & .xlsx
                        "text/plain"};

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
            if (mimeTypes.length > 0) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
        } else {
            // Older versions join the types with "|" and drop the trailing bar. Example: "a|b|"
            // becomes "a|b".
            String mimeTypesStr = "";
            for (String mimeType : mimeTypes) {
                mimeTypesStr += mimeType + "|";
            }
            intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
        }
        startActivityForResult(Intent.createChooser(intent, "ChooseFile"), 9);
    }

    // The home arrow closes the screen; every menu item reports as handled.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;

    }

    // Installs a layout factory that restyles the legacy icon menu items with the menu background,
    // black text and size 18. For any other view, or when creating the view fails, it returns null
    // so normal inflation is used.
    protected void setMenuBackground() {
        getLayoutInflater().setFactory(new LayoutInflater.Factory() {

            @Override
            public View onCreateView(String name, final Context context,
                                     AttributeSet attrs) {
                if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
                    try {
                        LayoutInflater f = getLayoutInflater();
                        final View view = f.createView(name, null, attrs);
                        // The styling is posted so it runs after the inflater has finished with
                        // the view.
                        new Handler().post(new Runnable() {
                            public void run() {
                                view.setBackgroundResource(R.drawable.menu_selector);
                                ((TextView) view).setTextColor(Color.BLACK)
                                ;
                                ((TextView) view).setTextSize(18);
                            }
                        });
                        return view;
                    } catch (InflateException e) {
                    } catch (ClassNotFoundException e) {
                    }
                }
                return null;
            }
        });
    }

    // Sets isBackPressed before finishing.
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        isBackPressed = true;
        finish();
    }

    // Updates the status icons of one row in place. The child index is the list position minus the
    // first visible position. Example: position 12 with row 8 at the top is child 4.
    private void updateView(int position, WallResponse chatMessage) {
        String messageStatus = chatMessage.getMessageStatus();
        int visiblePosition = listMessages.getFirstVisiblePosition();
        View v = listMessages.getChildAt(position - visiblePosition);

        // the row is null when it is scrolled out of view
        if (v != null) {
            ImageView isError = (ImageView) v.findViewById(R.id.isFail);
            ImageView isDelivered = (ImageView) v.findViewById(R.id.isDelivered);
            ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.ProgressBarLoader);
            // Status "2" shows the spinner, "0" shows the delivered tick and hides the spinner and
            // error icon, and any other value only hides the tick.
            if (messageStatus.equals("2")) {
                isDelivered.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            } else if (messageStatus.equals("0")) {
                isDelivered.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                isError.setVisibility(View.GONE);
            } else {
                isDelivered.setVisibility(View.GONE);
            }
        }
    }

    // Resumes the step that asked for a permission: 5 recording button, 1 start recorder and
    // countdown, 2 captured photo, 3 picked documents, 4 pending document URI. Only the first
    // grant result is checked, and denials do nothing.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 5) {
                doRecording();
            } else if (requestCode == 1) {
                startMp3Recording();
                counter = new Counter(240000, 1000);
                counter.start();
                btnRecord.setBackgroundResource(R.drawable.btn_record_stop);
            } else if (requestCode == 2) {
                try {
                    setPermissionForImage();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } else if (requestCode == 3) {
                setPDFFile();
            } else if (requestCode == 4) {
                sendDocument(IOUtils.getPathFromUri(context, pendingDocUri));
            }
        }
    }

    // Clears the field, trims the text, then sends it as a reply or as a first message, closing
    // the screen after a first message unless it is a homework screen; empty or blank text only
    // shows a toast.
    public void checkEditTextIsEmpty() {
        edtMessage.setText("");
        msg = msg.trim();
        if (msg != null && !TextUtils.isEmpty(msg)) {
            if (conversationThreadID > 0) {
                sendTextMessage(msg);
            } else {
                prepareToSendFirstMessage();
                sendFirstMessage("text/plain", msg, null);
                if (!isHomeWork) {
                    finish();
                }
            }

        } else {
            Toast
                    .makeText(context,
                            getResources().getString(R.string.please_enter_message),
                            Toast.LENGTH_SHORT).show();
        }
    }

    // Loads older wall messages for the pull-to-refresh gesture. The stored older-than time is
    // filled from the database when absent, then the older-messages task runs with 0 as its
    // argument.
    void loadOlderThan() {
        final UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
        Long olderThan = 0L;
        Long studentId = null;
        if (selectedChild != null) {
            studentId = selectedChild.getId();
        }
        if (prefs.getOlderThanDateTime() != null) {
            new MessageTask.MyWallOlderMessTask(context, olderMessagesListener, false, loggedInUserId).execute(new Long[]{0L});
        } else {
            prefs.setOlderThanDateTime(new WallQueries().getOlderThanDateAndTime(loggedInUserId));
            new MessageTask.MyWallOlderMessTask(context, olderMessagesListener, false, loggedInUserId).execute(new Long[]{0L});
        }
    }

    // Keeps the stored newer-than and older-than ids moving up: a stored 0 means unset and takes
    // the new value, otherwise only a larger id replaces it.
    private CustomListener.MyWallListener olderMessagesListener = new CustomListener.MyWallListener() {
        @Override
        public void onSuccess(ArrayList<Wall> messages, long olderId, long newerId) {
            UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
            if (prefs.getNewerThan() == 0) {
                prefs.setNewerThan(newerId);
            } else {
                if (newerId > prefs.getNewerThan()) {
                    prefs.setNewerThan(newerId);
                }
            }
            if (prefs.getOlderThan() == 0) {
                prefs.setOlderThan(olderId);
            } else {
                if (olderId > prefs.getOlderThan()) {
                    prefs.setOlderThan(olderId);
                }
            }
            // An empty page shows a no-more-messages toast, but the list is still reloaded below.
            if (messages == null || messages.size() == 0) {
                Toast.makeText(WallCommentListActivity.this, getResources().getString(R.string.no_more_messages), Toast.LENGTH_LONG).show();
            }
            // Fetched items are stored before the thread is reloaded with every status, so the new
            // rows appear.
            db.addWallItems(messages, false);

            wallList = db.getAllChatDetails(conversationThreadID, null);
            setTheList(wallList);
        }

        @Override
        public void onError(String value) {
            if (value != null) {
                Toast.makeText(context, value,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context,
                        R.string.msg_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    // Writes the server ids for a sent first message over its local row off the UI thread, then
    // removes the local id from the sending set on the UI thread.
    public class UpdateMessages extends AsyncTask<Void, Void, Object> {

        ArrayList<MessageResponse> list;
        String localMsgId;
        String messageType;

        public UpdateMessages(ArrayList<MessageResponse> list, String localMsgId, String messageType) {
            this.list = list;
            this.localMsgId = localMsgId;
            this.messageType = messageType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... voids) {
            // Child id 0 is passed as the string "0" when no child is selected.
            long childId = 0;
            if (selectedChild != null) {
                childId = selectedChild.getId();
            }
            db.updateMessageAndThreadId(list, localMsgId, messageType, String.valueOf(childId), isHomeWork, channelMessageId);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            Constants.sendingMessages.remove(Long.valueOf(Long.parseLong(localMsgId)));
        }
    }

    // Sends one document: as a type 5 reply in an existing thread, or as an application/msword
    // first message that closes the screen unless it is a homework screen. A null path adds
    // nothing to the first-message list.
    public void sendDocument(String filePath) {
        try {
            prepareToSendFirstMessage();
            ArrayList<String> filePaths = new ArrayList<>();

            if (filePath != null) {
                filePaths.add(filePath);
            }
            if (conversationThreadID > 0) {
                Logger.logger("MESSAGE_TYPE_ATACHMENT Call ");
                sendMediaZoment(filePath, 5);
                BitmapUtils.scanFile(context, filePath);
            } else {
                sendFirstMessage("application/msword", null, filePaths);

                if (!isHomeWork) {
                    finish();
                }
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    // Builds a file URI from the path; for a content scheme it looks up the type through the
    // content resolver, otherwise it returns what MimeTypeMap extracts from the URI's text form of
    // the path.
    public static String getMimeType(Context context, String url) {
        String mimeType = null;
        Uri uri = Uri.fromFile(new File(url));
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = context.getContentResolver();
            mimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(cr.getType(uri));
        } else {
            mimeType = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
        }
        return mimeType;
    }

}
