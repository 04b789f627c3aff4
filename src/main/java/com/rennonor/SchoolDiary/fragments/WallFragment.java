/*
 * Shows wall messages from the local SQLite store in a ListView, selected by queryType and
 * channelMessageId, and lets the user open, resend or delete them. onCreateView restores those two
 * values from saved state, gets the database handle and starts LoadData. The background step of
 * LoadData fills myWall through loadWallFromDB, and its main-thread step calls setList to bind a
 * new MyWallAdapter. When at least 100 rows are shown, a footer fetches 100 more, keyed from the
 * last row's timestamp.
 */
package com.rennonor.SchoolDiary.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseFragmentActivity;
import com.rennonor.SchoolDiary.activity.v2.WallCommentListActivity;
import com.rennonor.SchoolDiary.adapter.MyWallAdapter;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.pojo.Wall;
import com.rennonor.SchoolDiary.util.Constants;
import com.rennonor.SchoolDiary.util.Dialogs;
import com.rennonor.SchoolDiary.util.Logger;
import com.rennonor.SchoolDiary.util.ResendMessages;

import java.util.ArrayList;

public class WallFragment extends Fragment implements AdapterView.OnItemClickListener {
    public Context context;
    private ListView listMyWall;
    private ArrayList<Wall> myWall;
    private SqliteHelper.DatabaseHandler db;
    private MyWallAdapter adapter;
    /**
     * Read once when the fragment object is made, not each time its view is made.
     */
    private long loggedInUserId = AppRennonor.getLoggedInUserId();
    private View footerView;
    private TextView listFooterText;
    private TextView txtNotify;
    private Wall selectedWall;
    /**
     * Passed to each getAllWallItems call; the value 1 picks the outbox empty notice, any other
     * value the inbox one.
     */
    private int queryType = 0;
    private long channelMessageId = 0;
    private View shimmer;

    public WallFragment() {

    }

    public WallFragment(Context ctx, int queryType) {
        this.context = ctx;
        this.queryType = queryType;
    }

    /** Homework replies pass their channel message, whose threads the list shows; the wall's own lists pass 0. */
    public WallFragment(Context ctx, int queryType, boolean isHomeWork, long channelMessageId) {
        this(ctx, queryType);
        this.channelMessageId = channelMessageId;
    }

