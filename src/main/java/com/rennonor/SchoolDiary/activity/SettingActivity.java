/*
 * Builds the settings screen, shows or hides its rows by the current user's role, the EURO73
 * module check and the build flavor, and sends row taps to other activities or web pages. Tapping
 * the language row opens a picker, and changeLanguage saves the chosen locale and restarts at the
 * login screen. The sync row starts a chain of background calls: contacts, then children, then,
 * for any role other than "user", grades and daycare children. Each step's success callback stores
 * its result in the local database and starts the next step. The shared progressDialog is shown
 * when the chain starts and dismissed when it ends or when any step reports an error.
 */
package com.rennonor.SchoolDiary.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.RadioButton;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v3.LoginActivity;
import com.rennonor.SchoolDiary.async.AttendanceTask;
import com.rennonor.SchoolDiary.async.ContactHandlerTask;
import com.rennonor.SchoolDiary.async.GetDataFromServer;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.dbflow.DBQuerys;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.listener.IAsyncTaskCompleteListener;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.Grade;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.pojo.Tag;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.Constants;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IAsyncTaskCompleteListener so that the daycare-children request made through
 * GetDataFromServer reports back to OnTaskSuccess and OnTaskError; the task type passed with the
 * request tells those callbacks which call finished.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, IAsyncTaskCompleteListener<ResponseData> {

    /**
     * Settings rows looked up in init; onCreate then shows or hides them, so init must run before
     * any visibility change.
     */
    RelativeLayout childProfileLayout, authorizedPeopleLayout, changePasswordLayout, chatWallpeperLayout, feedbackLayout, aboutUsLayout,
            helpLayout, profileLayout, changeLanguageLayout, syncLayout, linkLayout, termsConditionLayout, schoolDiaryLayout, faqLayout;
    private Context context;
    /**
     * Kept as a field so the radio button listener built inside onClick can dismiss the dialog
     * once a language is picked.
     */
    AlertDialog alertDialog;
    /**
     * Rebound from a freshly inflated dialog layout each time the language row is tapped, so they
     * only refer to the most recent dialog.
     */
    RadioButton btnEnglish, btnHindi, btnMarathi, btnGujarati;
    TextView btnProfile, btnFeedback, btnLinks,btnSchoolDiary,schoolDiaryLink;
    private AppRennonor appRennonor;
    RelativeLayout appInfoLayout;
    ImageView imgView;
    /**
     * Shared by every step of the sync chain; syncAllData creates it, and each error callback and
     * the last success step dismiss it.
     */
    private ProgressDialog progressDialog;

    static {
        // Runs once when the class loads, before any instance exists, so vector drawables from
        // resources can be used in this screen's views on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        context = this;
        Common.INSTANCE.showActionBar(this, getResources().getString(R.string.settings), null);
        // init must come before the visibility checks below, because they use the layout fields it
        // assigns.
        init();

        // Preferences for the inherited loggedInUserId; its current user's role decides which rows
        // are shown.
        UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);

        // Only the "user" role keeps the child profile row; every other role hides it.
        if (!userPreferenceManager.getCurrentUser().getRole().equalsIgnoreCase("user")) {
            childProfileLayout.setVisibility(View.GONE);
        }

        if (userPreferenceManager.getCurrentUser().getRole().equalsIgnoreCase("teacher")) {
            authorizedPeopleLayout.setVisibility(View.GONE);
        }
        if(userPreferenceManager.getCurrentUser().getRole().equalsIgnoreCase("transportSubadmin")){
            authorizedPeopleLayout.setVisibility(View.GONE);
            helpLayout.setVisibility(View.GONE);
            chatWallpeperLayout.setVisibility(View.GONE);
            feedbackLayout.setVisibility(View.GONE);
            linkLayout.setVisibility(View.GONE);

        }

        // The EURO73 module check or the matching flavor hides several rows and shows the diary
        // row, and otherwise the language row is made visible. Later flavor checks can still hide
        // the language row again, so the order of these blocks decides the final state.
        if (Common.INSTANCE.checkModule(context, "EURO73", loggedInUserId)||Constants.APP_FLAVOR == Constants.AppFlavor.Euro_Daycarez) {
            authorizedPeopleLayout.setVisibility(View.GONE);
            helpLayout.setVisibility(View.GONE);
            chatWallpeperLayout.setVisibility(View.GONE);
            feedbackLayout.setVisibility(View.GONE);
            changeLanguageLayout.setVisibility(View.GONE);
            schoolDiaryLayout.setVisibility(View.VISIBLE);

            // This check uses getUserRole with exact case, while the checks above use
            // getCurrentUser().getRole() with equalsIgnoreCase.
            if(userPreferenceManager.getUserRole().equals("user")) {
                btnProfile.setText(context.getResources().getString(R.string.parent_profile));
            }
        }
        else {
            changeLanguageLayout.setVisibility(View.VISIBLE);
        }
        // Runs after the block above, so for this flavor the language row ends up hidden even
        // though the else branch set it visible.
        if (Constants.APP_FLAVOR == Constants.AppFlavor.Daycarez) {
            changeLanguageLayout.setVisibility(View.GONE);
            helpLayout.setVisibility(View.GONE);
            btnSchoolDiary.setText(context.getResources().getString(R.string.about_daycarez));
            btnFeedback.setText(context.getResources().getString(R.string.reach_support));
            schoolDiaryLink.setText(context.getResources().getString(R.string.daycarez_link));
        }
       // The first branch hides FAQ and relabels the links row. The else-if shows FAQ but hides
       // links only when the module check passes for a flavor other than the one tested first.
       if (Constants.APP_FLAVOR == Constants.AppFlavor.Euro_Daycarez){
           faqLayout.setVisibility(View.GONE);
           btnLinks.setText(context.getResources().getString(R.string.eurokids_daycare));
        }
       else if(Common.INSTANCE.checkModule(context, "EURO73", loggedInUserId)){
           faqLayout.setVisibility(View.VISIBLE);
           linkLayout.setVisibility(View.GONE);
        }
        // Also comes after the language row was made visible, and overrides it for this flavor.
        if(Constants.APP_FLAVOR == Constants.AppFlavor.Zoment){
            changeLanguageLayout.setVisibility(View.GONE);
            schoolDiaryLink.setText(context.getResources().getString(R.string.zoment_link));
            btnSchoolDiary.setText(context.getResources().getString(R.string.about_zoment));
        }
            // Applies the same font and size to each settings label, finding each one by id rather
            // than through a field.
            FontUtils.setFont(context, (TextView) findViewById(R.id.btnChildProfile), FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            FontUtils.setFont(context, (TextView) findViewById(R.id.btnAuthorizedPeople), FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            FontUtils.setFont(context, (TextView) findViewById(R.id.btnChatWallpaper), FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            FontUtils.setFont(context, (TextView) findViewById(R.id.btnChangePassword), FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            FontUtils.setFont(context, (TextView) findViewById(R.id.btnProfile), FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            FontUtils.setFont(context, (TextView) findViewById(R.id.btnFeedback), FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);

            FontUtils.setFont(context, (TextView) findViewById(R.id.btnAboutUs), FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            FontUtils.setFont(context, (TextView) findViewById(R.id.btnHelp), FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            FontUtils.setFont(context, (TextView) findViewById(R.id.btnSync), FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            FontUtils.setFont(context, (TextView) findViewById(R.id.btnLinks), FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
            FontUtils.setFont(context, (TextView) findViewById(R.id.btnFAQ), FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);

        // Same condition as the block near the top of onCreate, repeated here to hide the image
        // view.
        if (Common.INSTANCE.checkModule(context, "EURO73", loggedInUserId)||Constants.APP_FLAVOR == Constants.AppFlavor.Euro_Daycarez) {
            imgView.setVisibility(View.GONE);
        }

    }

    /**
     * Looks up the rows and labels onCreate needs; the application object is cast to AppRennonor,
     * so the app must be configured with that application class.
     */
    public void init(){
        appRennonor = (AppRennonor) context.getApplicationContext();
        profileLayout = (RelativeLayout) findViewById(R.id.profileLayout);
        childProfileLayout = (RelativeLayout) findViewById(R.id.childProfileLayout);
        authorizedPeopleLayout = (RelativeLayout) findViewById(R.id.authorizedPeopleLayout);
        changePasswordLayout = (RelativeLayout) findViewById(R.id.changePasswordLayout);
        chatWallpeperLayout = (RelativeLayout) findViewById(R.id.chatWallpeperLayout);
        feedbackLayout = (RelativeLayout) findViewById(R.id.feedbackLayout);
        aboutUsLayout = (RelativeLayout) findViewById(R.id.aboutUsLayout);
        helpLayout = (RelativeLayout) findViewById(R.id.helpLayout);
        faqLayout = (RelativeLayout) findViewById(R.id.faqLayout);

        changeLanguageLayout = (RelativeLayout) findViewById(R.id.changeLanguageLayout);
        linkLayout = (RelativeLayout) findViewById(R.id.linkLayout);
        syncLayout = (RelativeLayout) findViewById(R.id.syncLayout);
        termsConditionLayout = (RelativeLayout) findViewById(R.id.termsConditionLayout);
        schoolDiaryLayout = (RelativeLayout) findViewById(R.id.schoolDiaryLayout);

        btnProfile = (TextView) findViewById(R.id.btnProfile);
        btnSchoolDiary = (TextView) findViewById(R.id.btnSchoolDiary);
        btnFeedback = (TextView) findViewById(R.id.btnFeedback);

        schoolDiaryLink = (TextView) findViewById(R.id.schoolDiaryLink);
        btnLinks = (TextView) findViewById(R.id.btnLinks);

        imgView=(ImageView)findViewById(R.id.imgView);
        appInfoLayout = (RelativeLayout) findViewById(R.id.appInfoLayout);
    }

    // Reads an asset file line by line into a single string
    public String ReadFromfile(String fileName, Context context) {
        StringBuilder returnString = new StringBuilder();
        InputStream fIn = null;
        InputStreamReader isr = null;
        BufferedReader input = null;
        try {
            fIn = context.getResources().getAssets().open(fileName, android.content.res.AssetManager.ACCESS_STREAMING);
            isr = new InputStreamReader(fIn);
            input = new BufferedReader(isr);
            String line = "";
            while ((line = input.readLine()) != null) {
                returnString.append(line);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                if (isr != null)
                    isr.close();
                if (fIn != null)
                    fIn.close();
                if (input != null)
                    input.close();
            } catch (Exception e2) {
                e2.getMessage();
            }
        }
        Logger.logger("HTML:" + returnString.toString());
        return returnString.toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home (the action bar back arrow) closes the screen. Every item returns true, so no item
        // selection is passed on to other handlers.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Looked up again on every click, so role checks use whatever is stored for loggedInUserId
        // at tap time.
        UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
        // Dispatches on the id of the tapped row; ids without a case are ignored.
        switch (v.getId()) {
            case R.id.profileLayout://profile clicked
                startActivity(new Intent(this, MyProfileActivity.class));
                break;
            case R.id.childProfileLayout://single click to child profile
                Intent intent = new Intent(this, ContactDetailActivity.class);
                // Passes the children-profile label as "tag_ids" together with the "childprofile"
                // flag, which marks the detail screen's request as the child profile view.
                intent.putExtra("tag_ids", context.getResources().getString(R.string.children_profile));
                intent.putExtra("childprofile", true);
                startActivity(intent);
                break;
            case R.id.authorizedPeopleLayout://authorised people clicked
                Intent intent2;
                // Parents with the "user" role go straight to their authorized people list. Other
                // roles pick a grade first, and the static selectedGrade is cleared beforehand so
                // an earlier pick doesn't carry over.
                if (userPreferenceManager.getUserRole().equalsIgnoreCase("user")) {
                    intent2 = new Intent(this, AuthorizedPeopleListActivity.class);
                } else {
                    AppRennonor.selectedGrade = "";
                    intent2 = new Intent(this, GradesSectionActivity.class);
                }
                startActivity(intent2);

                break;
            case R.id.changePasswordLayout://change password clicked
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
            case R.id.chatWallpeperLayout://chat wallpeper clicked
                startActivity(new Intent(this, WallpaperSettingActivity.class));
                break;
            case R.id.feedbackLayout://feedback clicked
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.aboutUsLayout:
                Intent intent3 = new Intent(this, WebViewActivity.class);
                // The about page link depends only on the module check here, not on the flavor.
                if (Common.INSTANCE.checkModule(context, "EURO73", loggedInUserId)){
                intent3.putExtra("link", "https://web.portal.example/partner/web/Info/About");
                }
                else{
                    intent3.putExtra("link", "https://www.portal.example/");
                }
                startActivity(intent3);
                break;
            case R.id.helpLayout:

                Intent intent4 = new Intent(this, WebViewActivity.class);
                intent4.putExtra("link", "https://in.diaryhost.example/Info/Help");
                intent4.putExtra("tag_ids", context.getResources().getString(R.string.help));
                startActivity(intent4);

                break;
            case R.id.faqLayout:
                Intent intent8 = new Intent(this, WebViewActivity.class);
                intent8.putExtra("link","https://int.portal.example/web/Info/faq");
                startActivity(intent8);
                break;
            case R.id.changeLanguageLayout:
                // The dialog view is inflated fresh on each tap, and the radio button fields are
                // rebound to it.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SettingActivity.this);
                View rootView = getLayoutInflater().inflate(R.layout.language_dialog, null);
                dialogBuilder.setView(rootView);
                alertDialog = dialogBuilder.create();
                btnEnglish = (RadioButton) rootView.findViewById(R.id.btnEnglish);
                btnHindi = (RadioButton) rootView.findViewById(R.id.btnHindi);
                btnMarathi = (RadioButton) rootView.findViewById(R.id.btnMarathi);
                btnGujarati = (RadioButton) rootView.findViewById(R.id.btnGujarati);

                // Presets the buttons from the saved language code. Any code other than "en", "hi"
                // or "mr" selects Gujarati, so an unknown value shows as Gujarati. These presets
                // are made before the listener is attached, so they don't call changeLanguage.
                if (PreferenceManagerKt.INSTANCE.getLanguage(context).equals("en")) {
                    btnEnglish.setChecked(true);
                    btnHindi.setChecked(false);
                    btnMarathi.setChecked(false);
                    btnGujarati.setChecked(false);
                } else if (PreferenceManagerKt.INSTANCE.getLanguage(context).equals("hi")) {
                    btnEnglish.setChecked(false);
                    btnHindi.setChecked(true);
                    btnMarathi.setChecked(false);
                    btnGujarati.setChecked(false);
                } else if (PreferenceManagerKt.INSTANCE.getLanguage(context).equals("mr")) {
                    btnEnglish.setChecked(false);
                    btnHindi.setChecked(false);
                    btnMarathi.setChecked(true);
                    btnGujarati.setChecked(false);
                } else {
                    btnEnglish.setChecked(false);
                    btnHindi.setChecked(false);
                    btnMarathi.setChecked(false);
                    btnGujarati.setChecked(true);
                }
                // One listener is shared by all four buttons; it identifies the tapped one by
                // reference, and the final else treats any other button as Gujarati ("gu").
                CompoundButton.OnCheckedChangeListener mRadioButtonCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton radioButton, boolean isChecked) {
                        // Unchecking the other buttons calls this listener again with isChecked
                        // false, and this check ignores those calls, so only the newly checked
                        // button triggers changeLanguage.
                        if (isChecked) {
                            // Dismissed before changeLanguage, because changeLanguage finishes
                            // this activity.
                            alertDialog.dismiss();
                            if (btnEnglish == radioButton) {
                                btnEnglish.setChecked(true);
                                btnHindi.setChecked(false);
                                btnMarathi.setChecked(false);
                                btnGujarati.setChecked(false);
                                changeLanguage("en");
                            } else if (btnHindi == radioButton) {
                                btnEnglish.setChecked(false);
                                btnHindi.setChecked(true);
                                btnMarathi.setChecked(false);
                                btnGujarati.setChecked(false);
                                changeLanguage("hi");
                            } else if (btnMarathi == radioButton) {
                                btnEnglish.setChecked(false);
                                btnHindi.setChecked(false);
                                btnMarathi.setChecked(true);
                                btnGujarati.setChecked(false);
                                changeLanguage("mr");
                            } else {
                                btnEnglish.setChecked(false);
                                btnHindi.setChecked(false);
                                btnMarathi.setChecked(false);
                                btnGujarati.setChecked(true);
                                changeLanguage("gu");
                            }
                        }
                    }
                };

                btnEnglish.setOnCheckedChangeListener(mRadioButtonCheckChangeListener);
                btnHindi.setOnCheckedChangeListener(mRadioButtonCheckChangeListener);
                btnMarathi.setOnCheckedChangeListener(mRadioButtonCheckChangeListener);
                btnGujarati.setOnCheckedChangeListener(mRadioButtonCheckChangeListener);
                alertDialog.show();
                break;
            case R.id.linkLayout:
                Intent intent5 = new Intent(this, ExternalLinksListActivity.class);
                startActivity(intent5);
                break;
            case R.id.syncLayout:
                syncAllData();
                break;
            case R.id.termsConditionLayout:
                Intent intent6 = new Intent(this, WebViewActivity.class);
                intent6.putExtra("link","https://int.portal.example/web/Info/Terms");
                startActivity(intent6);
                break;
            case R.id.schoolDiaryLayout:
                // Outside the module and flavor case the row opens the web page. Otherwise the row
                // is made unclickable, so later taps on it no longer reach this handler.
                if (!Common.INSTANCE.checkModule(context, "EURO73", loggedInUserId) && Constants.APP_FLAVOR != Constants.AppFlavor.Euro_Daycarez) {
                    Intent intent7 = new Intent(this, WebViewActivity.class);
                    intent7.putExtra("link", "https://www.portal.example/");
                    startActivity(intent7);
                } else {
                    schoolDiaryLayout.setClickable(false);
                }
                break;
            case R.id.appInfoLayout:
                startActivity(new Intent(this, AppInfoActivity.class));
               break;
        }
    }

    /**
     * Sets the JVM default locale, builds a fresh Configuration with only that locale, and writes
     * it into the base context's resources. Newer platform versions use IOUtils.setSystemLocale,
     * older ones the legacy helper. The code is saved to preferences so it survives restarts. The
     * login screen is then started with CLEAR_TOP and SINGLE_TOP: if it is already on the back
     * stack, the activities above it are cleared, so screens reload with the new strings.
     */
    public void changeLanguage(String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            IOUtils.setSystemLocale(config, locale);
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } else {
            IOUtils.setSystemLocaleLegacy(config, locale);
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
        // Below API 17 the application context's resources are also updated, so strings read
        // through the application context use the new locale too.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            context.getApplicationContext().getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
        // save user preferance
        PreferenceManagerKt.INSTANCE.setLanguage(language, context);
        Intent i = new Intent(this, LoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }


    /**
     * Starts the sync chain. The dialog must be shown here before any callback runs, because every
     * listener in the chain dismisses it without a null check except OnTaskSuccess.
     */
    private void syncAllData() {
        progressDialog = ProgressDialog.show(context, "", getResources().getString(R.string.loading_please_wait));
        TaskExecutor.execute(new ContactHandlerTask.ContactFetch(contactFetchListener, loggedInUserId));
    }

    /**
     * First step: stores the fetched contacts, merged with child details, and the tags, then
     * requests the children for the same userId the callback received.
     */
    private CustomListener.ContactFetchListener contactFetchListener = new CustomListener.ContactFetchListener() {
        @Override
        public void onSuccess(ArrayList<MyContact> contacts, ArrayList<Tag> tags, long userId) {
            DBQuerys.addAllContact(IOUtils.getContactWithChildDetails(contacts), context, userId);
            db.addTags(tags, true);
            TaskExecutor.execute(new AttendanceTask.GetChilds(childsListener, "", userId));
        }

        @Override
        public void onError(String errorMessage, long userId) {
            progressDialog.dismiss();
            if (errorMessage != null) {
                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Second step: parses the children response. For the "user" role it also derives grades and
     * ends the chain; other roles go on to fetch grades.
     */
    private CustomListener.ResponseListener childsListener = new CustomListener.ResponseListener() {
        @Override
        public void onError(String errorMessage, long userId) {
            progressDialog.dismiss();
            if (errorMessage != null) {
                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onSuccess(String response, long userId) {
            // Start empty, so a failed or skipped parse leaves childsList as an empty list rather
            // than null.
            ArrayList<Grade> gradesList = new ArrayList<>();
            ArrayList<Child> childsList = new ArrayList<>();
            JSONArray jsonArray = null;

            try {
                // Expects an object with a "children" array and a "requestDateTime" string. If the
                // array is read but the timestamp is missing, the array is kept but the newer-than
                // time is not saved. If the response isn't a JSON object, jsonArray stays null and
                // parsing is skipped.
                JSONObject jsonObject = new JSONObject(response);
                jsonArray = jsonObject.getJSONArray("children");
                String requestDateTime = jsonObject.getString("requestDateTime");
                UserPreferenceManager.Companion.forUser(userId, context).setChildrenTimeNewerThan(requestDateTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An empty array still passes this check, since its text is "[]", and yields an empty
            // list with nothing new stored.
            if (jsonArray != null && !TextUtils.isEmpty(jsonArray.toString())) {
                Gson gson = new Gson();
                try {
                    Type listChilds = new TypeToken<List<Child>>() {
                    }.getType();
                    childsList = gson.fromJson(jsonArray.toString(), listChilds);
                    DBQuerys.addAllChildren(IOUtils.getChildDetails(childsList), context, userId);
                    DBQuerys.addAllRoute(IOUtils.getRouteDetails(childsList),context,userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The role is read for the callback's userId, not for loggedInUserId.
            if (!UserPreferenceManager.Companion.forUser(userId, context).getUserRole().equalsIgnoreCase("user")) {
                TaskExecutor.execute(new AttendanceTask.GetGrades(gradeListener, true, userId));
            } else {
                try {
                    if (childsList != null) {
                        // One grade is collected per child, in child order. Two children in the
                        // same grade add that grade twice, e.g. children in grades A, A and B give
                        // [A, A, B].
                        for (Child child : childsList) {
                            gradesList.add(child.getGrade());
                        }
                    }
                    db.addAllGrades(gradesList, false);
                    // Dismissed inside the try, after the grades are stored, which ends the chain
                    // for the "user" role.
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Third step, only for roles other than "user": stores grades from the "grades" array and
     * saves its request time. It then always requests daycare children, even when parsing failed.
     */
    private CustomListener.ResponseListener gradeListener = new CustomListener.ResponseListener() {
        @Override
        public void onError(String errorMessage, long userId) {
            progressDialog.dismiss();
            if (errorMessage != null) {
                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();

            }
        }

        @Override
        public void onSuccess(String response, long userId) {
            JSONArray jsonArray = null;
            try {
                JSONObject jsonObject = new JSONObject(response);
                jsonArray = jsonObject.getJSONArray("grades");
                String requestDateTime = jsonObject.getString("requestDateTime");
                UserPreferenceManager.Companion.forUser(userId, context).setGradeTimeNewerThan(requestDateTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ArrayList<Grade> gradeList = new ArrayList<>();
            if (jsonArray != null && !TextUtils.isEmpty(jsonArray.toString())) {
                Gson gson = new Gson();
                try {
                    Type listGrade = new TypeToken<List<Grade>>() {
                    }.getType();
                    gradeList = gson.fromJson(jsonArray.toString(), listGrade);
                    db.addAllGrades(gradeList, true);

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
            fetchDaycareChildren();
        }
    };

    /**
     * Task type sent with the daycare request and checked in OnTaskSuccess to recognise its
     * response.
     */
    private static final int DAYCARE_CHILDREN = 1;

    /**
     * Last step of the chain. This activity is passed as the listener, so the response arrives in
     * OnTaskSuccess or OnTaskError. The request is made for loggedInUserId, not the userId carried
     * by the earlier callbacks.
     */
    private void fetchDaycareChildren() {
        GetDataFromServer dataFromServer = new GetDataFromServer(this, DAYCARE_CHILDREN, 1);
        dataFromServer.InitialiseRequest(context, "https://int.portal.example/api/school/children/daycare", null, loggedInUserId);
    }

    @Override
    public void OnTaskSuccess(ResponseData responseData, int taskType) {
        // Other task types are ignored here and leave the dialog showing.
        if (taskType == DAYCARE_CHILDREN) {
            String response = responseData.getResponse();
            // The daycare response is parsed as a bare JSON array of children, unlike the wrapped
            // object used for the earlier children call.
            if (response != null && !TextUtils.isEmpty(response)) {
                Gson gson = new Gson();
                Type listChilds = new TypeToken<List<Child>>() {
                }.getType();
               ArrayList<Child> childsList = gson.fromJson(response, listChilds);
               db.addDayCareChildren(childsList);

            }
            // The chain ends here for roles other than "user"; the null check covers the case
            // where no sync dialog was created.
            if (progressDialog != null) progressDialog.dismiss();
        }
    }

    @Override
    public void OnTaskError(ResponseData responseData, int taskType) {
        // Dismisses for any task type, ending the chain when the daycare request fails.
        progressDialog.dismiss();
    }
}
