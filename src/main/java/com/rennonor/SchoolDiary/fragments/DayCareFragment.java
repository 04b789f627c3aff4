/*
 * Edits a child's daycare enrollment and check-in and check-out times, then pushes them to the
 * server. setUpData loads the child's record from the local database into a checkbox and two
 * read-only time fields, which change only through a TimePickerDialog. The click handlers set the
 * shared isCheckIn and currentView before opening the dialog, and the time listener and text
 * watcher read them to know which field and date to update and, when an interval is invalid, to
 * revert. The update menu action sends a ChildDayCare as JSON. Success then chains a contact
 * refresh, a fetch of updated children and local database writes, and the spinner stops at the end
 * of the chain. A local broadcast can switch childId and reload the form.
 */
package com.rennonor.SchoolDiary.fragments;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.ProgressView;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.async.AttendanceTask;
import com.rennonor.SchoolDiary.async.ContactHandlerTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.dbflow.DBQuerys;
import com.rennonor.SchoolDiary.dbflow.UserInfo;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.ChildDayCare;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.pojo.Tag;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;
import com.rennonor.SchoolDiary.UserPreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to add daycare information of child
 */
public class DayCareFragment extends Fragment {

    private Long childId;
    private Context context;

    private CheckBox isInDayCare;
    private TextView txtDayCare;

    private TextView checkInText;
    private TextView checkOutText;

    private EditText tv_checkIn;
    private EditText tv_checkOut;
    private ProgressView progressView;
    private Date checkInDate, checkOutDate;
    private boolean isCheckIn;

    private SqliteHelper.DatabaseHandler db;
    private Child dayCareChild;
    private TextView currentView;
    /**
     * A field initializer runs before the constructor body, so the id is already set when the
     * constructor opens the database helper.
     */
    Long loggedInUserId = AppRennonor.getLoggedInUserId();

    public DayCareFragment(Context context, Long childId) {
        this.context = context;
        this.childId = childId;
        try {
            // If getting the helper throws, the stack trace is printed and db keeps its null
            // default.
            db = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper;
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onOptionsItemSelected receives the update action.
        setHasOptionsMenu(true);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.daycare_fragment, container, false);
        init(view);
        setUpData();
        // The watchers are attached only after setUpData fills the fields, so loading stored times
        // does not run interval validation.
        tv_checkIn.addTextChangedListener(textWatcher);
        tv_checkOut.addTextChangedListener(textWatcher);
        return view;
    }

    public void setUpData() {
        dayCareChild = db.getDayCareChildByID(childId);
        Logger.logger("dayCareChild = " + new Gson().toJson(dayCareChild));
        // An id of 0 marks a child with no daycare record, which leaves the checkbox unchecked.
        if (dayCareChild.getId() == 0) {
            isInDayCare.setCheckedImmediately(false);
        } else {
            isInDayCare.setCheckedImmediately(true);
        }
        // When a stored time is null, the matching date field keeps its earlier value, which is
        // null on first load.
        if (dayCareChild.getCheckInTime() != null) {
            checkInDate = DateUtils.getDateFromString(dayCareChild.getCheckInTime());
        }
        if (dayCareChild.getCheckOutTime() != null) {
            checkOutDate = DateUtils.getDateFromString(dayCareChild.getCheckOutTime());
        }
        tv_checkIn.setText(DateUtils.generateDefaultTimeForDayCare(context, dayCareChild.getCheckInTime()));
        tv_checkOut.setText(DateUtils.generateDefaultTimeForDayCare(context, dayCareChild.getCheckOutTime()));

    }

