/*
 * Edits the check-in or check-out header for the day, chosen by the "WhichScreen" extra, with one
 * set of views for both: the time, the person, and a temperature brought back from
 * DayCareTemperatureActivity. onCreate prefills each view from the stored entry or a default, the
 * listeners edit the views, and getFields reads them back, so the text on screen is what gets
 * posted.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.daycare.DaycareInfo;
import com.rennonor.SchoolDiary.pojo.FieldEntry;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The check-in (extra "WhichScreen" = "check_in") or check-out of the day: the time, who dropped or picked the
 * child up, and the temperature, taken on DayCareTemperatureActivity.
 */
public class DayCareTimingActivity extends DCEntryActivity {
    private boolean checkIn;
    private TextView tvTime, tvTemperature;
    private EditText etPerson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.daycare_timing_activity);
        // Only "check_in" gives the check-in screen; any other value, or none, gives check-out.
        checkIn = "check_in".equals(getIntent().getStringExtra("WhichScreen"));
        Common.INSTANCE.showActionBar(this, getResources().getString(checkIn ? R.string.HEADER_CHECK_IN : R.string.HEADER_CHECK_OUT), null);
        tvTime = findViewById(R.id.tvTime);
        etPerson = findViewById(R.id.etPerson);
        tvTemperature = findViewById(R.id.tvTemperature);
        HashMap<String, FieldEntry> stored = storedFields(getHeaderKey());
        FieldEntry time = stored.get(checkIn ? DaycareInfo.FIELD_CHECKIN_KEY : DaycareInfo.FIELD_CHECKOUT_KEY);
        FieldEntry person = stored.get(checkIn ? DaycareInfo.FIELD_DROPPEDBY_KEY : DaycareInfo.FIELD_PICKEDBY_KEY);
        FieldEntry temperature = stored.get(checkIn ? DaycareInfo.FIELD_TEMP_CHECKIN_KEY : DaycareInfo.FIELD_TEMP_CHECKOUT_KEY);
        Calendar now = Calendar.getInstance();
        // With nothing stored, the time starts as the current time in 12-hour form.
        tvTime.setText(time != null ? time.getValue() : DateUtils.format24TO12(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)));
        if (person != null) etPerson.setText(person.getValue());
        // The placeholder text means no temperature was chosen; getFields compares against it.
        tvTemperature.setText(temperature != null ? temperature.getValue() : getResources().getString(R.string.day_care_selete));
        // The picker opens on the shown time, converted to 24-hour form to read its hour and
        // minute; false selects the 12-hour clock view, and the chosen time is written back in
        // 12-hour form.
        tvTime.setOnClickListener(v -> new TimePickerDialog(this, (view, hour, minute) -> tvTime.setText(DateUtils.format24TO12(hour, minute)),
                DateUtils.getHoursORMinutes(DateUtils.format12TO24(tvTime.getText().toString()), Calendar.HOUR_OF_DAY),
                DateUtils.getHoursORMinutes(DateUtils.format12TO24(tvTime.getText().toString()), Calendar.MINUTE), false).show());
        tvTemperature.setOnClickListener(v -> {
            Intent intent = new Intent(this, DayCareTemperatureActivity.class);
            intent.putExtra("tag_ids", checkIn ? "check_in" : "check_out");
            intent.putExtra(checkIn ? "temp_value_ci" : "temp_value_co", tvTemperature.getText().toString());
            // Request code 1 is matched in onActivityResult; the current value goes under the key
            // for this screen.
            startActivityForResult(intent, 1);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with a "Tag" string replaces the temperature; a cancel keeps what was
        // shown.
        if (requestCode == 1 && resultCode == RESULT_OK && data.getStringExtra("Tag") != null) {
            tvTemperature.setText(data.getStringExtra("Tag"));
        }
    }

    @Override
    protected String getHeaderKey() {
        return checkIn ? DaycareInfo.HEADER_CHECK_IN_KEY : DaycareInfo.HEADER_CHECK_OUT_KEY;
    }

    @Override
    protected ArrayList<FieldEntry> getFields() {
        ArrayList<FieldEntry> fields = new ArrayList<>();
        fields.add(FieldEntry.getField(checkIn ? DaycareInfo.FIELD_CHECKIN_KEY : DaycareInfo.FIELD_CHECKOUT_KEY, tvTime.getText().toString(), childId, dateTime));
        // The person is sent even when it is empty after trimming.
        fields.add(FieldEntry.getField(checkIn ? DaycareInfo.FIELD_DROPPEDBY_KEY : DaycareInfo.FIELD_PICKEDBY_KEY, etPerson.getText().toString().trim(), childId, dateTime));
        String temperature = tvTemperature.getText().toString();
        // While the placeholder is still shown, no temperature field is posted; getFields never
        // returns null, so the tick always posts.
        if (!temperature.equals(getResources().getString(R.string.day_care_selete))) {
            fields.add(FieldEntry.getField(checkIn ? DaycareInfo.FIELD_TEMP_CHECKIN_KEY : DaycareInfo.FIELD_TEMP_CHECKOUT_KEY, temperature, childId, dateTime));
        }
        return fields;
    }
}
