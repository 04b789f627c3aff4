/*
 * Collects an authorized guardian's first and last name, relation, sex, date of birth and profile
 * picture, and sends them to be added or, when the launch intent carries extras, updated. onCreate
 * binds the views through init and, if extras exist, loadProfile fills the form and switches to
 * update mode. A picture comes from the gallery (request 2) or the camera (request 1, after the
 * storage permission), is decoded into mProfilePictureBitmap, and then goes to CropImage, whose
 * PIC_CROP result replaces the preview. The update menu action validates the form, builds the
 * payload from the shared dateTime calendar and an optional base64 PNG, and runs an add or update
 * task whose listener reports back and closes the screen on success.
 */
package com.rennonor.SchoolDiary.activity.v2;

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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.async.UserTask;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.AuthorizedGaurdian;
import com.rennonor.SchoolDiary.pojo.Photo;
import com.rennonor.SchoolDiary.util.BitmapUtils;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.Dialogs;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;
import com.rennonor.SchoolDiary.util.StorageUtil;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONException;

public class SelectDatesForEventActivity extends BaseActivity implements View.OnClickListener {

	private EditText edtFirstName;
	private EditText edtLastName;
	private EditText spnGender;
	private EditText btnDOB;
	private EditText relationText;
	private ImageView imgProfilePic;
	private Button btnSkip;
	private RadioGroup radioGroup;
	private RadioButton maleBtn,femaleBtn;
	/**
	 * Uri returned by the gallery picker, kept so decoding can fall back to the content resolver
	 * when the resolved file path cannot be decoded.
	 */
	private Uri mImgURI;
	/**
	 * Current preview bitmap; it is recycled before each replacement and, only while
	 * mHasProfilePicture is true, compressed and base64-encoded into the payload.
	 */
	private Bitmap mProfilePictureBitmap;
	/**
	 * Numeric "d-M-yyyy" form rebuilt by updateLabel, e.g. "5-3-2010"; the payload takes its date
	 * from dateTime instead.
	 */
	private String dob = "";
	/**
	 * Path of the image being worked on: the camera target file, the path resolved from a gallery
	 * Uri, or a compressed copy; it is handed to cropping and decoded again when the crop returns.
	 */
	private String imageFilePath;
	private String profilePicImage;
	/**
	 * Request code for the CropImage result, distinct from 1 (camera), 2 (gallery) and 7 used in
	 * onActivityResult.
	 */
	private static final int PIC_CROP = 8;
	private Context context;
	/**
	 * Single calendar holding the chosen birth date; loadProfile and the date picker write it, and
	 * chooseDate, updateLabel and setProfilePayload read it.
	 */
	private Calendar dateTime;
	private LinearLayout lyContact;
	private LinearLayout lySecond;
	private LinearLayout lyFifth;
	private LinearLayout lySixth;

