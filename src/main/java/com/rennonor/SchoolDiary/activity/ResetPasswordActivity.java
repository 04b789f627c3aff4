/*
 * Lets a user set a new password after OTP verification, using the mobile number and OTP passed in
 * through the launching Intent. startNavigation reads those extras, binds the fields and shows a
 * blocking dialog if there is no connection. The login button validates both entries and starts
 * UserTask.ResetPasswordTask, whose result comes back to logInListener. On success the listener
 * stores session and user data in preferences, then opens a setup screen for a single user or a
 * user list, clearing the back stack. The progressDialog field is shared: onClick shows it and the
 * listener callbacks dismiss it.
 */
package com.rennonor.SchoolDiary.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v2.SettingUpActivity;
import com.rennonor.SchoolDiary.async.UserTask;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Authorization;
import com.rennonor.SchoolDiary.services.models.UserVariantBasicResponse;
import com.rennonor.SchoolDiary.util.Constants;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;

public class ResetPasswordActivity extends Activity implements  View.OnClickListener {

    private EditText edtPassword;
    private EditText edtConfirmPassword;
    private Context context;
    /**
     * Both come from the launching Intent's extras and are passed unchanged to the reset task;
     * each is null if its extra is absent.
     */
    private String mobile, validOtp;
    private Button btnCallSupport;


    private String TAG = "Reset Password";
    public int PERMISSION_CALL_PHONE = 0;
    /**
     * Created only once both passwords pass validation and null until then, so onSuccess and
     * onUnauthorized check for null before dismissing it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password_activity);
        context = this;
        startNavigation();

    }

    private void startNavigation() {
        Intent intent = getIntent();
        mobile = intent.getStringExtra("mobile_number");
        validOtp = intent.getStringExtra("valid_otp");

        edtPassword = (EditText) findViewById(R.id.edtPassword);
        edtConfirmPassword = (EditText) findViewById(R.id.edtConfirmPassword);
        btnCallSupport = (Button) findViewById(R.id.btnCallSupport);

    // For this flavor only the label changes; onClick also skips the dialer for the same flavor,
    // so the button opens nothing there.
    if(Constants.APP_FLAVOR == Constants.AppFlavor.Zoment){
        btnCallSupport.setText(context.getResources().getString((R.string.call_support_zoment)));
    }

        FontUtils.setFont(context, edtPassword, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_LARGE);
        FontUtils.setFont(context, edtConfirmPassword, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE_LARGE);

        Logger.logger(TAG, "Is connected:" + IOUtils.isConnectingToInternet(getApplicationContext()));
        // The check runs once, from onCreate; returning from the settings screen does not repeat
        // it.
        if (!IOUtils.isConnectingToInternet(getApplicationContext())) {
            checkNetworkConnection();
        }
    }

    // Network Connection..
    private void checkNetworkConnection() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                this);
        builder.setTitle(getResources().getString(
                R.string.network_connection_error));
        // Not cancelable, so back or outside taps cannot close it; the user must pick Settings or
        // No, and No closes this screen as well.
        builder.setMessage(
                getResources().getString(R.string.please_check_network_settings))
                .setCancelable(false)
                .setPositiveButton(
                        getResources().getString(R.string.settings),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                startActivity(new Intent(
                                        Settings.ACTION_WIRELESS_SETTINGS));
                            }
                        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        builder.create();
        builder.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btnCallSupport:
                if(Constants.APP_FLAVOR != Constants.AppFlavor.Zoment) {
                    // ACTION_DIAL only fills in the number in the dialer without placing the call.
                    Intent dialerIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "+910000000000"));
                    startActivity(dialerIntent);
                }
                break;
            case R.id.btnLogin:

                String password = edtPassword.getText().toString();
                String confirm = edtConfirmPassword.getText().toString();

                // With an empty password but a filled confirmation, this toast shows and then the
                // length check below fails too, so a second toast about length follows.
                if (password.isEmpty()) {
                    Toast.makeText(this, getResources().getString(R.string.please_enter_a_password), Toast.LENGTH_SHORT).show();
                }
                if (confirm.isEmpty()) {
                    Toast.makeText(this, getResources().getString(R.string.msg_please_enter_confirm_password), Toast.LENGTH_SHORT).show();
                } else if (password.length() >= 8 && password.length() <= 12) {
                   if (password.equals(confirm)) {
                        // Sends the mobile number, OTP and typed password; the outcome arrives in
                        // logInListener.
                        resetPassword();
                       progressDialog = ProgressDialog.show(context, "", getResources().getString(R.string.loading_please_wait));
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.the_entered_password_and_retype_password_do_not_match), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.password_should_be_8_to_12), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Receives the reset task's outcome; on success it also logs the user in, so a completed reset
     * lands the user straight in the app.
     */
    CustomListener.LogInListener logInListener = new CustomListener.LogInListener() {
        @Override
        public void onSuccess(Authorization authorization, long userId) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // Any status other than "success" (case ignored) stops here, leaving all preferences
            // untouched.
            if (!authorization.getStatus().equalsIgnoreCase("success")) {
                Toast.makeText(context, "Oops! something went wrong. Please retry after some time.", Toast.LENGTH_SHORT).show();
                return;
            }

            PreferenceManagerKt.INSTANCE.setUnAuthorized(false, context);
            PreferenceManagerKt.INSTANCE.setAuthorization(authorization.getSession().getId(), context);
            PreferenceManagerKt.INSTANCE.setHasMigratedToken(true, context);
            AppRennonor.setLoggedInUserId(authorization.getUserId());

            UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(AppRennonor.getLoggedInUserId(), context);

            userPreferenceManager.setDefaultRecipient(authorization.getDefaultRecipient());
            // The whole school object is stored as a JSON string, while its modules are also
            // stored on their own.
            String strSchoolDetails = new Gson().toJson(authorization.getSchool());
            userPreferenceManager.setSchoolDetails(strSchoolDetails);
            userPreferenceManager.setModules(authorization.getSchool().getModules());
            userPreferenceManager.setUserRole(authorization.getRole());

            Intent intent;
            // Exactly one linked user goes straight to setup with that user's details; zero or
            // several users go to the user list.
            if (authorization.getAllUsers().size() == 1) {
                UserVariantBasicResponse res = authorization.getAllUsers().get(0);
                intent = SettingUpActivity.Companion.getIntent(
                        context,
                        res.getId(),
                        res.getFullName(),
                        res.getRole(),
                        res.getInstituteName(),
                        null);

            } else {

                intent = new Intent(context, UsersListActivity.class);

            }
            // NEW_TASK with CLEAR_TASK empties the back stack, so back from the next screen cannot
            // return to this reset flow.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();

        }

        @Override
        public void onError(String error) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // A null message falls back to the generic OTP error text.
            if (error != null) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.msg_error_otp, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onUnauthorized() {
            if (progressDialog !=null && progressDialog.isShowing())
                progressDialog.dismiss();
            // Only shows the login-failed message; stored session state is not changed here.
            Toast.makeText(context, R.string.msg_login_failed, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Reads the password field at call time; the confirmation field is used only for validation in
     * onClick.
     */
    public void resetPassword() {
        new UserTask.ResetPasswordTask(context, mobile, validOtp,
                edtPassword.getText().toString(), logInListener, 0L).execute();
    }
}