    public void init(View view) {
        // Registered on each view creation and unregistered in onDestroyView, so the two calls
        // must stay paired.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                new IntentFilter("send_childId_to_dayCare_fragment"));
        txtDayCare = view.findViewById(R.id.txtDayCare);
        checkInText = view.findViewById(R.id.checkInText);
        checkOutText = view.findViewById(R.id.checkOutText);
        tv_checkIn = view.findViewById(R.id.tv_checkIn);
        tv_checkOut = view.findViewById(R.id.tv_checkOut);
        isInDayCare = view.findViewById(R.id.isInDayCare);
        progressView = view.findViewById(com.rennonor.R.id.progressView);

        FontUtils.setFont(context, txtDayCare, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_LARGE);
        FontUtils.setFont(context, checkInText, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_LARGE);
        FontUtils.setFont(context, checkOutText, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_LARGE);
        FontUtils.setFont(context, tv_checkIn, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_LARGE);
        FontUtils.setFont(context, tv_checkOut, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_LARGE);

        // With no focus and no key listener, the keyboard cannot edit these fields, so their text
        // changes only through the picker or code.
        tv_checkIn.setFocusable(false);
        tv_checkIn.setKeyListener(null);
        tv_checkOut.setFocusable(false);
        tv_checkOut.setKeyListener(null);


        // When checkModule returns true, no click handlers are set, the fields stay read-only and
        // the enrollment checkbox is disabled.
        if (!Common.INSTANCE.checkModule(context, "JYTV73", loggedInUserId)) {
            tv_checkIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both flags must be set before the dialog opens, because onTimeSet and the
                    // text watcher read them to decide which field and date to change.
                    isCheckIn = true;
                    currentView = tv_checkIn;
                    chooseDate(tv_checkIn);
                }
            });

            tv_checkOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCheckIn = false;
                    currentView = tv_checkOut;
                    chooseDate(tv_checkOut);
                }
            });
            isInDayCare.setEnabled(true);
        } else {
            isInDayCare.setEnabled(false);
        }
    }

    public void chooseDate(TextView textView) {
        // The dialog opens on the time currently shown, converted from 12-hour text. The final
        // false argument shows it in 12-hour mode.
        new TimePickerDialog(context, timeSetListener, DateUtils.getHoursORMinutes(DateUtils.format12TO24(textView.getText().toString()), 11),
                DateUtils.getHoursORMinutes(DateUtils.format12TO24(textView.getText().toString()), 12), false).show();
    }

    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Only hour and minute are replaced, so the date and seconds come from now. Picking
            // 9:30 at 14:05:17 gives today at 09:30:17.
            Calendar time = Calendar.getInstance();
            time.set(Calendar.HOUR_OF_DAY, hourOfDay);
            time.set(Calendar.MINUTE, minute);
            if (isCheckIn) checkInDate = time.getTime(); else checkOutDate = time.getTime();
            // This setText fires afterTextChanged, which validates the new interval right after
            // the date has been stored.
            currentView.setText(DateUtils.format24TO12(hourOfDay, minute));
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // On an invalid interval, the edited field takes the other field's text and date,
            // which makes the interval zero. For example, with check-out at 10:00 AM, picking an
            // 11:00 AM check-in resets check-in to 10:00 AM and checkInDate to checkOutDate.
            String isFlag = isValidInterval();
            if (!isFlag.equalsIgnoreCase("Valid") && currentView != null) {
                // The watcher is detached around the revert so that the setText below does not
                // call this method again.
                currentView.removeTextChangedListener(textWatcher);
                currentView.setText(isCheckIn ? tv_checkOut.getText() : tv_checkIn.getText());
                if (isCheckIn) checkInDate = checkOutDate; else checkOutDate = checkInDate;
                currentView.addTextChangedListener(textWatcher);
                Toast.makeText(context, isFlag, Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Returns the literal "Valid" or a user-facing error message, which the watcher shows as a
     * toast. Check-out still showing the placeholder while check-in is set counts as valid. When
     * neither field shows the default time, a negative hour or minute part in the difference makes
     * the interval invalid. Any other combination is valid.
     */
    protected String isValidInterval() {
        String checkOutText = tv_checkOut.getText().toString();
        String checkInText = tv_checkIn.getText().toString();

        if (checkOutText.equalsIgnoreCase(getResources().getString(R.string.day_care_selete))
                && !checkInText.equalsIgnoreCase(getResources().getString(R.string.day_care_selete))) {
            return "Valid";
        } else if (!checkOutText.equalsIgnoreCase(getResources().getString(R.string.default_time))
                && !checkInText.equalsIgnoreCase(getResources().getString(R.string.default_time))) {
            DateUtils.TimeDifference diff = DateUtils.getTimeDiffrence(checkInText, checkOutText);
            if (diff.hours >= 0 && diff.min >= 0) {
                return "Valid";
            } else {
                return getResources().getString(R.string.check_out_time_should_be_greater_than_check_in_time);
            }
        } else {
            return "Valid";
        }
    }


    /**
     * Starts the refresh chain only after the server accepts the update. A failure shows the error
     * and ends the spinner there.
     */
    CustomListener.ResponseListener updateDayCareListener = new CustomListener.ResponseListener() {
        @Override
        public void onSuccess(String response, final long loggedInUserId) {
            TaskExecutor.execute(new ContactHandlerTask.ContactUpdateFetch(contactFetchListener, loggedInUserId));
        }

        @Override
        public void onError(String error, long loggedInUserId) {
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            progressView.stop();
            progressView.setVisibility(View.GONE);

        }
    };


    /**
     * Success stores the contacts and tags locally. Both outcomes go on to fetch updated children,
     * so that step runs even when the contact fetch fails.
     */
    private CustomListener.ContactFetchListener contactFetchListener = new CustomListener.ContactFetchListener() {
        @Override
        public void onSuccess(ArrayList<MyContact> contacts, ArrayList<Tag> tags, final long loggedInUserId) {
            List<UserInfo> list = IOUtils.getContactWithChildDetails(contacts);
            DBQuerys.addAndUpdateContact(list, context, loggedInUserId);
            db.addTags(tags, false);
            TaskExecutor.execute(new AttendanceTask.GetUpdatedChilds(childsListener, loggedInUserId));
        }

        @Override
        public void onError(String error, long loggedInUserId) {
            TaskExecutor.execute(new AttendanceTask.GetUpdatedChilds(childsListener, loggedInUserId));
        }
    };

    private CustomListener.ResponseListener childsListener = new CustomListener.ResponseListener() {
        @Override
        public void onSuccess(String response, long loggedInUserId) {

            // The response must hold "children" and "requestDateTime". If either lookup fails, the
            // exception is printed, and with no array the database is left untouched.
            ArrayList<Child> parsedChildList = new ArrayList<>();
            ArrayList<Child> dayCareChildList = new ArrayList<>();
            JSONArray array = null;
            try {
                JSONObject jsonObject = new JSONObject(response);
                array = jsonObject.getJSONArray("children");
                String time = jsonObject.getString("requestDateTime");
                // The server's request time is stored per user as the newer-than mark for later
                // child fetches.
                UserPreferenceManager.Companion.forUser(loggedInUserId, getActivity()).setChildrenTimeNewerThan(time);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (array != null && !TextUtils.isEmpty(array.toString())) {
                Gson gson = new Gson();
                try {
                    Type type = new TypeToken<List<Child>>() {
                    }.getType();
                    parsedChildList = gson.fromJson(array.toString(), type);
                    // Each parsed child is then sorted: children in daycare are collected and
                    // written in one batch, and all others have their daycare rows removed.
                    db.updateChildrenAdmin(parsedChildList);
                    for (Child child : parsedChildList) {
                        if (child.isInDayCare()) {
                            dayCareChildList.add(child);
                        }else{
                            db.removeDayCareChildren(child);
                        }
                    }
                    db.updateDayCareChildren(dayCareChildList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached whether or not parsing succeeded, so the spinner always stops at this end of
            // the chain.
            Toast.makeText(context, context.getResources().getString(R.string.profile_updated_successfully), Toast.LENGTH_LONG).show();
            progressView.stop();
            progressView.setVisibility(View.GONE);

        }

        @Override
        public void onError(String error, long loggedInUserId) {
            // Ends the chain the same way as onSuccess, without touching the database.
            Toast.makeText(context, context.getResources().getString(R.string.profile_updated_successfully), Toast.LENGTH_LONG).show();
            progressView.stop();
            progressView.setVisibility(View.GONE);
        }
    };


    @Override
    public void onDestroyView() {
        // Pairs with the registration in init, so the receiver does not outlive the view.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.action_update:
                ChildDayCare cd = new ChildDayCare();

                // A field still showing the placeholder sends a null time. Any other text sends
                // the date held in checkInDate or checkOutDate, which came from the database or
                // from the picker.
                if (!tv_checkIn.getText().toString().equalsIgnoreCase(getResources().getString(R.string.day_care_selete))) {
                    cd.setCheckInTime(DateUtils.getDateInServerFormat(checkInDate));
                } else {
                    cd.setCheckInTime(null);
                }

                if (!tv_checkOut.getText().toString().equalsIgnoreCase(getResources().getString(R.string.day_care_selete))) {
                    cd.setCheckOutTime(DateUtils.getDateInServerFormat(checkOutDate));
                } else {
                    cd.setCheckOutTime(null);
                }

                cd.setChildId(childId);
                if (isInDayCare.isChecked()) {
                    cd.setInDayCare(true);
                } else {
                    cd.setInDayCare(false);
                }
                progressView.start();
                progressView.setVisibility(View.VISIBLE);
                TaskExecutor.execute(new ContactHandlerTask.updateDayCareChild(context, updateDayCareListener, new Gson().toJson(cd), loggedInUserId));
                break;
            case android.R.id.home:
                // Returning false lets the host activity handle Up navigation.
                return false;
        }
        return true;
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The new child id comes from the "tag_ids" extra, defaulting to 0 when it is absent,
            // and the form is then reloaded for that child.
            childId = intent.getLongExtra("tag_ids", 0L);
            Logger.logger("In BroadcastReceiver = " + String.valueOf(childId));
            setUpData();
        }
    };

}
