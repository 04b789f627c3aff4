/*
 * Edits a child's accident record as four text fields held in parallel arrays: KEYS[i] names the
 * field and texts[i] holds its box. onCreate fills each box from the values storedFields returns
 * for the accident header. getFields, an override of DCEntryActivity, turns the boxes back into
 * FieldEntry values tied to the child and date, and refuses when the description is blank.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.daycare.DaycareInfo;
import com.rennonor.SchoolDiary.pojo.FieldEntry;
import com.rennonor.SchoolDiary.util.Common;

import java.util.ArrayList;
import java.util.HashMap;

/** A child's accident of the day: where, what happened (needed), the action taken and a remark. */
public class DCAccidentActivity extends DCEntryActivity {
    /**
     * The order matters: it must match the ids array in onCreate, and index 1 is the description
     * that getFields requires.
     */
    private static final String[] KEYS = {DaycareInfo.FIELD_ACCIDENT_LOCATION_KEY, DaycareInfo.FIELD_ACCIDENT_DESCRIPTION_KEY,
            DaycareInfo.FIELD_ACCIDENT_ACTIONTAKEN_KEY, DaycareInfo.FIELD_ACCIDENT_REMARK_KEY};
    private final EditText[] texts = new EditText[KEYS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.dc_accident_activity);
        Common.INSTANCE.showActionBar(this, getResources().getString(R.string.HEADER_ACCIDENT), null);
        int[] ids = {R.id.etLocation, R.id.etDescription, R.id.etActionTaken, R.id.etRemark};
        HashMap<String, FieldEntry> stored = storedFields(getHeaderKey());
        for (int i = 0; i < KEYS.length; i++) {
            texts[i] = findViewById(ids[i]);
            // A field with no stored entry stays empty.
            if (stored.get(KEYS[i]) != null) texts[i].setText(stored.get(KEYS[i]).getValue());
        }
    }

    @Override
    protected String getHeaderKey() {
        return DaycareInfo.HEADER_ACCIDENT_KEY;
    }

    @Override
    protected ArrayList<FieldEntry> getFields() {
        // Only the description is checked, and whitespace alone counts as empty.
        if (texts[1].getText().toString().trim().isEmpty()) {
            Toast.makeText(this, R.string.description_is_mandatory, Toast.LENGTH_SHORT).show();
            // Returns null instead of a list, after the toast has named the missing field.
            return null;
        }
        ArrayList<FieldEntry> fields = new ArrayList<>();
        for (int i = 0; i < KEYS.length; i++) {
            // Every field is included, even empty ones, trimmed and tied to the inherited childId
            // and dateTime.
            fields.add(FieldEntry.getField(KEYS[i], texts[i].getText().toString().trim(), childId, dateTime));
        }
        return fields;
    }
}
