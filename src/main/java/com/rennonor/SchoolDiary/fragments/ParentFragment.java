/*
 * Holds the first admit-child page and turns it into the UpdateUser that the activity carries
 * forward. init wires the views, loads the grade list into the spinner, and sets the date, photo,
 * role and Next handlers; setUpProfiles then fills the fields from the contact's profiles. On
 * Next, validate marks every bad field, and only when all pass does update write the child and
 * primary parent into updateUser before updateV1 is called. updateUser and savedRole persist
 * across presses, so a second Next updates the same objects and moves the parent to the newly
 * chosen role slot.
 */
package com.rennonor.SchoolDiary.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.rey.material.widget.Button;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.adapter.TextSpinnerAdapter;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.Grade;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.pojo.Profile;
import com.rennonor.SchoolDiary.pojo.ProfileData;
import com.rennonor.SchoolDiary.pojo.UpdateUser;
import com.rennonor.SchoolDiary.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The first page of admitting or editing a child (AdmitNewChildActivity): the child's names, birthday, grade and
 * photo, and the primary parent (father, mother or guardian) with email and phone; a contact's profiles, when
 * given, fill it. "Next" checks the page and hands the form to the activity (OnCallBackReceived.updateV1), which
 * moves to ParentFragmentS2 for the rest. The photo is picked by the activity (request 2) and comes back
 * cropped through setChildProfile.
 */
public class ParentFragment extends Fragment {

    public TextInputLayout emailInputLayout, parentPhoneInputLayout;
    /**
     * Father until a role button is checked; the listener also maps any button other than mother
     * or guardian to Father.
     */
    public UpdateUser.PrimaryParent parentRole = UpdateUser.PrimaryParent.Father;
    /**
     * Kept across Next presses: update reuses its first child and its user rather than creating
     * new ones.
     */
    public UpdateUser updateUser = new UpdateUser();

    private final Context context;
    /**
     * id and childId, when nonzero, are set on the parent profile and the child; childId 0 means a
     * new child and also lets every child profile fill the form.
     */
    private final long id;
    private final long childId;
    private final ArrayList<ProfileData> profiles;
    private final boolean childprofile;
    private final TabLayout tabLayout;
    private TextInputEditText textChildFirstName, textChildMiddleName, textChildLastName, textChildDOB,
            textParentFirstName, textParentLastName, textParentEmail, textCountryCode, textParentPhone;
    private TextInputLayout childFirstNameInputLayout, parentFirstNameInputLayout;
    private Spinner gradeSpinner;
    private ImageView childPicture;
    private ArrayList<Grade> grades;
    private String childImagePath;
    private String dateOfBirth;
    private OnCallBackReceived onCallBackReceived;
    private View rootView;
    /**
     * The role slot that update filled last. It is cleared on the next update, so a change from
     * Father to Mother doesn't leave the parent in both slots.
     */
    private UpdateUser.PrimaryParent savedRole;

    public ParentFragment(Context context, long id, long childId, ArrayList<ProfileData> profiles, boolean childprofile, TabLayout tabLayout) {
        this.context = context;
        this.id = id;
        this.childId = childId;
        this.profiles = profiles;
        this.childprofile = childprofile;
        this.tabLayout = tabLayout;
    }

