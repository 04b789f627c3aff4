/*
 * Hosts CustomDocsFragment for the document type named in "tag_ids", which also becomes the title,
 * and returns the fragment's selection when Done is tapped.
 */
package com.rennonor.SchoolDiary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.fragments.CustomDocsFragment;

import java.util.ArrayList;

/**
 * The document picker (action com.rennonor.ACTION_DOC_MULTIPLE_PICK): the device's files of the type in "tag_ids"
 * ("PDF" or "Audio", CustomDocsFragment); Done hands the picked ones back as "selected_array".
 */
public class CustomDocsActivity extends AppCompatActivity {

    private CustomDocsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_docs);
        String docType = getIntent().getStringExtra("tag_ids");
        setTitle(docType);
        fragment = new CustomDocsFragment(this, docType);
        // replace keeps a single fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                // Copied into an ArrayList so it goes in as a Serializable extra; the caller reads
                // "selected_array" from the RESULT_OK data.
                data.putExtra("selected_array", new ArrayList<>(fragment.getAllSelectedFile()));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
