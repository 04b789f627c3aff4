/*
 * Posts each child's request from the JSON "DETAILS" extra through DaycareTask when the tick is
 * tapped, while DCdetailAdapter lists the requests with the "POSTFIX" extra. The stored array and
 * the posted counter carry over between taps: a request that succeeded is marked and skipped
 * later, so a retry resends only the failed ones. The pending counter blocks a new round until
 * every callback of the current round has come back. The screen closes with RESULT_OK once posted
 * equals the number of requests.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.adapter.DCdetailAdapter;
import com.rennonor.SchoolDiary.pojo.FieldEntryRequest;
import com.rennonor.SchoolDiary.tasks.DaycareTask;
import com.rennonor.SchoolDiary.util.Common;

import java.util.ArrayList;

/**
 * The entries written for several children (extra "DETAILS", one request a child, under "SCREEN_HEADER"), shown
 * child by child for a last look; the tick posts them all and answers RESULT_OK once every one is stored.
 */
public class DCDetailsActivity extends BaseActivity {
    private ArrayList<FieldEntryRequest> details;
    /**
     * Requests stored so far, summed over all rounds; finishing needs it to equal details.size(),
     * e.g. 3 of 3.
     */
    private int posted;
    /**
     * Requests sent in the current round whose callback has not come back; the tick does nothing
     * while this is above zero.
     */
    private int pending;
    private boolean[] stored;
    private DaycareTask daycareTask = ((AppRennonor) AppRennonor.getAppContext()).getDataTasksComponent().getDaycareTask();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.dc_details_activity);
        Common.INSTANCE.showActionBar(this, getIntent().getStringExtra("SCREEN_HEADER"), null);
        details = new Gson().fromJson(getIntent().getStringExtra("DETAILS"), new TypeToken<ArrayList<FieldEntryRequest>>() { }.getType());
        stored = new boolean[details.size()];
        ListView listView = findViewById(R.id.listDetails);
        listView.setAdapter(new DCdetailAdapter(this, R.layout.dc_detail_item, details, getIntent().getStringExtra("POSTFIX"), loggedInUserId));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_loader, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_update && pending == 0) {
            for (int i = 0; i < details.size(); i++) {
                if (stored[i]) continue;
                final int index = i;
                pending++;
                // index is copied to a final local so each callback marks its own request, e.g. if
                // the second of three fails, stored stays {true, false, true}, posted is 2, and
                // the next tap sends only the second.
                daycareTask.postFieldEntries(details.get(index), loggedInUserId, null, response -> {
                    pending--;
                    if (!response.isSuccess()) {
                        Toast.makeText(this, R.string.msg_error, Toast.LENGTH_SHORT).show();
                    } else {
                        stored[index] = true;
                        if (++posted == details.size()) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                    return kotlin.Unit.INSTANCE;
                });
            }
        }
        return true;
    }
}
