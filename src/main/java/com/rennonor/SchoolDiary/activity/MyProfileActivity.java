/*
 * Shows the signed-in user's profile, lets the user change the picture, sex and date of birth, and
 * sends edits to the server. onCreate reads the cached current user from UserPreferenceManager,
 * init binds the views, and loadProfile copies the user into them. The update menu item runs
 * updateProfile, which validates the form and then either asks for re-login confirmation through
 * ShowLoginAlert or calls setProfilePayload directly. A new picture comes through
 * onProfileImageClick, an external gallery or camera, onActivityResult, an optional permission
 * request and the crop screen; imageFilePath and mProfilePictureBitmap carry state between these
 * steps. Module checks keyed EURO73 and JYTV73 decide which rows show and whether the fields can
 * be edited.
 */
package com.rennonor.SchoolDiary.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.rey.material.app.Dialog;
import com.squareup.picasso.Picasso;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.async.UserTask;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.pojo.Photo;
import com.rennonor.SchoolDiary.pojo.Profile;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.util.BitmapUtils;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.Dialogs;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;
import com.rennonor.SchoolDiary.util.StorageUtil;
import com.rennonor.SchoolDiary.util.ThumbnailLoader;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONException;

/**
 * Implements View.OnClickListener so onClick can dispatch taps on the profile image and the sex
 * field by view id.
 */
public class MyProfileActivity extends BaseActivity implements View.OnClickListener {

    private EditText edtFirstName, edtMiddleName, edtLastName, edtEmail, edtPhoneNo, edtCountryCode,edtAddress;
    private EditText spnGender;
    private EditText btnDOB;
    /**
     * Holds the last date that updateLabel formatted, with a numeric month, e.g. 5-3-2001.
     * updateProfile compares it to the date-of-birth hint text. It stays empty until updateLabel
     * is given a date.
     */
    private String dob = "";
    private Button btnSkip;
    private Context context;
    /**
     * Content URI returned by the gallery. The picture is decoded from it through the content
     * resolver when decoding from imageFilePath yields no bitmap.
     */
    private Uri mImgURI;
    /**
     * The newly chosen picture. Each result branch recycles the previous bitmap before replacing
     * it. setProfilePayload encodes it only while mHasProfilePicture is true.
     */
    private Bitmap mProfilePictureBitmap;
    /**
     * Set true only when a result branch produced a non-null bitmap. It decides whether the update
     * request carries a photo.
     */
    private boolean mHasProfilePicture;
    private ImageView imgProfilePic;
    private LinearLayout lyFirst, lyLayoutFullName, lyFourth,lyAddress;
    private View view6, view7, view8,viewAddress;
    private EditText edtFullName;
    /**
     * Working picture file. onTakePhotoButtonClick sets it, and the gallery branch, copyImage and
     * setMediaPermission rewrite it. After cropping, the file is decoded again from this path.
     */
    private String imageFilePath;
    /**
     * Request code for the crop screen. It differs from 1 (camera), 2 (gallery) and 7, which
     * onActivityResult also handles.
     */
    private static final int PIC_CROP = 8;
    /**
     * True when loadProfile found a non-empty image URL, meaning the server already holds a
     * picture.
     */
    private boolean imageProfileExists;
    /**
     * Path returned by the crop screen as its image-path extra. After a successful update it is
     * saved in the preferences under the returned user id.
     */
    private String profilePicImage;
    /**
     * Set by the buttons in ShowLoginAlert. It decides whether a successful update marks the user
     * unauthorized and closes the screen, or refreshes the cached user.
     */
    protected boolean needLogin;
    private UserResponse userData;
    Dialog.Builder builder;
    /**
     * Calendar holding the date of birth. When it is null, updateLabel clears the field and
     * setProfilePayload leaves the date of birth out of the request.
     */
    private Calendar dateTime;

    /**
     * Request code for the write-storage permission. onRequestPermissionsResult matches on it to
     * resume the camera flow.
     */
    private int PERMISSION_WRITE_EXTERNAL_STORAGE_IMAGE = 3;

