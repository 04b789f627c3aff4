package com.rennonor.SchoolDiary.activity.v2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseFragmentActivity;
import com.rennonor.SchoolDiary.adapter.ExamReportAdapter;
import com.rennonor.SchoolDiary.async.ExamReportTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.ExamReport;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A child's exam reports (one per sub-term test); ExamReportAdapter downloads and opens a report's PDF.
 * The child comes as "ExamReport" (ChildActivity) or "child_details" (the grades section).
 */
public class ExamReportListActivity extends BaseFragmentActivity {
	private Context context;
	private RecyclerView recyclerView;
	private TextView txtNoData;
	private Child child;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout_2.exam_report_list_activity);
		child = (Child) getIntent().getSerializableExtra("ExamReport");
		if (child == null) {
			child = (Child) getIntent().getSerializableExtra("child_details");
		}
		Toolbar toolbar = findViewById(com.rennonor.R.id.toolbar);
		toolbar.setTitle(getResources().getString(R.string.exam_report));
		toolbar.setSubtitle(child.getFullName());
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);
		txtNoData = findViewById(com.rennonor.R.id.txtNoData);
		recyclerView = findViewById(com.rennonor.R.id.recyclerViewList);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		TaskExecutor.execute(new ExamReportTask.getExamReportTask(context, examReportListener, true, child.getId(), loggedInUserId));
	}

	CustomListener.StringListener examReportListener = new CustomListener.StringListener() {
		@Override
		public void onSuccess(String response, long userId) {
			List<ExamReport> reports = new ArrayList<>();
			if (response != null && !TextUtils.isEmpty(response)) {
				Type type = new TypeToken<List<ExamReport>>() {
				}.getType();
				reports = new Gson().fromJson(response, type);
			}
			recyclerView.setAdapter(new ExamReportAdapter(context, reports, child, loggedInUserId));
			txtNoData.setVisibility(reports.isEmpty() ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onError(String error) {
			Toast.makeText(context, error != null ? error : getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onUnauthorized() {
			Toast.makeText(context, getResources().getString(R.string.unauthorized_access), Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}
}
