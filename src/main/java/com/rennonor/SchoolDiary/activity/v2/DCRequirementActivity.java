/*
 * Implements a daycare screen where a single text entry is written for one child, or for a list of
 * children, on the date passed in the intent, and sent through DaycareTask. init reads the intent,
 * loads any stored field entries for that date from db, and decides between update mode (one child
 * with saved data) and create mode. The action-bar button hands off to DayCareHelper, and the
 * submit continues in onSuccess. onSuccess then routes to updateDataToServer, or to
 * postDataToServer, which either posts directly or, for several children, opens DCDetailsActivity.
 * The isBusy LiveData drives the progress view and hides the update item while a request runs.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.ProgressView;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.daycare.DayCareHelper;
import com.rennonor.SchoolDiary.fragments.DayCareMultipleSelectChildFragment;
import com.rennonor.SchoolDiary.listener.IDayCareHelper;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.DaycareFieldsGroupResponse;
import com.rennonor.SchoolDiary.pojo.FieldEntry;
import com.rennonor.SchoolDiary.pojo.FieldEntryRequest;
import com.rennonor.SchoolDiary.services.response.RetrofitResponse;
import com.rennonor.SchoolDiary.tasks.DaycareTask;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public class DCRequirementActivity extends BaseActivity implements IDayCareHelper {
    /**
     * Used both to query stored entries from db and as the header key on every request built here.
     */
    private static final String SCREEN_HEADER_KEY = "f3b605";

    /**
     * Set true only when a single child already has stored entries; it makes onSuccess call
     * updateDataToServer.
     */
    private boolean isUpdating = false;
    /**
     * True once any listed child has a non-empty stored value under 19cce8; getDaycareHeaderObject
     * then prefers stored values over the typed text.
     */
    private boolean existRequest;

    /**
     * Zero, the default when the extra is missing, means list mode driven by children.
     */
    private long childId;
    private int previousLearningCount;
    /**
     * Zero means no existing group; the update button passes it to DayCareHelper as null.
     */
    private long groupId = 0;

    /**
     * fieldHash is keyed by field key alone, while childFields merges all children and is keyed by
     * child id plus field key, e.g. child 42 gives "4219cce8".
     */
    private HashMap<String, FieldEntry> fieldHash, childFields;

    private ArrayList<FieldEntry> fields;
    /**
     * Taken from the fragment in onResume and sent as the target children of posts and updates.
     */
    private ArrayList<Long> childIds;

    private EditText etRequest;
    private TextView tvIndicator;

    private Context context;
    private DayCareMultipleSelectChildFragment multipleChildFragment;
    private List<Child> children;

    private Calendar dateTime;
    private ProgressView progressView;
    private MenuItem menuUpdate;
    private MutableLiveData<Boolean> isBusy = new MutableLiveData<>();

    private DaycareTask daycareTask = ((AppRennonor) AppRennonor.getAppContext()).getDataTasksComponent().getDaycareTask();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.dc_request_activity);
        context = this;
        // Reaching true starts the spinner and hides the update item, so a second submit cannot be
        // started until false is posted again.
        isBusy.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (aBoolean) {
                    progressView.start();
                    progressView.setVisibility(View.VISIBLE);
                    menuUpdate.setVisible(false);
                } else {
                    progressView.stop();
                    progressView.setVisibility(View.GONE);
                    menuUpdate.setVisible(true);
                }
            }
        });
        init();
        Common.INSTANCE.showActionBar(this, getResources().getString(R.string.note), null);
    }

    private void init() {
        progressView = (ProgressView) findViewById(com.rennonor.R.id.progressView);
        etRequest = (EditText) findViewById(R.id.etRequest);
        tvIndicator = (TextView) findViewById(R.id.tvIndicator);
        multipleChildFragment = (DayCareMultipleSelectChildFragment) getSupportFragmentManager().findFragmentById(R.id.multipleChildFragment);
        // With no single child, the "child_list" extra must hold a JSON list of Child, since list
        // mode iterates children.
        childId = getIntent().getLongExtra("child_details", 0);
        if (childId == 0) {
            String list = getIntent().getStringExtra("child_list");
            Type childType = new TypeToken<List<Child>>() {
            }.getType();
            children = new Gson().fromJson(list, childType);
        }
        // The date comes from "DateIntent" in the default time zone; DateUtils.getDaycareDate
        // turns it into the day value used for both db lookups and requests.
        dateTime = Calendar.getInstance();
        dateTime.setTimeZone(TimeZone.getDefault());
        long dateIntentValue = getIntent().getLongExtra("DateIntent", 0);
        dateTime.setTimeInMillis(dateIntentValue);
        if (childId > 0) {

            fieldHash = db.getMappedFields(childId, SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime));
            // Any stored entry switches to update mode, taking the group id from whichever entry
            // the map's iterator yields first.
            if (fieldHash.size() > 0) {
                etRequest.setText(fieldHash.get("19cce8") != null ? fieldHash.get("19cce8").getValue() : "");
                isUpdating = true;
                groupId = fieldHash.values().iterator().next().getGroupId();
                Logger.logger("DB_childIds = " + new Gson().toJson(daycareTask.getChildIdsFromGroup(loggedInUserId, groupId)));
                // Preselects in the fragment the children that belong to the stored group.
                multipleChildFragment.setSelectedChildIds(daycareTask.getChildIdsFromGroup(loggedInUserId, groupId));
            }
        } else {
            childFields = new HashMap<>();
            // Entries from every child are merged into one map; the child-id prefix on the keys
            // keeps them apart.
            for (Child child : children) {
                childFields.putAll(db.getFieldEntriesForChild(child.getId(), SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime)));
            }
            if (childFields.size() > 0) {
                checkDataAndShowIndicator(childFields);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.logger("getSelectedChildIds() =" + new Gson().toJson(multipleChildFragment.getSelectedChildIds()));
        // The selection is read on each resume, so submits use the selection as of the last
        // resume.
        childIds = multipleChildFragment.getSelectedChildIds();
    }

    /**
     * Counts children with a non-empty stored value and sets existRequest; for each such child the
     * indicator is set to GONE and then handed to Common.INSTANCE.setIndicatorTo.
     */
    private void checkDataAndShowIndicator(HashMap<String, FieldEntry> childFields) {
        previousLearningCount = 0;
        for (Child child : children) {
            FieldEntry entry = childFields.get(child.getId() + "19cce8");
            if (entry != null) {
                if (entry.getValue() != null && !TextUtils.isEmpty(entry.getValue())) {
                    previousLearningCount++;
                    tvIndicator.setVisibility(View.GONE);
                    Common.INSTANCE.setIndicatorTo(context, tvIndicator);
                    existRequest = true;
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_loader, menu);
        menuUpdate = menu.findItem(R.id.action_update);
        // In list mode the button shows the next icon, because submitting opens DCDetailsActivity
        // instead of sending at once.
        if (childId == 0) {
            menuUpdate.setIcon(R.drawable.btn_header_next);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_update:
                // Passes this activity as the IDayCareHelper, so the submit continues in
                // onSuccess.
                DayCareHelper.INSTANCE.checkForSuccess(this, groupId != 0 ? groupId : null);
                break;

        }
        return true;
    }

    /**
     * Needs more than one non-blank character: "a" or " a " fails, "ok" passes.
     */
    public boolean validateDescription() {
        String description = etRequest.getText().toString();
        return description != null && description.trim().length() > 1;
    }


    /**
     * Builds the field from the stored entry plus the new text. Unsplit, it updates the whole
     * selection in childIds under groupId; split, it sends only childId through splitFieldEntries.
     * The callback clears busy and finishes only on success, leaving the screen open after a
     * failure.
     */
    private void updateDataToServer(boolean isSplitted) {
        fields = new ArrayList<>();
        fields.add(FieldEntry.getField(fieldHash.get("19cce8"), etRequest.getText().toString()));
        // Fields are built before this check, but nothing is sent when it fails; busy is cleared
        // and a toast is shown.
        if (validateDescription()) {

            FieldEntryRequest request = new FieldEntryRequest();
            Function1 function1 = new Function1<RetrofitResponse<DaycareFieldsGroupResponse, String>, Unit>() {
                @Override
                public Unit invoke(RetrofitResponse<DaycareFieldsGroupResponse, String> daycareFieldsGroupResponseStringRetrofitResponse) {
                    isBusy.postValue(false);
                    if (daycareFieldsGroupResponseStringRetrofitResponse.isSuccess()) {
                        finish();
                    }

                    return Unit.INSTANCE;
                }

            };
            if (!isSplitted) {
                request.setFieldEntries(fields, SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime), childIds);
                daycareTask.postFieldEntries(request, loggedInUserId, groupId, function1);
            } else {
                ArrayList<Long> child = new ArrayList<>();
                child.add(childId);
                request.setFieldEntries(fields, SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime), child);
                daycareTask.splitFieldEntries(request, loggedInUserId, groupId, function1);
            }
        } else {
            isBusy.postValue(false);
            Toast.makeText(context, getResources().getString(R.string.description_is_mandatory), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates new entries: in single mode it posts with a null group, and in list mode it gathers
     * one request per child for DCDetailsActivity to confirm.
     */
    private void postDataToServer() {
        fields = new ArrayList<>();
        if (childId != 0) {

            // Null means the typed text was empty after filtering; getDaycareHeaderObject has
            // already shown a toast.
            FieldEntryRequest fieldEntryRequest = getDaycareHeaderObject(childId);
            if (fieldEntryRequest != null) {
                // Keeps fields in step with what is being posted.
                fields.addAll(fieldEntryRequest.getHeaders().get(0).getFields());

                daycareTask.postFieldEntries(fieldEntryRequest, loggedInUserId, null, new Function1<RetrofitResponse<DaycareFieldsGroupResponse, String>, Unit>() {
                    @Override
                    public Unit invoke(RetrofitResponse<DaycareFieldsGroupResponse, String> daycareFieldsGroupResponseStringRetrofitResponse) {
                        isBusy.postValue(false);
                        if (daycareFieldsGroupResponseStringRetrofitResponse.isSuccess()) {
                            finish();
                        }
                        return Unit.INSTANCE;
                    }
                });
            } else {
                isBusy.postValue(false);
                Toast.makeText(context, getResources().getString(R.string.description_is_mandatory), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Children whose request comes back null are skipped, and each of them also shows a
            // toast.
            ArrayList<FieldEntryRequest> requests = new ArrayList<>();
            for (int i = 0; i < children.size(); i++) {
                Child child = children.get(i);
                FieldEntryRequest fieldEntryRequest = getDaycareHeaderObject(child.getId());
                if (fieldEntryRequest != null) {
                    fieldEntryRequest.setChild(child);
                    requests.add(fieldEntryRequest);
                }
            }
            // Continues only when Common.INSTANCE.checkDataFieldOrNot accepts the collected
            // requests.
            if (Common.INSTANCE.checkDataFieldOrNot(requests)) {
                Intent intent = new Intent(DCRequirementActivity.this, DCDetailsActivity.class);
                intent.putExtra("SCREEN_HEADER_KEY", SCREEN_HEADER_KEY);
                intent.putExtra("SCREEN_HEADER", getResources().getString(R.string.HEADER_REQUEST));
                intent.putExtra("DETAILS", new Gson().toJson(requests));
                intent.putExtra("child_list", new Gson().toJson(children));
                // Request code 1 is matched in onActivityResult.
                startActivityForResult(intent, 1);
            } else {
                isBusy.postValue(false);
                Toast.makeText(context, getResources().getString(R.string.please_fill_the_data), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the details screen finishes this one; any other result just clears busy
        // so the user can edit again.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            finish();
        } else if (requestCode == 1) {
            isBusy.postValue(false);
        }
    }

    /**
     * A stored non-empty value wins over the typed one: stored "x" and typed "y" gives "x". With
     * nothing stored, the typed value is used.
     */
    private FieldEntry getAppropriateFieldEntry(long childId, String key, String value, Calendar calendar) {
        FieldEntry entry = childFields.get(childId + key);
        if (entry != null && entry.getValue() != null && !TextUtils.isEmpty(entry.getValue())) {
            return FieldEntry.getField(key, entry.getValue(), childId, calendar);
        } else {
            return FieldEntry.getField(key, value, childId, calendar);

        }
    }

    private FieldEntryRequest getDaycareHeaderObject(long childId) {
        ArrayList<FieldEntry> fields = new ArrayList<FieldEntry>();
        // Without existRequest, the typed text is used directly for this child.
        FieldEntry fieldEntry = existRequest ? getAppropriateFieldEntry(childId, "19cce8", etRequest.getText().toString(), dateTime) : FieldEntry.getField("19cce8", etRequest.getText().toString(), childId, dateTime);
        fields.add(fieldEntry);
        // Removes entries with an empty value; with a single field, empty text leaves the list
        // empty and the method returns null.
        for (Iterator<FieldEntry> iterator = fields.iterator(); iterator.hasNext(); ) {
            FieldEntry field = iterator.next();
            if (field.getValue() == null || TextUtils.isEmpty(field.getValue())) {
                iterator.remove();
            } else {
                field.setValue(field.getValue());
            }
        }
        FieldEntryRequest request = new FieldEntryRequest();

        if (fields.size() > 0) {
            // The request targets childIds, the fragment selection, while the child id passed in
            // goes only into the field entry.
            request.setFieldEntries(fields, SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime), childIds);

            return request;
        } else {
            Toast.makeText(context, getResources().getString(R.string.please_fill_the_data), Toast.LENGTH_SHORT).show();
            return null;
        }

    }

    /**
     * Unsplit submits mark busy and then update or create by mode; a split is acted on only in
     * update mode, and a split with no stored entry does nothing.
     */
    @Override
    public void onSuccess(boolean isSplitted) {
        if (!isSplitted) {

            isBusy.postValue(true);
            if (isUpdating) {
                updateDataToServer(isSplitted);
            } else {
                postDataToServer();
            }
        } else if (isUpdating) {
            isBusy.postValue(true);
            updateDataToServer(isSplitted);
        }
    }

    @Override
    public DayCareMultipleSelectChildFragment getMultipleChildrenSelectFragment() {
        return multipleChildFragment;
    }

    @NotNull
    @Override
    public AppCompatActivity getActivity() {
        return DCRequirementActivity.this;
    }
}
