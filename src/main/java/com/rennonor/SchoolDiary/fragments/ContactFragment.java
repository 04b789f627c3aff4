/*
 * Shows the recipient list for a new message and turns a tap into the next screen. RefreshList
 * builds finalContactList from contactList, keeping only academic contacts when isAcademic is set
 * and only names matching the search text, and sets a fresh ContactAdapter over it. The tap
 * handler reads finalContactList by position, so the rows and that list come from the same call. A
 * tap looks the contact up in the local database, then either opens a new thread at once or, when
 * a message is being forwarded, asks for confirmation first.
 */
package com.rennonor.SchoolDiary.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.v2.WallCommentListActivity;
import com.rennonor.SchoolDiary.adapter.ContactAdapter;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.ContactItem;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.pojo.WallResponse;

import java.util.ArrayList;

/**
 * The recipients tab of the new-message screens: the contacts (and, for staff, the children), filtered
 * by the search text; a tap starts a new thread with the contact, or forwards the given message to it.
 */
public class ContactFragment extends Fragment {
    public Context context;
    private Activity activity;
    private ListView listView;
    private boolean isAcademic;
    private WallResponse wallResponse;
    private ArrayList<ContactItem> contactList;
    private ArrayList<ContactItem> finalContactList;
    private Child selectedChild;
    private ArrayList<String> filePaths;
    private long loggedInUserId;

    /**
     * ctx serves both as the Context for intents and the adapter and as the Activity that is
     * finished and given a result.
     */
    public ContactFragment(Activity ctx, boolean isAcademic, WallResponse wallResponse, ArrayList<ContactItem> contactList,
                           Child selectedChild, ArrayList<String> filePaths, long loggedInUserId) {
        this.context = ctx;
        this.activity = ctx;
        this.isAcademic = isAcademic;
        this.wallResponse = wallResponse;
        this.contactList = contactList;
        this.selectedChild = selectedChild;
        this.filePaths = filePaths;
        this.loggedInUserId = loggedInUserId;
    }

    /**
     * The no-argument form leaves every field empty; RefreshList then stops at the null
     * contactList and no rows show.
     */
    public ContactFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout_2.contact_fragment, container, false);
        listView = view.findViewById(com.rennonor.R.id.listRecipients);
        listView.setOnItemClickListener((parent, v, pos, id) -> {
            ContactItem item = finalContactList.get(pos);
            // a child stands for its parent: the message goes to the parent about that child
            MyContact contact = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper
                    .getContacts(item.isChild() ? item.getParentId() : item.getId());
            // A recipient missing from the local contacts makes the tap do nothing.
            if (contact == null) {
                return;
            }
            // The record sent on then carries the child's name as its first name, so the thread
            // screen gets the parent's contact under the child's name.
            if (item.isChild()) {
                contact.setFirstName(item.getName());
            }
            // With no message to forward (no wallResponse, or one without a message type), the new
            // thread opens straight away and this screen closes without setting a result.
            if (wallResponse == null || wallResponse.getMessageType() == null) {
                Intent intent = new Intent(context, WallCommentListActivity.class);
                intent.putExtra("intentNewThread", true);
                intent.putExtra("child_details", selectedChild);
                intent.putExtra("contact_details", contact);
                startActivity(intent);
                activity.finish();
            } else {
                new AlertDialog.Builder(activity)
                        .setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.forward_to) + " " + item.getName() + "?")
                        .setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                            Intent intent = new Intent(context, WallCommentListActivity.class);
                            intent.putExtra("intentNewThread", true);
                            intent.putExtra("forword", wallResponse);
                            intent.putExtra("child_details", selectedChild);
                            intent.putExtra("contact_details", contact);
                            intent.putStringArrayListExtra("attachmentPaths", filePaths);
                            startActivity(intent);
                            // RESULT_OK tells the calling screen the forward went ahead; Cancel
                            // leaves both screens open.
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), null)
                        .show();
            }
        });
        // An empty keyword keeps every contact that passes the academic filter.
        RefreshList("");
        return view;
    }

    public void RefreshList(String searchKeyword) {
        finalContactList = new ArrayList<>();
        if (contactList == null || listView == null) {
            return;
        }
        for (ContactItem item : contactList) {
            // A contact passes only if its category text contains "Academics", so "Academics,
            // Sports" passes and a null category doesn't.
            if (isAcademic && (item.getCategory() == null || !item.getCategory().contains("Academics"))) {
                continue;
            }
            // A blank or whitespace-only keyword keeps all contacts; otherwise the trimmed keyword
            // must appear, ignoring case, in the name, so " math " finds "Maths Teacher".
            if (searchKeyword.trim().isEmpty() || ("" + item.getName()).toLowerCase().contains(searchKeyword.trim().toLowerCase())) {
                finalContactList.add(item);
            }
        }
        listView.setAdapter(new ContactAdapter(context, R.layout.tags_contacts_list_item, finalContactList, loggedInUserId));
    }
}