    /** Hides the loading placeholder once the activity's first sync with the server has ended. */
    public void stopShimmer() {
        // Does nothing before onCreateView has found the placeholder.
        if (shimmer != null) {
            shimmer.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout_2.wall_fragment, container, false);
        Logger.logger("onCreateView");
        if (savedInstanceState != null) { // the page made again from its kept state (the system uses the empty constructor)
            context = getActivity();
            queryType = savedInstanceState.getInt("queryType");
            channelMessageId = savedInstanceState.getLong("channelMessageId");
        }
        // Each view creation starts from an empty list, so the first loadWallFromDB call asks for
        // the default 100 rows.
        myWall = new ArrayList<>();
        listMyWall = (ListView) view.findViewById(R.id.listMyWall);
        txtNotify = (TextView) view.findViewById(R.id.txtNotify);
        txtNotify.setVisibility(View.GONE);
        shimmer = view.findViewById(R.id.shimmer);
        // If the handle cannot be got, db stays null; loadWallFromDB then returns without reading,
        // and setList shows the empty notice.
        try {
            db = AppRennonor.getSqliteHelper(AppRennonor.getLoggedInUserId()).mOpenHelper;
        } catch (Exception e) {
            e.printStackTrace();
        }
        listMyWall.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            //create option menu for selected item
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                createMyOptionsMenu(myWall.get(position));
                return true;
            }
        });
        listMyWall.setOnItemClickListener(this);
        // Loads asynchronously, so the list stays empty until LoadData's main-thread step calls
        // setList.
        loadListData(0);
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so that a page rebuilt by the system queries the same messages.
        outState.putInt("queryType", queryType);
        outState.putLong("channelMessageId", channelMessageId);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.logger("onActivityCreated");
    }

    private boolean loadWallFromDB(int startFrom) {
        if (db == null) {
            return false;
        }
        // The request size is at least 100 and grows to cover the rows already listed. With
        // startFrom 0 and 250 rows listed, limit is 250 and 250 rows are read. With 40 rows, limit
        // 40 is under 100, so 100 rows are read.
        int limit = 100;
        if (myWall != null && myWall.size() > 0) {
            limit = startFrom + myWall.size();
        }
        if (limit <= 100) {
            // A null timestamp is passed here, whereas the footer passes the last row's timestamp
            // to read further.
            myWall = db.getAllWallItems(null, 100, queryType, channelMessageId);
        } else {
            myWall = db.getAllWallItems(null, limit, queryType, channelMessageId);
        }
        return true;
    }

    /*Show the loaded items, or an empty notice*/
    private void setList() {
        // A new adapter, given the logged-in user id, replaces any earlier one on each load.
        adapter = new MyWallAdapter(context,
                R.layout_2.my_wall_list_item_new, myWall, queryType, loggedInUserId);
        if (myWall.size() > 0) {
            txtNotify.setVisibility(View.GONE);
            // A load under 100 rows adds no footer, because addFooterViewInList needs at least
            // 100.
            addFooterViewInList();
        } else {
            // An empty result drops any footer left from an earlier load so that only the notice
            // shows.
            if (footerView != null) {
                listMyWall.removeFooterView(footerView);
            }
            txtNotify.setVisibility(View.VISIBLE);
            if (queryType != 1) {
                txtNotify.setText(getResources().getString(R.string.inbox_is_empty));
            } else {
                txtNotify.setText(getResources().getString(R.string.outbox_is_empty));
            }
        }
        listMyWall.setAdapter(adapter);
        listMyWall.invalidate();
        adapter.notifyDataSetChanged();
    }

    //Add Footer view and load new messages on click of footer view
    @SuppressLint("InflateParams")
    private void addFooterViewInList() {
        //Footer view
        if (listMyWall.getFooterViewsCount() != 0) {
            // Keeps a second footer from being added when setList runs again.
            return;
        }
        // Fewer than 100 rows means the 100-row request was not filled, so no load-more footer is
        // added.
        if (myWall == null || myWall.size() < 100) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because addFooterView attaches it; this is what the lint
        // suppression above covers.
        footerView = inflater.inflate(R.layout_2.my_wall_list_item_loadmore, null, false);
        listMyWall.addFooterView(footerView);
        listFooterText = (TextView) footerView.findViewById(R.id.loadmore);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Reads up to 100 rows keyed from the timestamp of the last item in myWall and
                    // appends them to the adapter.
                    ArrayList<Wall> objects = db.getAllWallItems(myWall.get(myWall.size() - 1).getTimestamp(), 100, queryType, channelMessageId);
                    if (objects != null && objects.size() > 0) {
                        adapter.addItems(objects);
                        adapter.notifyDataSetChanged();
                    } else {
                        // With nothing more to read the footer text changes but the footer stays,
                        // so a later tap queries again.
                        listFooterText.setText(getResources().getString(R.string.no_more_messages));
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //Open the conversation for the clicked item
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // A row with a non-empty localId must hold a number, or parseLong throws; if that number
        // is above 0, the stored copy found by localId and the first recipient's id is used
        // instead of the listed row.
        selectedWall = myWall.get(position);
        //resend flow
        Wall clickedWall = (selectedWall.getLocalId() != null && !TextUtils.isEmpty(selectedWall.getLocalId()) && Long.parseLong("" + selectedWall.getLocalId()) > 0) ? db.getWallItemByLocalMsgId("" + selectedWall.getLocalId(), "" + selectedWall.getRecipients().get(0).getId()) : selectedWall;

        /*Compare the id with threadId minus the first recipient's id to tell a thread from a reply.*/
        if (!("" + clickedWall.getId()).contains("" + (clickedWall.getThreadId() - clickedWall.getRecipients().get(0).getId()))) {
            // Reached when the id does not contain threadId minus the first recipient's id. For
            // example, threadId 1050 and recipient 50 give 1000: id 2000 opens here, while id 1000
            // goes to the failed-message branch. Being a substring test, an id such as 21000 also
            // takes that branch.
            Intent intent = new Intent(context, WallCommentListActivity.class);
            intent.putExtra("wall_details", clickedWall);
            startActivity(intent);
        } else {
            if (clickedWall.isFail()) {//first check if its fail.
                // A failed row is not offered for resend while a background job runs or while its
                // localId is in Constants.sendingMessages.
                if (BaseFragmentActivity.backGroundfeatureInProcess || Constants.sendingMessages.contains(Long.parseLong(clickedWall.getLocalId()))) {
                    Dialogs.showDialogAlert(getActivity(), getResources().getString(R.string.app_name), getResources().getString(R.string.message_sending));
                } else {
                    ShowAlertDialog(getActivity(), getResources().getString(R.string.app_name), getResources().getString(R.string.message_resend), true);//ask to resend.
                }
            } else {
                Toast.makeText(context, getResources().getString(R.string.something_went_erong_please_close_the_app), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void createMyOptionsMenu(final Wall wall) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.select_an_option));
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add(getResources().getString(R.string.delete));
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                // Matching both the literal "Delete" and the localized string lets the check pass
                // in any language.
                if (strName.equalsIgnoreCase("Delete") || strName.equalsIgnoreCase(getResources().getString(R.string.delete))) {
                    // Removed from the database first, then from the adapter's rows.
                    db.deleteWallItem(wall);
                    adapter.remove(wall);
                }
            }
        });
        builder.show();
    }

    /*
     * Shows a resend prompt when isResend is set, otherwise an upgrade prompt
     * whose positive button opens the app page.
     */
    public void ShowAlertDialog(Activity activity, String strTitle,
                                String strMessage, final boolean isResend) {
        String positiveBtnText = getResources().getString((R.string.upgrade_now)), negativeBtnText = getResources()
                .getString(R.string.later);
        if (isResend) {
            positiveBtnText = getResources().getString(R.string.resend_btn_text);
            negativeBtnText = getResources().getString(R.string.cancel);
        }
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (isResend) {
                            // The resend is started without the clicked wall, with 0L as its last
                            // argument.
                            new ResendMessages(context, loggedInUserId, 0L).resendAllMessages();
                        } else {
                            // Opens Constants.APP_URL in whichever app handles ACTION_VIEW for
                            // that address.
                            Intent intentUpdate = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.APP_URL));
                            startActivity(intentUpdate);
                        }
                    }
                })
                .setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();

        if (strTitle != null) {
            alertDialog.setTitle(strTitle);
        }
        if (strMessage != null) {
            alertDialog.setMessage(strMessage);
        }
        alertDialog.show();
    }

    public void loadListData(int startFrom) {
        TaskExecutor.execute(new LoadData(context, startFrom));
    }

    public class LoadData extends AsyncTask<Void, Void, Object> {
        int startFrom = 0;

        public LoadData(Context context, int startFrom) {
            this.startFrom = startFrom;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... arg0) {
            // AsyncTask runs this off the main thread, so it only reads the database and assigns
            // myWall, leaving views alone.
            loadWallFromDB(startFrom);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Runs on the main thread, where views may be touched; a null myWall skips binding and
            // leaves the list as it was.
            if (myWall != null) {
                setList();
            }
        }
    }
}
