/*
 * Builds the editable profile rows for a list of children and handles the picture and
 * date-of-birth pickers those rows open. getView inflates a row, fills it from the Child at that
 * position, and makes fields read-only according to module checks and the user's role. It loads a
 * photo from one of four sources and attaches TextWatchers that write edits straight back into the
 * Child objects. Tapping the photo offers gallery or camera, whose results return to the host
 * Activity through startActivityForResult with request codes 2 and 1. The date path needs
 * currentView and dobPos set by a caller first; updateLabel then writes the chosen date into both
 * the view and profiles.
 */
package com.rennonor.SchoolDiary.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.util.Log;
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

import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.ContactDetailActivity;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.util.BitmapUtils;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;
import com.rennonor.SchoolDiary.util.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

public class ChildProfileAdapter extends BaseAdapter {

	/**
	 * Host screen, used for inflation, resources, preferences, dialogs and every
	 * startActivityForResult call; the camera path also casts it to ContactDetailActivity.
	 */
	private Activity _activity;
	/**
	 * Source list for getCount and getView; TextWatchers and updateLabel change its Child objects
	 * in place, so it carries the user's edits.
	 */
	public ArrayList<Child> profiles;

	private LayoutInflater inflater;
	/**
	 * The constructor points this at the same list as profiles, so until either public field is
	 * reassigned, getView's child and childrenProfile are the same object.
	 */
	public ArrayList<Child> updatedChildrenData;
	/**
	 * Pattern for the strings returned by DateUtils.getValidDate; the quoted 'Z' is a literal, so
	 * parsed times are read in the device's default time zone.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	/**
	 * Target of updateLabel; this class never assigns it, so a caller must set it before a date is
	 * picked or updateLabel fails on null.
	 */
	protected TextView currentView;
	/**
	 * Holds the last accepted picker date; onDateSet changes only its year, month and day before
	 * updateLabel formats it.
	 */
	private Calendar dateTime;
	/**
	 * Index into profiles that updateLabel updates; like currentView it has to be set by a caller
	 * before the picker is used.
	 */
	protected int dobPos;
	/**
	 * Row whose photo was last tapped, set in the image click listener.
	 */
	public int selectedPos;
	/**
	 * Picks the per-user preferences and is passed to every Common.checkModule call.
	 */
	private long loggedInUserId;

	public ChildProfileAdapter(Activity activity, ArrayList<Child> profiles,
							   long loggedInUserId) {
		this._activity = activity;
		this.profiles = profiles;
		this.updatedChildrenData = profiles;
		dateTime = Calendar.getInstance();
		dateTime.setTimeZone(TimeZone.getDefault());
		this.loggedInUserId = loggedInUserId;

	}

	@Override
	public int getCount() {
		// The row count follows profiles, while getView also indexes updatedChildrenData, so the
		// two lists need at least the same length.
		return profiles.size();
	}

	@Override
	public Object getItem(int location) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Each call inflates a new row and does not reuse convertView, so the listeners added
		// below go onto a fresh view every time and never pile up on one view.
		final Child child = profiles.get(position);
		final Child childrenProfile = updatedChildrenData.get(position);
		final ViewHolder holder;

		inflater = (LayoutInflater) _activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		holder = new ViewHolder();
		View convertViews = inflater.inflate(R.layout.child_profile_adapter, parent, false);

