/*
 * Lists tags in a ListView, filters them by name and, on a tap, opens WallCommentListActivity for
 * the chosen tag. With no WallResponse the tap starts a new thread at once and finishes the host
 * activity. With one, a confirm dialog asks before forwarding that response together with the
 * attachment paths. RefreshList rebuilds finalTaglist from taglist and sets a new TagAdapter on
 * it, and the click handlers index finalTaglist, so tap positions follow the latest filter.
 */
package com.rennonor.SchoolDiary.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.v2.WallCommentListActivity;
import com.rennonor.SchoolDiary.adapter.TagAdapter;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.Tag;
import com.rennonor.SchoolDiary.pojo.WallResponse;
import com.rennonor.SchoolDiary.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class TagFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Holds the same object as activity; both are set only by the five-argument constructor and
     * stay null after the no-argument one.
     */
    public Context context;
    private Activity activity;
    private ListView listView;
    private List<Tag> taglist;
    /**
     * The filtered copy that backs the adapter; click positions index into it, not into taglist.
     */
    private List<Tag> finalTaglist;
    private TagAdapter adapter;
    private WallResponse wallResponse;
    private Child selectedChild;
    ArrayList<String> filePaths;

    public TagFragment(Activity ctx, WallResponse wallResponse, List<Tag> taglist, ArrayList<String> filePaths, Child selectedChild) {
        this.context = ctx;
        this.activity = ctx;
        this.wallResponse = wallResponse;
        this.taglist = taglist;
        this.selectedChild = selectedChild;
        this.filePaths = filePaths;
    }

    public TagFragment() {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout_2.contact_fragment, container, false);
        listView = (ListView) view.findViewById(com.rennonor.R.id.listRecipients);
        // Taps are handled by this listener, the one registered on the list, rather than by the
        // fragment's own onItemClick.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long arg3) {
                // With no response to forward, the tap opens a new thread for the tag and finishes
                // the hosting activity.
                if (wallResponse == null) {
                    Intent intent = new Intent(context, WallCommentListActivity.class);
                    intent.putExtra("intentNewThread", true);
                    intent.putExtra( "child_details", selectedChild );
                    intent.putExtra("contact_details", finalTaglist.get(pos));
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    Tag selectedT = finalTaglist.get(pos);
                    // The message joins the forward_to string, a space, the tag name and a
                    // question mark; the position is passed on so that OK can look the tag up
                    // again.
                    ShowAlertDialog(activity, getResources().getString(R.string.app_name),
                            getResources().getString(R.string.forward_to) + " " + selectedT.getName() + "?", pos);
                }
            }
        });
        // An empty keyword copies every tag, so the list first shows all of taglist.
        RefreshList("");
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logger("onCreate");
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * The keyword must not be null, since it is trimmed before any check.
     */
    public void RefreshList(String searchKeyword) {
        Logger.logger("Tag load start");
        finalTaglist = new ArrayList<Tag>();
        // With no source list the method returns after clearing finalTaglist but before setting an
        // adapter, so the ListView keeps whatever adapter it had.
        if (taglist == null) {
            return;
        }
        if (searchKeyword.trim().length() > 0) {
            for (int i = 0; i < taglist.size(); i++) {
                // Case-insensitive substring match on the trimmed keyword, so "ath" matches
                // "Maths"; the empty-string prefix turns a null name into the text "null".
                if (("" + taglist.get(i).getName()).toLowerCase().contains(searchKeyword.trim().toLowerCase())) {
                    finalTaglist.add(taglist.get(i));
                }
            }
        } else {
            finalTaglist.addAll(taglist);
        }
        // A new adapter is made on each call instead of the old one being updated.
        adapter = new TagAdapter(context, R.layout_2.tags_contacts_list_item, finalTaglist);
        listView.setAdapter(adapter);
        listView.invalidate();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.logger("onActivityCreated");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
    }

    public void ShowAlertDialog(final Activity activity, String strTitle,
                                String strMessage, final int position) {

        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // finalTaglist is read when OK is pressed, so a RefreshList run
                                // while the dialog is open changes which tag this position picks.
                                Intent intent = new Intent(context, WallCommentListActivity.class);
                                intent.putExtra("intentNewThread", true);
                                intent.putExtra("forword", wallResponse);
                                intent.putExtra("contact_details", finalTaglist.get(position));
                                intent.putStringArrayListExtra("attachmentPaths", filePaths);
                                startActivity(intent);
                                // RESULT_OK is set before finishing so the activity that started
                                // this one can tell the forward went ahead.
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();

        if (strTitle != null)
            alertDialog.setTitle(strTitle);
        if (strMessage != null)
            alertDialog.setMessage(strMessage);
        alertDialog.show();
    }
}