    /**
     * The steps run in a fixed order. The title depends on the EURO73 module and the role "user",
     * and init must bind the views before loadProfile writes into them. Any exception while
     * loading, such as a null user or a null phone, is printed and leaves the form partly filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.my_profile_activity);
        context = this;

        // Preferences are looked up per logged-in user id; other methods in this class repeat the
        // same lookup.
        UserPreferenceManager manager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
        if (Common.INSTANCE.checkModule(context, "EURO73", loggedInUserId) && manager.getUserRole().equals("user")) {
            Common.INSTANCE.showActionBar(MyProfileActivity.this, getResources().getString(R.string.parent_profile), null);
        } else {
            Common.INSTANCE.showActionBar(MyProfileActivity.this, getResources().getString(R.string.profile), null);
        }
        init();

        try {
            userData = manager.getCurrentUser();
            loadProfile();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates menu_loader only when module JYTV73 is off, the same switch that makes init lock
     * every field. Returning true shows the menu in both cases.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        if (!Common.INSTANCE.checkModule(context, "JYTV73", loggedInUserId)) {
            menuInflater.inflate(R.menu.menu_loader, menu);
        }
        return true;
    }


    /**
     * The up arrow closes the screen, and action_update starts validation in updateProfile. Every
     * item returns true, including ids this switch does not know.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_update:
                updateProfile();
                break;
        }
        return true;
    }

    /**
     * Closes the screen whenever it starts with no cached current user, so the form is never shown
     * without data to fill it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        UserPreferenceManager manager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
        if(manager.getCurrentUser()== null)
            finish();
    }

    /**
     * Method use to initialize UI from XML layout.
     */
    private void init() {
        imgProfilePic = (ImageView) findViewById(R.id.imgProfile);
        edtFirstName = (EditText) findViewById(R.id.edtFirstName);
        edtMiddleName = (EditText) findViewById(R.id.edtMiddleName);
        edtLastName = (EditText) findViewById(R.id.edtLastName);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtPhoneNo = (EditText) findViewById(R.id.edtPhone);
        edtCountryCode = (EditText) findViewById(R.id.edtCountry);

        spnGender = (EditText) findViewById(R.id.spnGender);

        btnDOB = (EditText) findViewById(R.id.btnDOB);

        btnSkip = (Button) findViewById(R.id.btnSkip);
        edtFullName = (EditText) findViewById(R.id.edtFullName);

        lyFirst = (LinearLayout) findViewById(R.id.lyFirst);
        lyLayoutFullName = (LinearLayout) findViewById(R.id.lyLayoutFullName);
        lyFourth = (LinearLayout) findViewById(R.id.lyFourth);

        view6 = (View) findViewById(R.id.view6);
        view7 = (View) findViewById(R.id.view7);
        view8 = (View) findViewById(R.id.view8);
        viewAddress = (View) findViewById(R.id.viewAddress);
        edtAddress = (EditText) findViewById(R.id.edtAddress);
        lyAddress = (LinearLayout)findViewById(R.id.lyAddress);
        // view8 is hidden in every configuration.
        view8.setVisibility(View.GONE);


        FontUtils.setFont(context, edtFirstName, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, edtMiddleName, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, edtLastName, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, edtEmail, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, edtPhoneNo, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, edtCountryCode, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, spnGender, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, btnDOB, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, edtAddress, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);


        // dateTime starts as today in the default time zone. loadProfile then overwrites it with
        // the stored birth date, or sets it to null when there is none.
        dateTime = Calendar.getInstance();
        dateTime.setTimeZone(TimeZone.getDefault());

        // When the screen is launched with forceUpdateProfile, an alert asks for a picture and a
        // Skip button appears. Skip only closes the screen and saves nothing.
        if (getIntent().getBooleanExtra("forceUpdateProfile", false)) {
            Dialogs.showDialogAlert(context, getResources().getString(R.string.app_name), getResources().getString(R.string.please_update_your_profile_pic));
            btnSkip.setVisibility(View.VISIBLE);
            btnSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        // With module JYTV73 on, every field becomes read-only: not focusable, not clickable, and
        // without a key listener, so typing cannot change it. Under EURO73, the role "user" also
        // hides lyFourth and view6.
        if (Common.INSTANCE.checkModule(context, "JYTV73", loggedInUserId)) {
            if (Common.INSTANCE.checkModule(context,"EURO73", loggedInUserId)) {
                //If logged in user is Parent
                if (UserPreferenceManager.Companion.forUser(loggedInUserId, context).getUserRole().equals("user")) {
                    lyFourth.setVisibility(View.GONE);
                    view6.setVisibility(View.GONE);
                }
            }
            edtFullName.setFocusable(false);
            edtFullName.setClickable(false);
            edtFullName.setKeyListener(null);

            edtFirstName.setFocusable(false);
            edtFirstName.setClickable(false);
            edtFirstName.setKeyListener(null);

            edtMiddleName.setFocusable(false);
            edtMiddleName.setClickable(false);
            edtMiddleName.setKeyListener(null);

            edtLastName.setFocusable(false);
            edtLastName.setClickable(false);
            edtLastName.setKeyListener(null);

            edtEmail.setFocusable(false);
            edtEmail.setClickable(false);
            edtEmail.setKeyListener(null);

            edtPhoneNo.setFocusable(false);
            edtPhoneNo.setClickable(false);
            edtPhoneNo.setKeyListener(null);
            edtCountryCode.setFocusable(false);
            edtCountryCode.setClickable(false);
            edtCountryCode.setKeyListener(null);

            spnGender.setFocusable(false);
            spnGender.setClickable(false);
            spnGender.setKeyListener(null);

            btnDOB.setFocusable(false);
            btnDOB.setClickable(false);
            btnDOB.setKeyListener(null);

            edtAddress.setClickable(false);
            edtAddress.setFocusable(false);
            edtAddress.setKeyListener(null);

        }
    }

    /**
     * Method use to load user profile data.
     */
    private void loadProfile() throws JSONException {
        // Under EURO73, role "user" sees one combined full-name field instead of the separate name
        // row. Otherwise the separate row is shown. The separate fields are filled in every case
        // because updateProfile and setProfilePayload read them.
        if (Common.INSTANCE.checkModule(context, "EURO73", loggedInUserId)) {
            if (UserPreferenceManager.Companion.forUser(loggedInUserId, context).getUserRole().equals("user")) {
                edtFullName.setText(userData.getFirstName() + " " + userData.getLastName());
                lyLayoutFullName.setVisibility(View.VISIBLE);
                lyFirst.setVisibility(View.GONE);
            }
        } else {
            lyFirst.setVisibility(View.VISIBLE);
        }
        edtFirstName.setText(userData.getFirstName());
        edtMiddleName.setText(userData.getMiddleName());
        edtLastName.setText(userData.getLastName());
        edtEmail.setText(userData.getEmail());
        // Appending "" turns the phone parts into text. A null phone object throws here, and
        // onCreate catches that exception.
        edtPhoneNo.setText(userData.getPhone().getNationalNumber() + "");
        edtCountryCode.setText(userData.getPhone().getCountryCode() + "");
        spnGender.setText(userData.getSex());


        // A non-empty image URL marks that a server picture exists. The image is loaded into the
        // view with Picasso, and the URL is stored as the view's tag.
        String imageUrl = userData.getImageUrl();
        if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
            new ThumbnailLoader(context);
            imageProfileExists = true;
            imgProfilePic.setTag(imageUrl);
            Picasso.get().load(imageUrl).into(imgProfilePic);
        }
        // The stored date is normalised by DateUtils.getValidDate and then parsed with a pattern
        // whose T and Z are quoted literals, so the text is read in the device's default zone. The
        // year is rebuilt from the Date getters as getYear plus 1900, e.g. 101 becomes 2001. A
        // missing date sets dateTime to null and the field shows empty. On a parse failure
        // dateTime keeps today's date, and the label shows today.
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            String dateOfBirth = userData.getDateOfBirth();
            if (dateOfBirth != null) {
                dateOfBirth = DateUtils.getValidDate(dateOfBirth);
                Date date = dateFormat.parse(dateOfBirth);
                dateTime.set(date.getYear() + 1900, date.getMonth(), date.getDate());
            } else {
                dateTime = null;
            }

            Logger.logger("BOD == " + dateOfBirth);
            updateLabel();
        } catch (ParseException e) {
            e.printStackTrace();
            updateLabel();
        }

