package com.rennonor.SchoolDiary.activity.observation;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseFragmentActivity;
import com.rennonor.SchoolDiary.adapter.ObservationImageAdapter;
import com.rennonor.SchoolDiary.pojo.EYFSEntry;

/** An observation's ("tag_ids", an EYFSEntry) pictures, one under the other (ObservationImageAdapter). */
public class ObservationsImageViewActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout_2.daycare_photos_preview_activity);
		EYFSEntry entry = (EYFSEntry) getIntent().getSerializableExtra("tag_ids");
		Toolbar toolbar = findViewById(com.rennonor.R.id.toolbar);
		toolbar.setTitle(getResources().getString(R.string.photos_preview));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);
		RecyclerView recyclerView = findViewById(com.rennonor.R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(new ObservationImageAdapter(this, entry.getAttachments(), entry.getStatus().getValue()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}
}