		holder.textGrade = convertViews.findViewById(R.id.textGrade);
		holder.textDOB = convertViews.findViewById(R.id.textDob);
		holder.lyFive = convertViews.findViewById(R.id.lyFive);
		holder.lySixth = convertViews.findViewById(R.id.lySixth);
		holder.lySeventh = convertViews.findViewById(R.id.lySeventh);
		holder.lyEight = convertViews.findViewById(R.id.lyEight);
		holder.textBloodGroup = convertViews.findViewById(R.id.textBloodGroup);
		holder.lyBloodGroup = convertViews.findViewById(R.id.lyBloodGroup);
		holder.textStatus = convertViews.findViewById(R.id.textStatus);
		holder.textESMS = convertViews.findViewById(R.id.textESMS);
		holder.textscholar = convertViews.findViewById(R.id.textScholarNumber);
		holder.esmsIdText = convertViews.findViewById(R.id.esmsIdText);
		holder.scholarIdText = convertViews.findViewById(R.id.scholarNumberText);
		holder.textInRoute = convertViews.findViewById(R.id.textInRoute);
		holder.textOutRoute = convertViews.findViewById(R.id.textOutRoute);
		holder.imgDisplay = convertViews.findViewById(R.id.imgDisplay);
		holder.textFirstName = convertViews.findViewById(R.id.textName);
		holder.textMiddleName = convertViews.findViewById(R.id.textMiddleName);
		holder.textLastName = convertViews.findViewById(R.id.textLastName);
		holder.textAllergy = convertViews.findViewById(R.id.textAllergy);
		holder.textControl = convertViews.findViewById(R.id.et_controlNumber);
		holder.lyscholar = convertViews.findViewById(R.id.lyScholarNumber);
		holder.lyControlNumber = convertViews.findViewById(R.id.lyControlNumber);
		// Both sections start visible; the EURO73 checks below may then hide lySixth.
		holder.lyFive.setVisibility(View.VISIBLE);
		holder.lySixth.setVisibility(View.VISIBLE);


		// An empty or "0" status shows the new-admission label; a null status falls to the else
		// branch and passes null straight to setText.
		if (child.getExternalReferenceStatus() != null
				&& (child.getExternalReferenceStatus().equals("") || child
				.getExternalReferenceStatus().equals("0")))
			holder.textStatus.setText(_activity.getResources().getString(
					R.string.new_admission));
		else
			holder.textStatus.setText(child.getExternalReferenceStatus());
		// Concatenating with "" turns the number into a string; a null value leaves the field with
		// its layout default.
		if (child.getEnrollmentNumber() != null)
			holder.textESMS.setText("" + child.getEnrollmentNumber());
		if (childrenProfile.getScholarNumber() != null) {
			holder.textscholar.setText("" + childrenProfile.getScholarNumber());

		}
		UserPreferenceManager preferences = UserPreferenceManager.Companion.forUser(loggedInUserId, _activity);

		Log.d("AppDiaryLog","SHOWCONTROLTRUEFALSE=="+56+""+preferences.getShowControlNumber());
		// The control-number section is shown only when the user's preference is on; if it is on
		// but the number is null, the field stays empty.
		if (preferences.getShowControlNumber() == true){
			holder.lyControlNumber.setVisibility(View.VISIBLE);
			if (childrenProfile.getControlNumber() != null) {
			holder.textControl.setText("" + childrenProfile.getControlNumber());
		}
		}else {
			holder.lyControlNumber.setVisibility(View.GONE);

		}

		// applying module condition
		if (!Common.INSTANCE.checkModule(_activity, "IW4OYI6", loggedInUserId)) {
			holder.textFirstName.setFocusable(false);
			holder.textFirstName.setClickable(false);
			holder.textFirstName.setKeyListener(null);

			holder.textMiddleName.setFocusable(false);
			holder.textMiddleName.setClickable(false);
			holder.textMiddleName.setKeyListener(null);

			holder.textLastName.setFocusable(false);
			holder.textLastName.setClickable(false);
			holder.textLastName.setKeyListener(null);

			holder.textDOB.setFocusable(false);
			holder.textDOB.setClickable(false);
			holder.textDOB.setKeyListener(null);

			holder.textGrade.setFocusable(false);
			holder.textGrade.setClickable(false);
			holder.textGrade.setKeyListener(null);

			holder.textAllergy.setFocusable(false);
			holder.textAllergy.setClickable(false);
			holder.textAllergy.setKeyListener(null);

			holder.textESMS.setFocusable(false);
			holder.textESMS.setClickable(false);
			holder.textESMS.setKeyListener(null);

			holder.textscholar.setFocusable(false);
			holder.textscholar.setClickable(false);
			holder.textscholar.setKeyListener(null);

			holder.textControl.setFocusable(false);
			holder.textControl.setClickable(false);
			holder.textControl.setKeyListener(null);

			holder.textBloodGroup.setFocusable(false);
			holder.textBloodGroup.setClickable(false);
			holder.textBloodGroup.setKeyListener(null);
		}
		// This runs only when the previous block already ran, so the one field it newly locks is
		// textStatus, which the previous block leaves editable.
		if (Common.INSTANCE.checkModule(_activity, "JYTV73", loggedInUserId)){
			if(!Common.INSTANCE.checkModule(_activity, "IW4OYI6", loggedInUserId)){
				setReadonlyData(holder);
			}
		}
		final UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(loggedInUserId, _activity);

