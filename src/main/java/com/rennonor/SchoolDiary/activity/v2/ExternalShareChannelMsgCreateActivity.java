/*
 * Takes content shared into the app, either one URI or a list of file paths from the launching
 * intent, and posts it at once as a channel message with Base64 attachments. onCreate picks the
 * target channels from a JSON channel list or a single channel and builds the notice, alert and
 * homework tabs. It then sets the message type from the starting tab and calls sendAttachment or
 * sendAttachmentFromPath. Both senders fill the shared channelMessage and post it; on success
 * refreshChannel returns RESULT_OK and closes the screen. Recording helpers drive a MediaRecorder
 * with a four-minute countdown and a seconds timer that share the counter temp.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.RadioButton;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseFragmentActivity;
import com.rennonor.SchoolDiary.adapter.ViewPagerAdapter;
import com.rennonor.SchoolDiary.async.GetDataFromServer;
import com.rennonor.SchoolDiary.fragments.ChannelFragment;
import com.rennonor.SchoolDiary.listener.IAsyncTaskCompleteListener;
import com.rennonor.SchoolDiary.pojo.Attachment;
import com.rennonor.SchoolDiary.pojo.Channel;
import com.rennonor.SchoolDiary.pojo.ChannelMessage;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.FileUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.StorageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Whether the screen runs in multi-channel mode depends on multiStr; channel stays null in that
 * mode, so code that touches channel has to check multiStr first, as setupViewPager does.
 */
