/*
 * Lets the user set a body temperature for either a check-in or a check-out with a slider, and
 * returns the value as text to the activity that opened this one. The "tag_ids" extra picks the
 * mode and which extra holds the current value. The update menu item returns the mode and the text
 * shown, then closes the screen.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.rey.material.widget.Slider;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.Logger;

public class DayCareTemperatureActivity extends BaseActivity {
    private Context context;
    private String screen;
    private TextView txtTempValue;
    private float tempVal;
    private String tempValue;
    private String isCheckInTemp;
    private String isCheckOutTemp;
    private Slider sliderTemperatuer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.day_care_temperature_activity);

        context = this;

        init();
        Common.INSTANCE.showActionBar(this, getResources().getString(R.string.temperature), null);
    }

    public void init() {
        // The "tag_ids" extra is required; "check_in" picks the check-in mode and any other value
        // is treated as check-out.
        screen = getIntent().getStringExtra("tag_ids");
        txtTempValue = (TextView) findViewById(R.id.txtTempValue);
        sliderTemperatuer = (Slider) findViewById(R.id.sliderTemperatuer);

        if (screen.equals("check_in")) {
            isCheckInTemp = getIntent().getStringExtra("temp_value_ci");
            // When the incoming value equals the day_care_selete placeholder, 98.3°F is shown and
            // stored as the result; otherwise the passed text is shown but tempValue is left unset
            // until the slider moves.
            if (isCheckInTemp.equals(context.getResources().getString(R.string.day_care_selete))) {
                txtTempValue.setText(Float.toString(98.3f) + "°F");
                tempValue = txtTempValue.getText().toString();
            } else {
                txtTempValue.setText(isCheckInTemp);
            }
        } else {
            isCheckOutTemp = getIntent().getStringExtra("temp_value_co");
            if (isCheckOutTemp.equals(context.getResources().getString(R.string.day_care_selete))) {
                txtTempValue.setText(Float.toString(98.3f) + "°F");
                tempValue = txtTempValue.getText().toString();
            } else {
                txtTempValue.setText(isCheckOutTemp);
            }
        }

        sliderTemperatuer.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
                // The slider value is tenths of a degree offset by 100, for example 1083 gives
                // (1083 - 100) / 10 = 98.3°F; the displayed text is also the value returned.
                txtTempValue.setText(Float.toString((newValue - 100) / 10.0f) + "°F");
                tempValue = txtTempValue.getText().toString();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_loader, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            // The result goes to the activity that started this one for a result; the class named
            // in the Intent plays no part in delivery, and the caller reads the mode from
            // "tag_ids" and the text from "Tag".
            case R.id.action_update: {
                if (screen.equals("check_in")) {
                    Logger.logger("tempVal = " + tempValue);

                    Intent intent = new Intent(context, DayCareTimingActivity.class);
                    intent.putExtra("tag_ids", "check_in");
                    intent.putExtra("Tag", tempValue);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    Logger.logger("tempVal = " + tempValue);

                    Intent intent = new Intent(context, DayCareTimingActivity.class);
                    intent.putExtra("tag_ids", "check_out");
                    intent.putExtra("Tag", tempValue);
                    setResult(Activity.RESULT_OK, intent);

                    finish();
                }
                break;
            }
        }

        // Every item reports as handled, including unknown ones.
        return true;
    }
}
