/*
 * Lets a user pick one of five moods for a single child or for a list of children on one daycare
 * date, and sends the choice to the server through DaycareTask. init reads the intent extras and
 * loads any stored mood entries from the local db, then shows the tick image for the stored mood.
 * Tapping a mood image sets the static selectedSmiley and shows only that tick. The update menu
 * item hands off to DayCareHelper, and onSuccess then updates an existing group entry, posts a new
 * single-child entry, or in list mode opens DCDetailsActivity. isBusy drives the progress view and
 * the menu item while a request runs.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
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

public class DCMoodActivity extends BaseActivity implements View.OnClickListener, IDayCareHelper {

    private Context context;
    private ImageView ticmood1, ticmood2, ticmood3, ticmood4, ticmood5;

    private long childId;
    private List<Child> children;
    /**
     * Entries for the child-list case, keyed by the child id concatenated with the field key.
     * checkDataAndShowIndicator and getAppropriateFieldEntry read it with the same key form.
     */
    private HashMap<String, FieldEntry> childFields;
    private int previousLearningCount;
    private TextView tvIndicator;
    /**
     * Becomes true once any listed child already has a non-empty mood. getDaycareHeaderObject then
     * prefers that stored value over the current selection.
     */
    private boolean existMood;
    private DayCareMultipleSelectChildFragment multipleChildFragment;
    /**
     * The children the request targets. onResume refreshes it from the multi-select fragment, and
     * both the post and the update paths send it.
     */
    private ArrayList<Long> childIds;
    /**
     * Set only when a single child already has stored entries for this screen and date. It makes
     * onSuccess take updateDataToServer instead of postDataToServer.
     */
    private boolean isUpdating = false;

    private HashMap<String, FieldEntry> fieldHash;
    /**
     * Static, so the value is shared by every instance of this activity. init resets it to "" so a
     * previous screen's choice does not carry over.
     */
    private static String selectedSmiley = "";
    private ArrayList<FieldEntry> fields;

    /**
     * Keys passed to the db lookups and to FieldEntryRequest.setFieldEntries. The mood key is also
     * concatenated with child ids for childFields lookups.
     */
    private static final String SCREEN_HEADER_KEY = "b8ed7f";
    private static final String FIELD_KEY_MOOD = "f94c74";
    private Calendar dateTime;

    private DaycareTask daycareTask = ((AppRennonor) AppRennonor.getAppContext()).getDataTasksComponent().getDaycareTask();
    /**
     * 0 means no existing group. onOptionsItemSelected then passes null to DayCareHelper, and
     * postDataToServer never sends a group.
     */
    private long groupId = 0;
    private ProgressView progressView;
    /**
     * Posted true just before a request starts and false in every completion path, so the progress
     * view and the update item never show together.
     */
    private MutableLiveData<Boolean> isBusy = new MutableLiveData<>();
    private MenuItem menuUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.dc_mood_activity);
        context = this;
        // The observer touches menuUpdate, which is only assigned in onCreateOptionsMenu.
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
        Common.INSTANCE.showActionBar(this, getResources().getString(R.string.moods), null);
    }

    private void init() {
        progressView = (ProgressView) findViewById(com.rennonor.R.id.progressView);
        ticmood1 = (ImageView) findViewById(R.id.ticmood1);
        ticmood2 = (ImageView) findViewById(R.id.ticmood2);
        ticmood3 = (ImageView) findViewById(R.id.ticmood3);
        ticmood4 = (ImageView) findViewById(R.id.ticmood4);
        ticmood5 = (ImageView) findViewById(R.id.ticmood5);
        tvIndicator = findViewById(R.id.tvIndicator);
        multipleChildFragment = (DayCareMultipleSelectChildFragment) getSupportFragmentManager().findFragmentById(R.id.multipleChildFragment);

        // A child id of 0 switches the whole screen into list mode, where the children arrive as
        // JSON under "child_list".
        childId = getIntent().getLongExtra("child_details", 0);

        if (childId == 0) {
            String childList = getIntent().getStringExtra("child_list");
            Type listType = new TypeToken<List<Child>>() {
            }.getType();
            children = new Gson().fromJson(childList, listType);
        }

        dateTime = Calendar.getInstance();
        dateTime.setTimeZone(TimeZone.getDefault());

        long dateInMillis = getIntent().getLongExtra("DateIntent", 0);
        // Every db lookup and request uses this date, always through DateUtils.getDaycareDate so
        // the stored and the sent dates match.
        dateTime.setTimeInMillis(dateInMillis);

        // This lookup runs with childId even in list mode, and updateDataToServer later reads the
        // mood entry from fieldHash.
        fieldHash = db.getMappedFields(childId, SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime));
        selectedSmiley = "";

        // All ticks are hidden first, so at most one stays visible after the stored value is
        // matched.
        ticmood1.setVisibility(View.INVISIBLE);
        ticmood2.setVisibility(View.INVISIBLE);
        ticmood3.setVisibility(View.INVISIBLE);
        ticmood4.setVisibility(View.INVISIBLE);
        ticmood5.setVisibility(View.INVISIBLE);

        if (childId > 0) {
            if (fieldHash.size() > 0) {
                // A missing mood entry gives "", which matches none of the five values, so no tick
                // shows and selectedSmiley stays empty.
                String Value = fieldHash.get(FIELD_KEY_MOOD) != null ? fieldHash.get(FIELD_KEY_MOOD).getValue() : "";
                Logger.logger("Value = " + Value);
                selectedSmiley = Value;

                if (Value.equalsIgnoreCase(":smile:")) {
                    ticmood1.setVisibility(View.VISIBLE);
                } else if (Value.equalsIgnoreCase(":neutral_face:")) {
                    ticmood2.setVisibility(View.VISIBLE);
                } else if (Value.equalsIgnoreCase(":cry:")) {
                    ticmood3.setVisibility(View.VISIBLE);
                } else if (Value.equalsIgnoreCase(":blush:")) {
                    ticmood4.setVisibility(View.VISIBLE);
                }else if (Value.equalsIgnoreCase(":horrible:")) {
                    ticmood5.setVisibility(View.VISIBLE);
                }

                isUpdating = true;
                // The group id comes from whichever stored entry the iterator yields first.
                groupId = fieldHash.values().iterator().next().getGroupId();
                Logger.logger("groupId_mood = " + groupId);
                Logger.logger("DB_childIds = " + new Gson().toJson(daycareTask.getChildIdsFromGroup(loggedInUserId, groupId)));
                // Preselects in the fragment the children that already share this group, so an
                // update covers the same children.
                multipleChildFragment.setSelectedChildIds(daycareTask.getChildIdsFromGroup(loggedInUserId, groupId));
            }
        } else {
            childFields = new HashMap<>();

            // Merges every child's entries into one map. The child-id prefix in each key keeps the
            // children's entries apart.
            for (Child c : children) {
                childFields.putAll(db.getFieldEntriesForChild(c.getId(), SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime)));
            }

            if (childFields.size() > 0) {
                checkDataAndShowIndicator(childFields);
            }
        }
    }

    /**
     * Counts the children that already have a non-empty mood. For each one it hides tvIndicator,
     * hands it to Common.setIndicatorTo and sets existMood.
     */
    private void checkDataAndShowIndicator(HashMap<String, FieldEntry> childFields) {
        previousLearningCount = 0;
        for (Child c : children) {
            FieldEntry mood = childFields.get(c.getId() + FIELD_KEY_MOOD);

            if (mood != null && mood.getValue() != null && !TextUtils.isEmpty(mood.getValue())) {
                previousLearningCount++;
                tvIndicator.setVisibility(View.GONE);
                Common.INSTANCE.setIndicatorTo(context, tvIndicator);
                existMood = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so the selection reflects the fragment's current state when the
        // user returns to this screen.
        childIds = multipleChildFragment.getSelectedChildIds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_loader, menu);
        menuUpdate = menu.findItem(R.id.action_update);
        // In list mode the action leads to a details screen rather than a direct save, so it gets
        // the next icon.
        if (childId == 0) {
            menuUpdate.setIcon(R.drawable.btn_header_next);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_update:
                // Passes this activity and the group id, or null when there is none. The actual
                // request starts later, from onSuccess.
                DayCareHelper.INSTANCE.checkForSuccess(this, groupId != 0 ? groupId : null);
                break;

        }

        return true;
    }

    // Update the data to the server
    private void updateDataToServer(boolean split) {
        fields = new ArrayList<>();

        Logger.logger("UPselectedSmiley =" + selectedSmiley);

        // Builds the mood entry from the stored entry in fieldHash with the new selectedSmiley as
        // its value.
        fields.add(FieldEntry.getField(fieldHash.get(FIELD_KEY_MOOD), selectedSmiley));

        FieldEntryRequest homework = new FieldEntryRequest();

        Logger.logger("getfields =" + new Gson().toJson(fields));
        // Logged before setFieldEntries runs, so this shows the request still empty.
        Logger.logger("UpdatePostData = " + new Gson().toJson(homework));
        Function1<RetrofitResponse<DaycareFieldsGroupResponse, String>, Unit> function = new Function1<RetrofitResponse<DaycareFieldsGroupResponse, String>, Unit>() {
            @Override
            public Unit invoke(RetrofitResponse<DaycareFieldsGroupResponse, String> response) {
                Logger.logger("moodResponse = " + response.isSuccess());
                Logger.logger("moodResponse = " + response.getError());
                // Busy is cleared before the result is checked. On failure the activity stays open
                // and the selection stays as it is.
                isBusy.postValue(false);
                if (response.isSuccess()) {
                    finish();
                }
                return Unit.INSTANCE;
            }
        };
        // Without split the request goes to every selected child in the group. With split only
        // this child is sent through splitFieldEntries.
        if (!split) {
            homework.setFieldEntries(fields, SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime), childIds);
            daycareTask.postFieldEntries(homework, loggedInUserId, groupId, function);
        } else {
            ArrayList<Long> singleChildId = new ArrayList<>();
            singleChildId.add(childId);
            homework.setFieldEntries(fields, SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime), singleChildId);
            daycareTask.splitFieldEntries(homework, loggedInUserId, groupId, function);

        }
    }

    /**
     * Rejects null, empty or one-character selections after trimming. For example ":cry:" has
     * length 5 and passes, while "" fails.
     */
    public boolean validateDescription() {
        if (selectedSmiley == null || selectedSmiley.trim().length() <= 1) {
            return false;
        }
        return true;
    }

    private void postDataToServer() {
        fields = new ArrayList<>();

        // Single-child mode posts straight to the server with no group id, so the entry is created
        // rather than updated.
        if (this.childId != 0) {
            FieldEntryRequest homework = getDaycareHeaderObject(this.childId);

            if (homework != null) {
                // Keeps a copy of the first header's fields in the fields member.
                fields.addAll(homework.getHeaders().get(0).getFields());

                Logger.logger("PostData = " + new Gson().toJson(homework));

                daycareTask.postFieldEntries(homework, loggedInUserId, null, new Function1<RetrofitResponse<DaycareFieldsGroupResponse, String>, Unit>() {
                    @Override
                    public Unit invoke(RetrofitResponse<DaycareFieldsGroupResponse, String> response) {
                        isBusy.postValue(false);
                        if (response.isSuccess()) {
                            finish();
                        }
                        return Unit.INSTANCE;
                    }
                });
            } else {
                // A null request means no mood survived the empty-value filter, so the user is
                // asked to choose one.
                isBusy.postValue(false);
                Toast.makeText(context, getResources().getString(R.string.please_select_atleast_one_mood), Toast.LENGTH_SHORT).show();
            }
        } else {
            // In list mode a request is built per child, and children with no mood are skipped.
            // Nothing is posted from here; the collected requests go to DCDetailsActivity.
            ArrayList<FieldEntryRequest> responses = new ArrayList<>();
            for (int i = 0; i < children.size(); i++) {
                Child child = children.get(i);
                FieldEntryRequest object = getDaycareHeaderObject(child.getId());

                if (object != null) {
                    object.setChild(child);
                    responses.add(object);
                }
            }

            isBusy.postValue(false);
            // Opens the details screen with request code 1 only when Common.checkDataFieldOrNot
            // accepts the collected requests. onActivityResult matches that code.
            if (Common.INSTANCE.checkDataFieldOrNot(responses)) {
                Intent intent = new Intent(this, DCDetailsActivity.class);
                intent.putExtra("SCREEN_HEADER_KEY", "b8ed7f");
                intent.putExtra("SCREEN_HEADER", getResources().getString(R.string.HEADER_MOODS));
                intent.putExtra("DETAILS", new Gson().toJson(responses));
                intent.putExtra("child_list", new Gson().toJson(children));
                startActivityForResult(intent, 1);
            } else {
                Toast.makeText(context, getResources().getString(R.string.please_fill_the_data), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes only when the details screen started with code 1 reports RESULT_OK. Any other
        // result leaves this screen open for changes.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Returns the child's stored value when it is non-empty, else defaultValue, always as a fresh
     * entry for this child and date. For child 42 the lookup key is "42" followed by the mood key.
     */
    private FieldEntry getAppropriateFieldEntry(long childId, String fieldKey, String defaultValue, Calendar dateTime) {
        FieldEntry entry = childFields.get(childId + fieldKey);
        return entry != null && entry.getValue() != null && !TextUtils.isEmpty(entry.getValue()) ? FieldEntry.getField(fieldKey, entry.getValue(), childId, dateTime) : FieldEntry.getField(fieldKey, defaultValue, childId, dateTime);
    }

    private FieldEntryRequest getDaycareHeaderObject(long childId) {
        ArrayList<FieldEntry> fields = new ArrayList<>();

        Logger.logger("POselectedSmiley =" + selectedSmiley);

        // When any listed child already had a mood, that child's stored value wins over
        // selectedSmiley. Otherwise the current selection is used.
        fields.add(
                existMood ?
                        getAppropriateFieldEntry(childId, FIELD_KEY_MOOD, selectedSmiley, dateTime) :
                        FieldEntry.getField(FIELD_KEY_MOOD, selectedSmiley, childId, dateTime)
        );

        Iterator<FieldEntry> iterator = fields.iterator();

        // Drops entries with a null or empty value. With one mood entry the list ends up either
        // empty or holding that entry.
        while (iterator.hasNext()) {
            FieldEntry field = iterator.next();

            if (field.getValue() == null || TextUtils.isEmpty(field.getValue())) {
                iterator.remove();
            } else {
                field.setValue(field.getValue());
            }
        }

        FieldEntryRequest request = new FieldEntryRequest();

        if (fields.size() > 0) {
            // The request targets the fragment's childIds, not only the childId parameter.
            request.setFieldEntries(fields, SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime), childIds);

            return request;
        }

        return null;
    }

    @Override
    public void onClick(View view) {
        // The tick image and its mood image share a case, so tapping either selects the same mood.
        switch (view.getId()) {
            case R.id.ticmood1:
            case R.id.mood1:
                visible(ticmood1);
                selectedSmiley = ":smile:";
                break;

            case R.id.ticmood2:
            case R.id.mood2:
                selectedSmiley = ":neutral_face:";
                visible(ticmood2);
                break;

            case R.id.ticmood3:
            case R.id.mood3:
                selectedSmiley = ":cry:";
                visible(ticmood3);
                break;
            case R.id.ticmood4:
            case R.id.mood4:
                selectedSmiley = ":blush:";
                visible(ticmood4);
                break;

            case R.id.ticmood5:
            case R.id.mood5:
                selectedSmiley = ":horrible:";
                visible(ticmood5);
                break;
        }
    }


    /**
     * Hides all five ticks and then shows the given one, so exactly one tick is visible after any
     * tap.
     */
    private void visible(ImageView ticmood) {
        ticmood1.setVisibility(View.INVISIBLE);
        ticmood2.setVisibility(View.INVISIBLE);
        ticmood3.setVisibility(View.INVISIBLE);
        ticmood4.setVisibility(View.INVISIBLE);
        ticmood5.setVisibility(View.INVISIBLE);

        ticmood.setVisibility(View.VISIBLE);
    }

    /**
     * Without split, busy is set and the save goes to update or post by isUpdating. With split,
     * something happens only when updating an existing group.
     */
    @Override
    public void onSuccess(boolean split) {
        if (!split) {
            isBusy.postValue(true);
            if (isUpdating) {
                updateDataToServer(split);
            } else {
                postDataToServer();
            }
        } else {
            if (isUpdating) {
                isBusy.postValue(true);
                updateDataToServer(split);
            }
        }
    }

    @Override
    public DayCareMultipleSelectChildFragment getMultipleChildrenSelectFragment() {
        return multipleChildFragment;
    }

    @NotNull
    @Override
    public AppCompatActivity getActivity() {
        return this;
    }
}
