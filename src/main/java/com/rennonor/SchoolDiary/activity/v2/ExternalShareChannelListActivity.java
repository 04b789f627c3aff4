/*
 * Lets a user pick a noticeboard channel for files shared into the app, then opens
 * ExternalShareChannelMsgCreateActivity with those files. onCreate reads exactly one kind of
 * shared content from the intent extras and turns its URIs into file paths with getPaths1FromUri.
 * It then fills the list from the local database, and loadChannels replaces that list with the
 * server's copy. A row tap opens a bottom sheet that picks a tab (News, Alert or Homework).
 * callActivity then packs the stored paths, the channel JSON, the tab, the sub-type and an
 * academic-year id into the next intent and finishes this screen. The subType, channels and
 * adapter fields are shared between the dialogs, the search filter and the reloads.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.Button;
import com.rey.material.widget.RadioButton;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.adapter.ChannelsAdapter;
import com.rennonor.SchoolDiary.async.GetDataFromServer;
import com.rennonor.SchoolDiary.listener.IAsyncTaskCompleteListener;
import com.rennonor.SchoolDiary.pojo.Channel;
import com.rennonor.SchoolDiary.pojo.ChannelMessage;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.FileUtils;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExternalShareChannelListActivity extends BaseActivity
{
    private Context context;

    /**
     * Each file kind has three fields: a URI list for a multi-file share, a single URI, and the
     * resolved path list. Only one onCreate branch runs, so at most one kind is filled per launch,
     * and callActivity tests the same fields to choose the extra it forwards.
     */
    private ArrayList<Uri> receivedUriImgList;
    private Uri receivedUriImg;
    private ArrayList<String> receivedUriImgListPaths;

    private ArrayList<Uri> receivedUriPdfList;
    private Uri receivedUriPdf;
    private ArrayList<String> receivedUriPdfListPaths;

    private ArrayList<Uri> receivedUriPptList;
    private Uri receivedUriPPT;
    private ArrayList<String> receivedUriPptListPaths;

    private ArrayList<Uri> receivedUriTXTList;
    private Uri receivedUriTXT;
    private ArrayList<String> receivedUriTXTListPaths;

    private ArrayList<Uri> receivedUriXLSList;
    private Uri receivedUriXLS;
    private ArrayList<String> receivedUriXLSListPaths;

    private ArrayList<Uri> receivedUriAudioList;
    private Uri receivedUriAudio;
    private ArrayList<String> receivedUriAudioListPaths;

    private ArrayList<Uri> receivedUriDOCList;
    private Uri receivedUriDOC;
    private ArrayList<String> receivedUriDOCListPaths;
    /**
     * While true, row taps do nothing; onDestroyActionMode resets it to false when the selection
     * action mode closes.
     */
    protected boolean multiSelectionEnabled;

    /**
     * Labels shown in the academic-year picker, rebuilt on each call to getAcademicYear and
     * index-aligned with userResponse.getAcademicYears().
     */
    String [] items;

    /**
     * The list currently bound to the adapter. The database copy fills it first, each server reply
     * replaces it, and refreshList filters against it.
     */
    private ArrayList<Channel> channels;
    private ArrayList<Channel> channelWithHeader;
    private ListView listview;
    private ChannelsAdapter channelAdapter;
    private ActionMode mActionMode;
    private ProgressDialog progressDialog;
    private Gson gson=new Gson();
    private BottomSheetDialog dialog;
    private Button btnCancel,btnNews,btnAlert,btnHomework;
    AppRennonor appRennonor;
    private MenuItem navMore;
    private SearchView searchView;
    /**
     * Holds the search matches built by refreshList; it is a new list on every query, so channels
     * itself is never trimmed.
     */
    private ArrayList<Channel> channelFinal;
    UserResponse userResponse;
    private ChannelMessage message;
    private RadioButton worksheet,assignment;
    /**
     * Homework sub-type shared between the sub-type dialog and callActivity. It is null until a
     * Homework choice sets it, and Cancel in the sub-type dialog sets it back to null.
     */
    private String subType=null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.channel_intentaction_list_activity);
        context = this;
        appRennonor = (AppRennonor) getApplicationContext();
        // The cached user profile supplies the academic-year list used when building the next
        // intent and the calendar picker.
        userResponse = UserPreferenceManager.Companion.forUser(loggedInUserId,context).getCurrentUser();
        // Optional message carried through under the same "forword" key so that callActivity can
        // pass it on unchanged.
        message=(ChannelMessage)getIntent().getSerializableExtra("forword");

        listview = (ListView) findViewById(R.id.listChild);
       // The inline search bar is hidden because filtering goes through the action bar SearchView
       // set up in onCreateOptionsMenu.
       EditText searchBar=(EditText)findViewById(com.rennonor.R.id.searchBar);
        searchBar.setVisibility(View.GONE);

        Common.INSTANCE.showActionBar(this, getResources().getString(R.string.noticeboard), null);

        // Loading the locally stored channels first gives the list rows to show before the server
        // reply from loadChannels arrives.
        channels = db.getChannels();
        // The single-file branches wrap their one URI in this list so that the same
        // getPaths1FromUri helper resolves paths for both single and multiple shares.
        ArrayList<Uri> listUri = new ArrayList<>();
        // The else-if chain stops at the first extra present. A string extra names one URI, and a
        // parcelable list extra carries several. If none match, every URI field stays null and the
        // next intent gets no file extra.
        if (getIntent().getStringExtra("Image")!= null) //For picking image
        {
            receivedUriImg = Uri.parse(getIntent().getStringExtra("Image"));
            listUri.add(receivedUriImg);
            receivedUriImgListPaths =getPaths1FromUri(listUri);
        }
        else if (getIntent().getStringExtra("PDF")!= null) //For picking PDF
        {
            receivedUriPdf = Uri.parse(getIntent().getStringExtra("PDF"));
            listUri.add(receivedUriPdf);

            receivedUriPdfListPaths =getPaths1FromUri(listUri);

        }
        else if (getIntent().getStringExtra("Audio")!= null) //For picking Audio
        {
            receivedUriAudio = Uri.parse(getIntent().getStringExtra("Audio"));
            listUri.add(receivedUriAudio);
            receivedUriAudioListPaths =getPaths1FromUri(listUri);

        }
        else if (getIntent().getStringExtra("ppt")!= null) //For picking PPT
        {
            receivedUriPPT = Uri.parse(getIntent().getStringExtra("ppt"));
            listUri.add(receivedUriPPT);
            receivedUriPptListPaths =getPaths1FromUri(listUri);

        }
        else if (getIntent().getStringExtra("doc")!= null) //For picking DOC
        {
            receivedUriDOC = Uri.parse(getIntent().getStringExtra("doc"));
            listUri.add(receivedUriDOC);
            receivedUriDOCListPaths =getPaths1FromUri(listUri);

        }
        else if (getIntent().getStringExtra("xls")!= null) //For picking XLS
        {
            receivedUriXLS = Uri.parse(getIntent().getStringExtra("xls"));
            listUri.add(receivedUriXLS);
            receivedUriXLSListPaths =getPaths1FromUri(listUri);

        }
        else if (getIntent().getStringExtra("text")!= null) //For picking TXT
        {
            receivedUriTXT = Uri.parse(getIntent().getStringExtra("text"));
            listUri.add(receivedUriTXT);
            receivedUriTXTListPaths =getPaths1FromUri(listUri);

        }
        else if (getIntent().getParcelableArrayListExtra("multipleImages")!= null)
        {
            receivedUriImgList = getIntent().getParcelableArrayListExtra("multipleImages");
            receivedUriImgListPaths =getPaths1FromUri(receivedUriImgList);
        }
        else if (getIntent().getParcelableArrayListExtra("multiplePdfs")!= null)
        {
            receivedUriPdfList = getIntent().getParcelableArrayListExtra("multiplePdfs");
            receivedUriPdfListPaths =getPaths1FromUri(receivedUriPdfList);

        }
        else if (getIntent().getParcelableArrayListExtra("multipleAudios")!= null)
        {
            receivedUriAudioList = getIntent().getParcelableArrayListExtra("multipleAudios");
            receivedUriAudioListPaths =getPaths1FromUri(receivedUriAudioList);

        }
        else if (getIntent().getParcelableArrayListExtra("multiplePpt")!= null)
        {
            receivedUriPptList = getIntent().getParcelableArrayListExtra("multiplePpt");
            receivedUriPptListPaths =getPaths1FromUri(receivedUriPptList);

        }
        else if (getIntent().getParcelableArrayListExtra("multipleDoc")!= null)
        {
            receivedUriDOCList = getIntent().getParcelableArrayListExtra("multipleDoc");
            receivedUriDOCListPaths =getPaths1FromUri(receivedUriDOCList);

        }
        else if (getIntent().getParcelableArrayListExtra("multipleXls")!= null)
        {
            receivedUriXLSList = getIntent().getParcelableArrayListExtra("multipleXls");
            receivedUriXLSListPaths =getPaths1FromUri(receivedUriXLSList);

        }
        else if (getIntent().getParcelableArrayListExtra("multipleTxt")!= null)
        {
            receivedUriTXTList = getIntent().getParcelableArrayListExtra("multipleTxt");
            receivedUriTXTListPaths =getPaths1FromUri(receivedUriTXTList);

        }

        // Marks section headers. Every School, AllTeacher, Route and House channel gets its type
        // as header text, but only the first Grade channel does. For types [School, Grade, Grade],
        // the second Grade gets no header.
        boolean isGrade=false;
        channelWithHeader = new ArrayList<>();
        for (Channel channel : channels)
        {
            if (channel.getType().equals("School")){
                channel.setHeaderText("School")  ;
                // Long-click ends up as whatever the last matching channel set. For [School,
                // Grade, Grade] it is true, because the later Grade skips every branch and leaves
                // the value unchanged.
                listview.setLongClickable(false);
            }
            else if (channel.getType().equals("AllTeacher")){
                channel.setHeaderText("AllTeacher")  ;
                listview.setLongClickable(false);
            }
            else if (channel.getType().equals("Grade") && !isGrade){
                listview.setLongClickable(true);
                channel.setHeaderText("Grade");
                isGrade=true;
            }
            else if (channel.getType().equals("Route"))
            {
                channel.setHeaderText("Route")  ;
                listview.setLongClickable(false);
            }
            else if (channel.getType().equals("House"))
            {
                channel.setHeaderText("House")  ;
                listview.setLongClickable(false);
            }

            channelWithHeader.add(channel);
        }


        // The cached list is shown right away; loadChannels at the end of onCreate swaps in a
        // fresh adapter when the server answers.
        channels = channelWithHeader;
        channelAdapter = new ChannelsAdapter(context, R.layout_2.channel_list_item, channels);
        listview.setAdapter(channelAdapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(final AdapterView<?> parent, View v, final int position, long id)
            {

                if (multiSelectionEnabled)
                {
                    // Clicks are ignored while multi-selection is active
                }
                else
                {
                    // A new bottom sheet is built on every tap. It ignores outside touches and
                    // back presses, so only its four buttons close it.
                    View view = getLayoutInflater().inflate(R.layout_2.modal_bottomsheet, null);

                    dialog = new BottomSheetDialog(context);
                    dialog.setContentView(view);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);

                    btnCancel = (Button) view.findViewById(com.rennonor.R.id.btnCancel);
                    btnNews = (Button) view.findViewById(R.id.btnNews);
                    btnAlert = (Button) view.findViewById(R.id.btnAlert);
                    btnHomework = (Button) view.findViewById(R.id.btnHomework);
                    // The channel comes from the adapter at the tapped position, so after a search
                    // filter it is the filtered row, not channels.get(position).
                    Channel channel=(Channel)parent.getItemAtPosition(position);
                    // Homework is only offered for Grade channels; other types only see News,
                    // Alert and Cancel.
                    if (!channel.getType().equals("Grade"))
                        btnHomework.setVisibility(View.GONE);

                    btnNews.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.cancel();
                            // Tab 0 is News and tab 1 is Alert. The subType passed is whatever the
                            // field holds now: null unless an earlier Homework choice set it.
                            callActivity(parent, position, 0, subType);
                        }
                    });
                    btnAlert.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.cancel();
                            callActivity(parent, position, 1, subType);
                        }
                    });
                    btnHomework.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.cancel();
                            // When the module check for this code passes, the user picks Worksheet
                            // or Assignment in a dialog. Otherwise Worksheet is used directly with
                            // tab 2.
                            if (Common.INSTANCE.checkModule(context, "EURO73", loggedInUserId)) {
                                selectSubTypeForHomeConnect(true, parent, position);
                            } else {
                                subType = "Worksheet";
                                callActivity(parent, position, 2, subType);
                            }

                        }
                    });
                    btnCancel.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.cancel();
                        }
                    });

                    dialog.show();
                }
            }
        });


        // Starts the server reload. onResume also calls loadChannels, so a fresh launch sends the
        // request from both places.
        loadChannels();

    }


    /**
     * Builds the intent for the message-create screen and closes this one. Shared files always go
     * as a path list, even for a single-file share. An image shared alone is sent as a one-element
     * "multipleImages" list, so the next screen reads one key per kind.
     */
    public void callActivity(AdapterView<?> parent, int position, int tab, String subType)
    {
        Channel channel = (Channel) parent.getItemAtPosition(position);
        Intent intent = new Intent(context, ExternalShareChannelMsgCreateActivity.class);

        // Single-URI fields are tested before the list fields. Since onCreate fills only one kind,
        // the order only decides which null checks run first.
        if (receivedUriImg !=null)
            intent.putStringArrayListExtra("multipleImages", receivedUriImgListPaths);

        else if (receivedUriPdf !=null)
            intent.putStringArrayListExtra("multiplePdfs", receivedUriPdfListPaths);

        else if (receivedUriAudio !=null)
            intent.putStringArrayListExtra("multipleAudios", receivedUriAudioListPaths);

        else if (receivedUriDOC !=null)
            intent.putStringArrayListExtra("multipleDoc", receivedUriDOCListPaths);

        else if (receivedUriPPT !=null)
            intent.putStringArrayListExtra("multiplePpt", receivedUriPptListPaths);

        else if (receivedUriXLS !=null)
            intent.putStringArrayListExtra("multipleXls", receivedUriXLSListPaths);

        else if (receivedUriTXT !=null)
            intent.putStringArrayListExtra("multipleTxt", receivedUriTXTListPaths);

        else if (receivedUriImgList!=null)
            intent.putStringArrayListExtra("multipleImages", receivedUriImgListPaths);

        else if (receivedUriPdfList !=null)
            intent.putStringArrayListExtra("multiplePdfs", receivedUriPdfListPaths);

        else if (receivedUriAudioList !=null)
            intent.putStringArrayListExtra("multipleAudios", receivedUriAudioListPaths);

        else if (receivedUriDOCList !=null)
            intent.putStringArrayListExtra("multipleDoc", receivedUriDOCListPaths);

        else if (receivedUriXLSList !=null)
            intent.putStringArrayListExtra("multipleXls", receivedUriXLSListPaths);

        else if (receivedUriPptList !=null)
            intent.putStringArrayListExtra("multiplePpt", receivedUriPptListPaths);

        else if (receivedUriTXTList !=null)
            intent.putStringArrayListExtra("multipleTxt", receivedUriTXTListPaths);

        // Tab is 0, 1 or 2 from the bottom sheet. The channel goes as Gson JSON so the next screen
        // can rebuild it.
        intent.putExtra("TAB", tab);
        intent.putExtra("CHANNEL", gson.toJson(channel));
        intent.putExtra("SubType", subType);
        // A picked academic year is stored as an index into userResponse.getAcademicYears(), so
        // its id is looked up by position. Otherwise every year flagged current is written in
        // turn, and the last one wins; if none is flagged, no academic_year extra is added.
        if (appRennonor.getSelectedAcademicYear() != null)
            intent.putExtra("academic_year", userResponse.getAcademicYears().get(appRennonor.getSelectedAcademicYear()).getId());
        else {
            for (UserResponse.AcademicYears years : userResponse.getAcademicYears()) {
                if (years.isCurrentYear())
                    intent.putExtra("academic_year", years.getId());
            }
        }
        // Both branches start the next screen and finish this one; the only difference is that a
        // forwarded message is attached when one was received.
        if (message!=null)
        {
            intent.putExtra("forword",message);
            startActivity(intent);
            finish();
        }
        else
        {
            startActivity(intent);
            finish();
        }


    }


    private void init_modal_bottomsheet()
    {

        View view = getLayoutInflater().inflate(R.layout_2.modal_bottomsheet, null);
        dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        btnCancel = (Button) view.findViewById(com.rennonor.R.id.btnCancel);
        btnNews = (Button) view.findViewById(R.id.btnNews);
        btnAlert = (Button) view.findViewById(R.id.btnAlert);
        btnHomework = (Button) view.findViewById(R.id.btnHomework);
    }

    private void onListItemCheck(int position)
    {
        if (channels.get(position).getType().equals("Grade"))
        {
            channelAdapter.toggleSelection(position);
            boolean hasCheckedItems = channelAdapter.getSelectedCount() > 0;

            if (hasCheckedItems && mActionMode == null)
                // there are some selected items, start the actionMode
                mActionMode = startActionMode(new ActionModeCallback());
            else if (!hasCheckedItems && mActionMode != null)
                // there no selected items, finish the actionMode
                mActionMode.finish();

            if (mActionMode != null)
                mActionMode.setTitle(String.valueOf(channelAdapter.getSelectedCount() + " " + getResources().getString(R.string.selected)));

        }
    }

    /**
     * Requests the channel list from the server and, on a reply, rebuilds the headers, caches the
     * list and rebinds the adapter. Any progress dialog is dismissed right after the request is
     * issued, not in the success callback.
     */
    private void loadChannels()
    {

        GetDataFromServer dashboard_summary = new GetDataFromServer(new IAsyncTaskCompleteListener<ResponseData>()
        {
            @Override
            public void OnTaskSuccess(ResponseData result, int requestCode)
            {
                // A reply with no response body leaves the current list and adapter as they are.
                if (result.getResponse() != null)
                {
                    Type type = new TypeToken<List<Channel>>()
                    {
                    }.getType();
                    //Create the list of channels
                    channels = gson.fromJson(result.getResponse(), type);
                    // The fresh list is written to the local database so the next onCreate shows
                    // it before this request returns.
                    db.addChannels(channels);

                    // The header rules differ from onCreate. School channels all get a header,
                    // while Grade, House and Route only get one on their first row. AllTeacher
                    // channels get none here.
                    channelWithHeader = new ArrayList<>();
                    boolean isGrade = false;
                    boolean isHouse = false;
                    boolean isRoute = false;
                    for (Channel channel : channels)
                    {
                        if (channel.getType().equals("School"))
                            channel.setHeaderText("School");
                        else if (channel.getType().equals("Grade") && !isGrade)
                        {
                            channel.setHeaderText("Grade");
                            isGrade = true;
                        } else if (channel.getType().equals("House") && !isHouse)
                        {
                            channel.setHeaderText("House");
                            isHouse = true;
                        } else if (channel.getType().equals("Route") && !isRoute)
                        {
                            channel.setHeaderText("Route");
                            isRoute = true;
                        }

                        channelWithHeader.add(channel);
                    }

                    // Moves a leading AllTeacher channel below the next row. For [AllTeacher,
                    // School, Grade] the result is [School, AllTeacher, Grade].
                    if (channelWithHeader.size() > 1 && channelWithHeader.get(0).getType().equals("AllTeacher")) {
                        Collections.swap(channelWithHeader, 0, 1);
                    }
                    channels = channelWithHeader;
                    channelAdapter = new ChannelsAdapter(context, R.layout_2.channel_list_item, channels);
                    listview.setAdapter(channelAdapter);
                    // Clears the indeterminate progress shown by the refresh action and shows
                    // navMore again.
                    visibleProgressBar(false);
                }
            }

            @Override
            public void OnTaskError(ResponseData result, int requestCode)
            {
                visibleProgressBar(false);
            }
        }, 2, 1);
        dashboard_summary.InitialiseRequest(context, "https://int.backend.example/api/channels", null, loggedInUserId);

        // The refresh menu action creates this dialog just before calling loadChannels, so it
        // closes once the request has been handed to GetDataFromServer.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    protected void onResume()
    {
        // Reloading on every resume keeps the list current after returning from the create screen
        // or the approval screens.
        super.onResume();
        loadChannels();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.external_share_channel_menu, menu);
        // When the module check for this code passes, the help entry is hidden; the calendar entry
        // is always hidden on this screen.
        if (Common.INSTANCE.checkModule(context, "EURO73", loggedInUserId)) {
            menu.findItem(R.id.action_help).setVisible(false);
        }
        menu.findItem(R.id.action_calendar).setVisible(false);
        UserPreferenceManager preferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);

        // With the approval module on, roles are matched case-insensitively. branchAdmin or
        // coordinator shows navMore, and teacher loses approve. subAdmin or user loses all three
        // approval entries, and other roles keep the menu as inflated. With the module off, all
        // three approval entries are hidden.
        if (Common.INSTANCE.checkModule(context, "G7W64J", loggedInUserId)) {
            if (preferenceManager.getUserRole().equalsIgnoreCase("branchAdmin") || (preferenceManager.getUserRole().equalsIgnoreCase("coordinator"))) {
                menu.findItem(R.id.navMore).setVisible(true);
            } else if (preferenceManager.getUserRole().equalsIgnoreCase("teacher")) {
                menu.findItem(R.id.action_approve).setVisible(false);
            } else if (preferenceManager.getUserRole().equalsIgnoreCase("subAdmin") || preferenceManager.getUserRole().equalsIgnoreCase("user")) {
                menu.findItem(R.id.action_pending_approval).setVisible(false);
                menu.findItem(R.id.action_approve).setVisible(false);
                menu.findItem(R.id.action_reject).setVisible(false);
            }

        } else {
            menu.findItem(R.id.action_pending_approval).setVisible(false);
            menu.findItem(R.id.action_approve).setVisible(false);
            menu.findItem(R.id.action_reject).setVisible(false);
        }


        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
      searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        // The search view is wired only when the menu item provides one; each text change
        // refilters at once, and submit adds nothing.
        if (null != searchView)
        {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

            SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener()
            {
                @Override
                public boolean onQueryTextChange(String newText)
                {
                    // filter the channel list as the query changes
                    refreshList(newText);
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query)
                {
                    return true;
                }
            };
            searchView.setOnQueryTextListener(textChangeListener);
        }
        return true;
    }

    /**
     * Filters channels by a case-insensitive substring of the name and binds a new adapter to the
     * matches. For query "gr", "Grade 5A" matches and "School" does not. An empty query matches
     * every name, so clearing the box shows the full list again.
     */
    public void refreshList(String query) {

        if (channels != null)
        {
            channelFinal = new ArrayList<>();
            for (Channel channel : channels) {

                if (channel.getName().toLowerCase().contains(query.toLowerCase())) {
                    channelFinal.add(channel);
                }

            }
            channelAdapter = new ChannelsAdapter(context, R.layout_2.channel_list_item, channelFinal);
            listview.setAdapter(channelAdapter);
            channelAdapter.notifyDataSetChanged();
        }
        if(query==null&&query.equals("")) {
            channelAdapter = new ChannelsAdapter(context, R.layout_2.channel_list_item, channels);
            listview.setAdapter(channelAdapter);
            channelAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            // Every branch returns true below, so all menu items are treated as handled here,
            // including ones with no case.
            case android.R.id.home:
                this.finish();
                break;

            case R.id.action_help:
                Common.INSTANCE.navigateToHelp(context, "https://www.youtube.com/watch?v=K_6WjHk7imE");
                break;
            case R.id.action_refresh:
                // Shows a blocking dialog and hides navMore before reloading; loadChannels
                // dismisses the dialog, and a successful reply clears the progress state.
                progressDialog = ProgressDialog.show(context, "", getResources().getString(R.string.loading_please_wait));
                visibleProgressBar(true);
                loadChannels();
                break;
            case R.id.action_calendar: {
                getAcademicYear();
            }
            break;
            case R.id.action_pending_approval:
                startActivity(new Intent(context, ChannelApprovalPendingActivity.class));
                break;
            case R.id.action_approve: {
                Intent approvalIntent = new Intent(context, ChannelApprovalRejectActivity.class);
                approvalIntent.putExtra("all_approval_reject", true);
                startActivity(approvalIntent);
                break;
            }
            case R.id.action_reject: {
                Intent approvalIntent = new Intent(context, ChannelApprovalRejectActivity.class);
                approvalIntent.putExtra("all_approval_reject", false);
                startActivity(approvalIntent);
                break;
            }
        }

        return true;
    }


    /**
     * Shows a single-choice list of academic-year labels. A stored selection in AppRennonor takes
     * priority over the year flagged current; with neither, no row is pre-checked (index -1).
     * Picking a row saves its index, which callActivity later uses to look up the year id.
     */
    public void getAcademicYear() {
        items = new String[userResponse.getAcademicYears().size()];
        int selected = -1;
        for (int i = 0; i < userResponse.getAcademicYears().size(); i++) {
            UserResponse.AcademicYears years = userResponse.getAcademicYears().get(i);
            items[i] = years.getLabel();
            if (years.isCurrentYear())
                selected = i;

            if (appRennonor.getSelectedAcademicYear() != null)
                selected = appRennonor.getSelectedAcademicYear();

        }


        AlertDialog.Builder builder = new AlertDialog.Builder(ExternalShareChannelListActivity.this);
        builder.setTitle(context.getResources().getString(R.string.select_an_academic_year));
        builder.setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Only the index is stored, so it stays valid only as long as the order of
                // userResponse.getAcademicYears() does not change.
                appRennonor.setSelectedAcademicYear(which);
                userResponse.getAcademicYears().get(which);

                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Setting the visibility of the progress bar and also used to show/hide the toolbar buttons
     *
     * @param visibility whether the progress bar is shown
     */
    private void visibleProgressBar(boolean visibility) {
        // The toolbar overflow entry is hidden while loading so it cannot be used mid-refresh; the
        // null check covers the case where navMore has not been set.
        setSupportProgressBarIndeterminateVisibility(visibility);
        if (navMore != null)
            navMore.setVisible(!visibility);
    }

    /**
     * To select the subtype for the subjects
     *
     * @param isChannel whether the message screen is opened once a subtype is chosen
     */
    public void selectSubTypeForHomeConnect(boolean isChannel, AdapterView<?> parent, int position) {
        // Worksheet is the default, so pressing OK without touching either button still yields a
        // value.
        subType = "Worksheet";
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View input = getLayoutInflater().inflate(R.layout_2.channel_subtype_dialog, null);
        builder.setView(input);

        worksheet = (com.rey.material.widget.RadioButton) input.findViewById(R.id.worksheet);
        assignment = (com.rey.material.widget.RadioButton) input.findViewById(R.id.assignment);
        TextView title = (TextView) input.findViewById(R.id.headerText);

        final Button cancelBtn = (Button) input.findViewById(R.id.cancelBtn);
        final Button okBtn = (Button) input.findViewById(R.id.okBtn);


        FontUtils.setFont(context, title, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_LARGE);
        FontUtils.setFont(context, worksheet, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, assignment, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, cancelBtn, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, okBtn, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);


        // Makes the two radio buttons act as one group. When one is checked, it stays checked and
        // the other is cleared. Unchecking events are ignored, so the listener does not loop when
        // it clears the other button.
        CompoundButton.OnCheckedChangeListener listenerData = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    worksheet.setChecked(worksheet == buttonView);
                    assignment.setChecked(assignment == buttonView);
                }
            }
        };

        worksheet.setOnCheckedChangeListener(listenerData);
        assignment.setOnCheckedChangeListener(listenerData);


        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                subType = null;
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears subType so a later News or Alert tap does not carry a stale
                // homework sub-type.
                subType = null;
                alertDialog.dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any state other than worksheet checked, including neither checked, maps to
                // Assignment.
                if (worksheet.isChecked())
                    subType = "Worksheet";
                else
                    subType = "Assignment";


                // Only when isChannel is true does OK close the dialog and open the create screen
                // with tab 2; otherwise it only records subType.
                if (isChannel) {
                    alertDialog.dismiss();
                    callActivity(parent, position, 2, subType);
                }
            }
        });

        alertDialog.show();
    }




    /**
     * Drives the action mode for choosing several channels. Next collects the checked rows and
     * opens the create screen with them as a JSON list; closing the mode clears the selection.
     */
    private class ActionModeCallback implements ActionMode.Callback
    {


        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            // The Next/Update menu is reused, with Update hidden so only Next is offered.
            mode.getMenuInflater().inflate(R.menu.menu_next_update, menu);
            MenuItem editItem = menu.findItem(R.id.action_update);
            if (editItem != null)
            {
                editItem.setVisible(false);
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            // Returning false reports no menu change, because the menu set in onCreateActionMode
            // never changes.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            switch (item.getItemId())
            {
                case android.R.id.home:
                    break;

                case R.id.action_next:

                    // Keys in the sparse array are adapter positions. Only entries whose value is
                    // true are kept, so positions toggled off and left as false are skipped.
                    SparseBooleanArray selected = channelAdapter.getSelectedIds();
                    ArrayList<Channel> selectedChannel = new ArrayList<Channel>();
                    for (int i = 0; i < selected.size(); i++) {
                        if (selected.valueAt(i)) {
                            Channel selecteditem = channelAdapter.getItem(selected.keyAt(i));

                            selectedChannel.add(selecteditem);
                        }
                    }
                    Logger.logger("selectedChannel =" + new Gson().toJson(selectedChannel));
                    if (selectedChannel.size() > 0) {
                        Intent intent = new Intent(context, ExternalShareChannelMsgCreateActivity.class);
                        // Only a single image, PDF or audio URI is forwarded from here, as its URI
                        // string under the keys onCreate reads. List shares and other file kinds
                        // add no file extra on this path.
                        if (receivedUriImg !=null)
                            intent.putExtra("Image",receivedUriImg.toString());

                        else if (receivedUriPdf !=null)
                            intent.putExtra("PDF",receivedUriPdf.toString());

                        else if (receivedUriAudio !=null)
                            intent.putExtra("Audio",receivedUriAudio.toString());

                        intent.putExtra("channel_list", new Gson().toJson(selectedChannel).toString());
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(context, ExternalShareChannelListActivity.this.getResources().getString(R.string.please_select_atleast_one_child), Toast.LENGTH_SHORT).show();
                    }

                    break;


            }

            // The mode is closed after any item, which runs onDestroyActionMode and clears the
            // selection.
            mode.finish();
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            // Clearing the selection and nulling mActionMode lets a new action mode start on the
            // next selection, and resetting the flag lets row taps open the bottom sheet again.
            channelAdapter.removeSelection();
            mActionMode = null;
            multiSelectionEnabled = false;
        }


    }

    /**
     * Maps each URI to a file path in input order. From Android N on, FileUtils resolves each URI,
     * and one that fails is logged and left out, so the result can be shorter than the input.
     * Older versions use Uri.getPath directly. An empty input gives an empty list.
     */
    private ArrayList<String> getPaths1FromUri(ArrayList<Uri> receivedUriXlsList) {
        ArrayList<String> receivedUriPhotoListPaths = new ArrayList<>();

        // From Android N on, the file path is resolved through FileUtils
        for (int i = 0; i < receivedUriXlsList.size(); i++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )
            {
                try{
                    File file = null;
                    file = new File( FileUtils.getPath(context, receivedUriXlsList.get(i)));
                    receivedUriPhotoListPaths.add(file.getPath());
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            else{
                receivedUriPhotoListPaths.add(receivedUriXlsList.get(i).getPath());
            }
        }

        return receivedUriPhotoListPaths;
    }


}