    public interface OnCallBackReceived {
        void updateV1(UpdateUser updateUser, int position, boolean isMovePagePosition);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // Only a host that implements OnCallBackReceived is kept; otherwise the cast error is
            // ignored and the field stays null.
            onCallBackReceived = (OnCallBackReceived) context;
        } catch (ClassCastException ignored) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The first view is reused on later calls, so init and the profile fill run once and typed
        // text survives the page's view being rebuilt.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.parent_fragment, container, false);
            init(rootView);
            if (profiles != null) setUpProfiles();
        }
        return rootView;
    }

    private void init(View view) {
        childPicture = view.findViewById(R.id.imgChildProfile);
        textChildFirstName = view.findViewById(R.id.textChildFirstName);
        textChildMiddleName = view.findViewById(R.id.textChildMiddleName);
        textChildLastName = view.findViewById(R.id.textChildLastName);
        textChildDOB = view.findViewById(R.id.textChildDOB);
        childFirstNameInputLayout = view.findViewById(R.id.childFirstNameInputLayout);
        gradeSpinner = view.findViewById(R.id.gradeSpinner);
        RadioGroup parentRoleGroup = view.findViewById(R.id.parentRoleGroup);
        textParentFirstName = view.findViewById(R.id.textParentFirstName);
        textParentLastName = view.findViewById(R.id.textParentLastName);
        parentFirstNameInputLayout = view.findViewById(R.id.parentFirstNameInputLayout);
        textParentEmail = view.findViewById(R.id.textParentEmail);
        emailInputLayout = view.findViewById(R.id.emailInputLayout);
        textCountryCode = view.findViewById(R.id.textCountryCode);
        textParentPhone = view.findViewById(R.id.textParentPhone);
        parentPhoneInputLayout = view.findViewById(R.id.parentPhoneInputLayout);
        Button nextButton = view.findViewById(R.id.nextButton);

        // Spinner positions are indexes into grades; setUpProfiles and update both rely on that.
        grades = AppRennonor.getSqliteHelper(AppRennonor.getLoggedInUserId()).mOpenHelper.getAllGrades();
        ArrayList<String> gradeNames = new ArrayList<>();
        for (Grade grade : grades) {
            gradeNames.add(grade.getSectionName() != null ? grade.getName() + " - " + grade.getSectionName() : grade.getName());
        }
        gradeSpinner.setAdapter(new TextSpinnerAdapter(context, gradeNames));

        childPicture.setOnClickListener(v -> ((Activity) context).startActivityForResult(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2));

        // The field takes no typing or focus; only the date dialog below sets it.
        textChildDOB.setFocusable(false);
        textChildDOB.setKeyListener(null);
        textChildDOB.setOnClickListener(v -> {
            // The dialog opens on today's date.
            Calendar calendar = Calendar.getInstance();
            new DatePickerDialog(context, (picker, year, month, day) -> {
                Calendar picked = Calendar.getInstance();
                picked.set(year, month, day);
                // picked keeps the current time of day, so today itself is not after now and
                // passes; any later day shows the error and changes nothing.
                if (picked.after(Calendar.getInstance())) {
                    Toast.makeText(context, R.string.msg_invalid_date_signup, Toast.LENGTH_SHORT).show();
                } else {
                    // dateOfBirth holds the server-format value at midnight, while the field shows
                    // a display format; update sends dateOfBirth only once one was picked.
                    dateOfBirth = DateUtils.getDateInServerFormat(DateUtils.setTimeToMidnight(picked.getTime()));
                    textChildDOB.setText(DateUtils.getCommentDate(picked.getTime()));
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        parentRoleGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radioMother) {
                parentRole = UpdateUser.PrimaryParent.Mother;
            } else if (checkedId == R.id.radioGuardian) {
                parentRole = UpdateUser.PrimaryParent.Guardian;
            } else {
                parentRole = UpdateUser.PrimaryParent.Father;
            }
        });

        nextButton.setOnClickListener(v -> {
            if (validate()) {
                update();
                // Reached only when validate passes, with the form already written into
                // updateUser.
                onCallBackReceived.updateV1(updateUser, 1, true);
            }
        });
    }

    /** An edited contact: the parent's profile and the child's. */
    private void setUpProfiles() {
        for (ProfileData profile : profiles) {
            if (profile.isChild()) {
                // With childId 0, each child profile overwrites the fields, so the last one's
                // names stay.
                if (childId == 0 || profile.getId() == childId) {
                    textChildFirstName.setText(profile.getFirstName());
                    textChildLastName.setText(profile.getLastName());
                    // the form opens on the grade that the child is in, as stored for it (the profile's gradeId is the child's id)
                    Child stored = AppRennonor.getSqliteHelper(AppRennonor.getLoggedInUserId()).mOpenHelper.getChildByID(profile.getId());
                    // If several grades match, the last index wins; with no match, the spinner
                    // stays where it was.
                    if (stored != null && stored.getGrade() != null) for (int i = 0; i < grades.size(); i++) if (grades.get(i).getId() == stored.getGrade().getId()) gradeSpinner.setSelection(i);
                }
            } else {
                // Every profile not marked as a child is taken as the parent; with several, the
                // last one's values stay.
                textParentFirstName.setText(profile.getFirstName());
                textParentLastName.setText(profile.getLastName());
                textParentEmail.setText(profile.getEmail());
                // a stored number holds its country code before the last ten digits (IOUtils): that code goes in its own field
                String phone = profile.getPhone();
                // A 12-character string gives its first 2 characters, after "+", as the country
                // code; a string of 10 or fewer sets no code.
                if (phone.length() > 10) textCountryCode.setText("+" + phone.substring(0, phone.length() - 10));
                // Math.max keeps the start at 0 for short strings, so a 7-character number is
                // shown whole.
                textParentPhone.setText(phone.substring(Math.max(0, phone.length() - 10)));
            }
        }
    }

    /**
     * Every check runs even after one fails, so all bad fields show their errors at once.
     */
    private boolean validate() {
        boolean valid = true;
        if (TextUtils.isEmpty(textChildFirstName.getText().toString().trim())) {
            childFirstNameInputLayout.setError(context.getResources().getString(R.string.please_enter_first_name));
            valid = false;
        } else {
            childFirstNameInputLayout.setErrorEnabled(false);
        }
        if (TextUtils.isEmpty(textParentFirstName.getText().toString().trim())) {
            parentFirstNameInputLayout.setError(context.getResources().getString(R.string.please_enter_parent_first_name));
            valid = false;
        } else {
            parentFirstNameInputLayout.setErrorEnabled(false);
        }
        String email = textParentEmail.getText().toString().trim();
        // Email is optional: empty passes, and anything else must match Patterns.EMAIL_ADDRESS.
        if (!email.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInputLayout.setError(context.getResources().getString(R.string.please_enter_valid_email));
            valid = false;
        } else {
            emailInputLayout.setErrorEnabled(false);
        }
        // Only length is checked: at least 6 characters after trimming, so "12345" fails and
        // "123456" passes.
        if (textParentPhone.getText().toString().trim().length() < 6) {
            parentPhoneInputLayout.setError(context.getResources().getString(R.string.please_enter_valid_phone_number));
            valid = false;
        } else {
            parentPhoneInputLayout.setErrorEnabled(false);
        }
        return valid;
    }

    /** Puts the page into updateUser: the child (first of its children) and the primary parent as the user. */
    void update() {
        // If updateUser already has children, its first child is reused, keeping values set on it
        // before; the list is then replaced by that one child.
        Child child = updateUser.getChildren() != null ? updateUser.getChildren().get(0) : new Child();
        if (childId != 0) child.setId(childId);
        child.setFirstName(textChildFirstName.getText().toString().trim());
        child.setMiddleName(textChildMiddleName.getText().toString().trim());
        child.setLastName(textChildLastName.getText().toString().trim());
        if (dateOfBirth != null) child.setDateOfBirth(dateOfBirth);
        // The selected position indexes grades; with no grades, the child's grade is left as it
        // was.
        if (!grades.isEmpty()) child.setGrade(grades.get(gradeSpinner.getSelectedItemPosition()));
        // The photo path is set only after setChildProfile, so an earlier path stays.
        if (childImagePath != null) child.setImagePath(childImagePath);
        ArrayList<Child> children = new ArrayList<>();
        children.add(child);
        updateUser.setChildren(children);

        // The parent profile is reused the same way as the child.
        Profile parent = updateUser.getUser() != null ? updateUser.getUser() : new Profile();
        if (id != 0) parent.setId(id);
        parent.setFirstname(textParentFirstName.getText().toString().trim());
        parent.setLastname(textParentLastName.getText().toString().trim());
        parent.setEmail(textParentEmail.getText().toString().trim());
        MyContact.Phone phone = new MyContact.Phone();
        // Only "+" is stripped from the code, so "+1" is sent as "1"; the number itself is
        // trimmed.
        phone.setCountryCode(textCountryCode.getText().toString().replace("+", ""));
        phone.setNationalNumber(textParentPhone.getText().toString().trim());
        parent.setPhone(phone);
        updateUser.setUser(parent);
        // Empties the slot filled last time before filling the chosen one.
        if (savedRole == UpdateUser.PrimaryParent.Mother) updateUser.setMother(null);
        else if (savedRole == UpdateUser.PrimaryParent.Guardian) updateUser.setGuardian(null);
        else if (savedRole == UpdateUser.PrimaryParent.Father) updateUser.setFather(null);
        savedRole = parentRole;
        if (parentRole == UpdateUser.PrimaryParent.Mother) {
            updateUser.setMother(parent);
        } else if (parentRole == UpdateUser.PrimaryParent.Guardian) {
            updateUser.setGuardian(parent);
        } else {
            updateUser.setFather(parent);
        }
    }

    /** The cropped photo the activity picked for the child. */
    public void setChildProfile(Bitmap bitmap, String path) {
        // Needs the view built by init, since childPicture is set there; the path is sent on the
        // next update.
        childPicture.setImageBitmap(bitmap);
        childImagePath = path;
    }
}
