/*
 * Shows and posts one free-text description under the learned header; onCreate prefills it from
 * the stored entry, which storedFields returns only when a single child_id was passed.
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

/** What the child (or the children) learned that day: one description. */
public class DCLearnedActivity extends DCEntryActivity {
    private EditText etLearned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.dc_learned_activity);
        Common.INSTANCE.showActionBar(this, getResources().getString(R.string.HEADER_LEARNED), null);
        etLearned = findViewById(R.id.etLearned);
        FieldEntry stored = storedFields(getHeaderKey()).get(DaycareInfo.FIELD_LEARNED_DESCRIPTION_KEY);
        if (stored != null) etLearned.setText(stored.getValue());
    }

    @Override
    protected String getHeaderKey() {
        return DaycareInfo.HEADER_LEARNED_KEY;
    }

    @Override
    protected ArrayList<FieldEntry> getFields() {
        // Trimmed, so text made only of spaces counts as empty; returning null after the toast
        // makes DCEntryActivity's tick handler stop without posting.
        String description = etLearned.getText().toString().trim();
        if (description.isEmpty()) {
            Toast.makeText(this, R.string.description_is_mandatory, Toast.LENGTH_SHORT).show();
            return null;
        }
        ArrayList<FieldEntry> fields = new ArrayList<>();
        // No correlation id is passed here, unlike the diaper rows.
        fields.add(FieldEntry.getField(DaycareInfo.FIELD_LEARNED_DESCRIPTION_KEY, description, childId, dateTime));
        return fields;
    }
}
