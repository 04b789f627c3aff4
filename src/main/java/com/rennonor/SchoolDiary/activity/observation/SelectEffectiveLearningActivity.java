/*
 * Drives the third step of an observation flow, where the teacher marks "characteristics of
 * effective learning" items across three tabs. Each onResume runs SetUpAllObservations, which
 * takes the app-wide headersTemp, or else loads the groups from db, into the shared headers field.
 * It then builds the tab strip and reopens the remembered tab, whose click calls setUpdata to
 * count marked fields and swap in an EffectiveLearningFragment for that group. If no groups are
 * found, getAllHeaders fetches them over the network, and the listener parses, stores and re-runs
 * the setup task. A per-activity preference decides whether the star tip dialog opens on start.
 */
package com.rennonor.SchoolDiary.activity.observation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kofigyan.stateprogressbar.StateProgressBar;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.async.ObservationTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.fragments.EffectiveLearningFragment;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.ObservationHeader;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen that lets the user pick red, amber or green states for effective-learning fields, grouped
 * into three fixed tabs; selections live in the ObservationHeader objects shared through
 * AppRennonor.headersTemp.
 */
public class SelectEffectiveLearningActivity extends BaseActivity {

    private Context context;
    private AppRennonor appRennonor;
    private Toolbar toolbar;
    private TextView title;
    private StateProgressBar stateProgress;
    private Spinner ageSpinner;
    private ProgressView progressView;
    private RelativeLayout tabLayout;

    private RelativeLayout layout1;
    private RelativeLayout layout2;
    private RelativeLayout layout3;
    private ImageView image1;
    private ImageView image2;
    private ImageView image3;
    private TextView text1;
    private TextView text2;
    private TextView text3;
    private TextView selectedCount;
    private Button viewAll;
    private Button clearAll;
    private RelativeLayout bottomSheet;

    /**
     * Working copy of all observation headers. SetUpAllObservations, the network listener and
     * setUpdata all read or replace it; setUpdata treats null or an empty effective-learning list
     * as "nothing loaded yet".
     */
    ObservationHeader headers = new ObservationHeader();

    private TextView count1;
    private TextView count2;
    private TextView count3;
    private ImageView star;

    private View view1;
    private View view2;
    private View view3;

    private Fragment fragment;
    /**
     * Index of the open tab, 0 to 2; kept across reloads so onPostExecute can reopen the same tab
     * after onResume.
     */
    private int selectedTabNumber = 0;
    private SharedPreferences sharedPref;
    /**
     * Last choice made in the tip dialog; it is written to preferences under the key "status" as
     * soon as a dialog button is pressed.
     */
    private boolean status;

    /**
     * Set from the loaded groups in onPostExecute; nothing in this class reads it afterwards.
     */
    private List<ObservationHeader.EffectiveLearningHeaders> finalList = new ArrayList<>();

    static {
        // Lets AppCompat inflate vector drawables from resources, which the tab icons set through
        // setImageResource rely on.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = SelectEffectiveLearningActivity.this;
        setContentView(R.layout_2.select_learning_outcome_tab_activity);
        // Views are wired here once; the data load happens later in onResume, so it also runs
        // again each time the screen comes back.
        init();
    }

