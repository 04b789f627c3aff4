/*
 * Lists messages awaiting approval in two steps: the per-user cached pending list shows at once,
 * then a PendingApprovalTask answer replaces both the cache and the list. The first load, the
 * swipe and the refresh menu item all go through getPendingMessages. Every answer reaches
 * pendingListener, which stops the swipe indicator. Each list shown is sorted and gets a fresh
 * ChannelPendingMessageAdapter that shares the activity's MediaPlayer; onStop halts playback and
 * onDestroy releases the player.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.adapter.ChannelPendingMessageAdapter;
import com.rennonor.SchoolDiary.async.GetDataFromServer;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.ChannelMessage;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.DateUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Notice board messages waiting for approval (from the channel list's menu, a "pendingApproval" push or
 * notification). Shows the stored pending list at once, then the server's; the adapter's buttons approve,
 * reject or edit a message.
 */
public class ChannelApprovalPendingActivity extends BaseActivity {
    private ListView listView;
    private MediaPlayer mediaPlayer;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ChannelPendingMessageAdapter adapter;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.pending_approval_fragment);
        context = this;
        Common.INSTANCE.showActionBar(this, getResources().getString(R.string.pending_for_approval), null);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(445341);

        listView = (ListView) findViewById(R.id.listView);
        listView.setDividerHeight(0);
        // One player for the whole screen, handed to every adapter and released in onDestroy.
        mediaPlayer = new MediaPlayer();
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_blue),
            Color.YELLOW, getResources().getColor(R.color.light_blue));
        // A swipe passes false for the loading flag, since the swipe layout already shows its own
        // spinner.
        swipeRefreshLayout.setOnRefreshListener(() -> getPendingMessages(false));

        List<ChannelMessage> pendingMessages = UserPreferenceManager.Companion.forUser(loggedInUserId, context).getChannelPending();
        // Only a non-empty cached list is shown; a missing or empty one leaves the list blank
        // until the server answers.
        if (pendingMessages != null && pendingMessages.size() > 0)
            showMessages(pendingMessages);
        // The loading flag is true only when nothing cached was shown.
        getPendingMessages(pendingMessages == null || pendingMessages.size() == 0);
    }

    private void getPendingMessages(boolean isLoading) {
        new GetDataFromServer.PendingApprovalTask(context, pendingListener, false, 0L, isLoading, loggedInUserId).execute();
    }

    private void showMessages(List<ChannelMessage> messages) {
        // Sorts the given list in place with the date comparator, so the caller's list is
        // reordered too.
        Collections.sort(messages, new DateUtils.DateComparatorForChannelMessage());
        // Every call builds a new adapter that replaces the previous one rather than updating it.
        adapter = new ChannelPendingMessageAdapter(context, R.layout_2.channel_message_list_item, messages,
            false, false, mediaPlayer, loggedInUserId);
        listView.setAdapter(adapter);
    }

    CustomListener.StringListener pendingListener = new CustomListener.StringListener() {
        @Override
        public void onSuccess(String json, long userId) {
            // The spinner stops first, so it stops even if parsing fails below.
            swipeRefreshLayout.setRefreshing(false);
            try {
                Type listType = new TypeToken<ArrayList<ChannelMessage>>() {
                }.getType();
                List<ChannelMessage> pendingMessages = new Gson().fromJson(json, listType);
                // A null parse becomes an empty list, so an emptied queue clears both the cache
                // and the screen.
                if (pendingMessages == null)
                    pendingMessages = new ArrayList<>();
                // Cached under the userId the task reports back.
                UserPreferenceManager.Companion.forUser(userId, context).setChannelPending(pendingMessages);
                showMessages(pendingMessages);
            } catch (Exception e) {
                // Malformed JSON is only logged, and the cache and the list on screen stay as they
                // were.
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String result) {
            // An error only stops the spinner; the list shown stays.
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onUnauthorized() {
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(context, getResources().getString(R.string.unauthorized_access), Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_refresh:
                // The menu refresh passes true for the loading flag, unlike a swipe.
                getPendingMessages(true);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback stops when the screen leaves view, and the adapter also releases its own
        // player.
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.stop();
        if (adapter != null)
            adapter.releaseMediaPlayer();
    }

    @Override
    protected void onDestroy() {
        // The shared player is released before super.onDestroy, after onStop has already stopped
        // it.
        if (mediaPlayer != null)
            mediaPlayer.release();
        super.onDestroy();
    }
}
