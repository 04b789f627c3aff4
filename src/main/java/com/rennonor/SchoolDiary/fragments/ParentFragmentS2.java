/*
 * Second step of a child-and-parent profile editing form: fills the inputs from profiles passed in
 * before the view is built, collects day-care check-in and check-out times, enrollment and parent
 * dates, an alternate phone country code and bus routes, then folds everything into the shared
 * updateUser object. Time and date pickers write into the fields through listeners that share
 * state (isCheckIn, currentView, selectedDateFor) set by whichever click opened them. A
 * TextWatcher on both time fields runs isValidInterval after every change and reverts an edit that
 * makes the interval invalid. Both the Previous button and the update menu action call update()
 * first and then pass updateUser to the host activity through OnCallBackReceived.
 */
package com.rennonor.SchoolDiary.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.rey.material.widget.Button;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.ProgressView;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.adapter.CountryCodeAdapter;
import com.rennonor.SchoolDiary.adapter.RoutesSpinnerAdapter;
import com.rennonor.SchoolDiary.async.ContactHandlerTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.CountryCode;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.pojo.Profile;
import com.rennonor.SchoolDiary.pojo.ProfileData;
import com.rennonor.SchoolDiary.pojo.Route;
import com.rennonor.SchoolDiary.pojo.UpdateUser;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Screen fragment; the host activity must implement OnCallBackReceived for the previous and update
 * actions to reach it, and parentRole, parentProfileTemp and childProfileTemp must be set before
 * the view is first created to take effect.
 */
public class ParentFragmentS2 extends Fragment {


    /**
     * Form inputs; the "mothers" and "guardians" name groups are relabelled by setHint and routed
     * by update() according to parentRole, so they do not always hold the mother's or guardian's
     * name.
     */
    private TextInputEditText textMothersFirstName, textMothersMiddleName, textMothersLastName, textAadharNumber, textESMS,
            textEnrollmentDate, textGuardiansFirstName, textGuardiansMiddleName, textGuardiansLastName, textParentDOB, textParentAlternatePhone,
            textCountryCodeAlternate, pinText, flatNoText, cityText, landmarkText, stateText, colonyText, textCountryCode,textSSSM;
    private RoutesSpinnerAdapter routesSpinnerAdapter;
    private TextInputLayout mothersFirstNameInputLayout, guardiansFirstNameInputLayout, guardiansLastNameInputLayout, mothersLastNameInputLayout, aadharInputLayout;
    /**
     * Routes shown in both spinners; index 0 is a placeholder inserted in init, so a spinner
     * position maps directly to an index here.
     */
    List<Route> allRoutes = new ArrayList<>();
    private CheckBox isInDayCare;
    private SqliteHelper.DatabaseHandler db;
    private TextInputEditText countryCodeEditView;
    private Spinner rootSpinnerIn, rootSpinnerOut;
    /**
     * Last times picked in the time dialog, both on the same fixed day; update() converts them for
     * the server unless the matching field still shows the "select" placeholder.
     */
    private Date checkInDate, checkOutDate;
    public Context context;
    private ImageView enrollmentNumber;
    private TextView checkInText, checkOutText, textTransportProfileType, textAddress, txtDayCare, inRoute, outRoute;
    private EditText tv_checkIn, tv_checkOut;
    private Calendar dateTime;
    /**
     * Either "Parent" or "Enrollment", set by the field click just before chooseDate so
     * updateLabel knows which field receives the picked date.
     */
    private String selectedDateFor;
    /**
     * Role of the primary parent; it decides both the hints in setHint and which profile the two
     * name groups are written into by update().
     */
    public UpdateUser.PrimaryParent parentRole;
    /**
     * Profiles supplied by the caller; setUpData reads them only when childProfileTemp is
     * non-null, and then reads parentProfileTemp as well.
     */
    public ProfileData parentProfileTemp, childProfileTemp;
    /**
     * Assigned in onAttach only when the attaching context implements the interface.
     */
    private OnCallBackReceived onCallBackReceived;
    /**
     * Kept across view recreations so the layout is inflated and the listeners are registered only
     * once.
     */
    private View rootView;
    /**
     * Which time field the time dialog is editing; set together with currentView by the field's
     * click listener and read by onTimeSetListener and the TextWatcher.
     */
    private boolean isCheckIn;
    private TextView currentView;
    private Button previousButton;
    private ProgressView progressView;
    private List<CountryCode> countryCodes = new ArrayList<>();
    /**
     * Read once, when the fragment object is created, and used for the database helper, module
     * checks and the enrollment-number task.
     */
    Long loggedInUserId=AppRennonor.getLoggedInUserId();

