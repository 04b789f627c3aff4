package com.rennonor.SchoolDiary.activity.v2;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.adapter.AttendanceTypeAdapter;
import com.rennonor.SchoolDiary.adapter.StaffAttendanceAdapter;
import com.rennonor.SchoolDiary.async.AttendanceTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.listener.RecyclerItemClickListener;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.pojo.StaffAttendanceResponse;
import com.rennonor.SchoolDiary.services.models.AttendanceTypesResponse;
import com.rennonor.SchoolDiary.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The school's staff with their attendance of a day (GET staffattendance/{day}); a tap on one of them marks
 * present, absent, late arrival, half day or leave, with the school's attendance type for staff where it has
 * some for that mode (POST staffattendance).
 */
public class StaffAttendanceActivity extends AppCompatActivity {

    static final String[] MODES = {"present", "absent", "lateArrival", "halfDay", "leave"};

    private final long loggedInUserId = AppRennonor.getLoggedInUserId();
    private final Calendar calendar = Calendar.getInstance();
    private StaffAttendanceAdapter adapter;
    private ArrayList<MyContact> staffList;
    private TextView txtDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_attendance);
        SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper;
        txtDate = findViewById(R.id.txtDate);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        txtDate.setOnClickListener(v -> new DatePickerDialog(this, (picker, year, month, day) -> {
            calendar.set(year, month, day);
            loadAttendance();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show());

        staffList = db.getAllContacts("SELECT  * FROM UserInfo WHERE role != 'user'");
        adapter = new StaffAttendanceAdapter(this, staffList);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position != RecyclerView.NO_POSITION)
                    showModes(adapter.getUserIdFromProsition(position));
            }

            @Override
            public void onItemLongPress(View childView, int position) {
            }
        }));

        ((AppRennonor) getApplication()).getDataTasksComponent().getAttendanceServiceTask().getAttendanceTypes(loggedInUserId, null);
        loadAttendance();
    }

    private void loadAttendance() {
        String day = DateUtils.getDaycareDate(calendar);
        txtDate.setText(day);
        for (MyContact staff : staffList) {
            staff.setAttendanceMode(null);
            staff.setStaffAttendanceResponse(null);
        }
        adapter.notifyDataSetChanged();
        TaskExecutor.execute(new AttendanceTask.GetStaffAttendance(new CustomListener.ResponseListener() {
            @Override
            public void onSuccess(String response, long userId) {
                if (day.equals(DateUtils.getDaycareDate(calendar))) staffAttendanceListener.onSuccess(response, userId);
            }

            @Override
            public void onError(String error, long userId) {
                if (day.equals(DateUtils.getDaycareDate(calendar))) staffAttendanceListener.onError(error, userId);
            }
        }, day, loggedInUserId));
    }

    private final CustomListener.ResponseListener staffAttendanceListener = new CustomListener.ResponseListener() {
        @Override
        public void onSuccess(String response, long userId) {
            ArrayList<StaffAttendanceResponse> attendances = new Gson().fromJson(response,
                    new TypeToken<ArrayList<StaffAttendanceResponse>>() {}.getType());
            if (attendances == null) return;
            for (StaffAttendanceResponse attendance : attendances) {
                adapter.updateMode(attendance.getStaffId(), attendance.getMode(), attendance.getAttendanceModeType());
            }
        }

        @Override
        public void onError(String error, long userId) {
            Toast.makeText(StaffAttendanceActivity.this, error != null ? error : getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
        }
    };

    private void showModes(long staffId) {
        String[] labels = getResources().getStringArray(R.array.staff_attendance_modes);
        new AlertDialog.Builder(this)
                .setTitle(R.string.staff_attendance)
                .setItems(labels, (dialog, which) -> showTypes(staffId, MODES[which]))
                .show();
    }

    /** The school's attendance types for staff of the mode; with none the mode is marked alone. */
    private void showTypes(long staffId, String mode) {
        ArrayList<AttendanceTypesResponse> types = new ArrayList<>();
        ArrayList<AttendanceTypesResponse> allTypes = UserPreferenceManager.Companion.forUser(loggedInUserId, this).getAttendanceTypesData();
        if (allTypes != null) {
            for (AttendanceTypesResponse type : allTypes) {
                if (type.getAttendanceMode().equals(mode) && type.getAttendanceTypeFor().equals("staff")) types.add(type);
            }
        }
        if (types.isEmpty()) {
            postAttendance(staffId, mode, 0L, null);
            return;
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new AttendanceTypeAdapter(this, types));
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.staff_attendance).setView(listView).create();
        listView.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            postAttendance(staffId, mode, types.get(position).getId(), types.get(position).getAttendanceType());
        });
        dialog.show();
    }

    private void postAttendance(long staffId, String mode, long attendanceModeTypeId, String attendanceModeType) {
        TaskExecutor.execute(new AttendanceTask.PostStaffAttendance(this, new CustomListener.SingleStaffAttendancePostListener() {
            @Override
            public void onSuccess(String response, Long userId, String mode) {
                adapter.updateMode(userId, mode, attendanceModeType);
            }

            @Override
            public void onError(String error) {
                Toast.makeText(StaffAttendanceActivity.this, error != null ? error : getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            }
        }, staffId, mode, (Calendar) calendar.clone(), attendanceModeTypeId, loggedInUserId));
    }
}