		// This condition is repeated below; with EURO73 on, both sections show, and with it off,
		// each else branch relabels one field and hides lySixth.
		if (Common.INSTANCE.checkModule(_activity, "EURO73", loggedInUserId)){
			holder.lyFive.setVisibility(View.VISIBLE);
			holder.lySixth.setVisibility(View.VISIBLE);
		}
		else {
			holder.esmsIdText.setText(_activity.getResources().getString(R.string.enrollment_no_col));
			// The exact, case-sensitive match means a role of "User" keeps enrollment editable
			// here, unlike the equalsIgnoreCase check in the image click listener.
			if (prefs.getUserRole().equals("user")){
				holder.textESMS.setFocusable(false);
				holder.textESMS.setClickable(false);
				holder.textESMS.setKeyListener(null);
			}
			holder.lyFive.setVisibility(View.VISIBLE);
			holder.lySixth.setVisibility(View.GONE);
		}

		if (Common.INSTANCE.checkModule(_activity, "EURO73", loggedInUserId)){
			holder.lyFive.setVisibility(View.VISIBLE);
			holder.lySixth.setVisibility(View.VISIBLE);
		}
		else {
			holder.scholarIdText.setText(_activity.getResources().getString(R.string.scholar_number));

			if (prefs.getUserRole().equals("user")){
				holder.textscholar.setFocusable(false);
				holder.textscholar.setClickable(false);
				holder.textscholar.setKeyListener(null);
			}
			holder.lyscholar.setVisibility(View.VISIBLE);
			holder.lySixth.setVisibility(View.GONE);
		}

