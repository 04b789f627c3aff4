/*
 * Binds each ProfileData in a list to an editable detail row, using one layout for child profiles
 * and another for everyone else. getView fills the row's fields, picks which rows show and which
 * inputs are read-only from module checks, the user's role and the isStaff flag, and sets the
 * photo from a local file, a remote URL via Picasso, or a bitmap drawn from the name. Text
 * watchers and the date picker write edits straight back into the same ProfileData objects the
 * caller passed in. A photo tap records selectedPos and starts an image picker with request code
 * 2. A date-of-birth tap records currentView and dobPos, which the date listener later reads
 * through updateLabel.
 */
package com.rennonor.SchoolDiary.adapter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.pojo.ProfileData;
import com.rennonor.SchoolDiary.util.BitmapUtils;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.Constants;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class ContactDetailAdapter extends BaseAdapter {
    /**
     * Row position of the most recent photo tap, set just after the picker is launched; it is
     * public and no code in this class reads it.
     */
    public int selectedPos;
    public int PERMISSION_CALL_PHONE = 0;
    /**
     * Row position whose date of birth updateLabel writes; set by the DOB click listener and read
     * when the picker returns a date.
     */
    protected int dobPos;
    /**
     * The DOB field last tapped; updateLabel writes the chosen date into it, so it must be set
     * before any date is accepted.
     */
    protected EditText currentView;
    private Activity _activity;
    private ArrayList<ProfileData> profiles;
    private LayoutInflater inflater;
    /**
     * Holds the last accepted date in the default time zone; the listener sets only its year,
     * month and day, and updateLabel formats it.
     */
    private Calendar dateTime;
    /**
     * Passed to every module check and preference lookup, which are keyed by this user.
     */
    private long loggedInUserId;
    /**
     * When true, non-child rows show or hide lyFourth by the DOB permission; when false that row
     * keeps its layout default.
     */
    private boolean isStaff;


    /**
     * Keeps the caller's list by reference, so edits made in the rows change the caller's
     * ProfileData objects.
     */
    public ContactDetailAdapter(Activity activity, ArrayList<ProfileData> profiles, boolean isStaff, long loggedInUserId) {
        this._activity = activity;
        this.profiles = profiles;
        this.dateTime = Calendar.getInstance();
        dateTime.setTimeZone(TimeZone.getDefault());
        this.loggedInUserId = loggedInUserId;
        this.isStaff = isStaff;
    }

    @Override
    public int getCount() {
        // One row per profile; the same index picks the profile in getView and is passed as the
        // position for the drawn placeholder bitmap.
        return this.profiles.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null rather than a profile; getView reads the profiles list directly.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        // Each call builds a new ViewHolder and a new row. Only the fields of the layout inflated
        // below are assigned and the rest stay null, which is why later steps check isChild again
        // before touching layout-specific fields.
        final ProfileData profile = this.profiles.get(position);

        inflater = (LayoutInflater) this._activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v;
        final ViewHolder holder = new ViewHolder();

        if (profile.isChild()) {
            v = inflater.inflate(R.layout.contact_detail_child, viewGroup, false);

            holder.textGrade = (EditText) v.findViewById(R.id.textGrade);
            FontUtils.setFont(this._activity, holder.textGrade, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            holder.textProfileType = (TextView) v.findViewById(R.id.textProfileType);
            holder.textAllergy = (EditText) v.findViewById(R.id.textAllergy);
            holder.textStatus = (EditText) v.findViewById(R.id.textStatus);
            holder.textESMS = (EditText) v.findViewById(R.id.textESMS);
            holder.textScholarNumber = (EditText) v.findViewById(R.id.textScholarNumber);
            holder.esmsIdText = (TextView) v.findViewById(R.id.esmsIdText);

            holder.lyFive = (LinearLayout) v.findViewById(R.id.lyFive);
            holder.lySixth = (LinearLayout) v.findViewById(R.id.lySixth);
            holder.lyScholarNumber = (LinearLayout) v.findViewById(R.id.lyScholarNumber);
            FontUtils.setFont(this._activity, holder.textESMS, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            FontUtils.setFont(this._activity, holder.textScholarNumber, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            FontUtils.setFont(this._activity, holder.textStatus, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);

            if (profile.getEnrollmentNumber() != null) {
                // Concatenating with an empty string turns the enrollment value into text whatever
                // its type.
                String enrollmentNo = profile.getEnrollmentNumber() + "";
                holder.textESMS.setText(enrollmentNo);
            }

            // The scholar number row becomes visible only when a value exists; otherwise it keeps
            // the visibility set in the layout.
            if (profile.getScholarNumber() != null) {
                holder.lyScholarNumber.setVisibility(View.VISIBLE);
                holder.textScholarNumber.setText(profile.getScholarNumber());
            }

            // With module EURO73 on, both lyFive and lySixth show and the status field is filled.
            // Without it, lySixth is hidden, the label text changes, and the role user gets
            // read-only fields.
            if (Common.INSTANCE.checkModule(this._activity, "EURO73", this.loggedInUserId)) {
                holder.lyFive.setVisibility(View.VISIBLE);
                holder.lySixth.setVisibility(View.VISIBLE);
                // An empty status or "0" both fall back to the new-admission text, so status "0"
                // shows that string rather than "0".
                if (!profile.getExternalReferenceStatus().equals("")
                        && !profile.getExternalReferenceStatus().equals("0")) {
                    holder.textStatus.setText(profile.getExternalReferenceStatus());
                } else {
                    holder.textStatus.setText(_activity.getResources().getString(R.string.new_admission));
                }
            } else {
                holder.esmsIdText.setText(_activity.getResources().getString(R.string.enrollment_no_col));
                if (UserPreferenceManager.Companion.forUser(loggedInUserId, this._activity).getUserRole().equals("user")) {
                    // Dropping focus, clicks and the key listener together makes the EditText
                    // display-only for the user role.
                    holder.textESMS.setFocusable(false);
                    holder.textESMS.setClickable(false);
                    holder.textESMS.setKeyListener(null);
                    holder.textScholarNumber.setFocusable(false);
                    holder.textScholarNumber.setClickable(false);
                    holder.textScholarNumber.setKeyListener(null);


                    holder.textGrade.setFocusable(false);
                    holder.textGrade.setClickable(false);
                    holder.textGrade.setKeyListener(null);
                }
                holder.lyFive.setVisibility(View.VISIBLE);
                holder.lySixth.setVisibility(View.GONE);
            }
            FontUtils.setFont(this._activity, holder.textAllergy, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            // When JYTV73 is on but IW4OYI6 is off, grade, allergy and enrollment lose their key
            // listener, so they show text but take no typing. The same pair of checks locks the
            // email, phone and name fields below.
            if (Common.INSTANCE.checkModule(this._activity, "JYTV73", this.loggedInUserId)) {
                if (!Common.INSTANCE.checkModule(this._activity, "IW4OYI6", this.loggedInUserId)) {
                    holder.textGrade.setKeyListener(null);
                    holder.textAllergy.setKeyListener(null);
                    holder.textESMS.setKeyListener(null);
                }
            }
        } else {

            v = inflater.inflate(R.layout.contact_detail_person, viewGroup, false);
            holder.textEmail = (TextView) v.findViewById(R.id.textEmail);

            holder.viewAlternatePhone = v.findViewById(R.id.viewAlternatePhone);
            holder.viewAddres = v.findViewById(R.id.viewAddres);
            holder.textPhone = (TextView) v.findViewById(R.id.textPhone);
            holder.lyFourth = (LinearLayout) v.findViewById(R.id.lyFourth);
            holder.lyAlternatePhone = (LinearLayout) v.findViewById(R.id.lyAlternatePhone);
            holder.textProfileType = (TextView) v.findViewById(R.id.textProfileType);
            holder.textAlternateNo = (TextView) v.findViewById(R.id.textAlternateNo);
            holder.lyEighth = (LinearLayout) v.findViewById(R.id.lyEighth);
            holder.lyNinth = (LinearLayout) v.findViewById(R.id.lyNinth);
            holder.lySeventh = (LinearLayout) v.findViewById(R.id.lySeventh);
            holder.textMotherName = (EditText) v.findViewById(R.id.textMotherName);
            holder.textFatherName = (EditText) v.findViewById(R.id.textFatherName);
            holder.textAddress = (EditText) v.findViewById(R.id.textAddress);
            FontUtils.setFont(this._activity, holder.textEmail, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            FontUtils.setFont(this._activity, holder.textPhone, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            FontUtils.setFont(this._activity, holder.textAlternateNo, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            FontUtils.setFont(this._activity, holder.textMotherName, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            FontUtils.setFont(this._activity, holder.textFatherName, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            FontUtils.setFont(this._activity, holder.textAddress, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);

            if (Common.INSTANCE.checkModule(this._activity, "JYTV73", this.loggedInUserId)) {
                if (!Common.INSTANCE.checkModule(this._activity, "IW4OYI6", this.loggedInUserId)) {
                    holder.textEmail.setKeyListener(null);
                    holder.textPhone.setKeyListener(null);
                }
            }
            // The mother and father rows show only for a non-empty name; a null or empty name
            // leaves the row at its layout default.
            if (profile.getMotherName() != null && !profile.getMotherName().isEmpty()) {
                holder.lySeventh.setVisibility(View.VISIBLE);
                holder.textMotherName.setText(profile.getMotherName());
            }
            if (profile.getFatherName() != null && !profile.getFatherName().isEmpty()) {
                holder.lyEighth.setVisibility(View.VISIBLE);
                holder.textFatherName.setText(profile.getFatherName());
            }
            // A null alternate number or the value "00" counts as none and hides both the row and
            // its view. Otherwise the text gets a leading "+" and, unless the relation is
            // notSpecified in any case, the relation in brackets: number 441234 with relation Aunt
            // shows "+441234 (Aunt)".
            if (profile.getAlternatePhoneString() != null && !profile.getAlternatePhoneString().equals("00")) {
                holder.lyAlternatePhone.setVisibility(View.VISIBLE);
                holder.viewAlternatePhone.setVisibility(View.VISIBLE);

                String alternate = "+" + profile.getAlternatePhoneString();
                if (profile.getAlternatePhoneRelation() != null && !profile.getAlternatePhoneRelation().equalsIgnoreCase("notSpecified")) {
                    alternate += " (" + profile.getAlternatePhoneRelation() + ")";
                }
                holder.textAlternateNo.setText(alternate);
            } else {
                holder.lyAlternatePhone.setVisibility(View.GONE);
                holder.viewAlternatePhone.setVisibility(View.GONE);
            }
            UserPreferenceManager.Companion.forUser(loggedInUserId, this._activity);
            String address = profile.getAddress();
            // A null or empty address hides lyNinth and its view; any other text is shown.
            if (address != null && address != "" && !address.isEmpty()) {
                holder.lyNinth.setVisibility(View.VISIBLE);
                holder.viewAddres.setVisibility(View.VISIBLE);
                holder.textAddress.setText(address);
            } else {
                holder.lyNinth.setVisibility(View.GONE);
                holder.viewAddres.setVisibility(View.GONE);
            }
            // lyFourth is changed only for staff: visible when the logged-in user has the DOB
            // permission, hidden otherwise.
            if (isStaff) {
                if (UserPreferenceManager.Companion.forUser(loggedInUserId, viewGroup.getContext()).hasPermission(Constants.Permission.DOB_Permission)) {
                    holder.lyFourth.setVisibility(View.VISIBLE);
                } else {
                    holder.lyFourth.setVisibility(View.GONE);
                }
            }
        }


        FontUtils.setFont(this._activity, holder.textProfileType, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);

        holder.imgDisplay = (ImageView) v.findViewById(R.id.imgDisplay);
        holder.textFirstName = (EditText) v.findViewById(R.id.textName);
        holder.textMiddleName = (EditText) v.findViewById(R.id.textMiddleName);
        holder.textLastName = (EditText) v.findViewById(R.id.textLastName);
        holder.textDOB = (EditText) v.findViewById(R.id.textDob);
        // The same JYTV73-on, IW4OYI6-off lock as above, applied here to the name and DOB fields
        // that both layouts share.
        if (Common.INSTANCE.checkModule(this._activity, "JYTV73", this.loggedInUserId)) {
            if (!Common.INSTANCE.checkModule(this._activity, "IW4OYI6", this.loggedInUserId)) {
                holder.textFirstName.setKeyListener(null);
                holder.textMiddleName.setKeyListener(null);
                holder.textLastName.setKeyListener(null);
                holder.textDOB.setKeyListener(null);
            }

        }
        FontUtils.setFont(this._activity, holder.textFirstName, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
        FontUtils.setFont(this._activity, holder.textMiddleName, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
        FontUtils.setFont(this._activity, holder.textLastName, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
        FontUtils.setFont(this._activity, holder.textDOB, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);

        // Photo source order: a local image path comes first. A missing or empty URL gives a
        // bitmap drawn from the short form of first and last name. Only otherwise is the URL
        // loaded. Every result is rounded with radius 200.
        String picUrl = profile.getMediaUrl();
        if (profile.getImagePath() != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(profile.getImagePath(), options);
            holder.imgDisplay.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(bitmap, 200));
        } else if (picUrl == null || TextUtils.isEmpty(picUrl)) {
            String name = profile.getFirstName() + " " + profile.getLastName();
            Bitmap bitmap = BitmapUtils.drawTextToBitmap(this._activity, IOUtils.getShortName(name), position);

            holder.imgDisplay.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(bitmap, 200));
        } else {
            // On failure this falls back to the same drawn name bitmap as the no-URL case, so a
            // broken URL still shows a placeholder.
            Target target = new com.squareup.picasso.Target() {

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    Bitmap roundedCornerBitmap = BitmapUtils.getRoundedCornerBitmap(bitmap, 200);
                    holder.imgDisplay.setImageBitmap(roundedCornerBitmap);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable drawable) {
                    String name = profile.getFirstName() + " " + profile.getLastName();
                    Bitmap bitmap = BitmapUtils.drawTextToBitmap(_activity, IOUtils.getShortName(name), position);
                    Bitmap roundedCornerBitmap = BitmapUtils.getRoundedCornerBitmap(bitmap, 200);
                    holder.imgDisplay.setImageBitmap(roundedCornerBitmap);
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {

                }
            };
            // Picasso keeps only a weak reference to a Target, so storing it as the view's tag
            // keeps it alive until the load calls back.
            holder.imgDisplay.setTag(target);
            Picasso.get().load(picUrl).into(target);
        }

        // Text is set before the watchers are added further down, so filling the row does not
        // write back into the profile.
        holder.textFirstName.setText(profile.getFirstName());
        holder.textMiddleName.setText(profile.getMiddleName());
        holder.textLastName.setText(profile.getLastName());

        // cal is the current date at bind time and only seeds the picker's starting day.
        final Calendar cal = Calendar.getInstance();
        holder.textDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // currentView is set before the dialog opens and dobPos right after show; the
                // dialog does not block, so both are in place before onDateSet can run.
                currentView = holder.textDOB;
                chooseDate(cal);
                dobPos = position;
            }
        });
        // A null date of birth shows the not-available text. That text never reaches the profile,
        // since DOB has no watcher and only updateLabel sets it.
        String dob = profile.getDob();
        if (dob != null) {
            holder.textDOB.setText(dob);
        } else {
            holder.textDOB.setText(_activity.getResources().getString(R.string.not_available));
        }
        if (profile.isChild()) {
            holder.textGrade.setText(profile.getDetails());
            holder.textProfileType.setText(profile.getTextProfileType());
            holder.textAllergy.setText(profile.getAllergy());

        } else {
            holder.textEmail.setText(profile.getEmail());
            // The displayed phone adds "+" and, unless the relation is notSpecified, the relation
            // in brackets; the phone watcher strips both back off.
            String phone = "+" + profile.getPhone();

            if (profile.getRelation() != null && !profile.getRelation().equalsIgnoreCase("notSpecified")) {
                phone += " (" + profile.getRelation() + ")";
            }

            holder.textPhone.setText(phone);

            // For non-child rows the profile type is set only when present; otherwise the layout's
            // text stays.
            if (profile.getTextProfileType() != null) {
                holder.textProfileType.setText(profile.getTextProfileType());
            }


        }

        // Photo taps work when module JYTV73 is off. When it is on, they work only with 74JCT2N
        // also on and the role user, compared ignoring case.
        if (!Common.INSTANCE.checkModule(this._activity, "JYTV73", this.loggedInUserId)) {
            holder.imgDisplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchGalleryToChoosePicture();
                    selectedPos = position;
                }
            });
        } else {
            if (Common.INSTANCE.checkModule(this._activity, "74JCT2N", this.loggedInUserId)) {
                if (UserPreferenceManager.Companion.forUser(loggedInUserId, this._activity).getUserRole().equalsIgnoreCase("user")) {
                    holder.imgDisplay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            launchGalleryToChoosePicture();
                            selectedPos = position;
                        }
                    });
                }
            }
        }

        // Each watcher copies the full text into the profile after every edit, so the ProfileData
        // keeps in step with what the field shows.
        holder.textFirstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                profile.setFirstName(s.toString());
            }
        });

        holder.textMiddleName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                profile.setMiddleName(s.toString());
            }
        });

        holder.textLastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                profile.setLastName(s.toString());
            }
        });
        if (profile.isChild()) {
            holder.textAllergy.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    profile.setAllergy(s.toString());
                }
            });
        } else {

            // ACTION_DIAL opens the dialer with the number filled in rather than placing a call.
            // The number is read at tap time, so edits made through the phone watcher are used.
            holder.textPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+" + profile.getPhone()));
                    _activity.startActivity(callIntent);

                }
            });
            holder.textAlternateNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+" + profile.getAlternatePhoneString()));
                    _activity.startActivity(callIntent);

                }
            });
            holder.textEmail.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    profile.setEmail(s.toString());
                }
            });

            holder.textPhone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // For example "+919876543210 (Father)" is stored as "919876543210"; text without
                // the prefix or the bracket part passes through unchanged.
                @Override
                public void afterTextChanged(Editable s) {
                    // The field shows "+" before the number and the relation after it, which the stored number leaves out
                    profile.setPhone(s.toString().replaceFirst("^\\+", "").replaceFirst(" \\(.*\\)$", ""));
                }
            });
        }

        // Teachers get the names, DOB and, for children, allergy disabled after all listeners are
        // attached. Disabled fields take no typing or taps, so no watcher or picker fires from
        // them.
        if (UserPreferenceManager.Companion.forUser(loggedInUserId, _activity).getUserRole().equalsIgnoreCase("teacher")) {
            holder.textFirstName.setEnabled(false);
            holder.textMiddleName.setEnabled(false);
            holder.textLastName.setEnabled(false);
            holder.textDOB.setEnabled(false);
            holder.textDOB.setClickable(false);
            if (profile.isChild()) {
                holder.textAllergy.setClickable(false);
                holder.textAllergy.setEnabled(false);
            }
        }
        return v;
    }

    /**
     * Starts an image pick with request code 2, which arrives in the activity's onActivityResult.
     * Before KitKat it uses a GET_CONTENT chooser. Otherwise it uses ACTION_PICK on external
     * images, and if that start throws it falls back to ACTION_OPEN_DOCUMENT for openable images.
     */
    private void launchGalleryToChoosePicture() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            _activity.startActivityForResult(Intent.createChooser(intent, _activity.getResources().getString(R.string.choose_picture)), 2);

        } else {

            try {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                _activity.startActivityForResult(intent, 2);
            } catch (Exception e) {
                Intent intent = new Intent(
                        Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                _activity.startActivityForResult(intent, 2);

            }
        }
    }

    /**
     * The dialog opens on cal's year, month and day; its result goes to dateSetListener, not back
     * to the caller.
     */
    public void chooseDate(Calendar cal) {
        new DatePickerDialog(_activity, this.dateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // set(year, month, day) keeps the current time of day, so picking today gives a time
            // no later than nowCal, made just after, and the date is accepted. Months are
            // zero-based, so monthOfYear 0 is January.
            Calendar selectedCal = Calendar.getInstance();
            selectedCal.set(year, monthOfYear, dayOfMonth);

            Calendar nowCal = Calendar.getInstance();
            // Any date after now is refused with a toast and leaves dateTime, the field and the
            // profile unchanged; for example, choosing tomorrow shows the message.
            if (nowCal.before(selectedCal)) {
                Toast.makeText(_activity, R.string.msg_invalid_date_signup, Toast.LENGTH_SHORT).show();
            } else {
                dateTime.set(Calendar.YEAR, year);
                dateTime.set(Calendar.MONTH, monthOfYear);
                dateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                updateLabel();
            }

        }

    };

    private void updateLabel() {

        // The same formatted string goes to the tapped field and to the profile at dobPos, so what
        // is shown and what is stored match.
        this.currentView.setText(DateUtils.getCommentDate(this.dateTime.getTime()));
        this.profiles.get(dobPos).setDob(DateUtils.getCommentDate(this.dateTime.getTime()));
    }


    /**
     * One holder per getView call, holding views from either layout; fields that belong to the
     * layout not inflated stay null.
     */
    static class ViewHolder {
        public ImageView imgDisplay;
        public EditText textFirstName;
        public EditText textMiddleName;
        public EditText textLastName;
        public TextView textPhone;
        public EditText textDOB;
        public LinearLayout lyFourth;
        public LinearLayout lyAlternatePhone;
        public EditText textGrade;
        public TextView textProfileType;
        public View viewAlternatePhone, viewAddres;
        public TextView textAlternateNo;
        public LinearLayout lyEighth;
        public LinearLayout lyNinth;
        public LinearLayout lySeventh;
        public LinearLayout lyFive;
        public LinearLayout lySixth;

        public TextView esmsIdText;
        public LinearLayout lyScholarNumber;


        public EditText textScholarNumber;

        public TextView textMotherName;

        public TextView textFatherName;

        public TextView textStatus;

        public TextView textAddress;

        public TextView textESMS;

        public TextView textAllergy;

        public TextView textEmail;
    }
}
