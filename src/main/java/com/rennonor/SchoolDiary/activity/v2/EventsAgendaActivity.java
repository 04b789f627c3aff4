/*
 * Loads one month of events from the server, merges the four event kinds into one date-sorted
 * list, and lets staff approve, delete and create events. The month field, always on the first
 * day, drives each load: onResume and the previous and next buttons call loadEvents, whose success
 * listener rebuilds agendaList and the events map. Then, for an approver role with the module
 * enabled, it asks for the month's pending events and appends them. loadSeq ties each pending
 * request to the load that sent it. Parents (role "user") get no add button, no delete and no
 * recipients screen.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v3.SelectGradeOrContactActivity;
import com.rennonor.SchoolDiary.adapter.EventsAgendaAdapter;
import com.rennonor.SchoolDiary.async.EventsTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.AgendaModel;
import com.rennonor.SchoolDiary.pojo.EventDetails;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.IOUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * The events of a month (GET events?startDate&endDate): school, grade, parent and staff events by day, their
 * attachments, approval of pending ones (events/pending, for an approver: EventsAgendaAdapter). A grade or parent
 * event opens its recipients; staff delete an event with a long press and create one from the add button, for the
 * days picked from and to. A push or a
 * notification of an event opens the month of its day ("DateIntent", milliseconds).
 */
public class EventsAgendaActivity extends AppCompatActivity {