	/**
	 * Set only by loadProfile; makes setProfilePayload run the update task with authorizedPeopleId
	 * instead of the add task.
	 */
	private boolean checkUpdateAuthorized;
	private long authorizedPeopleId;
	private boolean imageProfileExists;
	/**
	 * True only after a newly chosen picture decoded to a non-null bitmap; only then is a Photo
	 * attached to the payload.
	 */
	private boolean mHasProfilePicture;
	/**
	 * Request code for the storage permission asked when the camera returns; matched in
	 * onRequestPermissionsResult.
	 */
	private int PERMISSION_WRITE_EXTERNAL_STORAGE_IMAGE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init must run before loadProfile, because loadProfile writes into the views and the
		// dateTime calendar that init binds and creates; without extras the form stays empty in
		// add mode.
		super.onCreate(savedInstanceState);
		setContentView(R.layout_2.my_profile_activity);
		context = this;
		Common.INSTANCE.showActionBar(this, getResources().getString(R.string.add_authorized_person),null);
		init();
		if(getIntent().getExtras() != null)
			try {
				loadProfile();
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Expects the extra "authorizedPersonData" to hold a serialized AuthorizedGaurdian. Any sex
	 * other than "male" (case-insensitive) checks the female button.
	 */
	private void loadProfile() throws JSONException {
		checkUpdateAuthorized = true;
		AuthorizedGaurdian authorizedGaurdian = (AuthorizedGaurdian) getIntent().getExtras().getSerializable("authorizedPersonData");
		edtFirstName.setText(authorizedGaurdian.getFirstName());
		edtLastName.setText(authorizedGaurdian.getLastName());
		btnDOB.setText(authorizedGaurdian.getDateOfBirth());
		relationText.setText(authorizedGaurdian.getRelation());
		Logger.logger("authorizedGaurdian gender"+authorizedGaurdian.getSex());
		Common.INSTANCE.showActionBar(this, getResources().getString(R.string.update_authorized_person),null);

		if(authorizedGaurdian.getSex().equalsIgnoreCase("male")) {
			maleBtn.setChecked(true);
		}
		else {
			femaleBtn.setChecked(true);
		}
		authorizedPeopleId = authorizedGaurdian.getId();
		if(authorizedGaurdian.getImageUrl() != null)
			Picasso.get().load(authorizedGaurdian.getImageUrl()).into(imgProfilePic);

		// Date.getYear counts from 1900 and getMonth is zero-based like Calendar, so a parsed
		// 2010-03-05 gives 110 + 1900 and month 2. If the date is null or fails to parse,
		// updateLabel still runs and overwrites the raw string shown earlier with dateTime's
		// current value, which is today.
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			String birthString = authorizedGaurdian.getDateOfBirth();

			if (birthString != null) {
				Date dob = formatter.parse(DateUtils.getValidDate(birthString));
				dateTime.set(dob.getYear() + 1900, dob.getMonth(), dob.getDate());
			}
			updateLabel();
		} catch (ParseException e) {
			e.printStackTrace();
			updateLabel();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_loader, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the screen and the update item validates and submits; true is returned for
		// every item, so all selections count as handled.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.action_update:
				addAuthorizedPeople();
				break;
		}
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// loggedInUserId is inherited from BaseActivity; with no current user stored for it, the
		// screen closes each time it starts.
		final UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);

