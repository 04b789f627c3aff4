/*
 * Shows one channel's messages of a single type (notice, alert or homework) for one academic year
 * in a swipe-to-refresh list, and lets the user search, tag-filter, page, copy, delete and tag
 * them. Host code pushes whole lists in through loadListData, loadTagData or searchChannelMessage,
 * and each of these also sets the isSearch and isTagFilter flags. When the adapter reaches its
 * footer, footerListener reads those flags to pick where the next page of 20 comes from: the
 * search query, the host Listener, or the local database. When the local database has nothing
 * more, loadOlderThan fetches older messages from the server, stores them locally and queries
 * again. Long-press selection drives a contextual action mode, and the first laid-out message can
 * show a tag hint.
 */
package com.rennonor.SchoolDiary.fragments;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.adapter.channelmessages.ChannelAdapterListener;
import com.rennonor.SchoolDiary.adapter.channelmessages.ChannelMessagesAdapter;
import com.rennonor.SchoolDiary.async.GetDataFromServer;
import com.rennonor.SchoolDiary.datalayer.ChannelQueries;
import com.rennonor.SchoolDiary.datalayer.TagQueries;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.dialogs.TagsBottomSheet;
import com.rennonor.SchoolDiary.listener.IAsyncTaskCompleteListener;
import com.rennonor.SchoolDiary.pojo.Channel;
import com.rennonor.SchoolDiary.pojo.ChannelMessage;
import com.rennonor.SchoolDiary.pojo.NoticeBoardIds;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.pojo.TagAssignedType;
import com.rennonor.SchoolDiary.pojo.TagType;
import com.rennonor.SchoolDiary.pojo.Tags;
import com.rennonor.SchoolDiary.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ChannelFragment extends Fragment {

    /**
     * Screen codes that pick the message type. Every switch in this class maps them to the type
     * strings "notice", "alert" and "homework". Any other value matches no case and leaves the
     * type string empty.
     */
    public static final int NOTICE = 1;
    public static final int ALERT = 2;
    public static final int HOMEWORK = 3;


    private RecyclerView listview;
    private ChannelMessagesAdapter adapter;
    /**
     * Stays NOTICE when the fragment is built through the no-argument constructor.
     */
    private int screen = NOTICE;
    public Context context;
    /**
     * The list last handed in by a loader method. deleteMessage removes from this list and then
     * reloads it.
     */
    private ArrayList<ChannelMessage> messages = new ArrayList<>();
    /**
     * Paging mode flags read by footerListener and loadOlderThan. searchChannelMessage,
     * loadListData and loadTagData each set both flags, so at most one of them is true at a time.
     */
    private boolean isSearch = false;
    private Channel channel;
    private ChannelQueries channelQueries = new ChannelQueries();
    private long selecetedAcademicYear;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private long loggedInUserId;
    private ActionMode mActionMode;
    private LinearLayoutManager linearLayoutManager;
    private boolean isTagFilter = false;
    private Listener viewMoreListener;
    public ArrayList<Long> filteredTagIds;
    public Toolbar toolbar;
    /**
     * Static, so every instance shares it, and each onCreateView overwrites it with the screen
     * height divided by 3.3. For example, 1980 px gives 600.
     */
    public static int viewHeight;
    private String searchText;
    private boolean showViewMore = false;
    /**
     * Running total of vertical scroll deltas since the view was created. loadListData uses it to
     * choose between scrolling to the top and showing a toast.
     */
    private int verticalScroll = 0;
    private MediaPlayer mediaPlayer;

    public ChannelFragment() {
    }

    /**
     * The fields are assigned directly instead of through an arguments Bundle. A fragment that
     * Android re-creates through the no-argument constructor therefore has screen NOTICE, a null
     * channel, a null refresh listener and zero ids.
     */
    public ChannelFragment(Context context, int screen, Channel channel
            , SwipeRefreshLayout.OnRefreshListener onRefreshListener, long selecetedAcademicYear
            , long loggedInUserId,boolean showViewMore) {
        this.context = context;
        this.screen = screen;
        this.channel = channel;
        this.selecetedAcademicYear = selecetedAcademicYear;
        this.onRefreshListener = onRefreshListener;
        this.loggedInUserId = loggedInUserId;
        this.showViewMore = showViewMore;

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The view-more listener is only set when the host context implements Listener. Without
        // it, tag-filter paging gets no items and falls straight to the view-more state.
        if (context instanceof Listener){
           viewMoreListener = (Listener) context;
        }
    }
    @Override
    public void onDetach() {
        // Cleared on detach so that footerListener does not call back into a detached host.
        super.onDetach();
        viewMoreListener = null;
    }
    /**
     * Only replaces the field. The list reaches the screen when onCreateView submits it, so
     * calling this after the view exists changes nothing that is shown.
     */
    public void setMessages(ArrayList<ChannelMessage> messages){
        this.messages = messages;
    }

    /**
     * Loads the first 20 matches for the current screen's type; the null date asks for the first
     * page. The results replace the list only when there are some and the view exists. An empty
     * result shows a toast and leaves the current list and both flags as they were.
     */
    public void searchChannelMessage(String text){
        searchText = text;
        String channelType = "";
        ArrayList<ChannelMessage> messages = new ArrayList<>();
        Logger.logger("screen = "+screen);
        switch (screen){
            case NOTICE:
                channelType = "notice";
                messages.clear();
                messages.addAll(channelQueries
                        .getChannelSearchMessage(loggedInUserId,text,channelType,selecetedAcademicYear,20,null));
                break;
            case ALERT:
                channelType = "alert";
                messages.clear();
                messages.addAll(channelQueries
                        .getChannelSearchMessage(loggedInUserId,text,channelType,selecetedAcademicYear,20,null));
                break;
            case HOMEWORK:
                channelType = "homework";
                messages.clear();
                messages.addAll(channelQueries
                        .getChannelSearchMessage(loggedInUserId,text,channelType,selecetedAcademicYear,20,null));
                break;
        }
        // The flags are set only when results are actually shown. This keeps footerListener paging
        // the list the user sees.
        if (messages.size() > 0) {
            if (listview != null) {
                adapter.submitList(messages);
                isSearch = true;
                isTagFilter = false;
            }
        }else{
            Toast.makeText(context, "No search results", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fresh filter and player objects are made on every view creation, so an earlier filter
        // list is not carried over.
        View rootView = inflater.inflate(R.layout.channel_fragment, container, false);
        context = getActivity();
        Logger.logger("onCreateView");
        mediaPlayer = new MediaPlayer();
        filteredTagIds = new ArrayList<>();


         listview = rootView.findViewById(R.id.listMyWall);
         // After each layout pass, the tag hint is scheduled when at least one item is fully
         // visible. findFirstCompletelyVisibleItemPosition returns -1 when none is.
         linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false){
             @Override
             public void onLayoutCompleted(RecyclerView.State state) {
                 super.onLayoutCompleted(state);
                 Logger.logger("Aron: "+state);

                 Logger.logger("Aron: "+findFirstCompletelyVisibleItemPosition());
                 if (findFirstCompletelyVisibleItemPosition() > -1) {
                     listview.post(() -> tagShowCase()); // after the layout: a hint added during it is not laid out
                 }
             }
         };
        listview.setLayoutManager(linearLayoutManager);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(Color.GRAY, Color.GREEN, Color.BLUE, Color.RED);
        swipeRefreshLayout.setColorSchemeColors(context.getResources().getColor(R.color.theme_blue), Color.YELLOW, context.getResources().getColor(R.color.light_blue));
        // This is the listener passed to the constructor. Its owner is expected to reload data and
        // call loadListData, which stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        // For example, a height of 2310 px gives 2310 / 3.3 = 700 for viewHeight.
        double pixel = (double) context.getResources().getDisplayMetrics().heightPixels;
        viewHeight = (int) (pixel / 3.3);

        if (context == null) {
            context = getActivity();
        }
        // The adapter gets this fragment's listener, so selection, tag taps and footer paging all
        // call back into channelAdapterListener.
        adapter = new ChannelMessagesAdapter(context, channelAdapterListener, loggedInUserId,showViewMore,false);
        adapter.setFilteredTagList(filteredTagIds);
        adapter.submitList(messages);
        listview.setAdapter(adapter);
        // dy is positive when scrolling down and negative when scrolling up. The total is
        // therefore the net distance from where the view started.
        listview.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                verticalScroll += dy;
                Logger.logger("Dev scroll " + verticalScroll);
            }
        });
        return rootView;

    }


    /**
     * Receives adapter events: reply taps are only logged, selection changes drive the action
     * mode, tag taps open the tag sheet, and footer hits page in more messages.
     */
    private ChannelAdapterListener channelAdapterListener = new ChannelAdapterListener() {
        @Override
        public void onReplyClick(@NotNull ChannelMessage message) {
            Logger.logger("onReplyClick");
        }

        @Override
        public void onMultiSelectionChanged(boolean isMultiSelectionEnabled, int selectCount) {

            Logger.logger("onMultiSelectionChanged: isEnabled: " + isMultiSelectionEnabled + " count: " + selectCount);
            // The action mode is started only once per selection session; later changes just
            // update its title and items. Item 1 shows only when exactly one message is selected
            // and it has no attachments. Item 2 shows only when exactly one message is selected
            // and the user's role is not "user".
            if (isMultiSelectionEnabled) {
                if (mActionMode == null) {
                    mActionMode = ((Activity) context).startActionMode(new ActionModeCallBack());
                    mActionMode.getMenu().getItem(1).setVisible(selectCount == 1);
                }
                mActionMode.setTitle(selectCount + " " + getResources().getString(R.string.selected));
                ChannelMessage channelMessage = adapter.getDefaultSelectedChanneMessage();
                if (selectCount == 1 && (channelMessage.getAttachments() == null || channelMessage.getAttachments().size() == 0)) {
                    mActionMode.getMenu().getItem(1).setVisible(true);
                } else {
                    mActionMode.getMenu().getItem(1).setVisible(false);
                }
                if (selectCount == 1
                        && !UserPreferenceManager.Companion.forUser(loggedInUserId, context).getUserRole().equals("user")) {
                    mActionMode.getMenu().getItem(2).setVisible(true);
                } else {
                    mActionMode.getMenu().getItem(2).setVisible(false);
                }
            } else if (!isMultiSelectionEnabled && mActionMode != null) {
                mActionMode.finish();
            }
        }

        @Override
        public void onTagClick(ChannelMessage channelMessage) {
            ArrayList<ChannelMessage> noticeBoardIds = new ArrayList<>();
            noticeBoardIds.add(channelMessage);
            tagBottomSheetShow(noticeBoardIds,false);

        }

        @Override
        public void footerListener(int lastPosition) {
            Logger.logger("isSearch = "+isSearch);
            try {
                String channelType = "";
                SqliteHelper.DatabaseHandler mOpenHelper = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper;
                Long tempMessageId = adapter.getLastMessageId();
                String tempDate = adapter.getLastUpdatedOnDate();
                switch (screen) {
                    case NOTICE:
                        channelType = "notice";
                        break;
                    case ALERT:
                        channelType = "alert";
                        break;
                    case HOMEWORK:
                        channelType = "homework";
                        break;
                }
                ArrayList<ChannelMessage> myList  = new ArrayList<>();
                if (isSearch) {
                    myList = channelQueries.getChannelSearchMessage(loggedInUserId,searchText,channelType,selecetedAcademicYear,20,tempDate);
                } else if (isTagFilter) {
                    // With no host listener, myList stays empty and the branch below shows
                    // view-more.
                    if (viewMoreListener != null) {
                        myList = viewMoreListener.viewMoreButtonClick(channel.getChannelId()
                                , channelType, tempDate);
                    }
                } else{
                    myList = mOpenHelper.getChannelMessages(channel.getChannelId(), 20, channelType, selecetedAcademicYear, tempDate);
                }
                // Tag-filter mode never reaches the server branch: an empty page there ends in
                // setViewMore(true).
                if (myList.size() > 0 || isTagFilter) {
                    if (myList.size() == 0){
                        adapter.setViewMore(true);
                    }else {
                        adapter.addItems(myList);
                    }

                }else{
                    // Nothing more stored locally, fetch older messages from the server
                    loadOlderThan(tempMessageId);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    };

    /**
     * Replaces the whole list, leaves search and tag-filter mode, and hides view-more. The refresh
     * spinner is stopped even when the view does not exist yet.
     */
    public void loadListData(ArrayList<ChannelMessage> messages) {
        this.messages = messages;
        if (listview != null) {
            adapter.getFirstMessageId();

            adapter.setViewMore(false);
            adapter.submitList(messages);
            isSearch = false;
            isTagFilter = false;
            if (messages != null && messages.size() != 0) {
                Long firstMessageId = adapter.getFirstMessageId();
                String type = "";
                switch (screen) {
                    case NOTICE:
                        type = "notice";
                        break;
                    case ALERT:
                        type = "alert";
                        break;
                    case HOMEWORK:
                        type = "homework";
                        break;
                }
                // Finds the id the adapter reports as its first message in the new list. If it
                // sits below index 0 and the message just above it has this screen's type, the
                // list has gained messages at the top. For example, a match at index 3 with
                // message 2 typed "notice" on the NOTICE screen: after one second, a net scroll of
                // 20 px scrolls to the top, while 300 px shows a toast.
                for (int i = 0; i < messages.size(); i++) {
                    if (firstMessageId != null && firstMessageId.equals(messages.get(i).getMessageId())) {
                        if (i != 0 && type.equalsIgnoreCase(messages.get(i - 1).getType())) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Under 50 px of net scroll, the user is treated as still at
                                    // the top, so the list moves there; otherwise the position is
                                    // kept and the user is only told.
                                    if (verticalScroll < 50){
                                        listview.smoothScrollToPosition(0);
                                    }else{
                                        Toast.makeText(context, "You have received new notice(s).", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, 1000);
                        }
                    }
                }
            }
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Enters tag-filter mode so footerListener pages through the host Listener. Unlike
     * loadListData, it does not reset view-more or the refresh spinner.
     */
    public void loadTagData(ArrayList<ChannelMessage> messages) {
        this.messages = messages;
        if (listview != null) {
            adapter.submitList(messages);
            isSearch = false;
            isTagFilter = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (adapter != null) {
            }
        }catch (IllegalStateException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Release frees the player's resources. Setting the field to null makes any later onStop skip
     * it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The player is paused and stopped only while it is playing.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.stop();
            }
        }
        try {
            if (adapter != null) {
            }
        }catch (IllegalStateException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Asks the server for up to 20 messages of this channel and academic year older than the given
     * id, and stores them locally. It then queries the local database again from the adapter's
     * last updated-on date, or the search query when in search mode. If that query is still empty
     * but the server returned messages, it repeats from the last returned id. For example, 20
     * returned messages of another type lead to a new request older than the 20th one. An empty
     * server page shows view-more. Errors are ignored.
     */
    private void loadOlderThan(long olderThanId) {
        GetDataFromServer getMessages = new GetDataFromServer(new IAsyncTaskCompleteListener<ResponseData>() {
            @Override
            public void OnTaskSuccess(ResponseData result, int taskId) {
                // A null response body ends the chain without showing view-more.
                if (result.getResponse() != null) {
                    Type type = new TypeToken<List<ChannelMessage>>() {
                    }.getType();
                    List<ChannelMessage> olderMessageLis = new Gson().fromJson(result.getResponse(), type);
                    Logger.logger("OlderList = "+olderMessageLis.size());
                    SqliteHelper.DatabaseHandler mOpenHelper = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper;
                    mOpenHelper.addChannelMessages(olderMessageLis);

                    String channelType = "";
                    switch (screen) {
                        case NOTICE:
                            channelType = "notice";
                            break;
                        case ALERT:
                            channelType = "alert";
                            break;
                        case HOMEWORK:
                            channelType = "homework";
                            break;
                    }
                    Logger.logger("OlderThanId_2 = "+olderThanId);
                    Logger.logger("channel.getChannelId() = "+channel.getChannelId());
                    ArrayList<ChannelMessage> myList = new ArrayList<>();
                    if (isSearch){
                        myList = channelQueries.getChannelSearchMessage(loggedInUserId,searchText,channelType
                                ,selecetedAcademicYear,20,adapter.getLastUpdatedOnDate());
                    }else{
                        myList = mOpenHelper.getChannelMessages(channel.getChannelId(), 20, channelType, selecetedAcademicYear, adapter.getLastUpdatedOnDate());
                    }

                    Logger.logger("myList.Size = "+myList.size());
                    if (myList.size() > 0) {
                        adapter.addItems(myList);
                    }else{
                        if (olderMessageLis != null && olderMessageLis.size() > 0) {
                            long olderMessageId = olderMessageLis.get(olderMessageLis.size() - 1).getMessageId();
                            loadOlderThan(olderMessageId);
                        }else{
                            adapter.setViewMore(true);
                        }
                    }
                }
            }

            @Override
            public void OnTaskError(ResponseData result, int taskId) {

            }

        }, 1, 1);
        // The path carries the channel id, the academic year and the older-than id, with a limit
        // of 20 to match the local page size.
        getMessages.InitialiseRequest(context, "https://api.diaryhost.example/api/channelMessages/" + channel.getChannelId() + "/academicyear/"
                + selecetedAcademicYear + "/olderThan/" + olderThanId + "?limit=20", null, loggedInUserId);
    }


    /**
     * Deletes on the server first. Only on success does it remove the message from the local
     * channel and notification tables and from the field list, then reload through loadListData.
     * That reload also leaves search and tag-filter mode. On error nothing changes.
     */
    protected void deleteMessage(ChannelMessage wall) {
        GetDataFromServer getMessages = new GetDataFromServer(new IAsyncTaskCompleteListener<ResponseData>() {

            @Override
            public void OnTaskSuccess(ResponseData result, int taskId) {
                SqliteHelper.DatabaseHandler mOpenHelper = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper;
                mOpenHelper.deleteChannelMessage(wall);
                mOpenHelper.deleteNotificationMessage(wall);
                messages.remove(wall);
                loadListData(messages);

            }

            @Override
            public void OnTaskError(ResponseData result, int taskId) {

            }

        }, 1, 4);
        getMessages.setLoader(true);
        getMessages.InitialiseRequest(context, "https://api.diaryhost.example/api/channelMessages/" + wall.getMessageId(), null, loggedInUserId);
    }

    /**
     * Turns messages into (message id, attachment id) pairs: one pair per attachment, or one pair
     * with attachment 0 when a message has none. Each id list is then de-duplicated in first-seen
     * order. For example, message 7 with attachments 11 and 12 plus message 8 with none gives
     * message ids [7, 8] and attachment ids [11, 12, 0].
     */
    private void tagBottomSheetShow(ArrayList<ChannelMessage> noticeBoardIds, boolean forAll) {
        TagQueries tagQueries = new TagQueries();
        ArrayList<Tags> tagsArrayList = tagQueries.getAllNoticeBoardTags(loggedInUserId);
        // With forAll, the passed list is ignored and every message selected in the adapter is
        // used.
        if (forAll) {
            noticeBoardIds = (ArrayList<ChannelMessage>) adapter.getAllSelectedChanneMessage();
        }
        ArrayList<NoticeBoardIds> ids = new ArrayList<>();
        for (int index = 0; index < noticeBoardIds.size(); index++) {
            if (noticeBoardIds.get(index).getAttachments() != null && noticeBoardIds.get(index).getAttachments().size() != 0) {
                for (int indexId = 0; indexId < noticeBoardIds.get(index).getAttachments().size(); indexId++) {
                    ids.add(new NoticeBoardIds(noticeBoardIds.get(index).getMessageId(), noticeBoardIds.get(index).getAttachments().get(indexId).getAttachmentId()));
                }
            } else {
                ids.add(new NoticeBoardIds(noticeBoardIds.get(index).getMessageId(), 0));
            }

        }

        ArrayList<Long> noticeIds = new ArrayList<>();
        ArrayList<Long> attachmentIds = new ArrayList<>();
        for (int index = 0; index < ids.size(); index++) {
            noticeIds.add(ids.get(index).getNoticeId());
            attachmentIds.add(ids.get(index).getAttachmentId());
        }

        ArrayList<Long> noticeIdList = new ArrayList<>(new LinkedHashSet<>(noticeIds));
        ArrayList<Long> attachmentIdList = new ArrayList<>(new LinkedHashSet<>(attachmentIds));


        // The sheet is configured to assign notice tags from all stored notice-board tags to the
        // collected ids for this user.
        TagsBottomSheet bottomSheet = TagsBottomSheet.Companion.newInstance(10);
        bottomSheet.show(getFragmentManager(), bottomSheet.getTag());
        bottomSheet.setTagType(TagType.TYPE_TAGS_ASSIGN);
        bottomSheet.setTagList(tagsArrayList);
        bottomSheet.setTagAssignedType(TagAssignedType.NOTICE_TAGS);
        bottomSheet.setMessageIds(noticeIdList);
        bottomSheet.setAttachmentIds(attachmentIdList);
        bottomSheet.setLoggedInUserId(loggedInUserId);
    }

    /**
     * Handles the contextual bar shown during multi-selection. onMultiSelectionChanged decides
     * which of its items are visible.
     */
    private class ActionModeCallBack implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
            android.view.MenuInflater menuInflater = mode.getMenuInflater();
            menuInflater.inflate(R.menu.menu_tag_update, menu);

            MenuItem copy = menu.findItem(R.id.action_copy);
            MenuItem delete = menu.findItem(R.id.action_delete);

            return true;
        }

        @Override
        public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
            // Delete and copy act on the adapter's default selected message and then close the
            // mode. Tag uses every selected message and leaves the mode open. Copy turns "<br>"
            // and "<br/>" into newlines; null text stays null.
            switch (item.getItemId()) {
                case R.id.action_delete:
                    ChannelMessage channelMessage = adapter.getDefaultSelectedChanneMessage();
                    deleteMessage(channelMessage);
                    // Calling the destroy callback directly clears multi-selection and mActionMode
                    // before the mode is finished.
                    onDestroyActionMode(mode);
                    break;
                case R.id.action_copy:
                    ChannelMessage channelMessage1 = adapter.getDefaultSelectedChanneMessage();
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                    String messageBody = "";
                    if(channelMessage1.getText() != null) {
                        messageBody = channelMessage1.getText().replace("<br>", "\n").replace("<br/>", "\n");
                    }else {
                        messageBody = channelMessage1.getText();
                    }
                    ClipData clip = ClipData.newPlainText("label", messageBody);
                    clipboard.setPrimaryClip(clip);
                    onDestroyActionMode(mode);
                    break;
                case R.id.action_tag:
                    ArrayList<ChannelMessage> channelMessages = new ArrayList<>(adapter.getAllSelectedChanneMessage());
                    tagBottomSheetShow(channelMessages,true);
                  break;
            }

            return false;
        }

        /**
         * Runs both when called directly above and when the system ends the mode. Resetting
         * mActionMode lets the next selection start a new mode.
         */
        @Override
        public void onDestroyActionMode(android.view.ActionMode mode) {
            adapter.setMultiSelectionEnabled(false);
            mActionMode = null;
            mode.finish();
        }

        @Override
        public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
            return false;
        }
    }

    /**
     * Looks only at the view for adapter position 0 and returns when it or its tag button is
     * missing or off screen. Each call that gets past that check increments the stored counter,
     * and the hint starts only when the counter was at most 0 before. For example, 0 becomes 1 and
     * the hint shows; the next layout turns 1 into 2 and returns.
     */
    private void tagShowCase() {
        View view = linearLayoutManager.findViewByPosition(0);
        if (view == null || !isVisible(view.findViewById(R.id.tagBtn)) || view.findViewById(R.id.tagBtn) == null) {
            return;
        }

        View tagView = view.findViewById(R.id.tagBtn);
        int pResumeCount = com.rennonor.SchoolDiary.PreferenceManagerKt.INSTANCE.getAppResumeCountOfNoticeBoard(context);
        com.rennonor.SchoolDiary.PreferenceManagerKt.INSTANCE.setAppResumeCountOfNoticeBoard(pResumeCount + 1, context);
        if (pResumeCount + 1 > 1) {
            return;
        }
        new TapTargetSequence((Activity)context).targets(
                TapTarget
                        .forView(tagView, getResources().getString(R.string.tag_to_search_later))
                        .dimColor(android.R.color.black)
                        .textColor(android.R.color.white)
                        .descriptionTextColor(R.color.white)
                        .targetRadius(60)
                        .transparentTarget(true)
                        .id(R.id.tagBtn))
                // Broadcast once the tap target has been dismissed
                .listener(new TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceFinish() {
                        // The same local broadcast is sent on finish and on cancel, so receivers
                        // learn the hint is gone either way.
                        Intent intent = new Intent("tags-recyclerview-tap-complete");
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    }

                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                    }

                    @Override
                    public void onSequenceCanceled(TapTarget lastTarget) {
                        Intent intent = new Intent("tags-recyclerview-tap-complete");
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    }
                }).start();




    }

    /**
     * True when the view exists, is shown, and its global visible rectangle overlaps the display
     * rectangle taken from the activity's display metrics.
     */
    private boolean isVisible(View view) {
        if (view == null) {
            return false;
        }
        if (!view.isShown()) {
            return false;
        }
        final Rect actualPosition = new Rect();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final int deviceHeight = displaymetrics.heightPixels;
        final int deviceWidth = displaymetrics.widthPixels;
        view.getGlobalVisibleRect(actualPosition);
        final Rect screen = new Rect(0, 0, deviceWidth, deviceHeight);
        return actualPosition.intersect(screen);
    }

    /**
     * Passes the filter to the adapter only when the view exists. Before onCreateView the call is
     * dropped, and the adapter instead gets the fragment's own new empty list.
     */
    public void setFilteredTagList(ArrayList<Long> filteredIds) {
        if (adapter != null) {
            adapter.setFilteredTagList(filteredIds);
        }
    }

    /**
     * Implemented by the host to supply the next page of tag-filtered messages for a channel id
     * and type string. The page starts from the given updated-on date cursor.
     */
    public interface Listener{
        ArrayList<ChannelMessage> viewMoreButtonClick(Long channelId,String type,String date);
    }


}
