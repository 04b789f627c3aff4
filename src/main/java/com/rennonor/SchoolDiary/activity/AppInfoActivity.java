/*
 * Shows a read-only diagnostics screen with the app's version name, the device's Android release
 * and model, On/Off states for storage, camera and phone permissions, and the logged-in user's
 * notification preference. onCreate sets the layout first and then calls init, so init's view
 * lookups find their views. All values are read once in init and are not refreshed while the
 * screen stays open. The notification state comes from the per-user preference store, keyed by the
 * logged-in user id.
 */
package com.rennonor.SchoolDiary.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.util.Common;

public class AppInfoActivity extends BaseActivity {

	private TextView txtAppVersionValue, txtVersionCodeValue,
			txtModelValue, cameraValue, phoneValue, storageValue, notificationValue;

	private Context context;


    String packageName;
    int versionCode;
    String versionName;

    /**
     * Read once when the activity object is constructed, before onCreate runs. init uses it to
     * pick this user's preferences.
     */
    protected long loggedInUserId = AppRennonor.getLoggedInUserId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout_2.app_info_activity);
		// Kept so init can run the permission and preference lookups through this activity.
		context = this;
		Common.INSTANCE.showActionBar(this, getResources().getString(R.string.app_info), null);
		init();
	}

	private void init() {
		txtAppVersionValue = (TextView) findViewById(R.id.txtAppVersionValue);
		txtVersionCodeValue = (TextView) findViewById(R.id.txtVersionCodeValue);
		txtModelValue = (TextView) findViewById(R.id.txtModelValue);
		cameraValue = (TextView) findViewById(R.id.cameraValue);
		phoneValue = (TextView) findViewById(R.id.phoneValue);
		storageValue = (TextView) findViewById(R.id.storageValue);
		notificationValue = (TextView) findViewById(R.id.notificationValue);

        PackageManager packageManager = getPackageManager();

        // If the package lookup fails, the exception is dropped and the version fields keep their
        // defaults: a null name and a zero code.
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            packageName = packageInfo.packageName;
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }

        String model = Build.MODEL;
		String buildNumber = Build.VERSION.RELEASE;

        // Each check returns PERMISSION_GRANTED or PERMISSION_DENIED for this process. Only an
        // exact GRANTED result is shown as On.
        int hasStoragePermission = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasCameraPermisson = context.checkCallingOrSelfPermission(Manifest.permission.CAMERA);
        int hasPhonePermission = context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE);

        if(hasStoragePermission == PackageManager.PERMISSION_GRANTED){

            storageValue.setText("On");

        }else{
            storageValue.setText("Off");
        }

        if(hasCameraPermisson == PackageManager.PERMISSION_GRANTED){

            cameraValue.setText("On");

        }else{
            cameraValue.setText("Off");
        }


        if(hasPhonePermission == PackageManager.PERMISSION_GRANTED){

            phoneValue.setText("On");

        }else{
            phoneValue.setText("Off");
        }

        // Unlike the three rows above, this state comes from a stored app preference, not a
        // platform permission check.
        boolean isNotificationAllow = UserPreferenceManager.Companion.forUser(loggedInUserId, context ).getNotificationPermission();
        if(isNotificationAllow){
            notificationValue.setText("On");
        }else {
            notificationValue.setText("Off");
        }

        // The colour is chosen by reading the label text back: "On" gives green, anything else
        // gives the warning colour. Only the storage and notification rows are coloured this way,
        // so camera and phone keep their layout colour.
        if (storageValue.getText().toString().equalsIgnoreCase("On")){
            storageValue.setTextColor(getResources().getColor(R.color.color_green));
        }else {
            storageValue.setTextColor(getResources().getColor(R.color.warning_color));
        }

        if (notificationValue.getText().toString().equalsIgnoreCase("On")){
            notificationValue.setTextColor(getResources().getColor(R.color.color_green));
        }else {
            notificationValue.setTextColor(getResources().getColor(R.color.warning_color));
        }

        txtAppVersionValue.setText(versionName);
		// This row shows Build.VERSION.RELEASE, the Android release string of the device.
		txtVersionCodeValue.setText(buildNumber);
		txtModelValue.setText(model);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Only the up button is handled. Every item still returns true, which marks the event as
		// consumed.
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}
}
