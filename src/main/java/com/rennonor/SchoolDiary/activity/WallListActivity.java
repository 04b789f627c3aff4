/*
 * Shows the logged-in user's message wall, or the replies to one channel message in homework mode,
 * as ViewPager pages built from WallFragment instances. Staff who are not in homework mode get
 * separate inbox and sent tabs, and some also get a pending-approval tab; everyone else gets one
 * combined page. On each start it either runs a full first-time WallTask load or fetches only
 * items newer than a stored watermark. The listener callbacks then raise the watermarks in
 * UserPreferenceManager, write the items to db and call refreshWall so the fragments reload from
 * the database. Broadcast receivers registered in onResume trigger further reloads.
 */
package com.rennonor.SchoolDiary.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rey.material.widget.FloatingActionButton;
import com.rey.material.widget.ProgressView;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v2.SelectChildActivity;
import com.rennonor.SchoolDiary.activity.v2.WallCommentListActivity;
import com.rennonor.SchoolDiary.adapter.ViewPagerAdapter;
import com.rennonor.SchoolDiary.async.WallTask;
import com.rennonor.SchoolDiary.fragments.PendingApprovalThreadFragment;
import com.rennonor.SchoolDiary.fragments.WallFragment;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.pojo.Wall;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.Constants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WallListActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Started by the layout and stopped and hidden by the first-time load listeners, on both
     * success and error.
     */
    public static ProgressView progressView;
    /**
     * Filled from the current user's ignore roles in inti(); a null or empty list means
     * checkIgnoreRoleList matches no role.
     */
    List<String> ignoreRoleList;
    private Context context;
    private TextView tvNoData;
    /**
     * True when the role is "user", ignoring case; together with isHomeWork it picks between the
     * two-tab and single-page layouts everywhere below.
     */
    private boolean isParent;
    private boolean isHomeWork = false;
    private Toolbar toolbar;
    private ViewPagerAdapter adapter;
    private ViewPager viewPager;
    /**
     * Either inbox and outbox are created or only bothFragment is, never both sets, so every
     * caller must test the same !isParent && !isHomeWork condition that setupViewPager uses.
     */
    private WallFragment inboxFragment, outboxFragment, bothFragment;
    private PendingApprovalThreadFragment pendingApprovalThreadFragment;
    private TabLayout tabLayout;
    private FloatingActionButton create_message;
    /**
     * Keeps the pending-approval menu action from appending the same tab more than once.
     */
    private boolean isAlreadyAddPendingApproval = false;
    /**
     * Stays 0 outside homework mode; in homework mode it keys the per-message reply watermark and
     * the reply tasks.
     */
    private long channelMessageId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout_2.walllist_tab_activity);
        // Opening from a notification carrying MESSAGE_ID clears every notification of the app,
        // not just the one that was tapped.
        if (getIntent().hasExtra("MESSAGE_ID")) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
        // inti must run first because it sets isParent, isHomeWork, channelMessageId, viewPager
        // and tabLayout, which setupViewPager reads.
        inti();
        setupViewPager(viewPager);
    }

    public void inti() {
        UserResponse currentUser = UserPreferenceManager.Companion.forUser(loggedInUserId, context).getCurrentUser();
        isParent = currentUser.getRole().equalsIgnoreCase("user");
        ignoreRoleList = currentUser.getIgnoreRoles();

        toolbar = findViewById(com.rennonor.R.id.toolbar);
        tvNoData = findViewById(com.rennonor.R.id.tvNoData);
        // Read before the title and the compose button are decided, since homework mode changes
        // both.
        isHomeWork = getIntent().getBooleanExtra("isHomeWork", false);
        progressView = findViewById(com.rennonor.R.id.progressView);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);

        viewPager = findViewById(com.rennonor.R.id.viewPager);

        tabLayout = findViewById(com.rennonor.R.id.tabs);
        // The tabs are linked before the adapter exists; they fill in once setupViewPager assigns
        // the adapter.
        tabLayout.setupWithViewPager(viewPager);

        create_message = findViewById(R.id.create_message);
        // The compose button is hidden only when all four staff roles are ignored; for example, an
        // ignore list of just teacher leaves it visible.
        if (checkIgnoreRoleList("branchAdmin") && checkIgnoreRoleList("subAdmin") && checkIgnoreRoleList("coordinator")
                && checkIgnoreRoleList("teacher")) {
            create_message.setVisibility(View.GONE);
        }
        create_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createNewMessage();
            }
        });


        if (isHomeWork) {
            // A missing extra gives 0, which then keys the reply watermark and tasks.
            channelMessageId = getIntent().getLongExtra("channelMessageId", 0);
            setTitle(context.getResources().getString(R.string.replies));
            create_message.setVisibility(View.GONE);
        } else {
            setTitle(context.getResources().getString(R.string.messages));
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Parents and homework mode share the single combined page, list type 2, which takes
        // channelMessageId; the split tabs always pass 0 for it.
        if (!isParent && !isHomeWork) {
            // list types: 0 = inbox, 1 = sent, 2 = both
            inboxFragment = new WallFragment(context, 0, isHomeWork, 0);
            outboxFragment = new WallFragment(context, 1, isHomeWork, 0);
            adapter.addFragment(inboxFragment, getResources().getString(R.string.inbox));
            adapter.addFragment(outboxFragment, getResources().getString(R.string.sent));
            UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
            if (Common.INSTANCE.checkModule(context, "G7W64J", loggedInUserId) && (userPreferenceManager.getUserRole().equals("branchAdmin") ||
                    userPreferenceManager.getUserRole().equals("coordinator") ||
                    userPreferenceManager.getUserRole().equals("teacher"))) {
                pendingApprovalThreadFragment = new PendingApprovalThreadFragment();
                adapter.addFragment(pendingApprovalThreadFragment, getResources().getString(R.string.pending_for_approval));
            }
        } else {
            bothFragment = new WallFragment(context, 2, isHomeWork, channelMessageId);
            adapter.addFragment(bothFragment, getResources().getString(R.string.all_messages));
            // With only one page the tab strip would add nothing, so it is hidden.
            tabLayout.setVisibility(View.GONE);
        }

        // The adapter is set only after every fragment is added, so the pager sees the final page
        // count.
        viewPager.setAdapter(adapter);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wall, menu);
        // Homework replies hide every action the wall menu offers.
        if (isHomeWork) {
            menu.findItem(R.id.action_help).setVisible(false);
            menu.findItem(R.id.navMore).setVisible(false);
            menu.findItem(R.id.action_pending_approval).setVisible(false);
            menu.findItem(R.id.action_approve).setVisible(false);
            menu.findItem(R.id.action_reject).setVisible(false);
            menu.findItem(R.id.action_search).setVisible(false);
        } else {
            if (Common.INSTANCE.checkModule(context, "EURO73", loggedInUserId) ||
                    Constants.APP_FLAVOR == Constants.AppFlavor.Daycarez ||
                    Constants.APP_FLAVOR == Constants.AppFlavor.Euro_Daycarez) {
                menu.findItem(R.id.action_help).setVisible(false);
            }

            // The pending-approval action is hidden on every non-homework path; the branches below
            // only hide more items or reveal navMore.
            menu.findItem(R.id.action_pending_approval).setVisible(false);
            UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
            // With the module enabled, branchAdmin and coordinator see navMore, a teacher loses
            // only approve, and subAdmin or user lose approve and reject; other roles keep the
            // inflated defaults. Without the module, pending, approve and reject are all hidden.
            if (Common.INSTANCE.checkModule(context, "G7W64J", loggedInUserId)) {
                if (userPreferenceManager.getUserRole().equalsIgnoreCase("branchAdmin") || userPreferenceManager.getUserRole().equalsIgnoreCase("coordinator")) {
                    menu.findItem(R.id.navMore).setVisible(true);
                } else if (userPreferenceManager.getUserRole().equalsIgnoreCase("teacher")) {
                    menu.findItem(R.id.action_approve).setVisible(false);
                } else if (userPreferenceManager.getUserRole().equalsIgnoreCase("subAdmin") || userPreferenceManager.getUserRole().equalsIgnoreCase("user")) {
                    menu.findItem(R.id.action_pending_approval).setVisible(false);
                    menu.findItem(R.id.action_approve).setVisible(false);
                    menu.findItem(R.id.action_reject).setVisible(false);
                }
            } else {
                menu.findItem(R.id.action_pending_approval).setVisible(false);
                menu.findItem(R.id.action_approve).setVisible(false);
                menu.findItem(R.id.action_reject).setVisible(false);
            }
        }
        // Returning true lets the inflated menu be shown.
        return true;
    }

    /**
     * Returns true when role equals any entry of ignoreRoleList, ignoring case; for example
     * ["Teacher"] with "teacher" gives true. A null or empty list gives false.
     */
    public boolean checkIgnoreRoleList(String role) {
        if (ignoreRoleList != null && ignoreRoleList.size() > 0) {
            if (ignoreRoleList.size() > 0) {
                for (int i = 0; i < ignoreRoleList.size(); i++) {
                    if (role.equalsIgnoreCase(ignoreRoleList.get(i))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_help:
                Common.INSTANCE.navigateToHelp(context, "https://www.youtube.com/watch?v=1yhxK0qndHw");
                break;
            case R.id.action_pending_approval:
                // The first tap appends the pending tab and re-sets the adapter so the pager
                // rebuilds with the new count, then jumps to page 2, the third page after inbox
                // and sent. Later taps do nothing because of the flag.
                if (!isAlreadyAddPendingApproval) {
                    adapter.addFragment(pendingApprovalThreadFragment, getResources().getString(R.string.pending_for_approval));
                    viewPager.setAdapter(adapter);
                    isAlreadyAddPendingApproval = true;
                    viewPager.setCurrentItem(2);
                }
                break;
            case R.id.action_approve:
                startActivity(new Intent(context, MessageApproveActivity.class));
                break;
            case R.id.action_reject:
                startActivity(new Intent(context, MessageRejectActivity.class));
                break;
            case R.id.action_search:
                startActivity(new Intent(context, SearchMessageActivity.class));
                break;
            case android.R.id.home:
                finish();
                break;
        }

        // Every selected item is reported as handled, even one no case matched.
        return true;
    }
    /**
     * Set by createNewMessage for a parent to the children the database returns for that parent.
     */
    private ArrayList<Child> children;

    public void createNewMessage() {
        UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
        // A parent with exactly one child goes straight to a contact list with that child
        // attached. Any other count, including zero, opens the child picker. Staff go to the plain
        // contact list with no child.
        if (userPreferenceManager.getUserRole().equalsIgnoreCase("user")) {
            children = db.getChildrenByParent(userPreferenceManager.getCurrentUser().getId());
            if (children.size() == 1) {
                Intent intent;
                // The same module check used for the approval features picks the academic variant
                // of the contact list.
                if (Common.INSTANCE.checkModule(context, "G7W64J", loggedInUserId)) {
                    intent = new Intent(context, TagsContactsAcademicListActivity.class);
                } else {
                    intent = new Intent(context, TagsContactsListActivity.class);
                }

                intent.putExtra("child_details", children.get(0));
                // CLEAR_TOP with SINGLE_TOP reuses an instance already on the back stack instead
                // of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else {
                startActivity(new Intent(context, SelectChildActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }

        } else {
            startActivity(new Intent(context, TagsContactsListActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        UserPreferenceManager userPrf = UserPreferenceManager.Companion.forUser(loggedInUserId, context);


        // Homework mode tracks its watermark per channel message, so replies to different messages
        // do not share a position.
        if (isHomeWork) {
            long newerThan = userPrf.getRepliesNewerThan(channelMessageId);
            // A watermark of 0 means nothing is stored yet, so a full load runs: page size 200 for
            // branchAdmin, 100 otherwise. loadMyWall ignores that size in homework mode and always
            // asks for 10.
            if (newerThan == 0) {
                if (userPrf.getUserRole().equalsIgnoreCase("branchAdmin"))
                    loadMyWall(200);
                else
                    loadMyWall(100);
            } else if (userPrf.getWallMessage().equalsIgnoreCase("MESSAGECREATED")) {
                if (userPrf.getUserRole().equalsIgnoreCase("branchAdmin"))
                    loadMyWall(200);
                else
                    loadMyWall(100);
                userPrf.setWallMessage("MESSAGECREPLY");
            } else {
                // The incremental path asks for replies newer than the stored watermark in pages
                // of 10. Meanwhile both tabs redraw from the database with refresh type 0, which
                // in the single-page layout reloads bothFragment twice.
                WallTask.MyWallRepliesTask repliesTask = new WallTask.MyWallRepliesTask(new WeakReference<Context>(context), repliesLoadNewerThanListener, false, WallTask.WallLoadingType.NEWER_THAN, 10, loggedInUserId, channelMessageId, false);
                repliesTask.execute(Long.valueOf(newerThan));
                refreshWall(0, 0);
                refreshWall(0, 1);
            }
        } else {
            // The non-homework wall keeps one global watermark, fed by myWallListener and
            // myWallLoadNewerthanListener.
            long newerThan = userPrf.getNewerThan();
            if (newerThan == 0) {
                if (userPrf.getUserRole().equalsIgnoreCase("branchAdmin"))
                    loadMyWall(200);
                else
                    loadMyWall(100);
            } else if (userPrf.getWallMessage().equalsIgnoreCase("MESSAGECREATED")) {
                if (userPrf.getUserRole().equalsIgnoreCase("branchAdmin"))
                    loadMyWall(200);
                else
                    loadMyWall(100);
                userPrf.setWallMessage("MESSAGECREPLY");
            } else {
                // Page size 0 is passed for the newer-than fetch; the task is started with
                // execute, unlike the thread-pool start in loadMyWall.
                WallTask.MyWallTask myWallTask = new WallTask.MyWallTask(context, myWallLoadNewerthanListener, false,
                        WallTask.WallLoadingType.NEWER_THAN, 0, loggedInUserId, false);
                myWallTask.execute(Long.valueOf(newerThan));
                refreshWall(0, 0);
                refreshWall(0, 1);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter iff = new IntentFilter();
        // Appending loggedInUserId limits this receiver to push broadcasts meant for the current
        // user.
        iff.addAction("com.rennonor.pushnotification_" + loggedInUserId);
        registerReceiver(this.receiver, iff);

        IntentFilter backToForground = new IntentFilter();
        // This action is also sent by the newer-than listeners below when new messages arrive
        // outside the open thread, so those fetches refresh the wall through this receiver.
        backToForground.addAction("com.rennonor.backgroundToForgroundInWall");
        registerReceiver(this.receiverBackground, backToForground);

        IntentFilter refreshList = new IntentFilter();
        refreshList.addAction("com.rennonor.refreshlist");
        registerReceiver(this.refreshList, refreshList);
    }

    /**
     * Reloads page 0 (inbox, or the single page) with refresh type 1, the same action the push
     * receiver takes.
     */
    private final BroadcastReceiver receiverBackground = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshWall(1, 0);
        }
    };
    /**
     * Reloads page 1 (sent) with refresh type 0; in the single-page layout the index is ignored
     * and bothFragment reloads.
     */
    private final BroadcastReceiver refreshList = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshWall(0, 1);
        }
    };

    /**
     * Handles the FIRST_TIME wall load started by loadMyWall outside homework mode.
     */
    private CustomListener.MyWallListener myWallListener = new CustomListener.MyWallListener() {

        @Override
        public void onSuccess(ArrayList<Wall> walls, long oldestWallId, long maxNewerWallId) {
            progressView.stop();
            progressView.setVisibility(View.GONE);


            UserPreferenceManager userPrf = UserPreferenceManager.Companion.forUser(loggedInUserId, context);


            // The watermarks only move upward, with 0 treated as unset; for example, a stored
            // newerThan of 500 and a response maximum of 480 leaves 500.
            if (userPrf.getNewerThan() == 0) {
                userPrf.setNewerThan(maxNewerWallId);
            } else {
                if (maxNewerWallId > userPrf.getNewerThan()) {
                    userPrf.setNewerThan(maxNewerWallId);
                }
            }
            // olderThan is likewise replaced only by a larger oldestWallId, so it never moves back
            // to an older id.
            if (userPrf.getOlderThan() == 0) {
                userPrf.setOlderThan(oldestWallId);
            } else {
                if (oldestWallId > userPrf.getOlderThan()) {
                    userPrf.setOlderThan(oldestWallId);
                }
            }

            // The items are written before refreshWall runs, because the fragments read their
            // lists from the database.
            db.addWallItems(walls, true);
            refreshWall(0,0);
            refreshWall(0,1);

            if (!isParent && !isHomeWork) {
                inboxFragment.stopShimmer();
                outboxFragment.stopShimmer();
            } else {
                bothFragment.stopShimmer();
            }
            // The adapter is told refresh is supported only after a successful first load, then
            // notified so the pages rebind.
            adapter.setSupportsRefresh(true);
            adapter.notifyDataSetChanged();

        }

        @Override
        public void onError(String msg) {
            progressView.stop();
            progressView.setVisibility(View.GONE);
            if (!isParent && !isHomeWork) {
                inboxFragment.stopShimmer();
                outboxFragment.stopShimmer();
            } else {
                bothFragment.stopShimmer();
            }
            if (msg != null) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Handles the incremental newer-than wall fetch started in onStart; it updates the same
     * watermarks as myWallListener but in reverse order.
     */
    private CustomListener.MyWallListener myWallLoadNewerthanListener = new CustomListener.MyWallListener() {

        @Override
        public void onSuccess(ArrayList<Wall> walls, long oldestWallId, long maxNewerWallId) {
            boolean isPushMessageReceived = false;
            UserPreferenceManager userPrf = UserPreferenceManager.Companion.forUser(loggedInUserId, context);

            if (userPrf.getOlderThan() == 0) {
                userPrf.setOlderThan(oldestWallId);
            } else {
                if (oldestWallId > userPrf.getOlderThan()) {
                    userPrf.setOlderThan(oldestWallId);
                }
            }

            if (userPrf.getNewerThan() == 0) {
                userPrf.setNewerThan(maxNewerWallId);
            } else {
                if (maxNewerWallId > userPrf.getNewerThan()) {
                    userPrf.setNewerThan(maxNewerWallId);
                }
            }


            // Deleted items are removed from db; others go through addChatFromNewerThanAndPush,
            // whose result says whether the item is new. A new item in the thread currently open
            // in WallCommentListActivity notifies that screen directly, while any other new item
            // only marks the wall for refresh.
            for (Wall wall : walls) {
                boolean isNewMessage = false;
                if (wall.isDeleted()) {
                    db.deleteWallItem(wall);
                } else {
                    isNewMessage = db.addChatFromNewerThanAndPush(wall);

                    if (isNewMessage && WallCommentListActivity.currentThreadId.equalsIgnoreCase(wall.getThreadId() + "")) {
                        Intent intent = new Intent();
                        intent.setAction("com.rennonor.backgroundToForground");
                        context.sendBroadcast(intent);
                    } else if (isNewMessage) {
                        isPushMessageReceived = true;
                    }
                }


            }

            // At most one wall broadcast is sent per batch, however many new items arrived;
            // receiverBackground turns it into refreshWall(1, 0).
            if (isPushMessageReceived) {
                Intent intent = new Intent();
                intent.setAction("com.rennonor.backgroundToForgroundInWall");
                context.sendBroadcast(intent);
            }


            if (!isParent && !isHomeWork) {
                if (inboxFragment != null && outboxFragment != null) {
                    inboxFragment.stopShimmer();
                    outboxFragment.stopShimmer();
                }
            } else {
                if (bothFragment != null)
                    bothFragment.stopShimmer();

            }
        }

        @Override
        public void onError(String msg) {

            // Errors only end the loading shimmer; no message is shown, unlike the first-time
            // listeners.
            if (!isParent && !isHomeWork) {
                if (inboxFragment != null && outboxFragment != null) {
                    inboxFragment.stopShimmer();
                    outboxFragment.stopShimmer();
                }
            } else {
                if (bothFragment != null)
                    bothFragment.stopShimmer();
            }
        }
    };

    /**
     * A push for this user reloads page 0 with refresh type 1.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshWall(1, 0);
        }
    };

    /**
     * The argument is the page size for the non-homework first load; both paths start from id 0
     * with FIRST_TIME loading.
     */
    public void loadMyWall(int i) {
        try {
            if (isHomeWork) {
                WallTask.MyWallRepliesTask task = new WallTask.MyWallRepliesTask(new WeakReference<Context>(context), myRepliesListener, false, WallTask.WallLoadingType.FIRST_TIME, 10, loggedInUserId, channelMessageId, true);
                task.execute(Long.valueOf(0));
            } else {
                WallTask.MyWallTask myWallTask = new WallTask.MyWallTask(context, myWallListener, false, WallTask.WallLoadingType.FIRST_TIME, i, loggedInUserId, true);
                // On API 10 and below execute is used; newer versions run the task on the thread
                // pool so it is not queued behind other AsyncTasks.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    myWallTask.execute(Long.valueOf(0));
                } else {
                    myWallTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Long.valueOf(0));
                }
            }

        } catch (Exception e) {
            // Failures to start the task are only printed, so the progress view and shimmer stay
            // until a later load ends them.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles taps routed to this activity for btnBack and btnAdd; the compose button has its
        // own listener set in inti.
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnAdd:
                startActivity(new Intent(context, TagsContactsListActivity.class));
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and the catch keeps that from escaping onStop.
        try {
            if (receiver != null)
                unregisterReceiver(receiver);
            if (receiverBackground != null)
                unregisterReceiver(receiverBackground);
            if (refreshList != null)
                unregisterReceiver(refreshList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // indexValue picks the tab (0 = inbox, 1 = sent) when inbox and sent are shown separately
    protected void refreshWall(int refreshType, int indexValue) {
        if (!isParent && !isHomeWork) {
            switch (indexValue) {
                case 0:
                    inboxFragment.loadListData(refreshType);
                    break;
                case 1:
                    outboxFragment.loadListData(refreshType);
                    break;
                default:
                    break;
            }

        } else {
            bothFragment.loadListData(refreshType);
        }

    }

    /**
     * Handles the FIRST_TIME reply load in homework mode.
     */
    private CustomListener.MyWallListener myRepliesListener = new CustomListener.MyWallListener() {

        @Override
        public void onSuccess(ArrayList<Wall> walls, long oldestWallId, long maxNewerWallId) {
            progressView.stop();
            progressView.setVisibility(View.GONE);

            UserPreferenceManager userPrf = UserPreferenceManager.Companion.forUser(loggedInUserId, context);

            // The no-data text appears only for a non-null empty list; a null list hides it.
            if (walls != null && walls.size() <= 0) {
                tvNoData.setVisibility(View.VISIBLE);
            } else {
                tvNoData.setVisibility(View.GONE);
            }

            // The reply watermark for this channelMessageId is set when unset (0) and otherwise
            // only raised; no olderThan value is kept for replies.
            if (userPrf.getRepliesNewerThan(channelMessageId) == 0) {
                userPrf.setRepliesNewerThan(channelMessageId, maxNewerWallId);
            } else {
                if (maxNewerWallId > userPrf.getRepliesNewerThan(channelMessageId)) {
                    userPrf.setRepliesNewerThan(channelMessageId, maxNewerWallId);
                }
            }

            db.addWallItems(walls, true);
            refreshWall(0,0);
            refreshWall(0,1);
            adapter.setSupportsRefresh(true);
            adapter.notifyDataSetChanged();

        }

        @Override
        public void onError(String msg) {
            progressView.stop();
            progressView.setVisibility(View.GONE);

            if (msg != null) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Handles the incremental reply fetch; it neither stops the progress view nor the shimmer, and
     * its onError does nothing.
     */
    private CustomListener.MyWallListener repliesLoadNewerThanListener = new CustomListener.MyWallListener() {

        @Override
        public void onSuccess(ArrayList<Wall> walls, long oldestWallId, long maxNewerWallId) {
            boolean isPushMessageReceived = false;
            UserPreferenceManager userPrf = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
            if (userPrf.getRepliesNewerThan(channelMessageId) == 0) {
                userPrf.setRepliesNewerThan(channelMessageId, maxNewerWallId);
            } else {
                if (maxNewerWallId > userPrf.getRepliesNewerThan(channelMessageId)) {
                    userPrf.setRepliesNewerThan(channelMessageId, maxNewerWallId);
                }
            }

            // Same per-item handling as the wall's newer-than listener: deletions removed, new
            // items in the open thread go straight to that screen, other new items trigger one
            // wall refresh.
            for (Wall wall : walls) {
                boolean isNewMessage = false;
                if (wall.isDeleted()) {
                    db.deleteWallItem(wall);
                } else {
                    isNewMessage = db.addChatFromNewerThanAndPush(wall);
                    if (isNewMessage && WallCommentListActivity.currentThreadId.equalsIgnoreCase(wall.getThreadId() + "")) {
                        Intent intent = new Intent();
                        intent.setAction("com.rennonor.backgroundToForground");
                        context.sendBroadcast(intent);
                    } else if (isNewMessage) {
                        isPushMessageReceived = true;
                    }
                }

            }
            if (isPushMessageReceived) {
                Intent intent = new Intent();
                intent.setAction("com.rennonor.backgroundToForgroundInWall");
                context.sendBroadcast(intent);
            }
        }

        @Override
        public void onError(String msg) {

        }
    };

    /**
     * Declares a no-argument success callback.
     */
    public interface WallRefreshListener {
        void onSuccess();
    }

}