    private final long loggedInUserId = AppRennonor.getLoggedInUserId();
    private final Calendar month = Calendar.getInstance();
    /**
     * Rows shown by the adapter, which shares this list; rebuilt on each load and appended to by
     * pending events.
     */
    private final ArrayList<AgendaModel> agendaList = new ArrayList<>();
    /**
     * Full events by id, kept for the recipients screen; an id added twice keeps the last event.
     */
    private final HashMap<Long, EventDetails.EventBase> events = new HashMap<>();
    private SqliteHelper.DatabaseHandler db;
    private EventsAgendaAdapter adapter;
    private TextView txtMonth, txtNoEvents;
    private boolean isParent;
    /**
     * Counts loads; a pending reply is used only if no newer load has started since its request
     * was sent.
     */
    private int loadSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_agenda);
        db = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper;
        isParent = UserPreferenceManager.Companion.forUser(loggedInUserId, this).getUserRole().equalsIgnoreCase("user");
        // A push opens the month of its "DateIntent" day, falling back to now when the extra is
        // missing.
        if (getIntent().getBooleanExtra("FROM_PUSH", false))
            month.setTimeInMillis(getIntent().getLongExtra("DateIntent", month.getTimeInMillis()));
        // Day 1 makes month the start date of every request and the day the add button's first
        // picker opens on.
        month.set(Calendar.DAY_OF_MONTH, 1);

        txtMonth = findViewById(R.id.txtMonth);
        txtNoEvents = findViewById(R.id.txtNoEvents);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.btnPrevious).setOnClickListener(v -> { month.add(Calendar.MONTH, -1); loadEvents(); });
        findViewById(R.id.btnNext).setOnClickListener(v -> { month.add(Calendar.MONTH, 1); loadEvents(); });
        View btnAdd = findViewById(R.id.btnAdd);
        btnAdd.setVisibility(isParent ? View.GONE : View.VISIBLE);
        // The to-picker opens on the picked from-day; end_date is clamped to at least the start,
        // e.g. from the 10th to the 8th sends both as the 10th; DATE and start_date both carry the
        // first day.
        btnAdd.setOnClickListener(v -> pickDate(R.string.from, month, start -> pickDate(R.string.to, start, end ->
                startActivity(new Intent(this, SelectGradeOrContactActivity.class)
                        .putExtra("DATE", start.getTimeInMillis())
                        .putExtra("start_date", start.getTimeInMillis())
                        .putExtra("end_date", Math.max(end.getTimeInMillis(), start.getTimeInMillis()))))));

        ListView listView = findViewById(R.id.listView);
        adapter = new EventsAgendaAdapter(this, R.layout_2.agenda_list_item, agendaList, loggedInUserId);
        adapter.setActivity(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> showRecipients(agendaList.get(position)));
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            AgendaModel model = agendaList.get(position);
            // Returning false leaves a parent's or a birthday's long press unhandled, so no dialog
            // opens.
            if (isParent || model.getEventType().equalsIgnoreCase("birthday")) return false;
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.delete_event_question)
                    .setPositiveButton(R.string.delete, (dialog, which) -> deleteEvent(model))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            return true;
        });
    }

    /** The event's first or last day, picked from the given one. */
    private void pickDate(int title, Calendar from, androidx.core.util.Consumer<Calendar> picked) {
        DatePickerDialog dialog = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) -> {
            Calendar day = Calendar.getInstance();
            // Midnight with zero milliseconds, so the day's millisecond value does not depend on
            // when it was picked.
            day.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
            day.set(Calendar.MILLISECOND, 0);
            picked.accept(day);
        }, from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(title);
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadEvents();
    }

    private void loadEvents() {
        // Bumped before the request so a pending reply tied to an earlier load is dropped.
        loadSeq++;
        txtMonth.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        Calendar last = (Calendar) month.clone();
        // last is the month's final day, e.g. 29 for a leap-year February and 30 for April, so the
        // range covers the whole month.
        last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
        String suffix = "?startDate=" + DateUtils.getDaycareDate(month) + "&endDate=" + DateUtils.getDaycareDate(last);
        TaskExecutor.execute(new EventsTask.GetEvents(eventsListener, suffix, loggedInUserId));
    }

    private final CustomListener.ResponseListener eventsListener = new CustomListener.ResponseListener() {
        @Override
        public void onSuccess(String response, long userId) {
            EventDetails details = IOUtils.getCustomEventDetails(db, new Gson().fromJson(response, EventDetails.class));
            // Both collections are cleared first, so a reload or a month change keeps no rows from
            // before.
            agendaList.clear();
            events.clear();
            if (details != null) {
                add(details.getSchoolEvents(), "SchoolEvent");
                add(details.getGradeEvents(), "GradeEvent");
                add(details.getParentEvents(), "ParentEvent");
                add(details.getStaffEvents(), "staff_event");
            }
            show();
            UserPreferenceManager user = UserPreferenceManager.Companion.forUser(loggedInUserId, EventsAgendaActivity.this);
            // Pending events are requested only when the module check passes and the role is
            // branchAdmin or coordinator, and only after show, so the month's events appear
            // without waiting for them.
            if (Common.INSTANCE.checkModule(EventsAgendaActivity.this, "G7W64J", loggedInUserId)
                    && ("branchAdmin".equals(user.getUserRole()) || "coordinator".equals(user.getUserRole()))) {
                // seq captures this load; if the month changes before the reply, loadSeq has moved
                // on and onSuccess ignores the reply.
                final int seq = loadSeq;
                TaskExecutor.execute(new EventsTask.PendingApprovalTask(EventsAgendaActivity.this, new CustomListener.StringListener() {
                    @Override
                    public void onSuccess(String response, long userId) {
                        if (seq == loadSeq) pendingListener.onSuccess(response, userId);
                    }

                    @Override
                    public void onError(String error) {
                        // Errors and unauthorized replies are forwarded whatever the sequence;
                        // pendingListener ignores both.
                        pendingListener.onError(error);
                    }

                    @Override
                    public void onUnauthorized() {
                        pendingListener.onUnauthorized();
                    }
                }, false, 0L, false,
                        DateUtils.getDaycareDate(month), loggedInUserId));
            }
        }

        @Override
        public void onError(String error, long userId) {
            Toast.makeText(EventsAgendaActivity.this, error != null ? error : getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
        }
    };

    /** The month's events waiting for an approver, shown with their approve and reject buttons. */
    private final CustomListener.StringListener pendingListener = new CustomListener.StringListener() {
        @Override
        public void onSuccess(String response, long userId) {
            EventDetails details = IOUtils.getCustomEventDetails(db, new Gson().fromJson(response, EventDetails.class));
            if (details == null) return;
            // Added without clearing, so pending events join the month's loaded events and show
            // re-sorts them together.
            add(details.getSchoolEvents(), "SchoolEvent");
            add(details.getGradeEvents(), "GradeEvent");
            add(details.getParentEvents(), "ParentEvent");
            add(details.getStaffEvents(), "staff_event");
            show();
        }

        @Override
        public void onError(String error) {
        }

        @Override
        public void onUnauthorized() {
        }
    };

    private void show() {
        // Sorted by each row's date-time value, so pending events fall in by date instead of
        // staying at the end.
        Collections.sort(agendaList, (a, b) -> a.getDateTime().compareTo(b.getDateTime()));
        txtNoEvents.setVisibility(agendaList.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void add(ArrayList<? extends EventDetails.EventBase> list, String eventType) {
        // A category missing from the response is skipped.
        if (list == null) return;
        for (EventDetails.EventBase event : list) {
            Calendar day = Calendar.getInstance();
            day.setTime(DateUtils.getDateFromString(event.getDateTime()));
            // Each row carries its type tag, which the click and long-press handlers check, plus
            // the day of month and the month name in the default locale, read from the event's
            // date-time string.
            agendaList.add(new AgendaModel(event.getEventId(), eventType, event.getDescription(), event.getEventStatus(),
                    event.getDateTime(), String.valueOf(day.get(Calendar.DAY_OF_MONTH)),
                    new SimpleDateFormat("MMMM").format(day.getTime()), event.isHoliday(), event.getAttachment()));
            events.put(event.getEventId(), event);
        }
    }

    /** A grade event's grades or a parent or staff event's people. */
    private void showRecipients(AgendaModel model) {
        EventDetails.EventBase event = events.get(model.getEventId());
        // Nothing opens for parents, for school events, or for an id that is not in the map.
        if (event == null || isParent || model.getEventType().equals("SchoolEvent")) return;
        // Grade events get the grade title; parent and staff events both get the parent title.
        startActivity(new Intent(this, EventDetailActivity.class)
                .putExtra("TITLE", model.getEventType().equals("GradeEvent") ? getString(R.string.grade_event) : getString(R.string.parent_event))
                .putExtra("OBJECT", new Gson().toJson(event)));
    }

    private void deleteEvent(AgendaModel model) {
        TaskExecutor.execute(new EventsTask.DeleteEvent(new CustomListener.ResponseListener() {
            @Override
            public void onSuccess(String response, long userId) {
                // The row is removed locally only after the server reports success; the remaining
                // rows keep their order, so no re-sort is needed.
                agendaList.remove(model);
                events.remove(model.getEventId());
                txtNoEvents.setVisibility(agendaList.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error, long userId) {
                Toast.makeText(EventsAgendaActivity.this, error != null ? error : getString(R.string.please_check_network_connection), Toast.LENGTH_SHORT).show();
            }
        }, model.getEventId(), loggedInUserId));
    }
}