		FontUtils.setFont(_activity, holder.textGrade,FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
		FontUtils.setFont(_activity, holder.textFirstName,FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
		FontUtils.setFont(_activity, holder.textMiddleName,FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
		FontUtils.setFont(_activity, holder.textLastName,FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
		FontUtils.setFont(_activity, holder.textAllergy,FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
		FontUtils.setFont(_activity, holder.textDOB,FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
		FontUtils.setFont(_activity, holder.textBloodGroup,FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
		FontUtils.setFont(_activity, holder.textESMS,FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
		FontUtils.setFont(_activity, holder.textscholar,FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
		FontUtils.setFont(_activity, holder.textControl,FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
		FontUtils.setFont(_activity, holder.textStatus,FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);

		String imgUrl = child.getImageUrl();


		// Picture sources in order: a local imagePath decoded now, a saved path in the user's
		// preferences keyed by the child id, a non-empty imageUrl, and otherwise an image of the
		// child's short name.
		if(child.getImagePath()!=null){
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// ARGB_8888 keeps an alpha channel, so the rounded corners added next can be
			// transparent.
			Bitmap bitmap = BitmapFactory.decodeFile(child.getImagePath(), bmOptions);
			holder.imgDisplay.setImageBitmap(BitmapUtils
					.getRoundedCornerBitmap(bitmap, 200));

		}else if(prefs.getProfilePicPath(child.getId()+"") != null){
			// If loading fails, the row falls back to the same generated name image used when no
			// source exists.
			Target target = new Target() {
						@Override
						public void onBitmapLoaded(Bitmap bitmap,
												   Picasso.LoadedFrom from) {
							holder.imgDisplay.setImageBitmap(BitmapUtils
									.getRoundedCornerBitmap(bitmap, 200));
						}

						@Override
						public void onBitmapFailed(Exception e,
												   final Drawable errorDrawable) {
							Bitmap b = BitmapUtils.drawTextToBitmap(
									_activity,
									IOUtils.getShortName(child.getFirstName()+" "+child.getLastName()),
									position);
							holder.imgDisplay.setImageBitmap(BitmapUtils
									.getRoundedCornerBitmap(b, 200));
						}

						@Override
						public void onPrepareLoad(Drawable placeHolderDrawable) {

						}
					};
			// Picasso keeps only a weak reference to a Target, so storing it as the view's tag
			// holds it in memory until the load finishes.
			holder.imgDisplay.setTag(target);
			Picasso.get()
					.load(new File(prefs.getProfilePicPath(child.getId()+"")))
					.into(target);
		}else if (imgUrl != null && !TextUtils.isEmpty(imgUrl)) {
			Target target = new Target() {
						@Override
						public void onBitmapLoaded(Bitmap bitmap,
												   Picasso.LoadedFrom from) {
							holder.imgDisplay.setImageBitmap(BitmapUtils
									.getRoundedCornerBitmap(bitmap, 200));
						}

						@Override
						public void onBitmapFailed(Exception e,
												   final Drawable errorDrawable) {
							Bitmap b = BitmapUtils.drawTextToBitmap(
									_activity,
									IOUtils.getShortName(child.getFirstName()+" "+child.getLastName()),
									position);
							holder.imgDisplay.setImageBitmap(BitmapUtils
									.getRoundedCornerBitmap(b, 200));
						}

						@Override
						public void onPrepareLoad(Drawable placeHolderDrawable) {

						}
					};
			holder.imgDisplay.setTag(target);
			Picasso.get()
					.load(imgUrl)
					.into(target);
		}
		else {
			Bitmap b  = BitmapUtils.drawTextToBitmap(_activity, IOUtils
							.getShortName(child.getFirstName() + " " + child.getLastName())
					, position);
			holder.imgDisplay.setImageBitmap(BitmapUtils
					.getRoundedCornerBitmap(b, 200));
		}

		holder.textFirstName.setText(child.getFirstName());
		holder.textMiddleName.setText(child.getMiddleName());
		holder.textLastName.setText(child.getLastName());
		holder.textAllergy.setText(child.getAllergy());
		if (child.getBloodGroup() != null) {
			holder.lyBloodGroup.setVisibility(View.VISIBLE);
			holder.textBloodGroup.setText(child.getBloodGroup());
		}

		// getGrade() is dereferenced without a null check, so each Child reaching this adapter
		// needs a grade.
		holder.textGrade.setText(child.getGrade().getDisplayText());

		String doB = "";
		if (child.getDateOfBirth() != null) {
			// A value with "-" is taken as a date string; any other value is treated as a long and
			// converted by DateUtils.getLongToString before parsing.
			if (child.getDateOfBirth().contains("-")) {
				doB = child.getDateOfBirth();
			} else {
				String newDate = DateUtils.getLongToString(child
						.getDateOfBirth());
				doB = newDate;
				Logger.logger("NewDate converted = " + newDate);

			}
		}

		Calendar c = Calendar.getInstance();
		try {
			// A parse failure lands in the catch and shows not_available.
			if (doB != null) {
				String date = DateUtils.getValidDate(doB);
				c.setTime(dateFormat.parse(date));
				DateFormatSymbols dfs = new DateFormatSymbols();
				String[] months = dfs.getMonths();
				// Output is day, short month and year, for example 2015-03-07T00:00:00.000Z gives
				// "7-Mar-2015" with English month names; the day is not zero-padded.
				String month = months[c.get(Calendar.MONTH)].substring(0, 3);
				String DOBtxt = c.get(Calendar.DATE) + "-" + month + "-"
						+ c.get(Calendar.YEAR);
				holder.textDOB.setText(DOBtxt);
			} else {
				holder.textDOB.setText(_activity.getResources().getString(
						R.string.not_available));
			}
		} catch (ParseException e) {
			e.printStackTrace();
			holder.textDOB.setText(_activity.getResources().getString(
					R.string.not_available));
		}

		holder.imgDisplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With JYTV73 off anyone may change the photo; with it on, only module 74JCT2N
				// plus a role matching "user" in any case, so "USER" also passes.
				if (!Common.INSTANCE.checkModule(_activity,"JYTV73",loggedInUserId)) {
					onProfileImageClick(v);
					 // Setting this after showing the dialog is fine because show() returns at
					 // once and no choice is handled before the listener finishes.
					 selectedPos = position;
				}
				else 	if(Common.INSTANCE.checkModule(_activity,"74JCT2N",loggedInUserId) && prefs.getUserRole().equalsIgnoreCase("user")) {
					onProfileImageClick(v);
					selectedPos = position;
				}
		   }
		});

		// These watchers copy every edit into the Child object, so profiles reflects the screen
		// without a separate save step; DOB, grade, enrollment, scholar, control and status have
		// no watcher here.
		holder.textFirstName.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				child.setFirstName(s.toString());
			}
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
			}
		});
		holder.textMiddleName.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				child.setMiddleName(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}
		});

		holder.textLastName.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				child.setLastName(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}
		});

		holder.textAllergy.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				child.setAllergy(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}
		});

		// The first pass fills routes from child; the passes below then let childrenProfile
		// override the text and visibility.
		if (child.getInRoute() == null || child.getInRoute().getName() == null) {
			holder.lySeventh.setVisibility(View.GONE);
		} else {
			holder.textInRoute.setText(child.getInRoute().getName());
			holder.lySeventh.setVisibility(View.VISIBLE);
		}
		if (child.getOutRoute() == null
				|| child.getOutRoute().getName() == null) {
			holder.lyEight.setVisibility(View.GONE);
		} else {
			holder.textOutRoute.setText(child.getOutRoute().getName());
			holder.lyEight.setVisibility(View.VISIBLE);
		}

		if (childrenProfile.getInRoute() == null
				|| childrenProfile.getInRoute().getName() == null) {

			holder.lySeventh.setVisibility(View.GONE);
		} else {

			if (child.getInRoute() != null) {

				// The in-route check ignores case, so "North" against "north" keeps the existing
				// text, while the out-route check below uses equals and would replace it.
				if (!childrenProfile
						.getInRoute().getName()
						.equalsIgnoreCase(
								child.getInRoute().getName())) {
					holder.textInRoute.setText(childrenProfile.getInRoute()
							.getName());
				}
			} else {
				holder.textInRoute.setText(childrenProfile.getInRoute()
						.getName());
			}
			holder.lySeventh.setVisibility(View.VISIBLE);
		}

		if (childrenProfile.getOutRoute() == null
				|| childrenProfile.getOutRoute().getName() == null) {
			holder.lyEight.setVisibility(View.GONE);
		} else {
			if (child.getOutRoute() != null) {
				if (!childrenProfile
						.getOutRoute()
						.getName()
						.equals(child
								.getOutRoute().getName())) {
					holder.textOutRoute
							.setText(childrenProfile
									.getOutRoute()
									.getName());
				}
			} else {
				holder.textOutRoute
						.setText(childrenProfile
								.getOutRoute()
								.getName());
			}
			holder.lyEight.setVisibility(View.VISIBLE);
		}

		holder.textBloodGroup.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				child.setBloodGroup(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}
		});

		return convertViews;
	}

	/**
	 * Clearing the key listener stops keyboard input, and removing focus and clickability keeps
	 * the field from being selected, so together the field stays read-only even though it is an
	 * EditText.
	 */
	public void setReadonlyData(ViewHolder holder){
		holder.textDOB.setFocusable(false);
		holder.textDOB.setClickable(false);
		holder.textDOB.setKeyListener(null);

		holder.textGrade.setFocusable(false);
		holder.textGrade.setClickable(false);
		holder.textGrade.setKeyListener(null);

		holder.textAllergy.setFocusable(false);
		holder.textAllergy.setClickable(false);
		holder.textAllergy.setKeyListener(null);

		holder.textESMS.setFocusable(false);
		holder.textESMS.setClickable(false);
		holder.textESMS.setKeyListener(null);

		holder.textscholar.setFocusable(false);
		holder.textscholar.setClickable(false);
		holder.textscholar.setKeyListener(null);

		holder.textControl.setFocusable(false);
		holder.textControl.setClickable(false);
		holder.textControl.setKeyListener(null);

		holder.textStatus.setFocusable(false);
		holder.textStatus.setClickable(false);
		holder.textStatus.setKeyListener(null);

		holder.textBloodGroup.setFocusable(false);
		holder.textBloodGroup.setClickable(false);
		holder.textBloodGroup.setKeyListener(null);
	}

	private void launchGalleryToChoosePicture() {
		Intent intent;
		/**
		 * Two different intents are used for selecting a picture from the gallery:
		 * one for api level < 19 and the other for api level >= 19
		 */
		int imageCode = 2;
		// Below KitKat a GET_CONTENT chooser is used; from KitKat on, a direct gallery pick is
		// tried first.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			_activity.startActivityForResult(Intent.createChooser(intent, "Choose picture"), imageCode);
		} else {
			// falls back to the document picker if the gallery pick fails
			try {
				intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				_activity.startActivityForResult(intent, imageCode);
			} catch (Exception e) {
				intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				_activity.startActivityForResult(intent, imageCode);
			}
		}
	}

	/**
	 * The dialog starts on cal's date, and the chosen date reaches dateSetListener.
	 */
	public void chooseDate(Calendar cal) {
		DatePickerDialog dateSelect = new DatePickerDialog(_activity,
				dateSetListener, cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
		dateSelect.show();
	}

	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			Calendar c = Calendar.getInstance();
			// set changes only the date, so c keeps the time of its earlier getInstance call;
			// picking today yields a c slightly before today and it is accepted, while any later
			// day shows the invalid-date toast.
			c.set(year, monthOfYear, dayOfMonth);
			Calendar today = Calendar.getInstance();
			if (today.before(c))
				Toast.makeText(_activity, R.string.msg_invalid_date_signup,
						Toast.LENGTH_SHORT).show();
			else {
				dateTime.set(Calendar.YEAR, year);
				dateTime.set(Calendar.MONTH, monthOfYear);
				dateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				updateLabel();
			}
		}
	};

	private void updateLabel() {
		DateFormatSymbols dfs = new DateFormatSymbols();
		String[] months = dfs.getMonths();
		String month = months[dateTime.get(Calendar.MONTH)].substring(0, 3);
		String DOBtxt = dateTime.get(Calendar.DATE) + "-" + month + "-"
				+ dateTime.get(Calendar.YEAR);
		currentView.setText(DOBtxt);
		profiles.get(dobPos).setDateOfBirth(
				DateUtils.getCommentDate(dateTime.getTime()));
	}

	/**
	 * Holds the views of one row; getView builds a new holder for each row and does not keep it as
	 * the view's tag.
	 */
	static class ViewHolder {
		public ImageView imgDisplay;
		public TextView textInRoute;
		public TextView textOutRoute;
		public EditText textMiddleName;
		public EditText textLastName;
		public EditText textDOB;
		public EditText textFirstName;
		public EditText textBloodGroup;
		public LinearLayout lyBloodGroup;
		public EditText textscholar;
		public EditText textESMS;
		public EditText textStatus;
		public EditText textGrade;
		public EditText textAllergy;
		public EditText textControl;
		public LinearLayout lySeventh;
		public LinearLayout lyEight;
		public LinearLayout lyFive;
		public LinearLayout lyControlNumber;
		public LinearLayout lySixth;
		public LinearLayout lyscholar;
		public TextView esmsIdText;
		public TextView scholarIdText;
	}

	public void onProfileImageClick(View v) {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_activity);
		alertDialogBuilder.setTitle(_activity.getResources().getString(R.string.choose_image_source));
		alertDialogBuilder.setItems(R.array.choose_profile_pic, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 of choose_profile_pic opens the gallery and index 1 the camera; any
				// other index does nothing, and a camera IOException is printed while the dialog
				// stays open.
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

	public void onTakePhotoButtonClick() throws IOException {
		Random mGenerator = new Random();
		// n is in 0..999, so for example 417 names the file 417.jpg in the School Diary images
		// folder under the external files directory.
		int n = mGenerator.nextInt(1000);
		((ContactDetailActivity) _activity).imageFilePath = StorageUtil.INSTANCE.getExternalFilesDir() + "/School Diary/Media/School Diary Images/" + n + ".jpg";
		Uri fileUri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			fileUri = FileProvider.getUriForFile(_activity,
					"com.rennonor.provider", new File(((ContactDetailActivity) _activity).imageFilePath));
		} else {
			fileUri = Uri.fromFile(new File(((ContactDetailActivity) _activity).imageFilePath));
		}
		android.content.Intent cInt = new android.content.Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera app write the full image to that file; the result arrives
		// at the Activity with request code 1.
		cInt.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		_activity.startActivityForResult(cInt, 1);
	}

}