        // Address parts are added in the order street, city, state, country, zip, each followed by
        // a comma and space except zip. Parts that are null or the literal text "null" are
        // skipped. Example: street "12 High St.", city "Springfield" and zip "411001" give "12
        // High St, Springfield, 411001". Without a zip the text ends in a comma and a space.
        if(userData != null && userData.getAddress() != null){
            lyAddress.setVisibility(View.VISIBLE);
            viewAddress.setVisibility(View.VISIBLE);
            UserResponse.Address address = userData.getAddress();

            String fullAddress = "";
            if(address.getStreet() != null && !address.getStreet().equals("null")){
                fullAddress = fullAddress+  address.getStreet() +", ";
            }
            if(address.getCity() != null && !address.getCity().equals("null")){
                fullAddress = fullAddress + address.getCity() + ", ";
            }

            if(address.getState() != null && !address.getState().equals("null")){
                fullAddress = fullAddress + address.getState() + ", ";
            }

            if(address.getCountry() != null && !address.getCountry().equals("null")){
                fullAddress = fullAddress + address.getCountry() + ", ";
            }

            if(address.getZip() != null && !address.getZip().equals("null")){
                fullAddress = fullAddress + address.getZip();
            }

            // Every period in the whole address is removed, not only the ones ending
            // abbreviations.
            String addressFinal = fullAddress.replace(".", "");
            edtAddress.setText(addressFinal);
        }else{
            lyAddress.setVisibility(View.GONE);
            viewAddress.setVisibility(View.GONE);
        }
    }

    /**
     * Taps are ignored entirely while JYTV73 is on. Otherwise the image opens the source chooser
     * and the sex field opens the option list. The btnDOB case does nothing.
     */
    @Override
    public void onClick(View view) {
        if (!Common.INSTANCE.checkModule(context, "JYTV73", loggedInUserId)) {
            switch (view.getId()) {
                case R.id.imgProfile:
                    onProfileImageClick(view);
                    break;
                case R.id.spnGender: {
                    showSexOptions();
                    break;
                }
                case R.id.btnDOB:
                    break;
            }
        }
    }


    /***
     * Method used to update user profile details.
     */
    private void updateProfile() {
        String firstName = edtFirstName.getText().toString().trim();
        String middleName = edtMiddleName.getText().toString().trim();
        String lastName = edtLastName.getText().toString().trim();
        String phoneNo = edtPhoneNo.getText().toString().trim();
        String countryCode = edtCountryCode.getText().toString().trim();
        String email = edtEmail.getText().toString().trim();

        // The checks run in order, and only the first failure is shown. They cover first, middle
        // and last name, country code, phone presence, a phone of at least 5 characters, and the
        // date of birth. A changed phone, country code or email needs confirmation in
        // ShowLoginAlert because the user must sign in again; otherwise the payload is sent at
        // once. An empty email passes the format check in both branches.
        if (TextUtils.isEmpty(firstName)) {
            Toast.makeText(context, getResources().getString(R.string.please_enter_first_name), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(middleName)) {
            Toast.makeText(context, getResources().getString(R.string.please_enter_middle_name), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(lastName)) {
            Toast.makeText(context, getResources().getString(R.string.please_enter_last_name), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(countryCode)) {
            Toast.makeText(context, getResources().getString(R.string.please_enter_country), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phoneNo)) {
            Toast.makeText(context, getResources().getString(R.string.please_enter_phone), Toast.LENGTH_SHORT).show();
        } else if (phoneNo.length() < 5) {
            Toast.makeText(context, getResources().getString(R.string.invalid_phone_no), Toast.LENGTH_SHORT).show();
        } else if (dob.equalsIgnoreCase(getString(R.string.hint_dob))) {
            Toast.makeText(context, getResources().getString(R.string.enter_date_of_birth), Toast.LENGTH_SHORT).show();
        } else if (!phoneNo.equals(userData.getPhone().getNationalNumber().trim()) || !countryCode.equals(userData.getPhone().getCountryCode().trim())) {
            if (!(TextUtils.isEmpty(email)) && !IOUtils.isEmail(email)) {
                Toast.makeText(context, getResources().getString(R.string.please_enter_valid_email), Toast.LENGTH_SHORT).show();
            } else {
                ShowLoginAlert("SchoolDiary", getResources().getString(R.string.you_will_need_to_login_again));
            }
        } else if (!TextUtils.isEmpty(email) && !IOUtils.isEmail(email)) {
            Toast.makeText(context, getResources().getString(R.string.please_enter_valid_email), Toast.LENGTH_SHORT).show();
        } else if (isEmailChanged(userData.getEmail(), email)) {
            ShowLoginAlert("SchoolDiary", getResources().getString(R.string.you_will_need_to_login_again));
        } else {
            setProfilePayload();
        }
    }

    private boolean isEmailChanged(String oldEmail, String newEmail) {
        String nullSafeEmailString = (oldEmail == null) ? "" : oldEmail;
        if (TextUtils.isEmpty(nullSafeEmailString) && TextUtils.isEmpty(newEmail))
            return false;
        return !nullSafeEmailString.equalsIgnoreCase(newEmail);
    }

    /**
     * Sets profile details to payload.
     */
    private void setProfilePayload() {
        // Re-reads the fields instead of taking values from updateProfile, because the Proceed
        // button of ShowLoginAlert also calls this method later.
        try {
            String firstName = edtFirstName.getText().toString().trim();
            String middleName = edtMiddleName.getText().toString().trim();
            String lastName = edtLastName.getText().toString().trim();
            String phoneno = edtPhoneNo.getText().toString().trim();
            String countryCode = edtCountryCode.getText().toString().trim();
            String email = edtEmail.getText().toString().trim();
            String sex = spnGender.getText().toString().trim();

            Profile profile = new Profile();
            profile.setFirstname(firstName);
            profile.setMiddleName(middleName);
            profile.setLastname(lastName);

            // Email is sent only when non-empty. Clearing the field leaves email out of the
            // request rather than sending an empty value.
            if (!TextUtils.isEmpty(email)) {
                profile.setEmail(email);
            }

            // The date of birth goes out only when dateTime is set, formatted from its epoch
            // milliseconds by DateUtils.getDateOfBirthFormat.
            if (dateTime != null) {
                Logger.logger("TIME:" + dateTime.getTime());
                profile.setDateOfBirth(DateUtils.getDateOfBirthFormat(dateTime.getTimeInMillis()));
            }

            MyContact.Phone phone = new MyContact.Phone();
            phone.setCountryCode(countryCode);
            phone.setNationalNumber(phoneno);
            profile.setPhone(phone);

            profile.setSex(sex);

            // A new picture is sent as a Base64-encoded PNG photo only when mHasProfilePicture is
            // set. The quality value of 60 has no effect on PNG, which is lossless.
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                if (mHasProfilePicture) {
                    if (mProfilePictureBitmap != null) {
                        mProfilePictureBitmap.compress(Bitmap.CompressFormat.PNG, 60, baos);
                    }
                    byte[] imgBytes = Base64.encode(baos.toByteArray(), Base64.DEFAULT);

                    Photo photo = new Photo();
                    photo.setMimeType("image/png");
                    photo.setStream(new String(imgBytes));
                    profile.setPhoto(photo);

                    Logger.logger(getResources().getString(R.string.profile_pic_changed));
                } else if (imageProfileExists) {
                    ((BitmapDrawable) imgProfilePic.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 60, baos);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The push registration id is attached as the device token. The request runs through
            // TaskExecutor and reports to the updateProfile listener below.
            profile.setDeviceToken(PreferenceManagerKt.INSTANCE.getRegId(context));
            TaskExecutor.execute(new UserTask.UpdateProfileTask(context, profile, updateProfile, loggedInUserId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Method used to show Gender dialog.
     */
    private void showSexOptions() {
        // Options come from the gender string array. The chosen text is written into spnGender and
        // later sent unchanged as sex.
        final String[] items = getResources().getStringArray(R.array.gender);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Sex");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                spnGender.setText(items[which]);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Load a prompt for selecting a date.
     */
    public void chooseDate() {
        // Opens the picker at the current dateTime. When no birth date exists, it first creates a
        // calendar for today, so dateSetListener always has a non-null dateTime to write into.
        if (dateTime != null) {
            new DatePickerDialog(context, dateSetListener, dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DAY_OF_MONTH)).show();
        } else {
            dateTime = Calendar.getInstance();
            dateTime.setTimeZone(TimeZone.getDefault());
            new DatePickerDialog(context, dateSetListener, dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DAY_OF_MONTH)).show();
        }
    }

    /**
     * Sets the selected date to the label for display.
     */
    private void updateLabel() {
        // Produces two forms of the same date: dob with a numeric month for validation, and a
        // label with a three-letter month name from the default locale. For example, 5 March 2001
        // gives dob "5-3-2001" and the label "5-Mar-2001". With no date the label is cleared and
        // dob keeps its old value.
        if (dateTime != null) {
            String month = new DateFormatSymbols().getMonths()[dateTime.get(Calendar.MONTH)].substring(0, 3);
            dob = dateTime.get(Calendar.DAY_OF_MONTH) + "-" + (dateTime.get(Calendar.MONTH) + 1) + "-" + dateTime.get(Calendar.YEAR);
            String strLabel = dateTime.get(Calendar.DAY_OF_MONTH) + "-" + month + "-" + dateTime.get(Calendar.YEAR);
            btnDOB.setText(strLabel);
        } else {
            btnDOB.setText("");
        }
    }

    /**
     * Item 0 of choose_profile_pic opens the gallery and item 1 the camera. After a camera launch
     * the dialog closes only if no IOException was thrown.
     */
    public void onProfileImageClick(View v) {
        new AlertDialog.Builder(context).setTitle(getResources().getString(R.string.choose_image_source)).setItems(R.array.choose_profile_pic, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        launchGalleryToChoosePicture();
                        dialog.dismiss();
                        break;
                    case 1:
                        try {
                            onTakePhotoButtonClick();
                            dialog.dismiss();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }).show();
    }

    /**
     * Gallery requests use request code 2. Below KitKat a GET_CONTENT chooser is shown. From
     * KitKat on, the MediaStore picker is tried first; if starting it throws, an OPEN_DOCUMENT
     * request for openable images is sent instead.
     */
    private void launchGalleryToChoosePicture() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.choose_picture)), 2);
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 2);
            } catch (Exception e) {
                // No picker available, fall back to the document chooser
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, 2);
            }
        }
    }

    /**
     * Builds a file name from a random number between 0 and 999 in the app's external image
     * folder, e.g. .../School Diary Images/417.jpg, so two captures can draw the same name. From
     * Android N on, the file is shared through the FileProvider authority, because file URIs
     * cannot be handed to other apps there. Earlier versions use a plain file URI. The camera
     * writes the full picture to that path and returns with request code 1.
     */
    public void onTakePhotoButtonClick() throws IOException {
        Uri mImageCaptureUri;

        Random random = new Random();
        imageFilePath = StorageUtil.INSTANCE.getExternalFilesDir() + "/School Diary/Media/School Diary Images/" + random.nextInt(1000) + ".jpg";

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File url = new File(imageFilePath);
            mImageCaptureUri = FileProvider.getUriForFile(context, "com.rennonor.provider", url);
        } else {
            mImageCaptureUri = Uri.fromFile(new File(imageFilePath));
        }
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        startActivityForResult(intent, 1);
    }


    /**
     * Only RESULT_OK is handled, so a cancelled pick or capture leaves the current picture
     * untouched. Request 1 is the camera, 2 the gallery, 7 a bitmap in the data extra, and
     * PIC_CROP the crop screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The camera file is compressed only with write access. Without it, permission
                    // is requested, and setMediaPermission runs from onRequestPermissionsResult
                    // once access is granted.
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PERMISSION_WRITE_EXTERNAL_STORAGE_IMAGE);
                    } else {
                        setMediaPermission();
                    }

                    break;
                case 2:
                    try {
                        // Recycles the previous bitmap to free its pixel memory before another is
                        // decoded.
                        if (mProfilePictureBitmap != null) {
                            mProfilePictureBitmap.recycle();
                            System.gc();
                            mProfilePictureBitmap = null;
                        }
                        // Turns the returned URI into a file path. Below KitKat this goes through
                        // BitmapUtils.compressImage, and later versions resolve it with
                        // BitmapUtils.getPath.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            mImgURI = data.getData();
                            imageFilePath = BitmapUtils.compressImage(mImgURI.toString(), context);

                        } else {
                            mImgURI = data.getData();
                            imageFilePath = BitmapUtils.getPath(AppRennonor.getAppContext(), mImgURI);
                        }

                        Logger.logger("imageFilePath=" + imageFilePath);

                        mProfilePictureBitmap = IOUtils.decodeFile(new File(imageFilePath));


                        // If the path gives no bitmap, the picture is decoded directly from the
                        // content URI instead.
                        if (mProfilePictureBitmap == null) {

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            InputStream is = context.getContentResolver().openInputStream(mImgURI);

                            mProfilePictureBitmap = BitmapFactory.decodeStream(is, null, options);
                            is.close();


                        }

                        if (mProfilePictureBitmap != null) {
                            imgProfilePic.setImageBitmap(mProfilePictureBitmap);
                            imgProfilePic.invalidate();
                            mHasProfilePicture = true;
                        } else {
                            mHasProfilePicture = false;
                        }

                        // Copies the file into the app's image folder, which also points
                        // imageFilePath at the copy, and the crop screen then opens that copy. Any
                        // exception along this path shows the image-too-large message.
                        copyImage(imageFilePath);

                        startCropImage(new File(imageFilePath));

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, getResources().getString(R.string.bitmap_size_exceed_please_select_another_image), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 7:
                    try {
                        if (mProfilePictureBitmap != null) {
                            mProfilePictureBitmap.recycle();
                            System.gc();
                            mProfilePictureBitmap = null;
                        }

                        // Case 7 takes a bitmap from the data extra, shows it, and writes it as
                        // PNG bytes to a file with a millisecond timestamp name in the app folder.
                        mProfilePictureBitmap = (Bitmap) data.getExtras().get("data");

                        if (mProfilePictureBitmap != null) {
                            imgProfilePic.setImageBitmap(mProfilePictureBitmap);
                            mHasProfilePicture = true;
                        } else {
                            mHasProfilePicture = false;
                        }

                        String extr = (StorageUtil.INSTANCE.getExternalFilesDir()).getPath();

                        String mFolder = extr + "/School Diary/";

                        final File photo = new File(mFolder, System.currentTimeMillis() + ".jpg");

                        FileOutputStream fos = new FileOutputStream(photo);

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();

                        mProfilePictureBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                        byte[] byteArray = stream.toByteArray();

                        fos.write(byteArray);
                        fos.flush();
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        imgProfilePic.setImageBitmap(null);
                        Toast.makeText(context, getResources().getString(R.string.bitmap_size_exceed_please_select_another_image), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case PIC_CROP:
                    try {
                        if (mProfilePictureBitmap != null) {
                            mProfilePictureBitmap.recycle();
                            System.gc();
                            mProfilePictureBitmap = null;
                        }
                        // The crop screen may return a bitmap in its data extra, and its
                        // image-path extra is kept for saving to the preferences. When
                        // imageFilePath is set, the shown picture is replaced by the bitmap
                        // decoded from that file, which is the bitmap the payload later encodes.
                        // Errors in this branch are dropped without a message.
                        mProfilePictureBitmap = data.getExtras().getParcelable("data");

                        if (mProfilePictureBitmap != null) {
                            imgProfilePic.setImageBitmap(mProfilePictureBitmap);
                            mHasProfilePicture = true;
                        }
                        profilePicImage = data.getStringExtra("image-path");
                        if (imageFilePath != null) {
                            mProfilePictureBitmap = BitmapFactory.decodeFile(imageFilePath);
                            imgProfilePic.setImageBitmap(mProfilePictureBitmap);
                        }
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }

        }


    }

    /**
     * Runs once write access is available. It frees the old bitmap, replaces the camera file path
     * with BitmapUtils' compressed version, and opens that file in the crop screen. Any failure
     * clears the picture and shows the image-too-large message.
     */
    public void setMediaPermission() {
        try {
            if (mProfilePictureBitmap != null) {
                mProfilePictureBitmap.recycle();
                System.gc();
                mProfilePictureBitmap = null;
            }
            imageFilePath = BitmapUtils.compressImage(imageFilePath, context);

            startCropImage(new File(imageFilePath));

        } catch (Exception e) {
            e.printStackTrace();
            imgProfilePic.setImageBitmap(null);
            Toast.makeText(context, getResources().getString(R.string.bitmap_size_exceed_please_select_another_image), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Opens the crop activity on the file path with scaling on and an aspect of 3 to 3, a square.
     * The result returns under PIC_CROP.
     */
    private void startCropImage(File imageFile) {
        Intent intent = new Intent(MyProfileActivity.this, CropImage.class);
        intent.putExtra("image-path", imageFile.getPath());
        intent.putExtra("scale", true);

        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 3);
        startActivityForResult(intent, PIC_CROP);
    }


    /**
     * Proceed sets needLogin and sends the payload, so a successful update then marks the user
     * unauthorized and closes the screen. Cancel clears needLogin and sends nothing. A null title
     * or message leaves that part of the dialog unset.
     */
    public void ShowLoginAlert(String title, String message) {
        String btnTextProceed = getResources().getString(R.string.proceed);
        String btnTextCancel = getResources().getString(R.string.cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(btnTextProceed, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                needLogin = true;
                setProfilePayload();
            }
        })
                .setNegativeButton(btnTextCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        needLogin = false;
                    }
                });

        AlertDialog dialog = builder.create();

        if (title != null) {
            dialog.setTitle(title);
        }
        if (message != null) {
            dialog.setMessage(message);
        }

        dialog.show();
    }

    /**
     * Handles the update result. On success the response JSON is parsed with Gson into a
     * UserResponse, and any cropped picture path is saved under the returned user id. If re-login
     * was confirmed, the user is marked unauthorized and the screen closes. Otherwise the current
     * user is fetched again so the cache matches the server. Errors show the server message, or a
     * generic one when the message is null.
     */
    CustomListener.SignupListener updateProfile = new CustomListener.SignupListener() {
        @Override
        public void onSuccess(final String response) {

            Toast.makeText(context, getResources().getString(R.string.profile_updated_successfully), Toast.LENGTH_SHORT).show();
            UserPreferenceManager userPrefs = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
            Gson gson = new Gson();
            Log.d("AppRennonor", "SHOWCONTROLTRUEFALSE==20" + gson.fromJson(response, UserResponse.class).getShowControlNumber());
            if (profilePicImage != null) {
                userPrefs.setProfilePicPath("" + gson.fromJson(response, UserResponse.class).getId(), profilePicImage);
            }
            if (needLogin) {
                userPrefs.setUnAuthorized(true);
                finish();
            } else {
                TaskExecutor.execute(new UserTask.CurrentUserTask(userListener, loggedInUserId));
            }
        }

        @Override
        public void onError(String message) {
            if (message != null) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onUnauthorized() {
            Toast.makeText(context, getResources().getString(R.string.unauthorized_access), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Stores the refreshed user in the preferences for the user id the task passes back.
     * Unauthorized and error results are only logged, so the cache keeps its old user.
     */
    CustomListener.UserListener userListener = new CustomListener.UserListener() {
        @Override
        public void onSuccess(UserResponse userResponse, long loggedInUserId) {
            Logger.logger("setCurrentUser: onSuccess");
            Log.d("AppRennonor", "SHOWCONTROLTRUEFALSE==8" + userResponse.getShowControlNumber());
            UserPreferenceManager pref = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
            pref.setCurrentUser(userResponse);
        }

        @Override
        public void onUnauthorized() {
            Logger.logger("setCurrentUser: onUnauthorized");
        }

        @Override
        public void onError() {
            Logger.logger("setCurrentUser: onError");
        }
    };

    /***
     * This listener will fire for setting up date of birth.
     */
    DatePickerDialog.OnDateSetListener dateSetListener
            = new DatePickerDialog.OnDateSetListener() {
        // Compares the picked day, which carries the current time of day, against a calendar taken
        // just before. A later date such as tomorrow shows msg_invalid_date_signup and keeps the
        // old date. An accepted date changes only the year, month and day of dateTime before the
        // label is redrawn.
        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {

            Calendar calCurrent = Calendar.getInstance();
            Calendar calCurrentPayment = Calendar.getInstance();
            calCurrentPayment.set(year, monthOfYear, dayOfMonth);
            if (calCurrent.before(calCurrentPayment)) {
                Toast.makeText(context, R.string.msg_invalid_date_signup, Toast.LENGTH_SHORT).show();
            } else {
                dateTime.set(Calendar.YEAR, year);
                dateTime.set(Calendar.MONTH, monthOfYear);
                dateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }
        }
    };

    /**
     * Copies the file in 1 KB chunks into the app's image folder under the same file name.
     * imageFilePath points at the copy only after the loop and the closes succeed. On a missing
     * file or an I/O error, imageFilePath keeps its old value, and the finally block closes
     * whichever streams were opened.
     */
    private void copyImage(String fileName) {
        File src = new File(fileName);
        String extr = (StorageUtil.INSTANCE.getExternalFilesDir()).getPath();
        String mFolder = extr + "/School Diary/Media/School Diary Images/";
        final File photo = new File(mFolder, src.getName());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(fileName);
            out = new FileOutputStream(photo.getPath());

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();
            imageFilePath = photo.getPath();
            Logger.logger("Dev copied file path : "+photo.getPath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Resumes the camera flow only when the first result is granted and the code is
     * PERMISSION_WRITE_EXTERNAL_STORAGE_IMAGE. A denial does nothing, so the captured file is
     * never compressed or cropped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == PERMISSION_WRITE_EXTERNAL_STORAGE_IMAGE) {
                setMediaPermission();
            }
        }
    }



}
