/*
 * Shows a child's daycare checklist for one date, or one checklist for a group of children, and
 * opens the editor screen for each section. Users whose role is "user" are sent straight to
 * DayCareParentReportActivity, and this screen closes. For any other role, the screen loads one
 * child's data in the background. The listener stores that data in the local database, and
 * designView then queries it to show a tick on each section that has entries. The ticks are
 * redrawn on resume, after a successful load, and whenever the "com.rennonor.refreshdaycare"
 * broadcast arrives between onResume and onStop.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.ProgressView;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.BaseFragmentActivity;
import com.rennonor.SchoolDiary.async.DayCareTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.DayCare;
import com.rennonor.SchoolDiary.tasks.DaycareTask;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.Constants;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DayCareActivity extends BaseFragmentActivity implements View.OnClickListener {

    static {
        // Lets AppCompat inflate vector drawables from resources on older platform versions; it
        // runs once, when the class is loaded.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Section rows whose alpha is lowered in group mode, to match the sections that onClick
     * ignores when a child list is present.
     */
    private LinearLayout llNapTiming, llACtivities;
    private LinearLayout llDiper, llCloth, llAccident, llMedication;
    private TextView textCheckIn, textCheckOut;
    private ProgressView progressView;
    private ScrollView adminView;
    /**
     * Exactly one of child (single-child mode) and children (group mode) is set by init, depending
     * on which intent extra was supplied.
     */
    private Child child;
    private ArrayList<Child> children;
    private ImageView tcloth,taccident, tdiper, tCheckIn, tCheckOut, tFood, tLiquid, tLearned, tMedication, tnap, tRequest, tMoods, tPhotos, tActivities;
    private CaldroidFragment dialogCaldroidFragment;
    /**
     * The date being viewed. It is set from the launch intent, replaced by a calendar pick, and
     * passed to every section screen as "DateIntent".
     */
    private Calendar dateTime;
    /**
     * Day and short month for the action bar subtitle, e.g. "05 Mar"; it uses the default locale
     * at the moment the activity is constructed.
     */
    final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM");
    private Context context;
    private MenuItem menuUpdate, action_feedback;
    /**
     * Read from the launch intent only so it can be forwarded unchanged to the section screens.
     */
    private long gradeId;
    private DaycareTask daycareTask;
    final CaldroidListener listener = new CaldroidListener() {
        @Override
        public void onSelectDate(Date date, View view) {

            Date currentDate = Calendar.getInstance().getTime();
            // Compares full timestamps against now. Any date up to and including today passes,
            // because the calendar hands over a day start, which is not after the current time;
            // picking tomorrow shows the toast and keeps the dialog open.
            if (date.compareTo(currentDate) > 0) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_select_current_or_previous_date), Toast.LENGTH_SHORT).show();
            } else {
                // Updates the shared date before fetchData, so that the tick queries in designView
                // use the newly picked day.
                dateTime.setTime(date);
                setSubTitle(formatter.format(date));
                dialogCaldroidFragment.dismiss();
                fetchData(child);
            }
        }

        @Override
        public void onChangeMonth(int month, int year) {

        }

        @Override
        public void onLongClickDate(Date date, View view) {

        }

        @Override
        public void onCaldroidViewCreated() {

        }

    };
    /**
     * Receives the single-child fetch started in init; the date argument is the day the server
     * data belongs to and is used as the key when storing it.
     */
    CustomListener.DaycareListener daycareChildListener = new CustomListener.DaycareListener() {
        @Override
        public void onSuccess(String response, String date) {

            // The progress UI is cleared first, on success and on error alike, so the spinner
            // never stays up after a response.
            progressView.setVisibility(View.GONE);
            progressView.stop();
            stopLoading();
            // A null response only ends the loading state; the local data and ticks are left as
            // they were.
            if (response != null) {
                DayCare dayCareData = new Gson().fromJson(response, DayCare.class);
                Logger.logger("DaycareChildrenGroupResponse =" + new Gson().toJson(dayCareData));

                // The child's existing entries for that date and the matching groups are deleted
                // before the response is inserted. A reload therefore replaces the stored day
                // instead of adding to it, and the tick queries see only the latest server data.
                daycareTask.deleteAllFieldEntriesForChild(loggedInUserId,child.getId(), date);
                db.deleteDaycareGroups(dayCareData.getGroups());
                db.addDaycareGroups(dayCareData.getGroups());
                db.addDaycareFieldEntries(dayCareData.getDayCareResponses(), date);
                UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId,context);
                // Ticks are redrawn only for roles other than "user", the only roles that stay on
                // this screen.
                if (!userPreferenceManager.getUserRole().equalsIgnoreCase("user")) {
                    designView();
                }


            }
        }

        @Override
        public void onError(String error) {
            progressView.setVisibility(View.GONE);
            progressView.stop();
            stopLoading();
            Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, which looks up every view by id.
        setContentView(R.layout_2.daycare_activity);
        context = this;
        // daycareTask must be obtained before init, because init ends in fetchData, which may call
        // designView and query it.
        daycareTask = ((AppRennonor) this.getApplication()).getDataTasksComponent().getDaycareTask();
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_rating, menu);
        // The icon is mutated before tinting it white, so the shared drawable used elsewhere keeps
        // its color.
        MenuItem feedback = menu.findItem(R.id.action_feedback);
        Drawable feedbackIcon = feedback.getIcon();
        if (feedbackIcon != null) {
            feedbackIcon.mutate();
            feedbackIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }
        menuUpdate = menu.findItem(R.id.action_update);
        action_feedback = menu.findItem(R.id.action_feedback);
        UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId,context);
        // The update (calendar) item is shown only for the "user" role; the feedback item is
        // hidden for every role.
        if (userPreferenceManager.getUserRole().equalsIgnoreCase("user")) {
            menuUpdate.setVisible(true);
            action_feedback.setVisible(false);
        } else {
            menuUpdate.setVisible(false);
            action_feedback.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // Opens the date picker; a valid pick refreshes the screen through the Caldroid
            // listener.
            case R.id.action_update:
                showCalendar();
                break;
            case R.id.action_feedback:

                break;

            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return true;
    }

    private void init() {
        dateTime = Calendar.getInstance();
        dateTime.setTimeZone(TimeZone.getDefault());
        // A missing "DateIntent" extra defaults to 0, which places dateTime at the epoch. The
        // value is turned into a string and parsed back into a long without change.
        String dateTimeInMilis = this.getIntent().getLongExtra("DateIntent", 0) + "";
        gradeId = this.getIntent().getLongExtra("gradeId", 0);
        dateTime.setTimeInMillis(Long.parseLong(dateTimeInMilis));
        Logger.logger("gradeId = " + gradeId);
        UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId,context);
        // When the stored language is "mr", the process-wide default locale is switched to
        // English.
        boolean isHindi = PreferenceManagerKt.INSTANCE.getLanguage(context).equals("mr");
        if (isHindi) Locale.setDefault(new Locale("en"));
        adminView = (ScrollView) findViewById(R.id.scrollview);
        tCheckIn = (ImageView) findViewById(R.id.ticCheckIn);
        tCheckOut = (ImageView) findViewById(R.id.ticCheckOut);
        taccident = (ImageView) findViewById(R.id.ticaccident);
        tcloth = (ImageView) findViewById(R.id.ticcloth);
        tdiper = (ImageView) findViewById(R.id.ticdiper);
        tFood = (ImageView) findViewById(R.id.ticfood);
        tLearned = (ImageView) findViewById(R.id.ticlearned);
        tLiquid = (ImageView) findViewById(R.id.ticLiquid);
        tMedication = (ImageView) findViewById(R.id.ticmedication);
        tnap = (ImageView) findViewById(R.id.ticnap);
        tRequest = (ImageView) findViewById(R.id.ticrequirement);
        tMoods = (ImageView) findViewById(R.id.ticmoods);
        tPhotos = (ImageView) findViewById(R.id.ticphotos);

        llDiper = (LinearLayout) findViewById(R.id.llDiper);
        llCloth = (LinearLayout) findViewById(R.id.llCloth);
        llAccident = (LinearLayout) findViewById(R.id.llAccident);
        llMedication = (LinearLayout) findViewById(R.id.llMedication);
        llNapTiming = (LinearLayout) findViewById(R.id.llNapTiming);
        textCheckIn = (TextView) findViewById(R.id.textCheckIn);
        textCheckOut = (TextView) findViewById(R.id.textCheckOut);
        progressView = (ProgressView) findViewById(com.rennonor.R.id.progressView);
        tActivities = (ImageView) findViewById(R.id.ticActivities);
        llACtivities = (LinearLayout) findViewById(R.id.llActivities);

        String child_details = this.getIntent().getStringExtra("child_details");

        // The launcher is expected to supply either "child_details" (one child as JSON) or
        // "child_list" (a JSON array of Child). The title shows the child's name, or the child
        // count, e.g. "3 " followed by the children label.
        if (child_details != null) {
            child = new Gson().fromJson(child_details, Child.class);
            Logger.logger("ChildID = " + child.getId());
            Common.INSTANCE.showActionBar(this, child.getFirstName() + " " + child.getLastName(), formatter.format(dateTime.getTime()));
        } else {
            String childList = this.getIntent().getStringExtra("child_list");
            Type listType = new TypeToken<List<Child>>() {}.getType();
            children = new Gson().fromJson(childList, listType);
            Common.INSTANCE.showActionBar(this, children.size() + " " + getResources().getString(R.string.childrens), formatter.format(dateTime.getTime()));
        }
        // The server fetch runs only in single-child mode and only for roles other than "user";
        // group mode relies on the ticks being hidden.
        if (child != null && !userPreferenceManager.getUserRole().equalsIgnoreCase("user")) {
            progressView.setVisibility(View.VISIBLE);
            progressView.start();
            TaskExecutor.execute(new DayCareTask.GetDaycareChild(context, daycareChildListener, child.getId(), dateTime, loggedInUserId));
        }
        // This app flavor replaces the check-in and check-out labels with welcome and good-bye
        // texts.
        if (Constants.APP_FLAVOR == Constants.AppFlavor.Euro_Daycarez) {
            textCheckIn.setText(context.getResources().getString(R.string.welcome));
            textCheckOut.setText(context.getResources().getString(R.string.good_bye));
        }
        if (!userPreferenceManager.getUserRole().equalsIgnoreCase("user")) {
            // menuUpdate is normally still null here, because the options menu is created after
            // onCreate, so this hide usually does nothing and onCreateOptionsMenu decides
            // visibility.
            if (menuUpdate != null) {
                menuUpdate.setVisible(false);
            }

            adminView.setVisibility(View.VISIBLE);
        }
        if (children != null && children.size() > 0) {
            disableHeadersSomeHeader();
        }
        // Runs for every mode. For the "user" role it redirects away; otherwise it draws the ticks
        // from whatever is already stored locally, before the background fetch returns.
        fetchData(child);
    }

    /**
     * Dims the diaper, cloth, accident, medication and nap rows to 40% opacity, as a sign that
     * those sections cannot be opened for a group.
     */
    private void disableHeadersSomeHeader() {
        llDiper.setAlpha((float) 0.4);
        llCloth.setAlpha((float) 0.4);
        llAccident.setAlpha((float) 0.4);
        llMedication.setAlpha((float) 0.4);
        llNapTiming.setAlpha((float) 0.4);

    }

    // shows the tick on each header that has filled entries
    private void designView() {

        // Each tick is tied to one or more fixed header codes. Food and liquid pass several codes
        // to one tick; the others pass a single code.
        getStatusAndDesign(tCheckIn, "a39vrr");
        getStatusAndDesign(tCheckOut, "a38jdg");
        getStatusAndDesign(taccident, "cfe767");
        getStatusAndDesign(tcloth, "2a4486");
        getStatusAndDesign(tdiper, "03e032");
        getStatusAndDesign(tFood, "3g1wg5", "efh2t5", "dc22gh", "wq3vto", "ee21ui");
        getStatusAndDesign(tLiquid, "bgd33q", "cb26j9", "swk1l3", "vf3h9q");
        getStatusAndDesign(tLearned, "0fda61");
        getStatusAndDesign(tMedication, "ba0a08");
        getStatusAndDesign(tnap, "a3dca6");
        getStatusAndDesign(tRequest, "f3b605");
        getStatusAndDesign(tMoods, "b8ed7f");
        getStatusAndDesign(tPhotos, "m97ekj");
        getStatusAndDesign(tActivities, "s9d7za");
    }

    /**
     *
     * @param tickObj tick icon shown when the header is filled
     * @param headerKey header codes to be checked
     */
    private void getStatusAndDesign(ImageView tickObj, String... headerKey) {
        // In group mode every tick is hidden without touching the database, because there is no
        // single child to look up.
        if (children != null && children.size() > 0) {
            Logger.logger("DB_headerKey 1 = " + headerKey);
            tickObj.setVisibility(View.GONE);
        } else {
            // In single-child mode the local store is asked whether the child has filled entries
            // for these header codes on the viewed date. The date is converted with
            // DateUtils.getDaycareDate, so it must match how the entries were keyed when stored.
            boolean isHeaderFilled = daycareTask.hasFilledHeader(loggedInUserId,child.getId(), DateUtils.getDaycareDate(dateTime), headerKey);
            if (isHeaderFilled) {
                tickObj.setVisibility(View.VISIBLE);
            } else {
                tickObj.setVisibility(View.GONE);
            }
        }
    }

    private void fetchData(final Child child) {
        UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId,context);
        // Users with the "user" role never stay on this screen; the child is handed to the parent
        // report and this activity finishes. Other roles only get a tick refresh.
        if (userPreferenceManager.getUserRole().equalsIgnoreCase("user")) {
            {
                startLoading();
                Intent intent = new Intent(context, DayCareParentReportActivity.class);
                intent.putExtra("tag_ids", child);
                startActivity(intent);
                finish();

            }
        } else {
            designView();
        }

    }

    private void showCalendar() {

        // A new dialog fragment is built on each call, and the field keeps the latest one so the
        // listener can dismiss it after a valid pick.
        dialogCaldroidFragment = new CaldroidFragment();
        dialogCaldroidFragment.setCaldroidListener(listener);
        Bundle args = new Bundle();
        String title = getResources().getString(R.string.select_a_date);
        args.putString("dialogTitle", title);
        dialogCaldroidFragment.setArguments(args);
        dialogCaldroidFragment.show(getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
    }

    @Override
    public void onClick(View v) {
        // A base intent is filled with the shared context for every section: child id (0 in group
        // mode), viewed date in milliseconds, grade id, and the group list as JSON when one
        // exists.
        Intent intent = new Intent();
        intent.putExtra("child_details", child != null ? child.getId() : 0L);
        intent.putExtra("DateIntent", dateTime.getTime().getTime());
        intent.putExtra("child_id", child != null ? child.getId() : 0L);
        intent.putExtra("gradeId", gradeId);
        if (children != null) intent.putExtra("child_list", new Gson().toJson(children).toString());
        switch (v.getId()) {
            case R.id.ivCheckIn:
            case R.id.llCheckIn:
                // For check-in and check-out, "child_details" is overwritten with the full child
                // as JSON (null in group mode), replacing the id put above.
                intent.putExtra("child_details", child != null ? new Gson().toJson(child).toString() : null);
                intent.putExtra("WhichScreen", "check_in");
                intent.setClass(context, DayCareTimingActivity.class);
                startActivity(intent);
                break;
            case R.id.ivCheckOut:
            case R.id.llCheckOut:
                intent.putExtra("child_details", child != null ? new Gson().toJson(child).toString() : null);
                intent.putExtra("WhichScreen", "check_out");
                intent.setClass(context, DayCareTimingActivity.class);
                startActivity(intent);
                break;

            case R.id.ivAccident:
            case R.id.llAccident:
                // Accident, diaper, cloth, medication and nap open only for a single child; in
                // group mode the tap is ignored, matching the dimmed rows.
                if (children == null) {
                    intent.setClass(context, DCAccidentActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.ivDiper:
            case R.id.llDiper:
               if (children != null) return;
                intent.setClass(context, DCDiperActivity.class);
                intent.putExtra("WhichScreen", "Diaper");
                startActivity(intent);
                break;
            case R.id.ivCloth:
            case R.id.llCloth:
                if (children != null) return;
                intent.setClass(context, DCDiperClothActivity.class);
                intent.putExtra("WhichScreen", "Cloth");
                startActivity(intent);
                break;
            case R.id.ivfood:
            case R.id.llfood:
                intent.setClass(context, DCFoodActivity.class);
                startActivity(intent);
                break;
            case R.id.ivLiquid:
            case R.id.llLiquid:
                intent.setClass(context, DCLiquidActivity.class);
                startActivity(intent);
                break;
            case R.id.ivWhatILearned:
            case R.id.llWhatIlearned:
                intent.setClass(context, DCLearnedActivity.class);
                startActivity(intent);
                break;
            case R.id.ivMedication:
            case R.id.llMedication:
                if (children != null) return;
                intent.setClass(context, DCMedicationsActivity.class);
                intent.putExtra("WhichScreen", "Medication");
                startActivity(intent);
                break;
            case R.id.ivNapTiming:
            case R.id.llNapTiming:
                if (children != null) return;
                // Nap and medication share one screen, which is told which one to show through
                // "WhichScreen".
                intent.setClass(context, DCMedicationsActivity.class);
                intent.putExtra("WhichScreen", "Nap");
                startActivity(intent);
                break;

            case R.id.ivRequirement:
            case R.id.llRequirement:
                intent.setClass(context, DCRequirementActivity.class);
                startActivity(intent);
                break;
            case R.id.ivMoods:
            case R.id.llmoods:
                intent.setClass(context, DCMoodActivity.class);
                startActivity(intent);
                break;
            case R.id.ivPhotos:
            case R.id.llPhotos:
                intent.setClass(context, DayCarePhotosListActivity.class);
                startActivity(intent);
                break;
            case R.id.ivActivities:
            case R.id.llActivities:
                intent.setClass(context, DayCareActivitiesListActivity.class);
                startActivity(intent);
                break;

            case R.id.btnBack:
                finish();
				break;

            default:
                break;
        }
    }


    private void startLoading() {
        // Shows the update item while loading; stopLoading decides its final visibility.
        setSupportProgressBarIndeterminateVisibility(true);
        if (menuUpdate != null) {
            menuUpdate.setVisible(true);
        }
    }

    private void stopLoading() {
        setSupportProgressBarIndeterminateVisibility(false);
        if (menuUpdate != null) {
            // The update item is shown, then hidden again for roles other than "user", so it ends
            // up visible only for the "user" role.
            menuUpdate.setVisible(true);
        }
        UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId,context);
        if (menuUpdate != null && !userPreferenceManager.getUserRole().equalsIgnoreCase("user")) {
            menuUpdate.setVisible(false);
        }
    }


    /**
     * Redraws every tick from local data when the refresh broadcast arrives; the header key
     * carried by the intent is read but not used to limit the redraw.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logger("refreshing daycare /////////////////////////");
            String message = intent.getStringExtra("HeaderKey");
            designView();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws on return from a section screen so ticks reflect entries saved there; the
        // receiver then covers changes while this screen is visible.
        designView();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.rennonor.refreshdaycare");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
        // the failure is caught and logged rather than crashing the stop.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


}
