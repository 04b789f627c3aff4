/*
 * Lets the signed-in user set a new password. Choosing the update action hides the keyboard and
 * runs updatePassword. That method checks the two fields and, if they pass, shows a modal progress
 * dialog and calls changePassword on the task from the application's component. The Kotlin
 * callback dismisses the dialog, then closes the screen on success or shows an error toast on
 * failure. Nothing is sent until both fields are filled, within length and equal.
 */
package com.rennonor.SchoolDiary.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ChangePasswordActivity extends BaseActivity {

    private Context context;
    private EditText etPassword, etConfirmPassword;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.changepassword_activity);
        context = this;
        etPassword = findViewById(R.id.etPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);
        FontUtils.setFont(context, etPassword, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, etConfirmPassword, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        // Opens the keyboard on the first field as soon as the screen appears.
        IOUtils.showKeyBoard(etPassword);

        Common.INSTANCE.showActionBar(this, getResources().getString(R.string.change_password), null);
    }

    /**
     * The checks run in a fixed order: both fields non-empty, then length, then match. For
     * example, "abc12345" and "abc12346" pass the first two but fail the match, while a
     * 7-character password is rejected before the match check.
     */
    private void updatePassword() {
        String password = etPassword.getText().toString();
        String strConfirmPassword = etConfirmPassword.getText().toString();
        if (!password.isEmpty() && !strConfirmPassword.isEmpty()) {
            // Password must be 8 to 12 characters long
            if (password.length() < 8 || password.length() > 12) {
                Toast.makeText(this, getResources().getString(R.string.password_should_be_8_to_12), Toast.LENGTH_SHORT).show();
                return;
            }
            if (password.equals(strConfirmPassword)) {
                progressDialog = ProgressDialog.show(context, "", getResources().getString(R.string.loading_please_wait));
                ((AppRennonor) getApplication()).getDataTasksComponent().getUserVariantsTask().changePassword(new WeakReference<>(context), loggedInUserId, strConfirmPassword, new Function1<Boolean, Unit>() {
                    @Override
                    public Unit invoke(Boolean aBoolean) {
                        // The dialog is dismissed before acting on the result, whether the call
                        // succeeded or failed.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (aBoolean) {
                            finish();
                        } else {
                            Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
                        }
                        // Kotlin's Function1 requires a return value, so Unit.INSTANCE is
                        // returned.
                        return Unit.INSTANCE;
                    }
                });
            } else {
                Toast.makeText(this, getResources().getString(R.string.the_entered_password_do_not_match), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.please_enter_a_password), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the update action to the toolbar; its selection is handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_loader, menu);
        menu.findItem(R.id.action_update);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The keyboard is hidden before leaving, whether the user goes back or submits.
                IOUtils.hideKeyBoard(etPassword);
                finish();
                break;

            case R.id.action_update:
                IOUtils.hideKeyBoard(etPassword);
                updatePassword();
                break;
        }
        return true;
    }
}