		if (userPreferenceManager.getCurrentUser() == null) {
			finish();
		}
	}

	/**
	 * Hides the contact and second sections of the shared profile layout and shows the fifth and
	 * sixth. The calendar starts at the current moment in the default time zone, which is the date
	 * chooseDate offers when no profile was loaded.
	 */
	private void init(){
		imgProfilePic = (ImageView) findViewById(R.id.imgProfile);
		edtFirstName = (EditText) findViewById(R.id.edtFirstName);
		edtLastName = (EditText) findViewById(R.id.edtLastName);
		spnGender = (EditText) findViewById(R.id.spnGender);
		btnDOB = (EditText) findViewById(R.id.btnDOB);
		btnSkip = (Button) findViewById(R.id.btnSkip);
		relationText = (EditText) findViewById(R.id.relationText);
		maleBtn = (RadioButton) findViewById(R.id.maleBtn);
		femaleBtn = (RadioButton) findViewById(R.id.femaleBtn);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

		lyContact = (LinearLayout) findViewById(R.id.lyContact);
		lyContact.setVisibility(View.GONE);
		lySecond=(LinearLayout)findViewById(R.id.lySecond);
		lySecond.setVisibility(View.GONE);
		lyFifth=(LinearLayout)findViewById(R.id.lyFifth);
		lyFifth.setVisibility(View.VISIBLE);
		lySixth=(LinearLayout)findViewById(R.id.lySixth);
		lySixth.setVisibility(View.VISIBLE);

		FontUtils.setFont(context,edtFirstName,FontUtils.MYRIADPRO_REGULAR,FontUtils.FONT_SIZE);
		FontUtils.setFont(context,edtLastName,FontUtils.MYRIADPRO_REGULAR,FontUtils.FONT_SIZE);
		FontUtils.setFont(context,spnGender,FontUtils.MYRIADPRO_REGULAR,FontUtils.FONT_SIZE);
		FontUtils.setFont(context,btnDOB,FontUtils.MYRIADPRO_REGULAR,FontUtils.FONT_SIZE);
		FontUtils.setFont(context,relationText,FontUtils.MYRIADPRO_REGULAR,FontUtils.FONT_SIZE);
		FontUtils.setFont(context,maleBtn,FontUtils.MYRIADPRO_REGULAR,FontUtils.FONT_SIZE);
		FontUtils.setFont(context,femaleBtn,FontUtils.MYRIADPRO_REGULAR,FontUtils.FONT_SIZE);

		dateTime = Calendar.getInstance();
		dateTime.setTimeZone(TimeZone.getDefault());

		// With forceUpdateProfile set, an alert asks for a profile picture and the Skip button
		// closes the screen without saving.
		if(getIntent().getBooleanExtra("forceUpdateProfile",false)){
			Dialogs.showDialogAlert(context,getResources().getString(R.string.app_name),getResources().getString(R.string.please_update_your_profile_pic));
			btnSkip.setVisibility(View.VISIBLE);
			btnSkip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id to the date picker, the image source dialog or the sex list.
		switch (v.getId()) {
			case R.id.btnDOB:
				chooseDate();
				break;
			case R.id.imgProfile:
				onProfileImageClick(v);
				break;
			case R.id.spnGender:
				showSexOptions();
				break;
		}
	}

	/**
	 * Checks run in a fixed order and only the first failing one shows a toast. The picture check
	 * compares the drawable's constant state with the placeholder's, so leaving the placeholder
	 * blocks submission. The DOB label is only tested for emptiness here; the submitted date comes
	 * from dateTime.
	 */
	private void addAuthorizedPeople() {
		String firstName = edtFirstName.getText().toString().trim();
		String lastName = edtLastName.getText().toString().trim();
		String relation = relationText.getText().toString().trim();
		String dob = btnDOB.getText().toString().trim();

		boolean isDefaultImage;
		isDefaultImage = imgProfilePic.getDrawable().getConstantState() == getResources().getDrawable ( R.drawable.profile_place_large ).getConstantState () ? true : false;

		if (TextUtils.isEmpty(firstName)) {
			Toast.makeText(context, getResources().getString(R.string.please_enter_first_name), Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(lastName)) {
			Toast.makeText(context, getResources().getString(R.string.please_enter_last_name), Toast.LENGTH_SHORT).show();
		}
		else if (isDefaultImage == true) {
			Toast.makeText(context, getResources().getString(R.string.please_choose_profile_image), Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(dob)) {
			Toast.makeText(context, getResources().getString(R.string.please_enter_date_of_birth), Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(relation)) {
			Toast.makeText(context, getResources().getString(R.string.please_enter_relation), Toast.LENGTH_SHORT).show();
		}
		else {
			setProfilePayload();
		}
	}

	private void setProfilePayload() {
		try {
			String fName = edtFirstName.getText().toString().trim();
			String lName = edtLastName.getText().toString().trim();
			String relation = relationText.getText().toString().trim();
			// Any selection other than femaleBtn, including none (-1), yields "Male" below.
			int selectedId = radioGroup.getCheckedRadioButtonId();

			AuthorizedGaurdian authorizedGaurdian = new AuthorizedGaurdian();

			authorizedGaurdian.setFirstName(fName);
			authorizedGaurdian.setLastName(lName);
			authorizedGaurdian.setRelation(relation);
			Logger.logger("TIME:" + dateTime.getTime());
			authorizedGaurdian.setDateOfBirth(DateUtils.getDateOfBirthFormat(dateTime.getTimeInMillis()));

			if (selectedId == R.id.femaleBtn) {
				authorizedGaurdian.setSex("Female");
			} else {
				authorizedGaurdian.setSex("Male");
			}
			// When a new picture exists it is compressed as PNG, for which Android ignores the
			// quality argument, then Base64 DEFAULT encoded, which inserts line breaks. If the
			// bitmap is null the stream stays empty and an empty string is sent. The else branch
			// sets no Photo on the payload.
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				if (mHasProfilePicture) {
					if (mProfilePictureBitmap != null) {
						mProfilePictureBitmap.compress(Bitmap.CompressFormat.PNG, 60, bytes);
					}
					byte[] byteArray = Base64.encode(bytes.toByteArray(), Base64.DEFAULT);

					Photo photo = new Photo();
					photo.setMimeType("image/png");
					photo.setStream(new String(byteArray));
					authorizedGaurdian.setPhoto(photo);
					Logger.logger("Profile pic changed");

				} else {
					if (imageProfileExists)
						((BitmapDrawable) imgProfilePic.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 60, bytes);

					Logger.logger("Profile pic not changed");

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			authorizedGaurdian.setDeviceToken(PreferenceManagerKt.INSTANCE.getRegId(context));

			// Both tasks run through TaskExecutor and report through addAuthorizedListener.
			if(checkUpdateAuthorized) {
				authorizedGaurdian.setId(authorizedPeopleId);
				TaskExecutor.execute(new UserTask.UpdateAuthorizedPeople(context, authorizedGaurdian, addAuthorizedListener, loggedInUserId));
			}
			else
				TaskExecutor.execute(new UserTask.AddAuthorizedPeople(context, authorizedGaurdian, addAuthorizedListener, loggedInUserId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * The candidate date keeps the current time of day, and the later getInstance call is slightly
	 * later, so today is accepted while tomorrow or any later date shows a toast and leaves
	 * dateTime unchanged.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, month, dayOfMonth);

			if (Calendar.getInstance().before(calendar)) {
				Toast.makeText(context, R.string.msg_invalid_date_signup, Toast.LENGTH_SHORT).show();
			} else {
				dateTime.set(Calendar.YEAR, year);
				dateTime.set(Calendar.MONTH, month);
				dateTime.set(Calendar.DATE, dayOfMonth);

				updateLabel();
			}
		}
	};


	/**
	 * Writes the chosen label from R.array.gender into spnGender only; the radio group, which the
	 * payload reads, is not changed.
	 */
	private void showSexOptions() {

		final String[] items = getResources().getStringArray(R.array.gender);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getResources().getString(R.string.select_sex));
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {

				spnGender.setText(items[item]);
			}
		});
		AlertDialog alert = builder.create();

		alert.show();
	}

	public void chooseDate() {

		// The picker opens on dateTime's date; both Calendar and DatePickerDialog use zero-based
		// months, so no conversion is needed.
		new DatePickerDialog(context, dateSetListener, dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DATE)).show();
	}

	/**
	 * For 5 March 2010 in an English locale, dob becomes "5-3-2010" and the label "5-Mar-2010",
	 * the month being the first three characters of the locale's full month name.
	 */
	private void updateLabel() {

		String months[] = new DateFormatSymbols().getMonths();
		String month = months[dateTime.get(Calendar.MONTH)].substring(0, 3);

		dob = dateTime.get(Calendar.DATE) + "-" + (dateTime.get(Calendar.MONTH) + 1) + "-" + dateTime.get(Calendar.YEAR);

		String text = dateTime.get(Calendar.DATE) + "-" + month + "-" + dateTime.get(Calendar.YEAR);
		btnDOB.setText(text);

	}


	public void onProfileImageClick(View v) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getResources().getString(R.string.choose_image_source));
		// Item 0 opens the gallery and item 1 the camera; the dialog is dismissed only if
		// launching the camera did not throw.
		builder.setItems(R.array.choose_profile_pic, new DialogInterface.OnClickListener() {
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
	 * Every path uses request code 2. Below KitKat a GET_CONTENT chooser is shown; otherwise
	 * ACTION_PICK on external images is tried, and if starting it throws, OPEN_DOCUMENT for
	 * openable images is used.
	 */
	private void launchGalleryToChoosePicture() {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.choose_picture)), 2);
		} else {
			try {
				startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);

			} catch (Exception e) {
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(intent, 2);
			}
		}
	}


	public void onTakePhotoButtonClick() throws IOException {

		Random random = new Random();
		// The file name is a random number 0–999, so a new capture can reuse an earlier name and
		// overwrite that file.
		imageFilePath = StorageUtil.INSTANCE.getExternalFilesDir() + "/School Diary/Media/School Diary Images/" + random.nextInt(1000) + ".jpg";

		Uri imageUri;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			imageUri = FileProvider.getUriForFile(context, "com.rennonor.provider", new File(imageFilePath));
		}
		else
		{
			imageUri = Uri.fromFile(new File(imageFilePath));
		}

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// The camera writes the full image to imageFilePath; the result arrives as request 1 and
		// relies on imageFilePath still holding that path.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Non-OK results such as a cancel are ignored, leaving the previous picture and state in
		// place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:
					// Without the storage permission the request is made first and processing
					// resumes in onRequestPermissionsResult; otherwise the captured file is
					// handled at once.
					if(ContextCompat.checkSelfPermission(SelectDatesForEventActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
						ActivityCompat.requestPermissions(SelectDatesForEventActivity.this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERMISSION_WRITE_EXTERNAL_STORAGE_IMAGE);
					}else {
						setMediaPermission();
					}
					break;
				// The path is resolved from the Uri differently by platform version; if the file
				// does not decode, the stream is read through the content resolver. Cropping
				// starts even when decoding failed, and any exception clears the preview and shows
				// the size toast.
				case 2:
					try {
						if (mProfilePictureBitmap != null) {
							mProfilePictureBitmap.recycle();
							System.gc();
							mProfilePictureBitmap = null;
						}
						//before KitKat
						if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

							mImgURI = intent.getData();
							imageFilePath = BitmapUtils.compressImage(mImgURI.toString(), context);
						}
						//KitKat or above
						else {
							mImgURI = intent.getData();
							imageFilePath = BitmapUtils.getPath(AppRennonor.getAppContext(), mImgURI);
						}
						Logger.logger("imageFilePath=" + imageFilePath);

						mProfilePictureBitmap = IOUtils.decodeFile(new File(imageFilePath));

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
						startCropImage(new File(imageFilePath));

					} catch (Exception e) {
						e.printStackTrace();
						imgProfilePic.setImageBitmap(null);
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
						// Reads a bitmap from the "data" extra and writes its PNG bytes to a .jpg
						// named by the current milliseconds. If the extra holds no bitmap,
						// compress throws and the catch clears the preview and shows the toast.
						mProfilePictureBitmap = (Bitmap) intent.getExtras().get("data");

						if (mProfilePictureBitmap != null) {
							imgProfilePic.setImageBitmap(mProfilePictureBitmap);

							mHasProfilePicture = true;
						} else {
							mHasProfilePicture = false;
						}
						String externalDir = StorageUtil.INSTANCE.getExternalFilesDir().getPath();
						String path = externalDir+"/School Diary/"+System.currentTimeMillis()+".jpg";

						File f = new File(path);
						FileOutputStream fo = new FileOutputStream(f);

						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						mProfilePictureBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
						fo.write(bytes.toByteArray());
						fo.flush();
						fo.close();

					} catch (Exception e) {
						e.printStackTrace();
						imgProfilePic.setImageBitmap(null);
						Toast.makeText(context, getResources().getString(R.string.bitmap_size_exceed_please_select_another_image), Toast.LENGTH_SHORT).show();

					}

					break;
				// The "data" bitmap is shown first, then, when imageFilePath is set, that file is
				// decoded and replaces it, so the file on disk takes precedence.
				// mHasProfilePicture keeps the value set before cropping.
				case PIC_CROP:
					try {
						if (mProfilePictureBitmap != null) {
							mProfilePictureBitmap.recycle();
							System.gc();
							mProfilePictureBitmap = null;
						}
						Bundle extras = intent.getExtras();
						// get the cropped bitmap
						mProfilePictureBitmap = extras.getParcelable("data");

						if (mProfilePictureBitmap != null) {
							imgProfilePic.setImageBitmap(mProfilePictureBitmap);
						}
						profilePicImage = intent.getStringExtra("image-path");
						if (imageFilePath != null) {
							mProfilePictureBitmap = BitmapFactory.decodeFile(imageFilePath);
							imgProfilePic.setImageBitmap(mProfilePictureBitmap);
						}
					} catch (Exception e) {
						e.printStackTrace();
						imgProfilePic.setImageBitmap(null);
						Toast.makeText(context, getResources().getString(R.string.bitmap_size_exceed_please_select_another_image), Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}

	}

	/**
	 * Runs when the permission was already granted or has just been granted. The captured file is
	 * compressed to a new path, decoded, with a fallback through the content resolver on a file
	 * Uri; the flag tracks whether a bitmap resulted, and cropping starts either way.
	 */
	public void setMediaPermission(){
		try {
			if (mProfilePictureBitmap != null) {
				mProfilePictureBitmap.recycle();
				System.gc();
				mProfilePictureBitmap = null;
			}
			imageFilePath = BitmapUtils.compressImage(imageFilePath, context);

			mProfilePictureBitmap = IOUtils.decodeFile(new File(imageFilePath));

			if (mProfilePictureBitmap != null) {
				imgProfilePic.setImageBitmap(mProfilePictureBitmap);
				mHasProfilePicture = true;

			} else {

				BitmapFactory.Options options = new BitmapFactory.Options();
				InputStream is = context.getContentResolver().openInputStream(Uri.fromFile(new File(imageFilePath)));

				mProfilePictureBitmap = BitmapFactory.decodeStream(is, null, options);
				is.close();
				if (mProfilePictureBitmap == null) {
					mHasProfilePicture = false;

				} else {
					imgProfilePic.setImageBitmap(mProfilePictureBitmap);
					mHasProfilePicture = true;
				}

			}
			startCropImage(new File(imageFilePath));

		} catch (Exception e) {
			e.printStackTrace();
			imgProfilePic.setImageBitmap(null);
			Toast.makeText(context, getResources().getString(R.string.bitmap_size_exceed_please_select_another_image), Toast.LENGTH_SHORT).show();

		}
	}

	private void startCropImage(File imagePath) {
		// Passes the file path, enables scaling and asks for a 3:3, that is square, crop.
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", imagePath.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 3);
		startActivityForResult(intent, PIC_CROP);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first result is checked; a denial does nothing, so the captured photo is not
		// loaded.
		if(grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (requestCode == PERMISSION_WRITE_EXTERNAL_STORAGE_IMAGE)){
			setMediaPermission();
		}
	}

	/**
	 * Success shows the "added" message even for updates and then leaves through onBackPressed;
	 * errors show the server message or a generic one, and the screen stays open for errors and
	 * unauthorized responses.
	 */
	CustomListener.AddAuthorizedListener addAuthorizedListener = new CustomListener.AddAuthorizedListener() {
		@Override
		public void onUnauthorized() {
			Toast.makeText(context, getResources().getString(R.string.unauthorized_access), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(String resp) {
			Toast.makeText(context, getResources().getString(R.string.profile_added_successfully), Toast.LENGTH_SHORT).show();
			onBackPressed();
		}

		@Override
		public void onError(String err) {
			if (err != null)
				Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
			else
			Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
		}
	};

}
