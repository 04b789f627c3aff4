package com.rennonor.SchoolDiary.activity.observation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.kofigyan.stateprogressbar.StateProgressBar;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.pojo.EYFSEntry;
import com.rennonor.SchoolDiary.util.IOUtils;

import java.io.File;
import java.io.IOException;

/**
 * The first step of an observation: its description, the next step and whether that is tracked, written into the
 * observation of the session (AppRennonor.eyfsEntry), and its photos, picked in the app's own gallery picker as the
 * daycare photos are; forward goes on to its characteristics of effective learning.
 */
public class CreateEYFSActivity extends BaseActivity {

    private EYFSEntry eyfsEntry;
    private EditText descriptionText;
    private EditText nextStepText;
    private CheckBox trackNextStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.create_eyfs_activity);
        Toolbar toolbar = findViewById(com.rennonor.R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.write_observation));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);
        ((StateProgressBar) findViewById(R.id.stateProgress)).setCurrentStateNumber(StateProgressBar.StateNumber.ONE);

        eyfsEntry = AppRennonor.eyfsEntry;
        descriptionText = findViewById(R.id.descriptionEditText);
        nextStepText = findViewById(R.id.nextStepEditText);
        trackNextStep = findViewById(R.id.trackNextStepCheckBox);
        descriptionText.setText(eyfsEntry.getDescription());
        nextStepText.setText(eyfsEntry.getNextStep());
        trackNextStep.setChecked(eyfsEntry.isTrackNextStep());
        findViewById(R.id.btnAddPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("com.rennonor.ACTION_MULTIPLE_PICK");
                intent.putExtra("NEEDTEXT", false);
                intent.putExtra("tag_ids", "photo");
                startActivityForResult(intent, 6);
            }
        });
    }

    /** The picked photos (their prepared files) join the observation's attachments, each with its file and stream. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 6 || resultCode != Activity.RESULT_OK) return;
        for (String path : data.getStringArrayListExtra("all_path")) {
            EYFSEntry.Attachment attachment = new EYFSEntry.Attachment();
            attachment.setFileName(new File(path).getName());
            attachment.setMimeType("image/jpg");
            attachment.setImagePath(path);
            try {
                attachment.setStream(IOUtils.getStreamFromFilePath(path));
            } catch (IOException e) {
                e.printStackTrace();
            }
            eyfsEntry.getAttachments().add(attachment);
        }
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
                String description = descriptionText.getText().toString().trim();
                if (TextUtils.isEmpty(description)) {
                    Toast.makeText(this, getResources().getString(R.string.please_enter_description), Toast.LENGTH_SHORT).show();
                    break;
                }
                eyfsEntry.setDescription(description);
                eyfsEntry.setNextStep(nextStepText.getText().toString().trim());
                eyfsEntry.setTrackNextStep(trackNextStep.isChecked());
                startActivity(new Intent(this, SelectEffectiveLearningActivity.class));
                finish();
                break;
        }
        return true;
    }
}
