package com.rennonor.SchoolDiary.activity.v2;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.FieldEntry;
import com.rennonor.SchoolDiary.pojo.FieldEntryRequest;
import com.rennonor.SchoolDiary.tasks.DaycareTask;
import com.rennonor.SchoolDiary.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * A daycare header's entry of the day for the child the dashboard was opened for (extra "child_id"), or for all
 * its children ("child_list"): the screen fills its fields, the tick posts them under the header (DaycareTask) and
 * closes the screen once stored.
 */
public abstract class DCEntryActivity extends BaseActivity {
    protected Calendar dateTime;
    protected long childId;
    protected ArrayList<Long> childIds = new ArrayList<>();
    protected DaycareTask daycareTask = ((AppRennonor) AppRennonor.getAppContext()).getDataTasksComponent().getDaycareTask();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dateTime = Calendar.getInstance();
        dateTime.setTimeZone(TimeZone.getDefault());
        dateTime.setTimeInMillis(getIntent().getLongExtra("DateIntent", 0));
        childId = getIntent().getLongExtra("child_id", 0);
        if (childId != 0) {
            childIds.add(childId);
        } else {
            List<Child> children = new Gson().fromJson(getIntent().getStringExtra("child_list"), new TypeToken<List<Child>>() { }.getType());
            for (Child child : children) childIds.add(child.getId());
        }
    }

    /** The header's fields stored for the child that day, by key (empty for several children). */
    protected HashMap<String, FieldEntry> storedFields(String headerKey) {
        return childId != 0 ? db.getMappedFields(childId, headerKey, DateUtils.getDaycareDate(dateTime)) : new HashMap<String, FieldEntry>();
    }

    /** The fields to post, or null after telling the user what is missing. */
    protected abstract ArrayList<FieldEntry> getFields();

    protected abstract String getHeaderKey();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_loader, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_update) {
            ArrayList<FieldEntry> fields = getFields();
            if (fields == null) return true;
            FieldEntryRequest request = new FieldEntryRequest();
            request.setFieldEntries(fields, getHeaderKey(), DateUtils.getDaycareDate(dateTime), childIds);
            daycareTask.postFieldEntries(request, loggedInUserId, null, response -> {
                if (response.isSuccess()) {
                    finish();
                } else {
                    Toast.makeText(this, R.string.msg_error, Toast.LENGTH_SHORT).show();
                }
                return kotlin.Unit.INSTANCE;
            });
        }
        return true;
    }
}
