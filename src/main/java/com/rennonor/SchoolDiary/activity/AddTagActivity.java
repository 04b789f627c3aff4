/*
 * Collects a broadcast list name from a single text field and, when the toolbar's next action is
 * tapped with a non-empty name, hands it to SelectContactActivity as the TAG_NAME extra and closes
 * itself. onCreate binds the edit text before the menu handler reads it. The menu item reference
 * is captured when the options menu is inflated.
 */
package com.rennonor.SchoolDiary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.util.Common;

public class AddTagActivity extends BaseActivity {

    private EditText edittext;
    private MenuItem menuUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.addtag_activity);
        Common.INSTANCE.showActionBar(this, getResources().getString(R.string.new_broadcast_list), null);
        edittext = (EditText) findViewById(R.id.edittext);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_loader, menu);
        // The shared loader menu is reused, and its update action is given a "next" icon so it
        // works as the forward step.
        menuUpdate = menu.findItem(R.id.action_update);
        menuUpdate.setIcon(R.drawable.btn_header_next);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_update:
                String name = edittext.getText().toString();

                // An empty field shows an alert and keeps this screen open. Text of only spaces,
                // such as "  ", is not empty and goes through.
                if (TextUtils.isEmpty(name)) {
                    ShowAlertMeesage(getResources().getString(R.string.app_name), getResources().getString(R.string.please_enter_broadcast_list_name));
                } else {
                    Intent intent = new Intent(AddTagActivity.this, SelectContactActivity.class);
                    intent.putExtra("TAG_NAME", name);
                    startActivity(intent);
                    // Finishing after starting the contact picker removes this screen from the
                    // back stack, so going back from there skips name entry.
                    finish();
                }
                break;


        }
        return true;
    }

}