    public ParentFragmentS2(){
    }

    /**
     * Stores a context for early use; onAttach replaces it with the attaching context anyway.
     */
    public ParentFragmentS2(Context context){
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onOptionsItemSelected receives the update action.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // On later calls the cached view is returned unchanged, so fields keep what the user typed
        // and the TextWatcher is not added a second time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.parent_fragment_s2, container, false);
            init(rootView);
            setUpData();
            // The watcher is added after setUpData so that filling the form does not trigger
            // interval checks.
            tv_checkIn.addTextChangedListener(textWatcher);
            tv_checkOut.addTextChangedListener(textWatcher);
        }
        return rootView;
    }


    /**
     * Shows the progress indicator while listeners are attached and stored profile values are
     * copied into the form, then hides it; all of this runs synchronously.
     */
    private void setUpData() {
        progressView.start();
        progressView.setVisibility(View.VISIBLE);
        textCountryCodeAlternate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Remembers which field the country-code dialog should write into before it opens.
                countryCodeEditView=textCountryCodeAlternate;
                getAllCountryCode();

            }
        });

        /* Enrollment date listener*/
        textEnrollmentDate.setOnClickListener(v -> {
            selectedDateFor = "Enrollment";
            chooseDate();
        });

        /* Date listener using DatePickerDialog*/
        textParentDOB.setOnClickListener(v -> {
            selectedDateFor = "Parent";
            chooseDate();
        });
        // Both profiles are applied only together; a null childProfileTemp leaves the form at the
        // defaults set in init.
        if (childProfileTemp != null) {
            setUpChildData(childProfileTemp);
            setUpParentData(parentProfileTemp);
        }

        progressView.stop();
        progressView.setVisibility(View.GONE);

    }

    @SuppressLint("SetTextI18n")
    private void setUpParentData(ProfileData profile) {
        textParentDOB.setText(profile.getDob());
        // Without an alternate phone only the date of birth is filled.
        if (profile.getAlternatePhone() == null) return;
        if (profile.getAlternatePhone().getNationalNumber() != 0) {
            textParentAlternatePhone.setText("" + profile.getAlternatePhone().getCountryCode());
            textParentAlternatePhone.setText(profile.getAlternatePhone().getNationalNumber() + "");
        }

        if (profile.getAlternatePhone().getCountryCode() != 0) {
            // The stored country code is numeric, so a "+" is added in front, e.g. 91 becomes
            // "+91"; update() strips this first character again.
            textCountryCodeAlternate.setText("+"+profile.getAlternatePhone().getCountryCode());
        }

    }

    /**
     * Fills the enrollment number and enrollment date from the stored child profile.
     */
    private void setUpChildData(ProfileData child) {
        textESMS.setText(child.getEnrollmentNumber());
        textEnrollmentDate.setText(child.getEnrollmentDate());
        textEnrollmentDate.setText(child.getEnrollmentDate());
    }

    /**
     * Binds the views, sets fonts, opens the database handle and configures which fields are
     * editable; context must already be set, which onAttach ensures before onCreateView.
     */
    private void init(View view) {
        textEnrollmentDate = view.findViewById(R.id.textEnrollmentDate);
        textESMS = view.findViewById(R.id.textESMS);
        textMothersFirstName = view.findViewById(R.id.textMothersFirstName);
        textMothersMiddleName = view.findViewById(R.id.textMothersMiddleName);
        textMothersLastName = view.findViewById(R.id.textMothersLastName);
        textAadharNumber = view.findViewById(R.id.textAadharNumber);
        textSSSM = view.findViewById(R.id.textSSSM);
        enrollmentNumber = view.findViewById(R.id.enrollmentNumberIcon);
        textGuardiansLastName = view.findViewById(R.id.textGuardiansLastName);
        textGuardiansFirstName = view.findViewById(R.id.textGuardiansFirstName);
        textGuardiansMiddleName = view.findViewById(R.id.textGuardiansMiddleName);
        pinText = view.findViewById(R.id.pinText);
        flatNoText = view.findViewById(R.id.flatNoText);
        cityText = view.findViewById(R.id.cityText);
        landmarkText = view.findViewById(R.id.landmarkText);
        colonyText = view.findViewById(R.id.colonyText);
        stateText = view.findViewById(R.id.stateText);
        textParentDOB = view.findViewById(R.id.textParentDOB);
        textCountryCodeAlternate = view.findViewById(R.id.textCountryCodeAlternate);
        textParentAlternatePhone = view.findViewById(R.id.textParentAlternatePhone);
        rootSpinnerIn = view.findViewById(R.id.rootSpinnerIn);
        rootSpinnerOut = view.findViewById(R.id.rootSpinnerOut);
        textCountryCodeAlternate = view.findViewById(R.id.textCountryCodeAlternate);
        textParentAlternatePhone = view.findViewById(R.id.textParentAlternatePhone);
        mothersFirstNameInputLayout = view.findViewById(R.id.mothersFirstNameInputLayout);
        mothersLastNameInputLayout = view.findViewById(R.id.mothersLastNameInputLayout);
        guardiansFirstNameInputLayout = view.findViewById(R.id.guardiansFirstNameInputLayout);
        guardiansLastNameInputLayout = view.findViewById(R.id.guardiansLastNameInputLayout);
        aadharInputLayout = view.findViewById(R.id.aadharInputLayout);
        textTransportProfileType = view.findViewById(R.id.textTransportProfileType);
        textAddress = view.findViewById(R.id.textAddress);
        progressView = view.findViewById(R.id.progressView);
        txtDayCare = view.findViewById(R.id.txtDayCare);
        checkInText = view.findViewById(R.id.checkInText);
        checkOutText = view.findViewById(R.id.checkOutText);
        tv_checkIn = view.findViewById(R.id.tv_checkIn);
        tv_checkOut = view.findViewById(R.id.tv_checkOut);
        isInDayCare = view.findViewById(R.id.isInDayCare);
        inRoute = view.findViewById(R.id.inRoute);
        outRoute = view.findViewById(R.id.outRoute);
        previousButton = view.findViewById(R.id.previousButton);

        // These two fields only open pickers: no focus and no key listener means they cannot be
        // typed into.
        textCountryCodeAlternate.setFocusable(false);
        textCountryCodeAlternate.setKeyListener(null);

        textParentDOB.setFocusable(false);
        textParentDOB.setKeyListener(null);

        /*FONT SIZE*/
        FontUtils.setFont(context, textEnrollmentDate, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, textAadharNumber, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, textSSSM, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, textESMS, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, textMothersFirstName, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, textMothersLastName, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, textGuardiansFirstName, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, textParentDOB, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, textGuardiansLastName, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, textCountryCodeAlternate, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, textParentAlternatePhone, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, textAddress, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_LARGE);
        FontUtils.setFont(context, txtDayCare, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_LARGE);
        FontUtils.setFont(context, checkInText, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_LARGE);
        FontUtils.setFont(context, checkOutText, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_LARGE);
        FontUtils.setFont(context, tv_checkIn, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_LARGE);
        FontUtils.setFont(context, tv_checkIn, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_LARGE);
        FontUtils.setFont(context, inRoute, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_LARGE);
        FontUtils.setFont(context, outRoute, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_LARGE);

        // Get database instance
        db = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper;


        // Working calendar that dateSetListener updates and updateLabel formats.
        dateTime = Calendar.getInstance();
        dateTime.setTimeZone(TimeZone.getDefault());

        // Default dial code shown before any profile data or dialog choice replaces it.
        textCountryCodeAlternate.setText("+91");

        // When this module check passes, the alternate phone, its country code, the enrollment
        // number and both time fields are made read-only and the day-care box is disabled below.
        if (Common.INSTANCE.checkModule(context, "JYTV73", loggedInUserId)) {

            textCountryCodeAlternate.setFocusable(false);
            textCountryCodeAlternate.setClickable(false);
            textCountryCodeAlternate.setKeyListener(null);

            textESMS.setFocusable(false);
            textESMS.setClickable(false);
            textESMS.setKeyListener(null);

            textParentAlternatePhone.setFocusable(false);
            textParentAlternatePhone.setClickable(false);
            textParentAlternatePhone.setKeyListener(null);

            tv_checkIn.setFocusable(false);
            tv_checkIn.setKeyListener(null);

            tv_checkOut.setFocusable(false);
            tv_checkOut.setKeyListener(null);

        }
        // Only without the module are the time fields given click listeners that open the time
        // picker, so with the module the times cannot be changed here.
        if (!Common.INSTANCE.checkModule(context, "JYTV73", loggedInUserId)) {

            tv_checkIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCheckIn = true;
                    currentView = tv_checkIn;
                    chooseDateForDayCare(tv_checkIn);

                }
            });
            tv_checkOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCheckIn = false;
                    currentView = tv_checkOut;
                    chooseDateForDayCare(tv_checkOut);
                }
            });

            // The day-care box follows the same module check as the time fields.
            isInDayCare.setEnabled(true);

        } else {
            isInDayCare.setEnabled(false);
        }


        // Routes come from the local database of the logged-in user.
        allRoutes = db.getAllRoute();

        Route route = new Route();
        route.setName(context.getResources().getString(R.string.selete_route));

        // The placeholder at index 0 is what update() treats as "no route chosen".
        allRoutes.add(0, route);


        // One adapter serves both spinners, so both list the same routes in the same order.
        routesSpinnerAdapter = new RoutesSpinnerAdapter(context, allRoutes);
        rootSpinnerIn.setAdapter(routesSpinnerAdapter);
        rootSpinnerOut.setAdapter(routesSpinnerAdapter);

        enrollmentNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the enrollment-number request through TaskExecutor; the result arrives in
                // esmsNumberListener, which writes it into textESMS.
                TaskExecutor.execute(new ContactHandlerTask.GetEnrollmentNumber(context, esmsNumberListener,loggedInUserId));
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the form into updateUser first so the host receives current values,
                // with status 0 and isPrevious true.
                update();
                onCallBackReceived.updateV2(updateUser, 0, true);
            }
        });

    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is left unhandled here (false); the update action builds updateUser, notifies the
        // host with status 1 and isPrevious false, and then falls through to the superclass result
        // because its case neither breaks nor returns.
        switch (item.getItemId()) {

            case android.R.id.home: {
                return false;
            }

            case R.id.action_update: {
                update();
                onCallBackReceived.updateV2(updateUser, 1, false);
            }

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens a 12-hour time picker seeded with the time currently in the given field, converted to
     * 24-hour form by DateUtils; the picked time comes back to onTimeSetListener.
     */
    public void chooseDateForDayCare(TextView editText) {

        int startTimehour = DateUtils.getHoursORMinutes(DateUtils.format12TO24(editText.getText().toString()), 11);
        int startTimeMinutes = DateUtils.getHoursORMinutes(DateUtils.format12TO24(editText.getText().toString()), 12);
        TimePickerDialog time = new TimePickerDialog(context, onTimeSetListener, startTimehour, startTimeMinutes, false);
        time.show();
    }


    //defining the onTimeSetListener
    TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int i, int i1) {

            Calendar datetime = Calendar.getInstance();
            datetime.set(Calendar.HOUR_OF_DAY, i);
            datetime.set(Calendar.MINUTE, i1);
            // Year, month and day are fixed so that checkInDate and checkOutDate differ only by
            // time of day.
            datetime.set(Calendar.YEAR, 2001);
            datetime.set(Calendar.MONTH, 1);
            datetime.set(Calendar.DAY_OF_MONTH, 1);


            if (isCheckIn)
                checkInDate = datetime.getTime();
            else
                checkOutDate = datetime.getTime();

            // Writing the text fires the TextWatcher, which may revert this change if the interval
            // becomes invalid.
            currentView.setText(DateUtils.format24TO12(i, i1));

        }
    };

    /* Triggered the Date Picker dialog*/
    public void chooseDate() {
        // Opens a date picker starting at today; the result is handled by dateSetListener and
        // written into the field named by selectedDateFor.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePicker = new DatePickerDialog(context,
                dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.show();
    }


    /*DATE listener*/
    DatePickerDialog.OnDateSetListener dateSetListener = (view, year, month, dayOfMonth) -> {
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(year, month, dayOfMonth);
        Calendar currentDate = Calendar.getInstance();
        // Both calendars carry the current time of day and currentDate is created after
        // selectedDate, so picking today passes while picking tomorrow is rejected.
        if (currentDate.before(selectedDate)) {
            Toast.makeText(context, R.string.msg_invalid_date_signup, Toast.LENGTH_SHORT).show();
        } else {
            dateTime.set(Calendar.YEAR, year);
            dateTime.set(Calendar.MONTH, month);
            dateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }
    };

    /*SETTING DATE IN DATE VIEW*/
    private void updateLabel() {
        // Formats dateTime into the field chosen by the last click; any other value of
        // selectedDateFor changes nothing.
        switch (selectedDateFor) {
            case "Parent":
                textParentDOB.setText(DateUtils.getCommentDate(dateTime.getTime()));

                break;
            case "Enrollment":
                textEnrollmentDate.setText(DateUtils.getCommentDate(dateTime.getTime()));
                break;
        }
    }

    /**
     * Implemented by the host activity; status is 0 from the Previous button and 1 from the update
     * menu action.
     */
    public interface OnCallBackReceived {
        void updateV2(UpdateUser updateUser, int status, boolean isPrevious);
    }


    /**
     * Returns false and shows an error on the layout when the trimmed first name is empty,
     * otherwise clears the error and returns true.
     */
    private boolean validateMothersFirstName() {
        if (TextUtils.isEmpty(textMothersFirstName.getText().toString().trim())) {
            mothersFirstNameInputLayout.setError(context.getResources().getString(R.string.please_enter_parent_first_name));
            return false;
        } else {
            mothersFirstNameInputLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same empty check as the first name, for the last name field.
     */
    private boolean validateMothersLastName() {
        if (TextUtils.isEmpty(textMothersLastName.getText().toString().trim())) {
            mothersLastNameInputLayout.setError(context.getResources().getString(R.string.please_enter_parent_last_name));
            return false;
        } else {
            mothersLastNameInputLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Returns false and shows an error when the trimmed guardian first name is empty.
     */
    private boolean validateGuardiansFirstName() {
        if (TextUtils.isEmpty(textGuardiansFirstName.getText().toString().trim())) {
            guardiansFirstNameInputLayout.setError(context.getResources().getString(R.string.please_enter_parent_first_name));
            return false;
        } else {
            mothersFirstNameInputLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Returns false and shows an error when the trimmed guardian last name is empty.
     */
    private boolean validateGuardiansLastName() {
        if (TextUtils.isEmpty(textGuardiansLastName.getText().toString().trim())) {
            mothersLastNameInputLayout.setError(context.getResources().getString(R.string.please_enter_parent_last_name));
            return false;
        } else {
            mothersLastNameInputLayout.setErrorEnabled(false);
        }
        return true;
    }


    /**
     * Accepts only exactly 12 characters; e.g. an 11-character entry sets an error on the layout;
     * nothing is returned.
     */
    private void validateAadhar() {
        if (!(textAadharNumber.getText().length() == 12)) {
            aadharInputLayout.setError(context.getResources().getString(R.string.please_enter_valid_phone_number));
        } else {
            aadharInputLayout.setErrorEnabled(false);
        }
    }

    /**
     * Returns the literal "Valid" or an error message; the TextWatcher compares against "Valid"
     * ignoring case.
     */
    protected String isValidInterval() {
        String strEndDate = tv_checkOut.getText().toString();
        String strStartDate = tv_checkIn.getText().toString();

        // A check-out still at the "select" placeholder is accepted as long as a check-in time has
        // been chosen.
        if (strEndDate.equalsIgnoreCase(getResources().getString(R.string.day_care_selete))
                && !strStartDate.equalsIgnoreCase(getResources().getString(R.string.day_care_selete))) {
            return "Valid";

        } else if (strEndDate.equalsIgnoreCase(getResources().getString(R.string.default_time))
                || strStartDate.equalsIgnoreCase(getResources().getString(R.string.default_time))) {

            return "Valid";
        } else {
            // Otherwise both texts are compared by DateUtils, and the interval passes only when
            // neither the hour nor the minute part of the difference is negative.
            DateUtils.TimeDifference timeDifference = DateUtils.getTimeDiffrence(strStartDate, strEndDate);

            if (timeDifference.hours >= 0 && timeDifference.min >= 0) {
                return "Valid";
            } else {
                return getResources().getString(R.string.check_out_time_should_be_greater_than_check_in_time);
            }
        }
    }

    /**
     * Runs after every change to either time field and undoes a change that makes isValidInterval
     * fail.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The check reads both fields, so it also runs when the text was set by
            // onTimeSetListener.
            String error = isValidInterval();
            if (!error.equalsIgnoreCase("Valid")) {
                // Detached while the field is reset, since setText would otherwise call
                // afterTextChanged again from inside itself.
                currentView.removeTextChangedListener(this);
                currentView.setText(isCheckIn ? tv_checkOut.getText() : tv_checkIn.getText());
                // The Date is reset to match the copied text, so update() sends a value consistent
                // with what the field shows.
                if (isCheckIn) checkInDate = checkOutDate; else checkOutDate = checkInDate;
                currentView.addTextChangedListener(textWatcher);
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /* get all country code*/
    private void getAllCountryCode() {

        // Loads the country codes and shows them in a dialog list; a tap writes the chosen dial
        // code into countryCodeEditView and closes the dialog.
        countryCodes = CountryCode.Companion.getCountryCodes(context,0);

        AlertDialog.Builder alertBox = new AlertDialog.Builder(context);
        alertBox.create();
        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View convertView = inflater.inflate(R.layout.list_view_layout, null);
        alertBox.setView(convertView);

        alertBox.setTitle(context.getResources().getString(R.string.select_country_code));

        ListView listViewCountryCodeName = new ListView(context);
        CountryCodeAdapter countryCodeAdapter = new CountryCodeAdapter(context, countryCodes);
        listViewCountryCodeName.setAdapter(countryCodeAdapter);
        // The dialog shows this ListView because it is the last view given to the builder.
        alertBox.setView(listViewCountryCodeName);
        AlertDialog finalAlertBox = alertBox.show();

        listViewCountryCodeName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The position indexes countryCodes directly because the adapter was built from
                // this same list.
                countryCodeEditView.setText(countryCodes.get(position).getDisplayDialCode());
                finalAlertBox.dismiss();
            }
        });
    }


    @Override
    public void onAttach(@NonNull Context context) {
        // Replaces the stored context and picks up the host callback; a host that does not
        // implement it leaves onCallBackReceived unset instead of failing here.
        super.onAttach(context);
        this.context = context;
        try {
            onCallBackReceived = (OnCallBackReceived) context;
        } catch (ClassCastException ignored) {
        }
    }

    /*ESMS number listener*/
    private CustomListener.EnrollmentNumberListener esmsNumberListener = new CustomListener.EnrollmentNumberListener() {
        @Override
        public void onSuccess(String responses, long userId) {
            // The response text is parsed by Gson as a single Long and shown as the enrollment
            // number.
            Gson validateResponse = new Gson();
            Long responses1 = validateResponse.fromJson(responses, Long.class);
            textESMS.setText(responses1.toString());
            Logger.logger("Enrollment number +" + responses1);
        }

        @Override
        public void onError(String err,long userID) {
            // A null message skips the toast, but the progress indicator is stopped either way.
            if (err != null) {
                Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
            }
            progressView.stop();
            progressView.setVisibility(View.GONE);
        }
    };


    /*UPDATE USER PROFILE*/
    public UpdateUser updateUser = new UpdateUser();

    /*UPDATES PROFILES*/
    void update() {
        // Builds the update from the current form: starts from the profiles already in updateUser
        // when present, otherwise from new objects, overwrites their fields and puts them back.
        Profile profile = new Profile();
        ArrayList<Child> children = new ArrayList<>();
        Profile primaryParent = new Profile();
        Profile secondaryParent = new Profile();
        Profile guardian=new Profile();

        Child child = new Child();

        /*GETTING PROFILES FROM EXISTING UPDATE USER*/
        if(updateUser.getChildren()!=null){
            // Only the first child of an existing update is reused and edited; the list is then
            // replaced by one holding just this child.
            child = updateUser.getChildren().get(0);
        }
        if(updateUser.getUser()!=null){
             profile = updateUser.getUser();
        }

        if (updateUser.getFather()!=null) {
            primaryParent = updateUser.getFather();
        }
        if(updateUser.getMother()!=null) {
            secondaryParent = updateUser.getMother();

        }
        if(updateUser.getGuardian()!=null) {
            guardian = updateUser.getGuardian();

        }

        /*CHILD AADHAR NUMBER*/
        child.setAadharNumber(textAadharNumber.getText().toString()); //setting text to updated Child pojo

        /*CHILD SSSM NUMBER*/
        child.setSssmNumber(textSSSM.getText().toString());

        /*CHILD ENROLLMENT NUMBER*/
        child.setEnrollmentNumber(textESMS.getText().toString());

        /*CHILD IN and OUT TIME CHECK IN and CHECK OUT*/

        if (!tv_checkIn.getText().toString().equalsIgnoreCase(getResources()
                .getString(R.string.day_care_selete))) {
            // A field showing a real time sends the last picked Date; the "select" placeholder
            // sends null.
            child.setCheckInTime(DateUtils.getDateInServerFormat(checkInDate)); //setting time CHECK IN time
        } else {
            child.setCheckInTime(null);
        }
        if (!tv_checkOut.getText().toString().equalsIgnoreCase(getResources()
                .getString(R.string.day_care_selete))) {
            child.setCheckOutTime(DateUtils.getDateInServerFormat(checkOutDate)); //setting time CHECK OUT time
        } else {
            child.setCheckOutTime(null);
        }

        /*CHILD IN DAY CARE ON  i.e TRUE or FALSE*/
        if (isInDayCare.isChecked()) {
            child.setInDayCare(true);         //setting isInDayCare = true or false
        } else {
            child.setInDayCare(false);
        }

        /*CHILD IN and OUT ROUTE ID*/
        if (rootSpinnerIn.getSelectedItemPosition() != 0 || rootSpinnerOut.getSelectedItemPosition() != 0) {
            // Route ids are written when either spinner has a real route; if only one was moved,
            // the other reads the placeholder Route at index 0.
            child.setInRouteId(allRoutes.get(rootSpinnerIn.getSelectedItemPosition()).getId());
            child.setOutRouteId(allRoutes.get(rootSpinnerOut.getSelectedItemPosition()).getId());
        }

        // Logs the children list as JSON before it is stored in updateUser.
        children.add(child);
        Logger.logger("IN Updated Called /////// "+new Gson().toJson(children));

        updateUser.setChildren(children);

        /*USER OTHER FIELDS like address,alternate number*/

        Profile.Address address = new Profile.Address();
        address.setCity(cityText.getText().toString());      //setting City text
        address.setStreet(flatNoText.getText().toString());  //setting flatNo text
        address.setState(stateText.getText().toString());    //setting state text
        address.setZip(pinText.getText().toString());        //setting pin text
        profile.setAddress(address);  //setting address
        // The alternate phone is set only when the trimmed number is neither empty nor "0";
        // otherwise any phone already on the profile stays.
        if (!TextUtils.isEmpty(textParentAlternatePhone.getText().toString().trim()) &&
                !textParentAlternatePhone.getText().toString().trim().equals("0") ) {
            MyContact.Phone alternatePhoneNumber = new MyContact.Phone();
            alternatePhoneNumber.setNationalNumber(textParentAlternatePhone.getText().toString().trim());
            // Drops the first character of the dial code, e.g. "+91" becomes "91".
            alternatePhoneNumber.setCountryCode(textCountryCodeAlternate.
                    getText().toString().substring(1, textCountryCodeAlternate.getText().toString().length()));
            profile.setAlternatePhone(alternatePhoneNumber);
        }
        updateUser.setUser(profile);


        /*ADDING MOTHER'S NAME*/
        if (!textMothersFirstName.getText().toString().equalsIgnoreCase("")) {
            // With a Father or Guardian primary role this group fills the mother profile; with a
            // Mother role it fills the primary parent, which is stored through setFather; with no
            // role nothing is written.
            if (parentRole == UpdateUser.PrimaryParent.Father
                    || parentRole == UpdateUser.PrimaryParent.Guardian) {
                secondaryParent.setFirstname(textMothersFirstName.getText().toString());
                secondaryParent.setMiddleName(textMothersMiddleName.getText().toString());
                secondaryParent.setLastname(textMothersLastName.getText().toString());
                updateUser.setMother(secondaryParent);
            } else if (parentRole == UpdateUser.PrimaryParent.Mother) {
                primaryParent.setFirstname(textMothersFirstName.getText().toString());
                primaryParent.setMiddleName(textMothersMiddleName.getText().toString());
                primaryParent.setLastname(textMothersLastName.getText().toString());
                updateUser.setFather(primaryParent);

            }
        }
        /*ADDING GUARDIAN'S NAME*/
        if (!textGuardiansFirstName.getText().toString().equalsIgnoreCase("")) {
            // With a Father or Mother role this group fills the guardian profile; with a Guardian
            // role it fills the primary parent, also stored through setFather.
            if (parentRole == UpdateUser.PrimaryParent.Father
                    || parentRole == UpdateUser.PrimaryParent.Mother) {
                guardian.setFirstname(textGuardiansFirstName.getText().toString());
                guardian.setMiddleName(textGuardiansMiddleName.getText().toString());
                guardian.setLastname(textGuardiansLastName.getText().toString());
                updateUser.setGuardian(guardian);
            } else if (parentRole == UpdateUser.PrimaryParent.Guardian) {
                primaryParent.setFirstname(textGuardiansFirstName.getText().toString());
                primaryParent.setMiddleName(textGuardiansMiddleName.getText().toString());
                primaryParent.setLastname(textGuardiansLastName.getText().toString());
                updateUser.setFather(primaryParent);

            }
        }
    }

    /**
     * Relabels the two name groups to match how update() routes them for each role; a null role
     * leaves the layout hints unchanged.
     */
    public void setHint() {
        if(parentRole!=null) {
            if (parentRole == UpdateUser.PrimaryParent.Father) {
                textMothersFirstName.setHint("Mother's first name");
                textMothersMiddleName.setHint("Mother's middle name");
                textMothersLastName.setHint("Mother's last name");
                textGuardiansFirstName.setHint("Guardian's first name");
                textGuardiansMiddleName.setHint("Guardian's middle name");
                textGuardiansLastName.setHint("Guardian's last name");

            } else if (parentRole == UpdateUser.PrimaryParent.Mother) {
                textMothersFirstName.setHint("Father's first name");
                textMothersMiddleName.setHint("Father's middle name");
                textMothersLastName.setHint("Father's last name");
                textGuardiansFirstName.setHint("Guardian's first name");
                textGuardiansMiddleName.setHint("Guardian's middle name");
                textGuardiansLastName.setHint("Guardian's last name");

            } else if (parentRole == UpdateUser.PrimaryParent.Guardian) {
                textMothersFirstName.setHint("Mother's first name");
                textMothersMiddleName.setHint("Mother's middle name");
                textMothersLastName.setHint("Mother's last name");
                textGuardiansFirstName.setHint("Father's first name");
                textGuardiansMiddleName.setHint("Father's middle name");
                textGuardiansLastName.setHint("Father's last name");

            }
        }


    }
}
