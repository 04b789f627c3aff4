package com.rennonor.SchoolDiary.activity.observation;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.fragments.SummaryEffectiveLearningFragment;
import com.rennonor.SchoolDiary.pojo.ObservationHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * The characteristics of effective learning rated so far for the observation being written (the session's
 * headers), with their ratings; forward publishes, back returns to choosing them.
 */
public class SummaryEffectiveLearningActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.summary_effective_learning_activity);
        Toolbar toolbar = findViewById(com.rennonor.R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.characteristics_of_effective_learning));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);

        List<ObservationHeader.Fields> rated = new ArrayList<>();
        for (ObservationHeader.EffectiveLearningHeaders headers : ((AppRennonor) getApplicationContext()).headersTemp.getEffectiveLearningHeaders()) {
            for (ObservationHeader.Fields field : headers.getFields()) {
                if (field.isButtonRed() || field.isButtonAmber() || field.isButtonGreen()) {
                    rated.add(field);
                }
            }
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayout, new SummaryEffectiveLearningFragment(this, rated)).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_forword, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_forword:
                startActivity(new Intent(this, PublishEYFSActivity.class));
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, SelectEffectiveLearningActivity.class));
        finish();
    }
}
