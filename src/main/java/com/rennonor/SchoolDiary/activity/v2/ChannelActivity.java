/*
 * Shows one channel's messages split into notice, alert and homework tabs and keeps a master list
 * in step with the local database and the server. It also lets the user filter by tags, search,
 * forward messages, and record or attach audio and images for sending. onCreate builds the
 * channel, fragments and tabs, then loadChannelMessages and loadNewerThan fetch messages, store
 * them, register their hashtags through addTags and pass them to refreshChannel. refreshChannel
 * splits them by type, fills the fragments and reports unread ids as viewed. The messages list,
 * the newer-than cursor and the three per-type lists are shared state that the load, send and
 * filter paths rewrite.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.FloatingActionButton;
import com.rey.material.widget.ProgressView;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.BaseFragmentActivity;
import com.rennonor.SchoolDiary.activity.v3.CreateNoticeActivity;
import com.rennonor.SchoolDiary.adapter.ViewPagerAdapter;
import com.rennonor.SchoolDiary.async.GetDataFromServer;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.async.UserTask;
import com.rennonor.SchoolDiary.async.WallTask;
import com.rennonor.SchoolDiary.datalayer.ChannelQueries;
import com.rennonor.SchoolDiary.datalayer.TagQueries;
import com.rennonor.SchoolDiary.dialogs.TagsBottomSheet;
import com.rennonor.SchoolDiary.fragments.ChannelFragment;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.listener.IAsyncTaskCompleteListener;
import com.rennonor.SchoolDiary.pojo.Attachment;
import com.rennonor.SchoolDiary.pojo.AttachmentTag;
import com.rennonor.SchoolDiary.pojo.Channel;
import com.rennonor.SchoolDiary.pojo.ChannelMessage;
import com.rennonor.SchoolDiary.pojo.NoticeTag;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.pojo.TagType;
import com.rennonor.SchoolDiary.pojo.Tags;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.pojo.Wall;
import com.rennonor.SchoolDiary.util.BitmapUtils;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.FileUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;
import com.rennonor.SchoolDiary.util.StorageUtil;
import com.rennonor.SchoolDiary.view.CustomDialogClass;
import com.uraroji.garage.android.mp3recvoice.RecMicToMp3;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelActivity extends BaseFragmentActivity implements View.OnClickListener,
        TagsBottomSheet.Listener, ChannelFragment.Listener {

    private Toolbar toolbar;
    private TextView tv_title;
    private TextView tv_count;
    private TextView tv_count_news;
    private TextView tv_count_alert;
    private TextView tv_count_homework;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private ProgressView progressView;
    /**
     * Tab labels chosen in onCreate from the module check and the channel type; setupTabIcons
     * builds one custom view per entry, so this must be assigned before that call.
     */
    private String[] tabTitle;

    private EditText edtMessage;
    private LinearLayout lyCompose;
    private LinearLayout lyRecord;
    private Button btnRecord;
    private TextView txtTicTicTime;
    private FloatingActionButton create_message;


    /**
     * Set in onCreate either from the CHANNEL JSON extra or by id lookup in the database; later
     * methods read its id, type, name, write flag and unread counts.
     */
    private Channel channel;
    private Gson gson = new Gson();
    private TextView noDataTextView;
    private String imageFilePath;
    private String recordedSoundFilePath;
    /**
     * Holds only the current channel's id; it is put into each outgoing message so the post
     * targets this channel.
     */
    private List<Long> channelIds;
    /**
     * Master list for the screen; index 0 is treated as newest (new batches are inserted at 0) and
     * the last entry as oldest. Server loads and tag filters replace it, sends append to it.
     */
    private List<ChannelMessage> messages;
    private ChannelMessage message;
    /**
     * Passed to the image preview dialog; only ever set to true, when the EURO73 module is
     * present.
     */
    private boolean isShow;
    private ChannelFragment noticeFragment;
    private ChannelFragment alertFragment;
    private ChannelFragment homeworkFragment;

    /**
     * Cursor for loadNewerThan, refreshed from the first message on every refreshChannel, so each
     * fetch only asks for messages after the newest one held.
     */
    private long newerthanId;
    private long olderthanId;
    /**
     * Base folder under which the audio, image and attachment subfolders are resolved when a
     * forwarded message's files are read back.
     */
    private String root = StorageUtil.INSTANCE.getExternalFilesDir().getPath();
    private Long selecetedAcademicYear;
    private Uri mImgURI;
    /**
     * Ids of messages with readByMe equal to 0, gathered by refreshChannel, reported to the server
     * as viewed and then marked read locally.
     */
    private ArrayList<Long> messageIdArray = new ArrayList<>();
    /**
     * previousSelected is the tab being left on a page change, whose badge is hidden; currentTab
     * decides which fragment refreshList reloads or searches.
     */
    private int previousSelected = 0;
    private int currentTab = 0;
    /**
     * Recorder for the current capture; each startMp3Recording replaces it with a new one for a
     * new file.
     */
    private RecMicToMp3 mRecMicToMp3;
    /**
     * Becomes true only after the server accepts a view report; until then switching tabs leaves
     * the unread badges showing.
     */
    private boolean isReadCall;
    private MenuItem menuRefresh;
    private SearchView searchView;
    /**
     * Tag ids currently selected for filtering; toggled by onTagClicked and cleared when the
     * contextual action mode ends.
     */
    private ArrayList<Long> tagsId = new ArrayList<>();
    private Timer timerIncreasing;
    private ActionMode mActionMode;
    /**
     * Read from the user preferences at the end of onCreate; it keys the stored replies cursor
     * used by onResume and myRepliesListener.
     */
    private long channelMessageId = 0;
    private TagsBottomSheet bottomSheetFragment;
    /**
     * Player for the recorded file; doRecording builds a new one for each playback, and onDestroy
     * releases the last one.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Together with isRecording this forms the recorder state: isRecording is true while
     * capturing, isRecordingFinish after a capture stopped, so the record button then toggles
     * playback instead of starting a new capture. clearRecording resets both.
     */
    private boolean isRecordingFinish = false;
    private boolean isRecording = false;
    /**
     * Per-type lists rebuilt from messages; refreshList hands them back to the fragments to undo a
     * search, and refreshTagFilter rebuilds them from filtered rows.
     */
    ArrayList<ChannelMessage> homeworks;
    ArrayList<ChannelMessage> notices;
    ArrayList<ChannelMessage> alerts;
    private Context context;
    /**
     * Countdown for the current capture; it limits the length of a recording and updates the time
     * text.
     */
    private Counter counter;
    /**
     * Set only when the screen is opened by channel id; its value picks the tab that is selected
     * at the end of onCreate.
     */
    private String channelMessageType;
    /**
     * View type compared in setVisible; any other value shows the compose row instead of the
     * record row.
     */
    private static int AUDIO_VIEW = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is not restored from a saved state
        if (savedInstanceState != null) {
            // Finish and return so none of the setup below runs on a recreated instance.
            finish();
            return;
        }
        context = this;
        setContentView(R.layout.channel_tab_activity);

        // This receiver starts the tag-menu showcase when a fragment broadcasts that its tag
        // tutorial finished; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(recyclerViewShowcaseComplete,
                new IntentFilter("tags-recyclerview-tap-complete"));
        progressView = findViewById(R.id.progressView);
        noDataTextView = findViewById(R.id.noDataText);

        ((NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE)).cancel(43538);

        channelIds = new ArrayList<Long>();

        // A CHANNEL JSON extra takes precedence; without it the channel is looked up in the
        // database by CHANNELID (default 0), and the TYPE extra picks the opening tab further
        // down.
        String json = getIntent().getStringExtra("CHANNEL");
        if (json != null) {
            channel = gson.fromJson(json, Channel.class);
        } else {
            channelMessageType = getIntent().getStringExtra("TYPE");
            long channelId = getIntent().getLongExtra("CHANNELID", 0);
            channel = db.getChannelById(channelId);
        }
        channelIds.add(channel.getChannelId());

        // One outgoing-message template per screen, carrying this channel's id and the "notice"
        // type; sendAudio and sendImage fill its text and attachments. The field is declared next
        // to sendImage.
        channelMessage = new ChannelMessage();
        channelMessage.setChannelIds(channelIds);
        channelMessage.setType("notice");

        Intent intent = getIntent();
        // A message passed under the "forword" key is resent to this channel at once, before the
        // rest of the screen is set up.
        message = (ChannelMessage) intent.getSerializableExtra("forword");

        // 0 means no year was passed; getCurrentYear then supplies the user's current year, or -1
        // when none is flagged.
        selecetedAcademicYear = intent.getLongExtra("academic_year", 0);
        if (selecetedAcademicYear == 0) {
            selecetedAcademicYear = getCurrentYear();
        }

        btnRecord = (Button) findViewById(R.id.btnRecord);
        txtTicTicTime = (TextView) findViewById(R.id.txtTicTicTime);
        if (message != null) {
            forwardMessage(message);
        }
        findViewById(R.id.lyBottom).setVisibility(View.GONE);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A name with a parenthesis is split on "(" into title and subtitle: "Grade 5 (A)" gives
        // title "Grade 5 " and subtitle "(A)". Only the first two pieces are used, so text after a
        // second "(" is not shown.
        if (channel.getName() != null && !TextUtils.isEmpty(channel.getName())) {
            if (channel.getName().contains("(") && channel.getName() != null) {
                String[] part = channel.getName().split("\\(");
                String part1 = part[0];
                String part2 = part[1];
                Logger.logger("part2 = " + part2);
                toolbar.setTitle(part1);
                toolbar.setSubtitle("(" + part2);

            } else {
                toolbar.setTitle(channel.getName());
            }
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);
        // The three fragments are built with 1, 2 and 3 as their int argument and share the swipe
        // refresh listener; they must exist before setupViewPager adds them to the adapter.
        noticeFragment = new ChannelFragment(context, 1, channel, onRefreshListener, selecetedAcademicYear,
                loggedInUserId, true);
        alertFragment = new ChannelFragment(context, 2, channel, onRefreshListener, selecetedAcademicYear,
                loggedInUserId, true);
        homeworkFragment = new ChannelFragment(context, 3, channel, onRefreshListener, selecetedAcademicYear,
                loggedInUserId, true);

        // TAB Title Name
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tabs are created from the pager's adapter here; setupTabIcons below replaces their
        // content with custom views that carry count badges.
        tabLayout.setupWithViewPager(viewPager);

        // Check if EURO73 module is Available to check tab visibility and name

        if (Common.INSTANCE.checkModule(context, "EURO73", loggedInUserId)) {
            // Route and House channels only show the update tab
            if (channel.getType() != null && (channel.getType().equalsIgnoreCase("Route")
                    || channel.getType().equalsIgnoreCase("House"))) {
                tabTitle = new String[]{getResources().getString(R.string.update)};
            } else {
                tabTitle = new String[]{
                        "Circular", "Alert", "HomeConnect"};
            }

        } else {
            // Route and House channels only show the update tab
            if (channel.getType() != null && (channel.getType().equalsIgnoreCase("Route")
                    || channel.getType().equalsIgnoreCase("House"))) {
                tabTitle = new String[]{getResources().getString(R.string.update)};
            } else {
                tabTitle = new String[]{
                        "News", "Alert", "HomeConnect"};
            }
        }
        // A failure while building the custom tab views is caught and printed so the rest of
        // onCreate still runs.
        try {
            setupTabIcons();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        edtMessage = (EditText) findViewById(R.id.edtMessage);
        lyCompose = (LinearLayout) findViewById(R.id.lyCompose);
        lyRecord = (LinearLayout) findViewById(R.id.lyRecord);
        lyRecord.setVisibility(View.GONE);
        btnRecord = (Button) findViewById(R.id.btnRecord);
        txtTicTicTime = (TextView) findViewById(R.id.txtTicTicTime);
        mediaPlayer = new MediaPlayer();
        create_message = (FloatingActionButton) findViewById(R.id.create_message);

        // Hidden for the user role or when the channel is read-only
        if (UserPreferenceManager.Companion.forUser(loggedInUserId, context)
                .getUserRole().equalsIgnoreCase("user") || !channel.isCanWrite()) {

            create_message.setVisibility(View.GONE);
        }

        // Opens the notice editor with the channel JSON and the current tab index; request code 11
        // makes onActivityResult fetch newer messages when the editor returns OK.
        create_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, CreateNoticeActivity.class);
                i.putExtra("CHANNEL", gson.toJson(channel));
                i.putExtra("TAB", viewPager.getCurrentItem());
                startActivityForResult(i, 11);

            }
        });

        // The first call, with true, always goes to the server; the second, with false, builds the
        // tabs from the local database when it has rows and otherwise also goes to the server.
        loadChannelMessages(true);
        loadChannelMessages(false);

        // Values notice, alert and homework, compared ignoring case, select tabs 0, 1 and 2; any
        // other value keeps the first tab.
        if (channelMessageType != null) {
            if (channelMessageType.equalsIgnoreCase("notice")) {
                viewPager.setCurrentItem(0);
            } else if (channelMessageType.equalsIgnoreCase("alert")) {
                viewPager.setCurrentItem(1);
            } else if (channelMessageType.equalsIgnoreCase("homework")) {
                viewPager.setCurrentItem(2);
            }
        }

        noticeFragment.toolbar = toolbar;
        db = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper;
        UserPreferenceManager pref = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
        // This id keys the replies cursor that onResume reads and myRepliesListener advances.
        channelMessageId = pref.getChannelMessageId();
    }

    /**
     * Gives each index of tabTitle a custom view with a count badge; it needs tabTitle assigned
     * and the adapter attached to the tab layout, and it does nothing when the tab layout is null.
     */
    private void setupTabIcons() {
        for (int i = 0; i < tabTitle.length; i++) {
            if (tabLayout != null) {
                tabLayout.getTabAt(i).setCustomView(prepareTabView(i));
            }
        }
    }

    /**
     * Inflates one tab view and stores its count view in the field for that position (0 news, 1
     * alert, 2 homework), so onPageSelected can hide it later; each call inflates anew, so the
     * fields point at the latest views.
     */
    private View prepareTabView(int pos) {
        View view = getLayoutInflater().inflate(R.layout.custom_tab, null);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        if (pos == 0) {
            tv_count_news = (TextView) view.findViewById(R.id.tv_count);

        } else if (pos == 1) {
            tv_count_alert = (TextView) view.findViewById(R.id.tv_count);

        } else if (pos == 2) {
            tv_count_homework = (TextView) view.findViewById(R.id.tv_count);

        }
        tv_title.setText(tabTitle[pos]);

        // School Channel Type Here...
        if (channel.getType() != null && channel.getType().equals("School")) {
            // Each channel-type block follows one rule: a positive unread count shows the badge
            // with the number, zero hides it. A School channel with 3 unread news and 0 alerts
            // shows "3" on tab 0 and hides tab 1's badge. Only Grade supplies a homework count;
            // elsewhere index 2 holds 0 and no branch touches tab 2, and a type matching no block
            // leaves the badge as inflated.
            int[] counts = new int[]{(int) channel.getUnreadNewsMessagesCount(),
                    (int) channel.getUnreadAlertMessagesCount(),
                    0};
            if (counts[pos] > 0) {
                if (pos == 0) {
                    tv_count_news.setVisibility(View.VISIBLE);
                    tv_count_news.setText("" + counts[pos]);
                } else if (pos == 1) {
                    tv_count_alert.setVisibility(View.VISIBLE);
                    tv_count_alert.setText("" + counts[pos]);
                }
            } else {
                if (pos == 0) {
                    tv_count_news.setVisibility(View.GONE);
                } else if (pos == 1) {
                    tv_count_alert.setVisibility(View.GONE);
                }
            }
        }

        // AllTeacher Channel Type Here...
        if (channel.getType() != null && channel.getType().equals("AllTeacher")) {
            int[] counts = new int[]{(int) channel.getUnreadNewsMessagesCount(),
                    (int) channel.getUnreadAlertMessagesCount(),
                    0};
            if (counts[pos] > 0) {
                if (pos == 0) {
                    tv_count_news.setVisibility(View.VISIBLE);
                    tv_count_news.setText("" + counts[pos]);
                } else if (pos == 1) {
                    tv_count_alert.setVisibility(View.VISIBLE);
                    tv_count_alert.setText("" + counts[pos]);
                }
            } else {
                if (pos == 0) {
                    tv_count_news.setVisibility(View.GONE);
                } else if (pos == 1) {
                    tv_count_alert.setVisibility(View.GONE);
                }
            }
        }

        // Grade Channel Type Here...
        if (channel.getType() != null && channel.getType().equals("Grade")) {
            int[] counts = new int[]{(int) channel.getUnreadNewsMessagesCount(),
                    (int) channel.getUnreadAlertMessagesCount(),
                    (int) channel.getUnreadHomeworkMessagesCount()};
            if (counts[pos] > 0) {
                if (pos == 0) {
                    tv_count_news.setVisibility(View.VISIBLE);
                    tv_count_news.setText("" + counts[pos]);
                } else if (pos == 1) {
                    tv_count_alert.setVisibility(View.VISIBLE);
                    tv_count_alert.setText("" + counts[pos]);
                } else if (pos == 2) {
                    tv_count_homework.setVisibility(View.VISIBLE);
                    tv_count_homework.setText("" + counts[pos]);
                }
            } else {
                if (pos == 0) {
                    tv_count_news.setVisibility(View.GONE);
                } else if (pos == 1) {
                    tv_count_alert.setVisibility(View.GONE);
                } else if (pos == 2) {
                    tv_count_homework.setVisibility(View.GONE);
                }
            }
        }

        // Organization Channel Type Here...
        if (channel.getType() != null && channel.getType().equals("Organization")) {
            int[] counts = new int[]{(int) channel.getUnreadNewsMessagesCount(),
                    (int) channel.getUnreadAlertMessagesCount(),
                    0};
            if (counts[pos] > 0) {
                if (pos == 0) {
                    tv_count_news.setVisibility(View.VISIBLE);
                    tv_count_news.setText("" + counts[pos]);
                } else if (pos == 1) {
                    tv_count_alert.setVisibility(View.VISIBLE);
                    tv_count_alert.setText("" + counts[pos]);
                }
            } else {
                if (pos == 0) {
                    tv_count_news.setVisibility(View.GONE);
                } else if (pos == 1) {
                    tv_count_alert.setVisibility(View.GONE);
                }
            }
        }

        // BranchAdmins Channel Type Here...
        if (channel.getType() != null && channel.getType().equals("BranchAdmins")) {
            int[] counts = new int[]{(int) channel.getUnreadNewsMessagesCount(),
                    (int) channel.getUnreadAlertMessagesCount(),
                    0};
            if (counts[pos] > 0) {
                if (pos == 0) {
                    tv_count_news.setVisibility(View.VISIBLE);
                    tv_count_news.setText("" + counts[pos]);
                } else if (pos == 1) {
                    tv_count_alert.setVisibility(View.VISIBLE);
                    tv_count_alert.setText("" + counts[pos]);
                }
            } else {
                if (pos == 0) {
                    tv_count_news.setVisibility(View.GONE);
                } else if (pos == 1) {
                    tv_count_alert.setVisibility(View.GONE);
                }
            }
        }

        // House or Route Channel Type Here...
        if (channel.getType() != null && (channel.getType().equals("House") || channel.getType().equals("Route"))) {
            int[] counts = new int[]{(int) channel.getUnreadNewsMessagesCount(),
                    (int) channel.getUnreadAlertMessagesCount(),
                    0};
            if (counts[pos] > 0) {
                if (pos == 0) {
                    tv_count_news.setVisibility(View.VISIBLE);
                    tv_count_news.setText("" + counts[pos]);
                } else if (pos == 1) {
                    tv_count_alert.setVisibility(View.VISIBLE);
                    tv_count_alert.setText("" + counts[pos]);
                }
            } else {
                if (pos == 0) {
                    tv_count_news.setVisibility(View.GONE);
                } else if (pos == 1) {
                    tv_count_alert.setVisibility(View.GONE);
                }
            }
        }

        return view;
    }

    private void setupViewPager(ViewPager viewPager) {

        if (channel != null) {
            if (channel.getType() != null) {
                Logger.logger("Channel Type - " + channel.getType());
            }
        }

        // On each page change the badge of the tab being left is hidden, but only once isReadCall
        // is true, that is, after the server accepted the view report; previousSelected and
        // currentTab then move to the new page.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Logger.logger("currentPage = " + position);

                // School Channel Type Here...
                if (channel.getType() != null && channel.getType().equals("School")) {
                    if (previousSelected == 0) {
                        if (isReadCall) {
                            tv_count_news.setVisibility(View.GONE);
                        }
                    } else if (previousSelected == 1) {
                        if (isReadCall) {
                            tv_count_alert.setVisibility(View.GONE);
                        }
                    }

                    // AllTeacher Channel Type Here...
                } else if (channel.getType() != null && channel.getType().equals("AllTeacher")) {
                    if (previousSelected == 0) {
                        if (isReadCall) {
                            tv_count_news.setVisibility(View.GONE);
                        }
                    } else if (previousSelected == 1) {
                        if (isReadCall) {
                            tv_count_alert.setVisibility(View.GONE);
                        }
                    }
                    // Grade Channel Type Here...
                } else if (channel.getType() != null && channel.getType().equals("Grade")) {
                    if (previousSelected == 0) {
                        if (isReadCall) {
                            tv_count_news.setVisibility(View.GONE);
                        }
                    } else if (previousSelected == 1) {
                        if (isReadCall) {
                            tv_count_alert.setVisibility(View.GONE);
                        }
                    } else if (previousSelected == 2) {
                        if (isReadCall) {
                            tv_count_homework.setVisibility(View.GONE);
                        }
                    }

                    // Organization Channel Type Here...
                } else if (channel.getType() != null && channel.getType().equals("Organization")) {
                    if (previousSelected == 0) {
                        if (isReadCall) {
                            tv_count_news.setVisibility(View.GONE);
                        }
                    } else if (previousSelected == 1) {
                        if (isReadCall) {
                            tv_count_alert.setVisibility(View.GONE);
                        }
                    }
                    // BranchAdmins Channel Type Here...
                } else if (channel.getType() != null && channel.getType().equals("BranchAdmins")) {
                    if (previousSelected == 0) {
                        if (isReadCall) {
                            tv_count_news.setVisibility(View.GONE);
                        }
                    } else if (previousSelected == 1) {
                        if (isReadCall) {
                            tv_count_alert.setVisibility(View.GONE);
                        }
                    }
                    // House or Route Channel Type Here...
                } else if (channel.getType() != null && (channel.getType().equals("House")
                        || channel.getType().equals("Route"))) {
                    if (previousSelected == 0) {
                        if (isReadCall) {
                            tv_count_news.setVisibility(View.GONE);
                        }
                    } else if (previousSelected == 1) {
                        if (isReadCall) {
                            tv_count_alert.setVisibility(View.GONE);
                        }
                    } else if (previousSelected == 2) {
                        if (isReadCall) {
                            tv_count_homework.setVisibility(View.GONE);
                        }
                    }
                }

                previousSelected = position;
                currentTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Default labels come from resources; with the module, House and Route use the update
        // label and Grade uses the circular label for the first tab. homeTabTitle ends as the
        // home_connect string on every branch.
        String newsTabTitle = getResources().getString(R.string.news);
        String homeTabTitle = getResources().getString(R.string.home_connect);

        // Check if EURO73 module is Available to check tab visibility and name
        if (Common.INSTANCE.checkModule(context, "EURO73", loggedInUserId)) {
            if (channel.getType() != null && (channel.getType().equalsIgnoreCase("House")
                    || channel.getType().equalsIgnoreCase("Route"))) {
                newsTabTitle = getResources().getString(R.string.update);
            }
            if (channel.getType() != null && channel.getType().equalsIgnoreCase("Grade")) {
                newsTabTitle = getResources().getString(R.string.circular);
            }
            if (channel.getType() != null && channel.getType().equalsIgnoreCase("Grade")) {
                homeTabTitle = getResources().getString(R.string.home_connect);
            }
        } else {
            if (channel.getType() != null && channel.getType().equalsIgnoreCase("Grade")) {
                homeTabTitle = getResources().getString(R.string.home_connect);
            }
        }

        // House and Route channels get only the notice fragment under the update label; the others
        // get notice and alert, and Grade channels also get the homework fragment as a third page,
        // so the pager holds 1, 2 or 3 pages.
        if (channel.getType() != null && (channel.getType().equalsIgnoreCase("House")
                                    || channel.getType().equals("Route"))) {

            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            String updateTab = getResources().getString(R.string.update);
            adapter.addFragment(noticeFragment, updateTab);
            viewPager.setAdapter(adapter);

        } else {
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(noticeFragment, newsTabTitle);
            String alert = getResources().getString(R.string.alert);
            adapter.addFragment(alertFragment, alert);
            try {
                if (channel.getType() != null && channel.getType().equalsIgnoreCase("Grade")) {
                    adapter.addFragment(homeworkFragment, homeTabTitle);
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
            viewPager.setAdapter(adapter);
        }
    }

    /**
     * Routes a forwarded message: a non-empty attachment list goes through sendMediaMessage,
     * anything else is posted as it is by sendMessage.
     */
    private void forwardMessage(ChannelMessage message) {
        if (message.getAttachments() != null && message.getAttachments().size() > 0) {
            sendMediaMessage(message);
        } else {
            sendMessage(message);
        }
    }

    private void sendMediaMessage(ChannelMessage message) {
        ArrayList<Attachment> attachments = new ArrayList<>();
        message.setText(message.getText());
        // Points the forwarded message at this channel only, replacing the channel ids it arrived
        // with.
        message.setChannelIds(channelIds);
        try {
            for (int i = 0; i < message.getAttachments().size(); i++) {
                Attachment a = new Attachment();

                a.setMimeType(message.getAttachments().get(i).getMimeType());
                // Each attachment is read back from a local file named by its attachment id plus
                // the MIME subtype, in a folder chosen by type: "image/jpg" with id 42 resolves to
                // 42.jpg in the images folder. For any other MIME type the folder part stays empty
                // and the path is just "." plus the subtype.
                String imagePath = "";
                if (a.getMimeType().equalsIgnoreCase("audio/mp3")) {
                    imagePath = root + "/School Diary/Media/School Diary Audio/"
                            + message.getAttachments().get(i).getAttachmentId();
                } else if (a.getMimeType().equalsIgnoreCase("image/jpg")) {
                    imagePath = root + "/School Diary/Media/School Diary Images/"
                            + message.getAttachments().get(i).getAttachmentId();
                } else if (a.getMimeType().equalsIgnoreCase("application/pdf")) {
                    imagePath = root + "/School Diary/Media/School Diary Attachments/"
                            + message.getAttachments().get(i).getAttachmentId();
                }
                // The part after "/" is the subtype, so "audio/mp3" gives "mp3".
                String type = message.getAttachments().get(i).getMimeType().split("/")[1];
                String filePath = imagePath + "." + type;
                a.setFileName(message.getAttachments().get(i).getFileName());
                // A missing file throws FileNotFoundException, an IOException, so the catch below
                // ends the whole forward before any request is made.
                FileInputStream fis = new FileInputStream(filePath);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = fis.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                // The whole file is read into memory in 1024-byte chunks and Base64-encoded with
                // the DEFAULT flag, which wraps the output into lines.
                String stream = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
                fis.close();
                FileUtils.getFileExtension(filePath);
                a.setStream(stream);

                // Runs once per attachment: it resets the recorder flags and UI and forgets the
                // recorded file path.
                clearRecording();

                attachments.add(a);
            }

            // Once the server accepts the post, loadNewerThan(20) pulls messages after the cursor
            // back into the tabs; the request body is the message serialized whole by Gson.
            GetDataFromServer dataFromServer = new GetDataFromServer(new IAsyncTaskCompleteListener<ResponseData>() {
                @Override
                public void OnTaskSuccess(ResponseData responseData, int requestCode) {
                    loadNewerThan(20);
                }

                @Override
                public void OnTaskError(ResponseData responseData, int requestCode) {

                }
            }, 1, 2);

            dataFromServer.setLoader(true);
            dataFromServer.InitialiseRequest(context,
                    "https://api.kivora.example/api/channelMessages/multiple", gson.toJson(message), loggedInUserId);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a message to this channel as Gson JSON and, on success, fetches up to 20 newer
     * messages so the post shows in the tabs.
     */
    private void sendMessage(ChannelMessage message) {
        message.setChannelIds(channelIds);
        GetDataFromServer dataFromServer = new GetDataFromServer(new IAsyncTaskCompleteListener<ResponseData>() {
            @Override
            public void OnTaskSuccess(ResponseData responseData, int requestCode) {
                loadNewerThan(20);
            }

            @Override
            public void OnTaskError(ResponseData responseData, int requestCode) {

            }
        }, 1, 2);
        dataFromServer.setLoader(true);
        Logger.logger("gson.toJson(m) = " + gson.toJson(message));
        dataFromServer.InitialiseRequest(context,
                "https://api.kivora.example/api/channelMessages/multiple", gson.toJson(message), loggedInUserId);
    }

    /**
     * Switches the bottom bar between the compose and record rows after hiding the keyboard. For
     * AUDIO_VIEW the record row is applied now and applied again 300 ms later through a Handler,
     * after the keyboard hide was requested.
     */
    protected void setVisible(int viewType) {
        IOUtils.hideKeyBoard(edtMessage.getWindowToken());
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (viewType == AUDIO_VIEW) {
                    lyCompose.setVisibility(View.GONE);
                    lyRecord.setVisibility(View.VISIBLE);
                }
            }
        }, 300);

        if (viewType == AUDIO_VIEW) {
            lyCompose.setVisibility(View.GONE);
            lyRecord.setVisibility(View.VISIBLE);
        } else {
            lyCompose.setVisibility(View.VISIBLE);
            lyRecord.setVisibility(View.GONE);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_refresh_and_search, menu);

        // Kept so visibleProgressBar can hide the refresh item while a server reload runs.
        menuRefresh = menu.findItem(R.id.action_refresh);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        MenuItem item = menu.findItem(R.id.action_search);
        if (item == null)
            return true;

        searchView = (SearchView) item.getActionView();
        // Expanding the search swaps the close icon and paints the action bar white; collapsing
        // sets a ColorDrawable with no color, which is transparent.
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Handle open to Search View
                ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
                closeButton.setImageResource(R.drawable.cross_black);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setBackgroundDrawable((new ColorDrawable(Color.WHITE)));
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setBackgroundDrawable((new ColorDrawable()));
                }
                return true;
            }
        });

        // Clearing the query restores the full lists through refreshList(null); typing alone never
        // filters, only submitting does.
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String s) {
                if (s == null || s.isEmpty()) {
                    refreshList(null);
                }
                return true;
            }

            public boolean onQueryTextSubmit(String s) {
                Logger.logger("onQueryTextSubmit = " + s);
                refreshList(s);
                return true;
            }
        };
        searchView.setOnQueryTextListener(queryTextListener);

        return true;
    }

    /**
     * First hands each fragment its stored full list back, then either reloads the current tab's
     * list or runs the search on the current tab only, so the other tabs keep their full lists. A
     * currentTab outside 0 to 2 gets only the reset.
     */
    public void refreshList(String query) {
        homeworkFragment.setMessages(homeworks);
        noticeFragment.setMessages(notices);
        alertFragment.setMessages(alerts);

        if (query == null || query.isEmpty()) {
            if (currentTab == 0) {
                noticeFragment.loadListData(notices);
            } else if (currentTab == 1) {
                alertFragment.loadListData(alerts);
            } else if (currentTab == 2) {
                homeworkFragment.loadListData(homeworks);
            }
        } else {
            if (currentTab == 0) {
                noticeFragment.searchChannelMessage(query);
            } else if (currentTab == 1) {
                alertFragment.searchChannelMessage(query);
            } else if (currentTab == 2) {
                homeworkFragment.searchChannelMessage(query);
            }
        }
    }

    /**
     * Home closes the screen; the tag item opens the bottom sheet in filter mode with all stored
     * notice-board tags, whose picks come back through onTagClicked; refresh hides the refresh
     * item and reloads from the server. Every item returns true.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_media_tag:
                bottomSheetFragment = TagsBottomSheet.Companion.newInstance(10);
                bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
                TagQueries NoticeQueries = new TagQueries();
                ArrayList<Tags> noticeTags = NoticeQueries.getAllNoticeBoardTags(loggedInUserId);
                bottomSheetFragment.setTagList(noticeTags);
                bottomSheetFragment.setTagType(TagType.TYPE_TAGS_FILTER);
                break;
            case R.id.action_refresh:
                visibleProgressBar(true);
                loadChannelMessages(true);
                break;
        }
        return true;
    }

    /**
     * Shows the activity's indeterminate progress and hides the refresh item while loading;
     * passing false reverses both.
     */
    private void visibleProgressBar(boolean visible) {
        setSupportProgressBarIndeterminateVisibility(visible);
        // the server's answer may come before the menu is made; the item shows once the menu exists
        if (menuRefresh != null)
            menuRefresh.setVisible(!visible);
    }

    /**
     * With cache false and rows in the database, the tabs are built from local messages and then
     * topped up by loadNewerThan. In every other case the server's list for the channel and year,
     * limited to 100 by the query string, replaces messages, is stored, tagged and shown through
     * refreshChannel.
     */
    private void loadChannelMessages(boolean cache) {
        messages = db.getChannelMessages(channel.getChannelId(), 20, selecetedAcademicYear);

        Logger.logger("messages = " + new Gson().toJson(messages));

        if (messages.size() > 0 && !cache) {
            homeworks = new ArrayList<ChannelMessage>();
            alerts = new ArrayList<ChannelMessage>();
            notices = new ArrayList<ChannelMessage>();

            // The first local row becomes the newer-than cursor and the last the older-than one.
            newerthanId = messages.get(0).getMessageId();
            olderthanId = messages.get(messages.size() - 1).getMessageId();
            // Each type list takes at most 21 entries; messages of any other type go into none of
            // the three tabs.
            for (ChannelMessage message : messages) {
                if (message.getType().equalsIgnoreCase("homework")) {
                    if (homeworks.size() < 21) {
                        homeworks.add(message);
                    }
                } else if (message.getType().equalsIgnoreCase("alert")) {
                    if (alerts.size() < 21) {
                        alerts.add(message);
                    }
                } else if (message.getType().equalsIgnoreCase("notice")) {
                    if (notices.size() < 21) {
                        notices.add(message);
                    }
                }
            }

            // A type with no recent rows is filled from a per-type query with limit 10, so a quiet
            // tab is not left empty; those rows are also appended to messages.
            if (homeworks.size() == 0) {
                ChannelQueries channelQueries = new ChannelQueries();
                ArrayList<ChannelMessage> homwork = channelQueries.getChannelTabMessages(channel.getChannelId(), 10,
                        "homework", loggedInUserId);
                messages.addAll(homwork);
                homeworks.addAll(homwork);
            }
            if (notices.size() == 0) {
                ChannelQueries channelQueries = new ChannelQueries();
                ArrayList<ChannelMessage> notice = channelQueries.getChannelTabMessages(channel.getChannelId(), 10,
                        "notice", loggedInUserId);
                messages.addAll(notice);
                notices.addAll(notice);
            }
            if (alerts.size() == 0) {
                ChannelQueries channelQueries = new ChannelQueries();
                ArrayList<ChannelMessage> alert = channelQueries.getChannelTabMessages(channel.getChannelId(), 10,
                        "alert", loggedInUserId);
                messages.addAll(alert);
                alerts.addAll(alert);
            }

            Logger.logger("Dev homeworks :- " + new Gson().toJson(homeworks) + "\n Notices :- " + new Gson().toJson(notices) + "\n Alerts :- " + new Gson().toJson(alerts));

            // setMessages only stores the lists in the fragments; loadNewerThan(20) then asks for
            // anything past the cursor and, on success, rebuilds the tabs through refreshChannel.
            homeworkFragment.setMessages(homeworks);
            noticeFragment.setMessages(notices);
            alertFragment.setMessages(alerts);

            loadNewerThan(20);
        } else {
            // The spinner runs until either callback stops it.
            progressView.start();
            progressView.setVisibility(View.VISIBLE);
            GetDataFromServer dataFromServer = new GetDataFromServer(new IAsyncTaskCompleteListener<ResponseData>() {
                @Override
                public void OnTaskSuccess(ResponseData data, int requestCode) {
                    progressView.stop();
                    progressView.setVisibility(View.GONE);
                    if (data.getResponse() != null) {
                        Type type = new TypeToken<List<ChannelMessage>>() {
                        }.getType();
                        messages = gson.fromJson(data.getResponse(), type);

                        // Teachers keep only messages whose status is "approved", and only those
                        // are stored and shown; other roles store the whole response.
                        if (UserPreferenceManager.Companion.forUser(loggedInUserId, context).getUserRole().
                                equalsIgnoreCase("teacher")){
                            newMessageList = new ArrayList<>();
                            for (final ChannelMessage message : messages){
                                if (message.getStatus().equals("approved")){
                                    newMessageList.add(message);
                                }
                            }
                            messages = newMessageList;
                            db.addChannelMessages(newMessageList);
                            saveCreatedByRole(newMessageList);
                        } else {
                            db.addChannelMessages(messages);
                            //saving created by role
                            saveCreatedByRole(messages);
                        }

                        // Gson builds an ArrayList for a List target type, and the teacher branch
                        // assigns an ArrayList too, so this cast holds.
                        addTags((ArrayList<ChannelMessage>) messages);
                        refreshChannel();
                        visibleProgressBar(false);
                    }
                }

                @Override
                public void OnTaskError(ResponseData data, int requestCode) {
                    progressView.stop();
                    progressView.setVisibility(View.GONE);
                    visibleProgressBar(false);
                }
            }, 1, 1);
            Logger.logger("Api Called");
            dataFromServer.InitialiseRequest(context,
                    "https://api.kivora.example/api/channelMessages/" + channel.getChannelId() + "/academicyear/" + selecetedAcademicYear + "?limit=100", null, loggedInUserId);
        }
    }

    /**
     * Scratch list for the teacher filter in the full server load; loadNewerThan uses its own
     * local list of the same name.
     */
    List<ChannelMessage> newMessageList;
    /**
     * Writes each message's creator role to one per-user preference in turn, so after the loop
     * only the last message's role remains; an empty list leaves the preference as it was.
     */
    private void saveCreatedByRole(List<ChannelMessage> messages){
        for (ChannelMessage message : messages) {
            UserPreferenceManager
                    .Companion
                    .forUser(loggedInUserId, context)
                    .setCreated_By_Role(message.getCreatedBy().getRole());
        }
    }
    /**
     * Rebuilds the three tab lists from messages without any cap, shows them, then reports unread
     * messages as viewed. An empty messages list returns at once and leaves the fragments and
     * cursors as they were.
     */
    protected void refreshChannel() {
        if (messages.size() == 0)
            return;

        progressView.start();
        progressView.setVisibility(View.VISIBLE);
        homeworks = new ArrayList<ChannelMessage>();
        alerts = new ArrayList<ChannelMessage>();
        notices = new ArrayList<ChannelMessage>();
        messageIdArray = new ArrayList<>();
        // Messages merged by loadNewerThan sit at index 0, so newerthanId moves forward to the
        // newest one after each merge.
        olderthanId = messages.get(messages.size() - 1).getMessageId();
        newerthanId = messages.get(0).getMessageId();
        for (ChannelMessage message : messages) {
            if (message.getType().equalsIgnoreCase("homework")) {
                homeworks.add(message);
            } else if (message.getType().equalsIgnoreCase("alert")) {
                alerts.add(message);
            } else if (message.getType().equalsIgnoreCase("notice")) {
                notices.add(message);
            }
            // A readByMe of 0 marks a message as unread; its id is queued for the view report
            // below.
            if (message.getReadByMe() == 0) {
                messageIdArray.add(message.getMessageId());
            }
        }
        homeworkFragment.loadListData(homeworks);
        noticeFragment.loadListData(notices);
        alertFragment.loadListData(alerts);

        // Success sets isReadCall so tab badges start hiding and marks the ids read locally; an
        // error also marks them read locally and shows the server's text when there is one; an
        // unauthorized answer shows a toast and leaves them unread.
        CustomListener.SendViewMessageListener sendViewMessageListener = new CustomListener.SendViewMessageListener() {

            @Override
            public void onUnauthorized() {
                progressView.stop();
                progressView.setVisibility(View.GONE);
                Toast.makeText(context, getResources().getString(R.string.unauthorized_access), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String msg) {
                progressView.stop();
                progressView.setVisibility(View.GONE);
                isReadCall = true;
                db.markAsReadChannelMessages(messageIdArray);
            }

            @Override
            public void onError(String msg) {
                progressView.stop();
                progressView.setVisibility(View.GONE);
                db.markAsReadChannelMessages(messageIdArray);
                if (msg != null) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            }
        };

        // The view report runs through TaskExecutor only when something is unread; otherwise the
        // spinner started above is stopped here.
        if (messageIdArray.size() > 0) {
            TaskExecutor.execute(new UserTask.SendViewMessageList(context, messageIdArray, sendViewMessageListener, loggedInUserId));
        } else {
            progressView.stop();
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Swipe to refresh in any of the three fragments fetches up to 20 messages newer than
     * newerthanId.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadNewerThan(20);
        }
    };

    @Override
    public void onClick(View v) {
        final String message;
        switch (v.getId()) {
            case R.id.btnRecord:
                doRecording();
                break;
            // Cancel stops the capture, stops playback and its timer if playing, forgets the
            // recording, then shows the keyboard and returns to the compose row.
            case R.id.btnCancel:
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
                IOUtils.showKeyBoard(edtMessage);
                lyRecord.setVisibility(View.GONE);
                lyCompose.setVisibility(View.VISIBLE);
                break;
            // An image is sent only with a network connection and a chosen path; imageFilePath is
            // set by the camera or gallery result in onActivityResult. Any exception while sending
            // is printed and not rethrown.
            case R.id.btnSendImage:
                IOUtils.hideKeyBoard(edtMessage.getWindowToken());
                try {
                    if (IOUtils.isConnectingToInternet(context)) {
                        if (imageFilePath != null && !TextUtils.isEmpty(imageFilePath)) {
                            ArrayList<String> list = new ArrayList<String>();
                            list.add(imageFilePath);
                            sendImage(list, edtMessage.getText().toString());
                            IOUtils.hideKeyBoard(edtMessage);
                        }
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.internet_connection_is_not_working), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                break;
            case R.id.btnSendAudio:
                IOUtils.hideKeyBoard(edtMessage.getWindowToken());
                if (IOUtils.isConnectingToInternet(context)) {
                    if (recordedSoundFilePath != null && !TextUtils.isEmpty(recordedSoundFilePath)) {
                        // Sending is refused with a toast while a capture runs or the recording is
                        // playing back; without a recorded path the press does nothing.
                        if (isRecording || mediaPlayer.isPlaying()) {
                            Toast.makeText(context, getResources().getString(R.string.please_record_message), Toast.LENGTH_SHORT).show();
                        } else {
                            sendAudio();
                            Toast.makeText(context, "Send Audio Kivora", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.internet_connection_is_not_working), Toast.LENGTH_SHORT).show();
                }
                break;
            // The text box is emptied before the check; trimmed empty text gets the please-enter
            // toast, other text the send toast.
            case R.id.btnSendText:
                IOUtils.hideKeyBoard(edtMessage.getWindowToken());
                message = edtMessage.getText().toString();
                if (IOUtils.isConnectingToInternet(context)) {
                    edtMessage.setText("");
                    String text = message.trim();
                    if (text != null && !TextUtils.isEmpty(text)) {
                        Toast.makeText(context, getResources().getString(R.string.send_text_message), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.please_enter_message), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.internet_connection_is_not_working), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * One button drives the recorder state. Before a capture, presses alternate between starting
     * and stopping a recording; once stopped, isRecordingFinish is set and presses alternate
     * between playing the file and stopping playback, until clearRecording resets the flags.
     */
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
                    // A fresh MediaPlayer is built for each playback after releasing the previous
                    // one; prepare() blocks until the file is ready, so start() can follow
                    // directly and the time display starts with it.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(recordedSoundFilePath);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    mediaPlayerTimer();
                    // Completion restores the play icon and stops the elapsed-time timer.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            btnRecord.setBackgroundResource(R.drawable.btn_play);
                            txtTicTicTime.setText("");
                            if (timerIncreasing != null) {
                                temp = 0;
                                timerIncreasing.cancel();
                                txtTicTicTime.setText("");
                            }
                        }
                    });

                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                        }
                    });
                    btnRecord.setBackgroundResource(R.drawable.btn_record_stop);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (isRecording) {
                stopMp3Recording();
                stopRecording();
            } else {
                startRecording();
            }
        }
    }

    /**
     * Marks a capture as running, makes the audio folder if it is missing (mkdir creates only that
     * last level), starts the MP3 capture and a 240000 ms countdown in 1000 ms ticks, so a capture
     * stops itself after 4 minutes through Counter.onFinish.
     */
    private void startRecording() {
        try {
            isRecordingFinish = false;
            isRecording = true;
            File fileName = new File(StorageUtil.INSTANCE.getExternalFilesDir().getPath()
                    + "/School Diary/Media/School Diary Audio/");
            if (!fileName.exists()) {
                fileName.mkdir();
            }
            startMp3Recording();
            counter = new Counter(240000, 1000);
            counter.start();
            btnRecord.setBackgroundResource(R.drawable.btn_record_stop);
        } catch (IllegalStateException ife) {
            ife.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the capture only when a recorder exists and reports that it is recording; otherwise
     * does nothing.
     */
    private void stopMp3Recording() {
        if (mRecMicToMp3 != null) {
            if (mRecMicToMp3.isRecording()) {
                mRecMicToMp3.stop();
            }
        }
    }

    /**
     * Each capture writes a new file named by System.currentTimeMillis() plus ".mp3", so captures
     * started in different milliseconds never share a file. The handler set here ignores every
     * message.
     */
    private void startMp3Recording() {
        recordedSoundFilePath = StorageUtil.INSTANCE.getExternalFilesDir().getPath() +
                "/School Diary/Media/School Diary Audio/" + System.currentTimeMillis() + ".mp3";
        mRecMicToMp3 = new RecMicToMp3(recordedSoundFilePath, 8000);
        mRecMicToMp3.start();
        mRecMicToMp3.setHandle(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        break;
                }
            }
        });
    }

    /**
     * Ends the recording state without touching the recorder itself, so callers stop the MP3
     * capture first. Setting isRecordingFinish makes the next button press play the file.
     */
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

    /**
     * Seconds of playback elapsed, shown by TimerIncreaseTask; set back to 0 when playback stops
     * or restarts.
     */
    int temp = 0;

    /**
     * Restarts the elapsed-time display: any previous timer is cancelled and a new one fires at
     * once and then every 1000 ms.
     */
    void mediaPlayerTimer() {
        temp = 0;
        if (timerIncreasing != null) {
            timerIncreasing.cancel();
        }
        TimerIncreaseTask timerIncreaseTask = new TimerIncreaseTask();
        timerIncreasing = new Timer();
        timerIncreasing.schedule(timerIncreaseTask, 0, 1000);

    }

    /**
     * Runs on the Timer's thread, so the text update is posted to the UI thread and temp is
     * incremented after posting. temp 65 gives minutes 1 and seconds "5", padded to "1:05"; temp
     * 130 gives "2:10".
     */
    class TimerIncreaseTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int minutes = temp / 60;
                    String seconds = "" + (temp % 60);
                    if (seconds.length() == 1) {
                        txtTicTicTime.setText(minutes + ":" + 0 + seconds);
                    } else {
                        txtTicTicTime.setText(minutes + ":" + seconds);
                    }

                }
            });
            temp++;
        }
    }

    /**
     * Returns the recorder UI and flags to the initial record state and forgets the file path, so
     * btnSendAudio sends nothing until a new capture. It cancels the countdown but leaves the MP3
     * recorder to stopMp3Recording.
     */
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

    /**
     * Countdown for a capture; onTick gets the remaining time, not the elapsed time, and updates
     * the display only while isRecording is true.
     */
    private class Counter extends CountDownTimer {

        public Counter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            if (isRecording) {
                long millis = l;
                long seconds = (millis / 1000);
                long minutes = seconds / 60;
                if (minutes > 0) {
                    String sec = "" + (seconds % 60);
                    if (sec.length() == 1) {
                        sec = 0 + sec;
                    }
                    txtTicTicTime.setText(minutes + ":" + sec);
                } else {
                    txtTicTicTime.setText(seconds + "");
                }
            }
        }

        @Override
        public void onFinish() {
            stopMp3Recording();
            stopRecording();
        }
    }

    /**
     * Sends the recorded MP3 through the shared channelMessage template with empty text; the whole
     * file is read and Base64-encoded into one attachment whose file name is the full local path.
     */
    private void sendAudio() {
        Attachment attachment = new Attachment();
        attachment.setMimeType("audio/mp3");
        channelMessage.setText("");
        try {
            attachment.setFileName(recordedSoundFilePath);
            FileInputStream fis = new FileInputStream(recordedSoundFilePath);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            String stream = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
            fis.close();
            FileUtils.getFileExtension(recordedSoundFilePath);
            attachment.setStream(stream);

            ArrayList<Attachment> attachments = new ArrayList<Attachment>();
            attachments.add(attachment);
            channelMessage.setAttachments(attachments);

            GetDataFromServer dataFromServer = new GetDataFromServer(new IAsyncTaskCompleteListener<ResponseData>() {
                @Override
                public void OnTaskSuccess(ResponseData responseData, int requestCode) {
                    // The new id comes from the messageId field of the JSON response; if parsing
                    // fails the message keeps its previous id. Streams are cleared so the copy
                    // kept in messages no longer holds the encoded file, then it is appended and
                    // the tabs rebuilt.
                    long messageId = 0;
                    try {
                        JSONObject jsonObject = new JSONObject(responseData.getResponse());
                        messageId = jsonObject.getLong("messageId");
                        channelMessage.setMessageId(messageId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    for (Attachment a : channelMessage.getAttachments()) {
                        a.setStream(null);
                    }
                    messages.add(channelMessage);

                    refreshChannel();
                }

                @Override
                public void OnTaskError(ResponseData responseData, int requestCode) {

                }
            }, 1, 2);
            dataFromServer.InitialiseRequest(context, "https://api.kivora.example/api/channelMessages/multiple", gson.toJson(channelMessage), loggedInUserId);

            // The bar returns to the compose row as soon as the request is started, without
            // waiting for the answer.
            lyRecord.setVisibility(View.GONE);
            lyCompose.setVisibility(View.VISIBLE);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private ChannelMessage channelMessage;

    /**
     * Sends one message with each given path as an "image/jpg" attachment and the given text,
     * reusing channelMessage; a file that cannot be read ends the whole send before any request is
     * made.
     */
    private void sendImage(ArrayList<String> images, String text) {
        ArrayList<Attachment> attachments = new ArrayList<Attachment>();
        channelMessage.setText(text);
        try {
            for (int i = 0; i < images.size(); i++) {
                Attachment attachment = new Attachment();
                attachment.setMimeType("image/jpg");

                String filePath = images.get(i);
                attachment.setFileName(filePath);
                FileInputStream fis = new FileInputStream(filePath);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = fis.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                String stream = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
                fis.close();
                FileUtils.getFileExtension(filePath);
                attachment.setStream(stream);

                clearRecording();

                attachments.add(attachment);
            }

            channelMessage.setAttachments(attachments);
            GetDataFromServer dataFromServer = new GetDataFromServer(new IAsyncTaskCompleteListener<ResponseData>() {
                @Override
                public void OnTaskSuccess(ResponseData responseData, int requestCode) {
                    // As in sendAudio, the id is read from the response's messageId, the encoded
                    // streams are dropped, and the message is appended before the tabs are
                    // rebuilt.
                    long messageId = 0;
                    try {
                        JSONObject jsonObject = new JSONObject(responseData.getResponse());
                        messageId = jsonObject.getLong("messageId");
                        channelMessage.setMessageId(messageId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    for (Attachment a : channelMessage.getAttachments()) {
                        a.setStream(null);
                    }
                    messages.add(channelMessage);
                    refreshChannel();
                }

                @Override
                public void OnTaskError(ResponseData responseData, int requestCode) {

                }
            }, 1, 2);
            dataFromServer.InitialiseRequest(context, "https://api.kivora.example/api/channelMessages/multiple", gson.toJson(channelMessage), loggedInUserId);
            lyRecord.setVisibility(View.GONE);
            lyCompose.setVisibility(View.VISIBLE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; the keyboard is hidden before any request code is
        // looked at.
        if (resultCode == RESULT_OK) {
            try {
                IOUtils.hideKeyBoard(edtMessage.getApplicationWindowToken());
                this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (requestCode) {
                // Camera result: the photo URI is read back from preferences, compressed, passed
                // to the media scanner, decoded and shown in the preview dialog; any failure shows
                // the try-again toast.
                case 1:
                    try {
                        mImgURI = PreferenceManagerKt.INSTANCE.getCameraURI(context);
                        imageFilePath = BitmapUtils.compressImage(mImgURI.toString(), context);
                        BitmapUtils.scanFile(context, imageFilePath);
                        Bitmap bitmap = IOUtils.decodeFile(new File(imageFilePath));

                        // Check Preview module - Euro73
                        if (Common.INSTANCE.checkModule(context, "EURO73", loggedInUserId)) {
                            isShow = true;
                        }
                        CustomDialogClass cdd = new CustomDialogClass(this, bitmap,
                                getTitle().toString(), isShow);
                        cdd.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(context, getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Gallery result: a picture already inside the app's images folder is used by its
                // URI string as it is; anything else is compressed and scanned before the preview.
                case 2:
                    mImgURI = data.getData();

                    try {
                        imageFilePath = BitmapUtils.compressImage(mImgURI.toString(), context);
                        if (mImgURI.toString().contains(StorageUtil.INSTANCE.getExternalFilesDir()
                                + "/School Diary/Media/School Diary Images/")) {
                            imageFilePath = mImgURI.toString();
                        } else {
                            imageFilePath = BitmapUtils.compressImage(mImgURI.toString(), context);
                            BitmapUtils.scanFile(context, imageFilePath);
                        }

                        Bitmap bitmap = IOUtils.decodeFile(new File(imageFilePath));
                        if (Common.INSTANCE.checkModule(context, "EURO73", loggedInUserId)) {
                            isShow = true;
                        }
                        CustomDialogClass cdd = new CustomDialogClass(this, bitmap,
                                getTitle().toString(), isShow);
                        cdd.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(context, getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // 11 is the request code of CreateNoticeActivity started by the floating button;
                // the new notice is pulled in with loadNewerThan.
                case 11:
                    loadNewerThan(20);
                    break;
                // 200 triggers a full reload from the server with the refresh item hidden.
                case 200:
                    visibleProgressBar(true);
                    loadChannelMessages(true);
                    break;
                // 6 returns picked paths under all_path and text under TEXT. Paths already inside
                // the images folder are sent as they are, others are compressed first, and for
                // those the original path goes to the media scanner.
                case 6:
                    final ArrayList<String> all_path = data.getStringArrayListExtra("all_path");
                    final String text = data.getStringExtra("TEXT");
                    Logger.logger("Attached Text=" + text);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (all_path != null && all_path.size() > 0) {
                                    ArrayList<String> list = new ArrayList<String>();
                                    for (int i = 0; i < all_path.size(); i++) {
                                        if (all_path.get(i).contains(StorageUtil.INSTANCE.getExternalFilesDir()
                                                + "/School Diary/Media/School Diary Images/")) {
                                            list.add(all_path.get(i));
                                        } else {
                                            list.add(BitmapUtils.compressImage(all_path.get(i), context));
                                            BitmapUtils.scanFile(context, all_path.get(i));
                                        }
                                    }
                                    sendImage(list, text);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.errorLog(e.getStackTrace().toString());
                                Toast.makeText(context, getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    Logger.logger("Creation message preparing end");
                    break;
            }
        }
    }

    /**
     * Asks the server for up to limit messages newer than newerthanId in this channel and year and
     * merges them at the front of messages. Teachers keep, store and show only approved, undeleted
     * messages not already listed; other roles store every returned message but merge only the
     * undeleted ones not already listed. Hashtags are then registered for all of messages and
     * refreshChannel rebuilds the tabs and moves the cursor.
     */
    protected void loadNewerThan(int limit) {
        GetDataFromServer dataFromServer = new GetDataFromServer(new IAsyncTaskCompleteListener<ResponseData>() {
            @Override
            public void OnTaskSuccess(ResponseData data, int requestCode) {
                if (data.getResponse() != null) {
                    Type type = new TypeToken<List<ChannelMessage>>() {
                    }.getType();
                    List<ChannelMessage> tmp = gson.fromJson(data.getResponse(), type);


                    if (UserPreferenceManager
                            .Companion
                            .forUser(loggedInUserId, context)
                            .getUserRole().equalsIgnoreCase("teacher")){
                        List<ChannelMessage> newMessageList = new ArrayList<>();
                        for (ChannelMessage message : tmp){
                            if (message.getStatus().equals("approved")){
                                if (message.isDeleted() == false){
                                    if (!checkInMainList(message)){
                                        newMessageList.add(message);
                                    }
                                }
                            }
                        }
                        db.addChannelMessages(newMessageList);
                        saveCreatedByRole(newMessageList);
                        // Inserting at index 0 keeps the newest messages first, which
                        // refreshChannel relies on when it reads newerthanId from index 0.
                        messages.addAll(0, newMessageList);
                    } else {
                        db.addChannelMessages(tmp);
                        saveCreatedByRole(tmp);
                        List<ChannelMessage> channelMessages = new ArrayList<>();
                        for (ChannelMessage message : tmp){
                            if (message.isDeleted() == false){
                                if (!checkInMainList(message)){
                                    channelMessages.add(message);
                                }
                            }
                        }
                        messages.addAll(0, channelMessages);
                    }

                    addTags((ArrayList<ChannelMessage>) messages);
                    refreshChannel();
                }
            }

            @Override
            public void OnTaskError(ResponseData responseData, int requestCode) {

            }
        }, 1, 1);
        dataFromServer.InitialiseRequest(context, "https://api.kivora.example/api/channelMessages/" + channel.getChannelId() + "/academicyear/" + selecetedAcademicYear + "/newerThan/" + newerthanId + "?limit=" + limit, null, loggedInUserId);
    }

    /**
     * Linear scan by message id, so merging k new messages against n listed ones costs k times n
     * comparisons; an empty list gives false.
     */
    public boolean checkInMainList(ChannelMessage message){
        boolean oldData = false;
        for (ChannelMessage msg : messages){
            if (msg.getMessageId() == message.getMessageId()){
                oldData = true;
                break;
            }
        }
        return oldData;
    }

    /**
     * Returns the id of the first academic year flagged as current, or -1 when none is.
     */
    public long getCurrentYear() {
        List<UserResponse.AcademicYears> academicYears = UserPreferenceManager.Companion.forUser(loggedInUserId, context)
                .getCurrentUser().getAcademicYears();
        for (UserResponse.AcademicYears a : academicYears) {
            if (a.isCurrentYear()) {
                return a.getId();
            }
        }
        return -1;
    }

    /**
     * Toggles one tag in the filter: an already selected id is removed, otherwise added. Removing
     * the last tag finishes the action mode, whose onDestroyActionMode reloads from the server and
     * clears the list. All three fragments then get the same id list, the tabs are refiltered and
     * the action mode title is rebuilt.
     */
    @Override
    public void onTagClicked(long tagId) {
        boolean isSelected = false;
        for (int i = 0; i < tagsId.size(); i++) {
            if (tagsId.get(i) == tagId) {
                isSelected = true;
                break;
            }
        }

        if (isSelected) {
            // tagId is boxed to Long, so this removes by value, not by index.
            tagsId.remove(tagId);
        } else {
            tagsId.add(tagId);
        }

        if (tagsId.size() == 0) {
            mActionMode.finish();
        }

        noticeFragment.setFilteredTagList(tagsId);
        alertFragment.setFilteredTagList(tagsId);
        homeworkFragment.setFilteredTagList(tagsId);
        refreshTagFilter(tagsId);
        onListTagCheck(tagsId);
    }

    /**
     * Turns the selected ids into tag names and shows them as the action mode title, starting the
     * action mode on first use. Each name is followed by the tag label in parentheses and names
     * are joined with ", ", so tags Exam and Trip read "Exam(label), Trip(label)". The early
     * return reads the field, which is the same list onTagClicked passes in.
     */
    private void onListTagCheck(ArrayList<Long> tagsId) {
        if (this.tagsId.size() == 0) {
            return;
        }
        TagQueries NoticeQueries = new TagQueries();
        ArrayList<String> arrayList = new ArrayList<>();
        ArrayList<Tags> noticeTagId = NoticeQueries.getAllNoticeBoardTags(loggedInUserId);
        for (int a = 0; a < tagsId.size(); a++) {
            for (int b = 0; b < noticeTagId.size(); b++) {
                if (tagsId.get(a).longValue() == noticeTagId.get(b).getId()) {
                    arrayList.add(noticeTagId.get(b).getName());
                }
            }
        }
        if (mActionMode == null) {
            mActionMode = ((Activity) context).startActionMode(new ActionModeCallBack());
        }
        StringBuilder tagNames = new StringBuilder();
        for (int i = 0; i < arrayList.size(); i++) {
            if (i == 0) {
                tagNames.append(arrayList.get(i));
                tagNames.append("(" + getResources().getString(R.string.tag) + ")");
            } else {
                tagNames.append(", ");
                tagNames.append(arrayList.get(i));
                tagNames.append("(" + getResources().getString(R.string.tag) + ")");
            }
        }
        if (mActionMode != null) {
            mActionMode.setTitle(tagNames.toString());
        }
    }

    /**
     * With tags selected, messages becomes the tag filter query result; with none, it becomes the
     * local query used at startup. An empty result hides the pager and shows the no-data text; the
     * rows are then split by type and given to each fragment through loadTagData.
     */
    private void refreshTagFilter(ArrayList<Long> tagsId) {
        if (tagsId.size() != 0) {
            TagQueries NoticeQueries = new TagQueries();
            messages = NoticeQueries.getAllNoticeBoardTagsFilter(tagsId, channel.getChannelId(), 20, loggedInUserId,
                    "all", null);
        } else {
            messages = db.getChannelMessages(channel.getChannelId(), 20, selecetedAcademicYear);
        }
        if (messages.size() == 0) {
            noDataTextView.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
        } else {
            noDataTextView.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
        }
        homeworks = new ArrayList<ChannelMessage>();
        alerts = new ArrayList<ChannelMessage>();
        notices = new ArrayList<ChannelMessage>();
        for (ChannelMessage message : messages) {
            if (message.getType().equalsIgnoreCase("homework")) {
                homeworks.add(message);
            } else if (message.getType().equalsIgnoreCase("alert")) {
                alerts.add(message);
            } else if (message.getType().equalsIgnoreCase("notice")) {
                notices.add(message);
            }
        }
        homeworkFragment.loadTagData(homeworks);
        noticeFragment.loadTagData(notices);
        alertFragment.loadTagData(alerts);

    }

    /**
     * Contextual bar shown while a tag filter is active; its filter icon reopens the tag sheet
     * preset with the current ids, and ending the mode restores the unfiltered screen.
     */
    private class ActionModeCallBack implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.tag_filter_contextual_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the system the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.filterIcon:
                    bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
                    bottomSheetFragment.setFilteredTagsId(tagsId);
                    bottomSheetFragment.setTagType(TagType.TYPE_TAGS_FILTER);
                    break;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Ending the mode reloads from the server, forgets the selected tags and brings the
            // pager back in case an empty filter had hidden it.
            loadChannelMessages(true);
            mode.finish();
            mActionMode = null;
            tagsId.clear();
            noDataTextView.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Highlights the tag menu item with a tutorial target; it runs when the local broadcast
     * registered in onCreate arrives.
     */
    void tagShowcase() {
        // Creating TapTarget
        TapTarget tap2 = TapTarget.forToolbarMenuItem(toolbar, R.id.action_media_tag,
                getResources().getString(R.string.tag),
                getResources().getString(R.string.filter_by_tags))
                .dimColor(android.R.color.black) // Specify a dim color for the
                .textColor(android.R.color.white) // Specify a color for the text
                .cancelable(true) // Whether tapping outside the outer circle dismisses the view
                .descriptionTextColor(R.color.white) // Specify a color for the text
                .transparentTarget(true) // Specify whether the target is transparent (displays the content underneath)
                .id(R.id.action_media_tag);


        new TapTargetSequence((Activity) context)
                .targets(tap2)
                .considerOuterCircleCanceled(true)
                .continueOnCancel(true).start();
    }

    private BroadcastReceiver recyclerViewShowcaseComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            tagShowcase();
        }
    };

    /**
     * Stores the given messages' hashtags as tags and links them to each message and its
     * attachments; null input returns at once.
     */
    void addTags(final ArrayList<ChannelMessage> channelMessages) {
        if (channelMessages == null) {
            return;
        }
        TagQueries NoticeQueries = new TagQueries();
        for (int a = 0; a < channelMessages.size(); a++) {
            // The tag list is read again for every message, so a tag created for one message is
            // found for the next message instead of being created again.
            ArrayList<Tags> noticeTagId = NoticeQueries.getAllNoticeBoardTags(loggedInUserId);
            for (int c = 0; c < channelMessages.get(a).getHashTags().size(); c++) {
                int d = 0;
                for (int b = 0; b < noticeTagId.size(); b++) {
                    if (channelMessages.get(a).getHashTags().get(c).equalsIgnoreCase(noticeTagId.get(b).getName())) {
                        d++;
                    }
                }
                // A hashtag matching no stored name, ignoring case, becomes a new tag whose id is
                // getTagId plus one: if getTagId gives 7 the tag gets 8, and null counts as 0 so
                // the tag gets 1.
                if (d == 0) {
                    Long id = NoticeQueries.getTagId(loggedInUserId);
                    if (id == null) {
                        id = 0l;
                    }
                    NoticeQueries.addTag(id + 1, channelMessages.get(a).getHashTags().get(c),loggedInUserId);
                }
            }
        }
        // Second pass: each hashtag matching a stored name adds one message link and one link per
        // attachment, all with 2 as the last argument; two matched tags on a message with three
        // attachments give 2 message links and 6 attachment links.
        for (int a = 0; a < channelMessages.size(); a++) {
            ArrayList<Tags> noticeTagId = NoticeQueries.getAllNoticeBoardTags(loggedInUserId);
            List<Tags> tagTitleList = new ArrayList<>();
            ArrayList<NoticeTag> noticeTagList = new ArrayList<>();
            ArrayList<AttachmentTag> attachmentTagArrayList = new ArrayList<>();
            for (int c = 0; c < channelMessages.get(a).getHashTags().size(); c++) {
                for (int b = 0; b < noticeTagId.size(); b++) {
                    if (channelMessages.get(a).getHashTags().get(c).equalsIgnoreCase(noticeTagId.get(b).getName())) {
                        tagTitleList.add(new Tags(noticeTagId.get(b).getId(), noticeTagId.get(b).getName()));
                    }
                }
            }
            for (int b = 0; b < tagTitleList.size(); b++) {
                noticeTagList.add(new NoticeTag(tagTitleList.get(b).getId(), tagTitleList.get(b).getName(), channelMessages.get(a).getMessageId(), 2));

                for (int w = 0; w < channelMessages.get(a).getAttachments().size(); w++) {
                    attachmentTagArrayList.add(new AttachmentTag(tagTitleList.get(b).getId(), tagTitleList.get(b).getName(), channelMessages.get(a).getAttachments().get(w).getAttachmentId(), 2));
                }
            }
            NoticeQueries.addNoticeTag(noticeTagList, loggedInUserId);
            NoticeQueries.addAttachmentTag(attachmentTagArrayList, loggedInUserId);
        }
    }

    /**
     * Called by a fragment to page further: runs the tag filter query for the current selection
     * with limit 20, passing the fragment's value and id straight through.
     */
    @Override
    public ArrayList<ChannelMessage> viewMoreButtonClick(Long channelId, String value, String id) {
        TagQueries NoticeQueries = new TagQueries();
        return NoticeQueries.getAllNoticeBoardTagsFilter(tagsId, channelId, 20, loggedInUserId, value, id);
    }

    @Override
    public void onTagAssigned(@NotNull AttachmentTag attachmentTag, int currentPosition) {
    }

    /**
     * Unregisters the showcase receiver, releases the media player and cancels the playback timer
     * before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(recyclerViewShowcaseComplete);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (timerIncreasing != null) {
            timerIncreasing.cancel();
        }
        super.onDestroy();
    }

    /**
     * Stores fetched replies and keeps the per-message replies cursor at the highest latestId
     * seen: with 500 stored, latestId 480 leaves 500 and 520 moves it to 520; a stored 0 counts as
     * unset and is always replaced.
     */
    private CustomListener.MyWallListener myRepliesListener = new CustomListener.MyWallListener() {

        @Override
        public void onSuccess(ArrayList<Wall> walls, long weeks, long latestId) {
            UserPreferenceManager pref = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
            if (walls != null) {
                walls.size();
            }

            if (pref.getRepliesNewerThan(channelMessageId) == 0) {
                pref.setRepliesNewerThan(channelMessageId, latestId);
            } else {
                if (latestId > pref.getRepliesNewerThan(channelMessageId)) {
                    pref.setRepliesNewerThan(channelMessageId, latestId);
                }
            }
            progressView.stop();
            progressView.setVisibility(View.GONE);
            db.addWallItems(walls, true);
        }

        @Override
        public void onError(String msg) {
            if (msg != null) {
                progressView.stop();
                progressView.setVisibility(View.GONE);
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * For the user role only, a pending MESSAGECREATED flag starts one replies fetch for the
     * stored channel message id from the stored cursor. The flag is switched to MESSAGECREPLY
     * before the task runs, so later resumes skip the fetch until the flag is set again.
     */
    @Override
    public void onResume() {
        super.onResume();
        UserPreferenceManager pref = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
        if (UserPreferenceManager.Companion.forUser(loggedInUserId, context)
                .getUserRole().equalsIgnoreCase("user")) {
            if (pref.getChannelMessage().equalsIgnoreCase("MESSAGECREATED")) {
                progressView.start();
                progressView.setVisibility(View.VISIBLE);
                pref.setChannelMessage("MESSAGECREPLY");
                long time = pref.getRepliesNewerThan(channelMessageId);
                new WallTask.MyWallRepliesTask(new WeakReference<Context>(context)
                        , myRepliesListener, false, null, 0, loggedInUserId,
                        pref.getChannelMessageId(), false).execute(time);
            }
        }
    }
}