    public void init() {

        appRennonor = (AppRennonor) getApplicationContext();
        toolbar = findViewById(com.rennonor.R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);
        title = findViewById(com.rennonor.R.id.title);

        star = findViewById(R.id.star);

        stateProgress = findViewById(R.id.stateProgress);
        // Marks the current position as the third of the progress states in the multi-step flow.
        stateProgress.setCurrentStateNumber(StateProgressBar.StateNumber.THREE);
        ageSpinner = findViewById(R.id.ageSpinner);
        // The age filter shared by this layout has no use on this step, so it is hidden.
        ageSpinner.setVisibility(View.GONE);
        progressView = findViewById(com.rennonor.R.id.progressView);
        tabLayout = findViewById(com.rennonor.R.id.tabLayout);
        title.setText(context.getResources().getString(R.string.characteristics_of_effective_learning));
        title.setVisibility(View.VISIBLE);

        selectedCount = findViewById(R.id.selectedCount);
        viewAll = findViewById(R.id.viewAll);
        clearAll = findViewById(R.id.clearAll);
        bottomSheet = findViewById(R.id.bottomSheet);

        FontUtils.setFont(context, selectedCount, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_LARGE);
        FontUtils.setFont(context, clearAll, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_LARGE);
        FontUtils.setFont(context, viewAll, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_LARGE);

        viewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes to the summary screen and finishes this one, so pressing back there does
                // not return here.
                Intent intent = new Intent(SelectEffectiveLearningActivity.this, SummaryEffectiveLearningActivity.class);
                startActivity(intent);
                finish();
            }
        });

        clearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empties the shared effective-learning list in place inside headersTemp, so every
                // holder of that object loses its groups; the activity then closes.
                appRennonor.headersTemp.getEffectiveLearningHeaders().clear();
                finish();
            }
        });

        // getPreferences gives a file private to this activity, so the "status" flag is not shared
        // with other screens.
        sharedPref = getPreferences(Context.MODE_PRIVATE);

        // The default is false, so the tip opens on start only after the user earlier chose
        // "remind me"; the star icon can always open it by hand.
        if (sharedPref.getBoolean("status", false)) {
            showDialog();
        }

        star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });

    }

    /**
     * Shows the star information dialog. Its two buttons store opposite values of the "status"
     * flag and then dismiss it, which decides whether it reopens on the next start.
     */
    public void showDialog() {

        LayoutInflater inflater = LayoutInflater.from(context);
        final AlertDialog tipDialog = new AlertDialog.Builder(context).create();
        View view = inflater.inflate(R.layout_2.eyfs_star_info, null);
        tipDialog.setView(view);
        tipDialog.show();

        view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK turns the reminder off, so init will not auto-open the dialog again.
                status = false;
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("status", status);
                editor.apply();
                tipDialog.dismiss();
            }
        });
        view.findViewById(R.id.remindMe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Remind me turns the reminder on, so the next init opens the dialog again.
                status = true;
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("status", status);
                editor.apply();
                tipDialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The spinner starts before the async work and is stopped by setUpdata or by the
        // listener's failure paths.
        progressView.start();
        progressView.setVisibility(View.VISIBLE);
        TaskExecutor.execute(new SetUpAllObservations());
    }

    public void setUpTabs() {
        LayoutInflater li = LayoutInflater.from(this);
        // Inflates a fresh three-tab strip on every load and replaces any old one, so the view
        // fields below always point at the current strip.
        View customView = li.inflate(R.layout_2.select_learning_outcome_three_tab, null);
        tabLayout.removeAllViews();
        tabLayout.addView(customView);

        layout1 = findViewById(R.id.layout1);
        image1 = findViewById(R.id.image1);
        text1 = findViewById(R.id.text1);
        count1 = findViewById(R.id.count1);
        view1 = findViewById(R.id.view1);
        // Initial state: tab one underlined and the other two underlines hidden, with their labels
        // greyed.
        view1.setVisibility(View.VISIBLE);

        layout2 = findViewById(R.id.layout2);
        image2 = findViewById(R.id.image2);
        text2 = findViewById(R.id.text2);
        count2 = findViewById(R.id.count2);
        view2 = findViewById(R.id.view2);
        view2.setVisibility(View.GONE);
        text2.setTextColor(context.getResources().getColor(R.color.colorTextDisable));

        layout3 = findViewById(R.id.layout3);
        image3 = findViewById(R.id.image3);
        text3 = findViewById(R.id.text3);
        count3 = findViewById(R.id.count3);
        view3 = findViewById(R.id.view3);
        view3.setVisibility(View.GONE);
        text3.setTextColor(context.getResources().getColor(R.color.colorTextDisable));

        // This white label colour is overridden by onPostExecute right after setUpTabs returns.
        text1.setTextColor(context.getResources().getColor(R.color.white));

        // Each tab handler shows its own underline, gives its badge the blue background, tints its
        // label and icon with the primary colour, greys the other two tabs, and then loads that
        // group with setUpdata.
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view1.setVisibility(View.VISIBLE);
                view2.setVisibility(View.GONE);
                view3.setVisibility(View.GONE);

                count1.setBackgroundResource(R.drawable.badge_blue_background);
                text1.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                DrawableCompat.setTint(image1.getDrawable(), ContextCompat.getColor(context, R.color.colorPrimary));

                count2.setBackgroundResource(R.drawable.badge_grey_background);
                text2.setTextColor(ContextCompat.getColor(context, R.color.colorDisable));
                DrawableCompat.setTint(image2.getDrawable(), ContextCompat.getColor(context, R.color.colorDisable));

                count3.setBackgroundResource(R.drawable.badge_grey_background);
                text3.setTextColor(ContextCompat.getColor(context, R.color.colorDisable));
                DrawableCompat.setTint(image3.getDrawable(), ContextCompat.getColor(context, R.color.colorDisable));

                setUpdata(0);
            }
        });

        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view1.setVisibility(View.GONE);
                view2.setVisibility(View.VISIBLE);
                view3.setVisibility(View.GONE);

                count1.setBackgroundResource(R.drawable.badge_grey_background);
                text1.setTextColor(ContextCompat.getColor(context, R.color.colorDisable));
                DrawableCompat.setTint(image1.getDrawable(), ContextCompat.getColor(context, R.color.colorDisable));

                count2.setBackgroundResource(R.drawable.badge_blue_background);
                text2.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                DrawableCompat.setTint(image2.getDrawable(), ContextCompat.getColor(context, R.color.colorPrimary));

                count3.setBackgroundResource(R.drawable.badge_grey_background);
                text3.setTextColor(ContextCompat.getColor(context, R.color.colorDisable));
                DrawableCompat.setTint(image3.getDrawable(), ContextCompat.getColor(context, R.color.colorDisable));
                setUpdata(1);
            }
        });

        layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view1.setVisibility(View.GONE);
                view2.setVisibility(View.GONE);
                view3.setVisibility(View.VISIBLE);

                count1.setBackgroundResource(R.drawable.badge_grey_background);
                text1.setTextColor(ContextCompat.getColor(context, R.color.colorDisable));
                DrawableCompat.setTint(image1.getDrawable(), ContextCompat.getColor(context, R.color.colorDisable));

                count2.setBackgroundResource(R.drawable.badge_grey_background);
                text2.setTextColor(ContextCompat.getColor(context, R.color.colorDisable));
                DrawableCompat.setTint(image2.getDrawable(), ContextCompat.getColor(context, R.color.colorDisable));

                count3.setBackgroundResource(R.drawable.badge_blue_background);
                text3.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                DrawableCompat.setTint(image3.getDrawable(), ContextCompat.getColor(context, R.color.colorPrimary));

                setUpdata(2);
            }
        });
    }

    /**
     * Records the tab and, if headers are loaded, counts marked fields per group, updates the
     * badges and replaces the fragment with the chosen group. If nothing is loaded it starts a
     * fetch instead. Both paths stop the spinner at the end.
     */
    public void setUpdata(int selectedTabNumber) {

        this.selectedTabNumber = selectedTabNumber;
        count1.setVisibility(View.GONE);
        // An empty list routes to a network fetch, whose success path reloads and ends up calling
        // back here through performClick.
        if (headers == null || headers.getEffectiveLearningHeaders().size() == 0) {
            getAllHeaders();
        } else {
            //for running fragment
            List<ObservationHeader.EffectiveLearningHeaders> all = new ArrayList<>();
            all = headers.getEffectiveLearningHeaders();

            FragmentManager fragmentManager = getSupportFragmentManager();
            fragment = fragmentManager.findFragmentByTag("myFragmentTag");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            count2.setVisibility(View.GONE);
            count3.setVisibility(View.GONE);

            int tabOneCount = 0;
            int tabTwoCount = 0;
            int tabThreeCount = 0;

            // A field counts as marked when any one of red, green or amber is set; for example,
            // five fields with two red and one green give tabOneCount 3.
            for (ObservationHeader.Fields field : all.get(0).getFields()) {
                if (field.isButtonRed() || field.isButtonGreen() || field.isButtonAmber()) {
                    tabOneCount++;
                }
            }

            for (ObservationHeader.Fields field : all.get(1).getFields()) {
                if (field.isButtonRed() || field.isButtonGreen() || field.isButtonAmber()) {
                    tabTwoCount++;
                }
            }

            for (ObservationHeader.Fields field : all.get(2).getFields()) {
                if (field.isButtonRed() || field.isButtonGreen() || field.isButtonAmber()) {
                    tabThreeCount++;
                }
            }

            // A badge appears only for a non-zero count, and any marked field in any group also
            // reveals the bottom sheet with the view-all and clear-all actions.
            if (tabOneCount != 0) {
                count1.setText(tabOneCount + "");
                count1.setVisibility(View.VISIBLE);
                bottomSheet.setVisibility(View.VISIBLE);
            }

            if (tabTwoCount != 0) {
                count2.setText(tabTwoCount + "");
                count2.setVisibility(View.VISIBLE);
                bottomSheet.setVisibility(View.VISIBLE);
            }

            if (tabThreeCount != 0) {
                count3.setText(tabThreeCount + "");
                count3.setVisibility(View.VISIBLE);
                bottomSheet.setVisibility(View.VISIBLE);
            }

            List<ObservationHeader.Fields> fields = new ArrayList<>();
            if (all != null && all.size() > 0) {
                // Fields of the group whose index matches the open tab.
                fields = all.get(selectedTabNumber).getFields();
            }

            // Picks the badge of the open tab so the fragment can update its count; an index
            // outside 0 to 2 leaves an unattached TextView.
            TextView countTv = new TextView(context);

            if (selectedTabNumber == 0) {
                countTv = count1;
            } else if (selectedTabNumber == 1) {
                countTv = count2;
            } else if (selectedTabNumber == 2) {
                countTv = count3;
            }

            if (fields != null && fields.size() > 0) {
                fragment = new EffectiveLearningFragment(context, fields, countTv, selectedTabNumber, bottomSheet, selectedCount);
            } else {
                // An empty or null field list is passed as null to the fragment.
                fragment = new EffectiveLearningFragment(context, null, countTv, selectedTabNumber, bottomSheet, selectedCount);
            }

            // Replacing under one fixed tag keeps at most one effective-learning fragment in the
            // frame.
            fragmentTransaction.replace(R.id.frameLayout, fragment, "myFragmentTag");
            fragmentTransaction.commit();
        }
        progressView.stop();
        progressView.setVisibility(View.GONE);
    }

    /**
     * Starts the network load of all observation headers for the logged-in user; results come back
     * through getAllHeaderListener.
     */
    public void getAllHeaders() {
        progressView.start();
        progressView.setVisibility(View.VISIBLE);
        TaskExecutor.execute(new ObservationTask.GetAllHeaders(context, getAllHeaderListener,loggedInUserId));
    }

    /**
     * Handles the header fetch. Success stores and re-runs setup, while unauthorized or error
     * responses show a toast and stop the spinner.
     */
    CustomListener.StringListener getAllHeaderListener = new CustomListener.StringListener() {
        @Override
        public void onUnauthorized() {
            Toast.makeText(context, getResources().getString(R.string.unauthorized_access), Toast.LENGTH_SHORT).show();
            progressView.stop();
            progressView.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(String response, long id) {
            Logger.logger("response dd= " + response);
            // A TypeToken gives Gson the full generic type, so the nested header lists are built
            // as typed objects.
            Type listTeam = new TypeToken<ObservationHeader>() {
            }.getType();
            headers = new Gson().fromJson(response, listTeam);
            // The parsed result is saved to db and also becomes the app-wide headersTemp, which
            // SetUpAllObservations then reads first.
            db.addOservations(headers);
            appRennonor.headersTemp = headers;
            // Only a non-empty effective-learning list re-runs setup; otherwise a no-data toast is
            // shown, which stops a fetch-and-reload loop on empty data.
            if (headers != null && headers.getEffectiveLearningHeaders() != null && headers.getEffectiveLearningHeaders().size() != 0) {
                TaskExecutor.execute(new SetUpAllObservations());
            } else {
                Toast.makeText(context, R.string.msg_no_data_found, Toast.LENGTH_SHORT).show();
                progressView.stop();
                progressView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onError(String error) {
            // Shows the server message when one is given, else the generic no-data text.
            if (error != null) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.msg_no_data_found, Toast.LENGTH_SHORT).show();
            }
            progressView.stop();
            progressView.setVisibility(View.GONE);
        }
    };

    /**
     * Loads headers off the main thread and then rebuilds the tabs on the main thread; it is
     * started from onResume and after a successful fetch.
     */
    public class SetUpAllObservations extends AsyncTask<Void, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressView.start();
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Void... voids) {
            // Selections in progress live in headersTemp, so that copy is preferred over db to
            // keep marks already made on this screen or other steps.
            if (appRennonor.headersTemp != null && appRennonor.headersTemp.getEffectiveLearningHeaders() != null) {
                headers = appRennonor.headersTemp;
            } else {
                // Falls back to the stored effective-learning groups, while keeping any
                // learning-outcome headers already held in headersTemp, then publishes the merged
                // object back to headersTemp.
                headers.setEffectiveLearningHeaders(db.getAllEffectiveLearningObservations());
                if (appRennonor.headersTemp != null) {
                    headers.setLearningOutcomeHeaders(appRennonor.headersTemp.getLearningOutcomeHeaders());
                }
                appRennonor.headersTemp = headers;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);


            // With groups available, the tab strip is rebuilt and labelled; with none, a network
            // fetch is started instead.
            if (headers.getEffectiveLearningHeaders() != null && headers.getEffectiveLearningHeaders().size() != 0) {
                finalList = headers.getEffectiveLearningHeaders();
                setUpTabs();
                // Tab labels are fixed strings in this order, so group index 0, 1 and 2 are shown
                // as Engagement, Motivation and Thinking.
                text1.setText("Engagement");
                text2.setText("Motivation");
                text3.setText("Thinking");

                image1.setImageResource(R.drawable.vector_engagement);
                image2.setImageResource(R.drawable.vector_motivation);
                image3.setImageResource(R.drawable.vector_thinking);

                text1.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                text2.setTextColor(ContextCompat.getColor(context, R.color.colorDisable));
                text3.setTextColor(ContextCompat.getColor(context, R.color.colorDisable));

                DrawableCompat.setTint(image1.getDrawable(), ContextCompat.getColor(context, R.color.colorPrimary));
                DrawableCompat.setTint(image2.getDrawable(), ContextCompat.getColor(context, R.color.colorDisable));
                DrawableCompat.setTint(image3.getDrawable(), ContextCompat.getColor(context, R.color.colorDisable));

                // performClick runs the tab handler, which restyles the strip and calls setUpdata,
                // so the tab open before the reload comes back; any other value falls back to tab
                // one.
                if (selectedTabNumber == 1) {
                    layout2.performClick();
                } else if (selectedTabNumber == 2) {
                    layout3.performClick();
                } else {
                    layout1.performClick();
                }
            } else {
                getAllHeaders();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_forword, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            // The toolbar up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            // The forward action moves on to publishing and finishes this screen.
            case R.id.action_forword:
                // to open new activity
                startActivity(new Intent(this, PublishEYFSActivity.class));
                finish();
                break;
        }
        return true;
    }

    /**
     * Returns true as soon as any field in any effective-learning group of headersTemp has red,
     * amber or green set. It returns false when nothing is marked or the shared headers or list
     * are null.
     */
    public boolean checkValueForEL() {
        if (appRennonor.headersTemp != null && appRennonor.headersTemp.getEffectiveLearningHeaders() != null) {
            for (ObservationHeader.EffectiveLearningHeaders headers : appRennonor.headersTemp.getEffectiveLearningHeaders()) {
                for (ObservationHeader.Fields field : headers.getFields()) {
                    if (field.isButtonRed() || field.isButtonAmber() || field.isButtonGreen()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Finishing after the default back handling ensures the activity closes even if the base
        // class overrides back behaviour.
        super.onBackPressed();
        finish();
    }
}
