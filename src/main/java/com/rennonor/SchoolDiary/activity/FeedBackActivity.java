/*
 * Collects a feedback message and sends it to the server as a ContactUs record, together with the
 * logged-in user's name and email. onCreate sets up the text field and the support button, whose
 * label and action depend on the build flavor, and opens the keyboard. The action-bar update item
 * hides the keyboard and calls sendFeedback, which checks the length and starts a
 * UserTask.ContactUsMessage. contactUsListener then reports the outcome. A successful send clears
 * the field and closes the screen, while a failure keeps the text so the user can try again.
 */
package com.rennonor.SchoolDiary.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.async.UserTask;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.ContactUs;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.Constants;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;

public class FeedBackActivity extends BaseActivity {

    private EditText etFeedback;
    private Button btnCallSupport;
    public int PERMISSION_CALL_PHONE=0;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout_2.feedback_activity);

        etFeedback = (EditText) findViewById(R.id.etMessage);
        btnCallSupport = (Button) findViewById(R.id.btnCallSupport);
        // Zoment builds get a different button label, and the click listener below does nothing
        // for that flavor.
        if (Constants.APP_FLAVOR==Constants.AppFlavor.Zoment){
            btnCallSupport.setText(context.getResources().getString(R.string.call_support_zoment));
        }


        btnCallSupport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Every flavor except Zoment opens the dialer prefilled with the support number.
                // ACTION_DIAL only fills in the number and does not place the call.
                if (Constants.APP_FLAVOR!=Constants.AppFlavor.Zoment){
                    Intent intent = new Intent(
                            Intent.ACTION_DIAL,
                            Uri.parse("tel:+910000000000"));

                    startActivity(intent);
                }

            }
        });
        FontUtils.setFont(context, btnCallSupport, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, etFeedback, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);

        // Opens the keyboard on the feedback field straight away so the user can start typing.
        IOUtils.showKeyBoard(etFeedback);
        // Both daycare flavors title the screen as support, and all other flavors title it as
        // feedback.
        if (Constants.APP_FLAVOR == Constants.AppFlavor.Daycarez || Constants.APP_FLAVOR == Constants.AppFlavor.Euro_Daycarez) {

            Common.INSTANCE.showActionBar(this, getResources().getString(R.string.reach_support), null);
        } else {
            Common.INSTANCE.showActionBar(this, getResources().getString(R.string.feedback_text), null);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate menu

        getMenuInflater().inflate(R.menu.menu_loader, menu);
        MenuItem itemUpdate = menu.findItem(R.id.action_update);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_update:
                // The keyboard is hidden before sending or leaving so it does not stay open over
                // the next screen.
                IOUtils.hideKeyBoard(etFeedback);
                sendFeedback();
                break;
            case android.R.id.home:
                IOUtils.hideKeyBoard(etFeedback);
                finish();
        }

        return true;
    }


        CustomListener.ContactUsListener contactUsListener = new CustomListener.ContactUsListener() {

            @Override
            public void onSuccess(boolean responseString) {
                // Hides the keyboard using the field's window token before the screen closes.
                IOUtils.hideKeyBoard(etFeedback.getApplicationWindowToken());
                Toast.makeText(context, getResources().getString(R.string.got_it_we_will_review_and_act_on_your_comments), Toast.LENGTH_SHORT).show();
                etFeedback.setText("");
                finish();



            }

            @Override
            public void onError() {
                // The typed text is left in place so the user can send it again.
                Toast.makeText(context, getResources().getString(R.string.feedback_sent_failed), Toast.LENGTH_SHORT).show();
            }


        };
    private void sendFeedback() {
        String message = etFeedback.getText().toString();
        // Empty input gets its own prompt. Anything shorter than 20 characters is rejected, so a
        // 19-character message shows the too-short toast while a 20-character one is sent.
        if (message != null && !message.isEmpty()) {
            if (message.length() >= 20) {
                UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
                // The name is built as first name, a space and last name, and the email comes from
                // the same stored user.
                UserResponse userResponse = userPreferenceManager.getCurrentUser();
               ContactUs contactUs= new ContactUs();
                contactUs.setEmail(userResponse.getEmail());
                contactUs.setMessage(message);
                contactUs.setName(userResponse.getFirstName()+" "+userResponse.getLastName());
                // The request runs in the background, and its result arrives only through
                // contactUsListener.
                TaskExecutor.execute(new UserTask.ContactUsMessage(this, contactUs, contactUsListener, loggedInUserId));
            } else {
                Toast.makeText(context, getResources().getString(R.string.message_is_too_short), Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            Toast.makeText(context, getResources().getString(R.string.please_enter_your_feedback), Toast.LENGTH_SHORT)
                    .show();
        }
    }

}