public class ExternalShareChannelMsgCreateActivity extends BaseFragmentActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private TabLayout tabLayout;
    private Channel channel;
    /**
     * Single request body changed by onCreate, setChannelType and both senders; channelIds is set
     * once in onCreate and not changed afterwards.
     */
    private ChannelMessage channelMessage;
    private Gson gson = new Gson();
    RadioButton assignment, worksheet;
    private ChannelFragment noticeFragment, alertFragment, homeworkFragment;
    private long newerthanId;
    /**
     * Value passed to setVisible that selects the recording panel; any other value selects the
     * compose panel.
     */
    private static int AUDIO_VIEW = 1;
    private LinearLayout lyCompose, lyRecord;
    private Button btnRecord;
    private Counter counter;
    private TextView txtTicTicTime;
    private boolean isShow;

    public EditText edtMessage;
    private Timer timerIncreasing;
    private MediaPlayer mediaPlayer;
    private Uri receivedUriImg, receivedUriPdf, receivedUriAudio;
    /**
     * Filled from intent extras; the else-if chain in onCreate sets at most one of these lists or
     * of the three single URIs, so at most one send runs per launch.
     */
    private ArrayList<String> receivedUriImgListPaths, receivedUriPdfListPaths, receivedUriAudioListPaths, receivedUriDOCListPaths, receivedUriXLSListPaths, receivedUriPptListPaths, receivedUriTXTListPaths;
    /**
     * Request code passed with the storage permission request in startRecording.
     */
    private int PERMISSION_WRITE_EXTERNAL_STORAGE = 0;
    private Uri mImgURI;
    /**
     * Copied into every outgoing message; it stays null when a channel list is used, because only
     * the single-channel branch reads the SubType extra.
     */
    String subType = null;
    /**
     * Starting tab index from the TAB extra, 0 when the extra is absent or in multi-channel mode;
     * it also picks the initial message type.
     */
    private int selectedCount;
    private String imageFilePath, pdfFilePath;
    /**
     * Raw JSON of the channel_list extra; when it is non-null, onCreate and setupViewPager switch
     * to multi-channel handling.
     */
    private String multiStr;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout_2.channel_msg_create_activity);
        toolbar = (Toolbar) findViewById(com.rennonor.R.id.toolbar);
        viewPager = (ViewPager) findViewById(com.rennonor.R.id.viewPager);
        // Keys are tried in this order and the first one present wins, so an intent carrying both
        // Image and multipleImages only sends the single image.
        if (getIntent().getStringExtra("Image") != null) {
            receivedUriImg = Uri.parse(getIntent().getStringExtra("Image"));
        } else if (getIntent().getStringExtra("PDF") != null) {
            receivedUriPdf = Uri.parse(getIntent().getStringExtra("PDF"));
        } else if (getIntent().getStringExtra("Audio") != null) {
            receivedUriAudio = Uri.parse(getIntent().getStringExtra("Audio"));
        } else if (getIntent().getStringArrayListExtra("multipleImages") != null) {
            receivedUriImgListPaths = getIntent().getStringArrayListExtra("multipleImages");
        } else if (getIntent().getStringArrayListExtra("multiplePdfs") != null) {
            receivedUriPdfListPaths = getIntent().getStringArrayListExtra("multiplePdfs");
        } else if (getIntent().getStringArrayListExtra("multipleAudios") != null) {
            receivedUriAudioListPaths = getIntent().getStringArrayListExtra("multipleAudios");
        } else if (getIntent().getStringArrayListExtra("multipleDoc") != null) {
            receivedUriDOCListPaths = getIntent().getStringArrayListExtra("multipleDoc");
        } else if (getIntent().getStringArrayListExtra("multipleXls") != null) {
            receivedUriXLSListPaths = getIntent().getStringArrayListExtra("multipleXls");
        } else if (getIntent().getStringArrayListExtra("multiplePpt") != null) {
            receivedUriPptListPaths = getIntent().getStringArrayListExtra("multiplePpt");
        } else if (getIntent().getStringArrayListExtra("multipleTxt") != null) {
            receivedUriTXTListPaths = getIntent().getStringArrayListExtra("multipleTxt");
        }

        List<Long> idList = new ArrayList<>();
        multiStr = getIntent().getStringExtra("channel_list");
        channelMessage = new ChannelMessage();
        if (multiStr != null){
            // The TypeToken keeps the generic List<Channel> type so Gson builds Channel objects
            // instead of maps; each channel's id goes into idList.
            Type type = new TypeToken<List<Channel>>() {}.getType();
            List<Channel> data = (List<Channel>) new Gson().fromJson(multiStr, type);
            for (Channel channel2: data) {
                idList.add(channel2.getChannelId());
            }
            // This type is replaced by setChannelType(selectedCount) further down; selectedCount
            // is still 0 in this branch, so the shared content is sent as notice.
            channelMessage.setType("news");
            toolbar.setTitle(context.getResources().getString(R.string.multiple_grades));
        } else{
            // Single-channel mode needs the CHANNEL extra to hold Channel JSON, because channel is
            // dereferenced right away; Gson returns null for a null string and the next lines
            // would then throw.
            String channelType = getIntent().getStringExtra("CHANNEL");
            subType = getIntent().getStringExtra("SubType");
            selectedCount = getIntent().getIntExtra("TAB", 0);
            channel = gson.fromJson(channelType, Channel.class);
            idList.add(channel.getChannelId());
            // Kept only when selectedCount is outside 0 to 2; otherwise setChannelType overrides
            // it below.
            channelMessage.setType(channel.getType());
            toolbar.setTitle(channel.getName());
        }

        channelMessage.setChannelIds(idList);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);
        // The fragments are built before setupViewPager, which adds them to the adapter; in
        // multi-channel mode they receive a null channel.
        homeworkFragment= new ChannelFragment(context,3,channel,onRefreshListener,0,loggedInUserId,false);
        noticeFragment= new ChannelFragment(context,1,channel,onRefreshListener,0,loggedInUserId,false);
        alertFragment= new ChannelFragment(context,2,channel,onRefreshListener,0,loggedInUserId,false);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(com.rennonor.R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        edtMessage = findViewById(com.rennonor.R.id.edtMessage);
        lyCompose = findViewById(com.rennonor.R.id.lyCompose);
        lyRecord = findViewById(com.rennonor.R.id.lyRecord);
        lyRecord.setVisibility(View.GONE);
        btnRecord = findViewById(com.rennonor.R.id.btnRecord);
        txtTicTicTime = findViewById(com.rennonor.R.id.txtTicTicTime);
        mediaPlayer = new MediaPlayer();
        // The message content comes from the shared files, which are sent further down without a
        // separate create action.
        findViewById(R.id.createMessage).setVisibility(View.GONE);
        // Tab and message type both start from selectedCount, so the visible tab and the type stay
        // in step; see setChannelType for the mapping.
        viewPager.setCurrentItem(selectedCount);
        setChannelType(selectedCount);

        // Keeps channelMessage's type in step with the tab the user picks afterwards; the
        // automatic send below has already serialized its own body by then.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab p) {
                int position = p.getPosition();
                setChannelType(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab p) {}

            @Override
            public void onTabReselected(TabLayout.Tab p) {

            }
        });

        // Each block catches anything the sender throws past its own IOException handling, such as
        // a failed path lookup, and shows the retry toast instead of letting onCreate fail.
        if (receivedUriImgListPaths != null) {
            try {
                sendAttachmentFromPath(receivedUriImgListPaths, "Image", "image/jpg");
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
            }
        }
        if (receivedUriPdfListPaths != null) {
            try {
                sendAttachmentFromPath(receivedUriPdfListPaths, "PDF", "application/pdf");
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
            }
        }
        if (receivedUriAudioListPaths != null) {
            try {
                sendAttachmentFromPath(receivedUriAudioListPaths, "Audio", "audio/mp3");
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
            }
        }
        if (receivedUriPptListPaths != null) {
            try {
                sendAttachmentFromPath(receivedUriPptListPaths, "ppt", "application/vnd.ms-powerpoint");
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
            }
        }
        if (receivedUriDOCListPaths != null) {
            try {
                sendAttachmentFromPath(receivedUriDOCListPaths, "doc", "application/msword");
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
            }
        }
        if (receivedUriXLSListPaths != null) {
            try {
                sendAttachmentFromPath(receivedUriXLSListPaths, "xls", "application/vnd.ms-excel");
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
            }
        }
        if (receivedUriTXTListPaths != null) {
            try {
                sendAttachmentFromPath(receivedUriTXTListPaths, "text", "text/plain");
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
            }
        }
        // Single URIs go through sendAttachment wrapped in a one-element list, so the same loop
        // serves single and multiple sharing.
        try {
            if (receivedUriImg != null) {
                sendAttachment(new ArrayList<>(Arrays.asList(receivedUriImg)), "Image", "image/jpg");
            } else if (receivedUriPdf != null) {
                sendAttachment(new ArrayList<>(Arrays.asList(receivedUriPdf)), "PDF", "application/pdf");
            } else if (receivedUriAudio != null) {
                sendAttachment(new ArrayList<>(Arrays.asList(receivedUriAudio)), "Audio", "audio/mp3");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps tab position to message type in the order setupViewPager adds fragments: 0 notice, 1
     * alert, 2 homework. Other values leave the current type untouched, for example the channel
     * type set in onCreate.
     */
    public void setChannelType(int type){
        switch (type){
            case 0: channelMessage.setType("notice");
                break;
            case 1: channelMessage.setType("alert");
                break;
            case 2: channelMessage.setType("homework");
                break;
        }
    }

    /**
     * Always adds the notice and alert tabs, and adds the homework tab in multi-channel mode or
     * when the single channel's type equals Grade ignoring case, so a non-Grade channel gets only
     * two tabs.
     */
    private void setupViewPager(ViewPager viewPager) {
        String newsTab = getResources().getString(R.string.news);
        String connectTab = getResources().getString(R.string.home_connect);

        // Only the labels vary here. If the module check passes, multi-channel mode and Grade
        // channels show circular on the first tab; if it fails, they show homework on the third.
        // All other cases keep the news and home connect defaults.
        if (Common.INSTANCE.checkModule(context,"EURO73",loggedInUserId)) {
            if (multiStr != null) {
                newsTab = getResources().getString(R.string.circular);
                connectTab = getResources().getString(R.string.home_connect);
            } else {
                if (channel.getType().equalsIgnoreCase("Grade")) {
                    newsTab = getResources().getString(R.string.circular);
                }
                if (channel.getType().equalsIgnoreCase("Grade")) {
                    connectTab = getResources().getString(R.string.home_connect);
                }
            }
        } else {
            if (multiStr != null) {
                connectTab = getResources().getString(R.string.homework);
            } else {
                if (channel.getType().equalsIgnoreCase("Grade")) {
                    connectTab = getResources().getString(R.string.homework);
                }
            }
        }
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        try {
            if (multiStr != null) {
                adapter.addFragment(noticeFragment, newsTab);
                adapter.addFragment(alertFragment, getResources().getString(R.string.alert));
                adapter.addFragment(homeworkFragment, connectTab);
            } else {
                adapter.addFragment(noticeFragment, newsTab);
                adapter.addFragment(alertFragment, getResources().getString(R.string.alert));
                if (channel.getType().equalsIgnoreCase("Grade"))
                    adapter.addFragment(homeworkFragment, connectTab);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * Switches between the compose and record panels after hiding the keyboard. The state is
     * applied at once and again 300 ms later through a Handler on the calling thread's looper,
     * both times with the same result.
     */
    protected void setVisible(final int type) {
        IOUtils.hideKeyBoard(edtMessage.getWindowToken());
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lyCompose.setVisibility(type == AUDIO_VIEW ? View.GONE : View.VISIBLE);
                lyRecord.setVisibility(type == AUDIO_VIEW ? View.VISIBLE : View.GONE);
            }
        }, 300);

        if (type == AUDIO_VIEW) {
            lyCompose.setVisibility(View.GONE);
            lyRecord.setVisibility(View.VISIBLE);
        } else {
            lyCompose.setVisibility(View.VISIBLE);
            lyRecord.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.channel_menu, menu);
        return true;
    }

    /*Fetches newer channel messages and closes the screen on success*/
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Multi-channel mode has no single channel to query, so it finishes with RESULT_OK
            // without making a request.
            if (channel == null) {
                refreshChannel();
                return;
            }
            GetDataFromServer api = new GetDataFromServer(new IAsyncTaskCompleteListener<ResponseData>() {
                @Override
                public void OnTaskSuccess(ResponseData response, int apiId) {
                    refreshChannel();
                }

                @Override
                public void OnTaskError(ResponseData response, int apiId) {
                }
            }, 1, 1);
            // Asks for up to 20 messages newer than newerthanId in this channel; the response is
            // not read, success only closes the screen, and an error leaves it open.
            String url = "https://int.backend.example/api/channelMessages/" + channel.getChannelId() + "/newerThan/" + newerthanId + "?limit=20";
            api.InitialiseRequest(context, url, null, loggedInUserId);
        }
    };

    /**
     * The refresh listener and both senders all end here, so the caller sees RESULT_OK once a
     * request succeeds.
     */
    protected void refreshChannel() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releasing frees the native player, and nulling the field marks it as released.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Runs on the Timer's background thread; the text update is posted to the UI thread because
     * views may only be touched there, while temp is counted up here once per tick.
     */
    class TimerIncreaseTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // temp counts seconds and is shown as m:ss; for example, 65 gives 1:05 and 130
                    // gives 2:10.
                    int pass_in_min = temp / 60;
                    String pass_in_second = "" + temp % 60;
                    if (pass_in_second.length() == 1) {
                        txtTicTicTime.setText(pass_in_min + ":0" + pass_in_second);
                    } else {
                        txtTicTicTime.setText(pass_in_min + ":" + pass_in_second);
                    }
                }
            });
            temp++;
        }

    }

    /**
     * Recording state shared by the countdown, the start and stop helpers and clearRecording; temp
     * is also the elapsed-seconds counter for TimerIncreaseTask.
     */
    private boolean isRecordingFinish = false;
    private boolean isRecording = false;
    private String recordedSoundFilePath;
    int temp = 0;
    private MediaRecorder myRecorder;

    /**
     * Creates the audio folder, then records only if the storage permission is already held;
     * otherwise it requests the permission and returns without recording.
     */
    private void startRecording() {
        try {
            isRecordingFinish = false;
            File folder = new File(
                    StorageUtil.INSTANCE.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Audio/");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE);
                return;
            } else {
                // If startMp3Recording throws, the catch below skips the following lines, so
                // isRecording stays false and no countdown starts.
                startMp3Recording();
                isRecording = true;
                // Countdown of 4 × 60 × 1000 = 240000 ms, ticking every 1000 ms; its onFinish
                // stops the recorder at the four-minute limit.
                counter = new Counter(4 * 60 * 1000, 1000);
                counter.start();
                btnRecord.setBackgroundResource(R.drawable.btn_record_stop);
            }
            btnRecord.setBackgroundResource(R.drawable.btn_record_stop);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Stops and frees the recorder. stop can throw a RuntimeException when no audio has been
     * captured yet, and the finally block still releases and nulls the recorder, so repeated calls
     * do nothing.
     */
    private void stopMp3Recording() {
        if (myRecorder != null) {
            try {
                myRecorder.stop();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                myRecorder.release();
                myRecorder = null;
            }
        }
    }

    /**
     * Setter order follows the MediaRecorder state machine: audio source, then output format, then
     * encoder and output file, all before prepare and start. The file is named with the current
     * time in milliseconds and placed in the folder that startRecording creates.
     */
    private void startMp3Recording() {
        recordedSoundFilePath = StorageUtil.INSTANCE.INSTANCE.getExternalFilesDir().getPath() + "/School Diary/Media/School Diary Audio/"
                + System.currentTimeMillis() + ".mp3";
        myRecorder = new MediaRecorder();
        myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        myRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        myRecorder.setOutputFile(recordedSoundFilePath);

        try {
            myRecorder.prepare();
            myRecorder.start();
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
            myRecorder.release();
            myRecorder = null;
            throw new IllegalStateException(e);
        }
    }

    /**
     * Resets only the UI and the flags; the recorder itself is stopped by stopMp3Recording, which
     * Counter.onFinish calls first.
     */
    private void stopRecording() {
        try {
            isRecordingFinish = true;
            isRecording = false;
            txtTicTicTime.setText("");
            btnRecord.setBackgroundResource(R.drawable.btn_play);
            if (counter != null) {
                // temp is reset only when a countdown exists.
                temp = 0;
                counter.cancel();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cancels any earlier Timer so only one TimerIncreaseTask ticks, then starts counting from
     * 0:00 immediately and again every 1000 ms.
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
     * CountDownTimer delivers onTick and onFinish through a Handler bound to the looper of the
     * thread that created it.
     */
    private class Counter extends CountDownTimer {

        public Counter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            long millis = millisUntilFinished;
            if (isRecording) {
                if ((millis / 1000) / 60 > 0) {
                    String i = "" + (millis / 1000) % 60;
                    if (i.length() == 1) {
                        i = "0" + i;
                    }
                    txtTicTicTime.setText(((millis / 1000) / 60) + ":" + i);
                } else {
                    txtTicTicTime.setText((millis / 1000) + "");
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
     * Cancels the countdown and forgets the recorded file path; both senders call it for every
     * attachment, so any pending recording state is dropped once sharing starts.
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
     * Keeps the last separator, so "/storage/docs/report.pdf" gives "/report.pdf".
     */
    private String getFileNameOnly(String receivedFilePathName) {
        return receivedFilePathName.substring(receivedFilePathName.lastIndexOf("/"));
    }

    /*Reads each file, attaches it Base64 encoded and posts the message*/
    private void sendAttachment(ArrayList<Uri> uriList, String tag, String imageMime) {
        // Reads each whole file into memory in 1024-byte chunks and collects one Attachment per
        // URI, then posts the full list in one request. From API 24 (N) the URI is resolved to a
        // file path through FileUtils.getPath; below that, the URI's own path is opened. The
        // attachment name always comes from the URI path.
        ArrayList<Attachment> list = new ArrayList<>();
        channelMessage.setText(edtMessage.getText().toString());
        channelMessage.setText(tag);
        // subType travels with the message and is null in multi-channel mode.
        channelMessage.setSubType(subType);


        try {
            for (int i = 0; i < uriList.size(); i++) {
                Attachment attachment = new Attachment();
                attachment.setMimeType(imageMime);
                FileInputStream inputStream;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    File fileImg=new File(FileUtils.getPath(context,uriList.get(i)));
                    inputStream=new FileInputStream(fileImg);
                }else{
                    String filePath = uriList.get(i).getPath();
                    inputStream = new FileInputStream(filePath);
                }

                attachment.setFileName(getFileNameOnly(uriList.get(i).getPath()));

                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] bufferFile = new byte[1024];
                int len;
                while ((len = inputStream.read(bufferFile)) != -1) {
                    output.write(bufferFile, 0, len);
                }
                // Base64.DEFAULT inserts a newline after every 76 output characters.
                String base64Str = Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
                inputStream.close();

                attachment.setStream(base64Str);
                clearRecording();
                list.add(attachment);
            }
            // All attachments go into one message addressed to every id in channelIds, posted to
            // the multiple endpoint.
            channelMessage.setAttachments(list);
            // Success ends the screen through refreshChannel; errors are not reported and leave
            // the screen open.
            GetDataFromServer api = new GetDataFromServer(new IAsyncTaskCompleteListener<ResponseData>() {
                @Override
                public void OnTaskSuccess(ResponseData response, int apiId) {
                    refreshChannel();
                }

                @Override
                public void OnTaskError(ResponseData response, int apiId) {
                }
            }, 1, 2);
            api.setLoader(true);
            // The body is serialized at this call, so later changes to channelMessage, such as a
            // tab switch, do not reach this request.
            api.InitialiseRequest(context, "https://int.backend.example/api/channelMessages/multiple", (gson.toJson(channelMessage)), loggedInUserId);
            lyRecord.setVisibility(View.GONE);
            lyCompose.setVisibility(View.VISIBLE);
        } catch (IOException e) {
            // Only IOException is handled here; other exceptions reach the catch around the call
            // in onCreate, which shows the same toast.
            e.printStackTrace();
            Toast.makeText(context, getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
        }
    }

    /*Same as sendAttachment, but for plain file paths*/
    private void sendAttachmentFromPath(ArrayList<String> uriList, String tag, String imageMime) {
        // Same flow as sendAttachment, except that each entry is already a file path and is opened
        // directly on every API level.
        ArrayList<Attachment> list = new ArrayList<>();
        channelMessage.setText(edtMessage.getText().toString());
        channelMessage.setText(tag);
        channelMessage.setSubType(subType);
        try {
            for (int i = 0; i < uriList.size(); i++) {
                Attachment attachment = new Attachment();
                attachment.setMimeType(imageMime);
                FileInputStream inputStream;
                String filePath = uriList.get(i);
                inputStream = new FileInputStream(filePath);
                // The name comes from the path itself, with its leading slash kept by
                // getFileNameOnly.
                attachment.setFileName(getFileNameOnly(uriList.get(i)));

                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] bufferFile = new byte[1024];
                int len;
                while ((len = inputStream.read(bufferFile)) != -1) {
                    output.write(bufferFile, 0, len);
                }
                String base64Str = Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
                inputStream.close();

                attachment.setStream(base64Str);
                clearRecording();
                list.add(attachment);
            }
            channelMessage.setAttachments(list);
            GetDataFromServer api = new GetDataFromServer(new IAsyncTaskCompleteListener<ResponseData>() {
                @Override
                public void OnTaskSuccess(ResponseData response, int apiId) {
                    refreshChannel();
                }

                @Override
                public void OnTaskError(ResponseData response, int apiId) {
                }
            }, 1, 2);
            api.setLoader(true);
            api.InitialiseRequest(context, "https://int.backend.example/api/channelMessages/multiple", (gson.toJson(channelMessage)), loggedInUserId);
            lyRecord.setVisibility(View.GONE);
            lyCompose.setVisibility(View.VISIBLE);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
        }
    }
}
