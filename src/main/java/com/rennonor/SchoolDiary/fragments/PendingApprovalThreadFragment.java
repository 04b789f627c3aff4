/*
 * Lists the wall threads waiting for approval, reading them from the signed-in user's local
 * database and refreshing them from the server when the list is pulled down. onCreateView must run
 * first, because it binds the views and sets context, loggedInUserId and db, which every later
 * method uses. onResume rebuilds the list. A swipe starts a NEWER_THAN WallTask from the stored
 * cursor, and myWallLoadNewerthanListener writes the results into db, moves the cursor forward and
 * rebuilds the list through getPendingMessagesFromDB.
 */
package com.rennonor.SchoolDiary.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.adapter.PendingApprovalThreadAdapter;
import com.rennonor.SchoolDiary.async.WallTask;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Wall;
import com.rennonor.SchoolDiary.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The wall's "pending for approval" tab: the threads (one row per group message) whose messages wait
 * for approval, from the local database; pulling down loads newer messages from the server.
 */
public class PendingApprovalThreadFragment extends Fragment {
    private Context context;
    private ListView listView;
    private TextView noData;
    private SwipeRefreshLayout swipeRefreshLayout;
    private long loggedInUserId;
    private SqliteHelper.DatabaseHandler db;

    public PendingApprovalThreadFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout_2.pending_approval_fragment, container, false);
        context = getActivity();
        loggedInUserId = AppRennonor.getLoggedInUserId();
        db = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper;
        listView = view.findViewById(R.id.listView);
        noData = view.findViewById(R.id.noData);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(context.getResources().getColor(R.color.theme_blue), Color.YELLOW, context.getResources().getColor(R.color.light_blue));
        swipeRefreshLayout.setOnRefreshListener(this::loadNewerThanFromServer);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, not only the first, so changes written to db while the
        // fragment was hidden appear when it returns.
        getPendingMessagesFromDB();
    }

    public void getPendingMessagesFromDB() {
        List<Wall> wallResponses = db.getAllPendingWallItems("pendingApproval", 100);
        ArrayList<Wall> threads = new ArrayList<>();
        for (Wall wall : wallResponses) {
            boolean isExist = false;
            for (Wall thread : threads) {
                // Keeps the first item of each thread. An item with a nonzero broadcastId matches
                // a kept row with the same broadcastId. An item with broadcastId 0 matches only a
                // kept row that also has broadcastId 0 and the same threadId. For example,
                // (b5,t1), (b5,t2), (b0,t7), (b0,t7) and (b0,t8) give three rows: b5, t7 and t8.
                // Which item stands for a thread depends on the order the helper returns them in.
                if (wall.getBroadcastId() != 0 ? thread.getBroadcastId() == wall.getBroadcastId() : thread.getBroadcastId() == 0 && thread.getThreadId() == wall.getThreadId()) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                threads.add(wall);
            }
        }
        // Sorting runs after deduplication, so it orders one representative item per thread by
        // DateComparatorWall's rule.
        Collections.sort(threads, new DateUtils.DateComparatorWall());
        noData.setVisibility(threads.isEmpty() ? View.VISIBLE : View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        listView.setAdapter(new PendingApprovalThreadAdapter(threads, context, loggedInUserId));
    }

    public void loadNewerThanFromServer() {
        UserPreferenceManager upm = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
        // The stored newerThan value goes to execute as the task's starting point.
        new WallTask.MyWallTask(context, myWallLoadNewerthanListener, false, WallTask.WallLoadingType.NEWER_THAN, 0, loggedInUserId, false).execute(upm.getNewerThan());
    }

    private final CustomListener.MyWallListener myWallLoadNewerthanListener = new CustomListener.MyWallListener() {
        @Override
        public void onSuccess(ArrayList<Wall> wallResponse, long olderThan, long newerThan) {
            UserPreferenceManager upm = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
            // The cursor only moves forward: a response newerThan of 120 against a stored 150
            // leaves 150 in place.
            if (newerThan > upm.getNewerThan()) {
                upm.setNewerThan(newerThan);
            }
            for (Wall wallResponseItem : wallResponse) {
                if (wallResponseItem.isDeleted()) {
                    db.deleteWallItem(wallResponseItem);
                } else {
                    db.addChatFromNewerThanAndPush(wallResponseItem);
                }
            }
            // The database writes above happen even if the fragment has gone. Views are touched
            // only while isAdded() holds, because the task can finish after the fragment has left
            // its activity.
            if (isAdded()) {
                getPendingMessagesFromDB();
                swipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onError(String error) {
            // An error changes no data; it only stops the spinner, and only while the fragment is
            // attached.
            if (isAdded()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };
}
