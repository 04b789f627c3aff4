/*
 * Runs a per-user sync: it opens the user's database and, only when online, starts a contact fetch
 * whose listener stores contacts and tags and then requests children. A failed children request
 * can start a grade request, and the grade listener can request daycare children. Each step is an
 * asynchronous task reporting to one of the listener fields, which stores its results before
 * starting the next step. The fields checkForNewerThan and lastDayCal are set in onHandleIntent
 * and read later by those listeners. Role "user" fetches full contacts only when the stored
 * previous-day time is not today; other roles switch to update fetches once a contact timestamp is
 * stored.
 */
package com.rennonor.SchoolDiary;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.async.AttendanceTask;
import com.rennonor.SchoolDiary.async.ContactHandlerTask;
import com.rennonor.SchoolDiary.async.GetDataFromServer;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.dbflow.DBQuerys;
import com.rennonor.SchoolDiary.dbflow.UserInfo;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.listener.IAsyncTaskCompleteListener;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.Grade;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.pojo.ResponseData;
import com.rennonor.SchoolDiary.pojo.Tag;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundService extends IntentService implements
        IAsyncTaskCompleteListener<ResponseData> {

    /**
     * Task id handed to GetDataFromServer and passed back as the task argument of OnTaskSuccess,
     * which uses it to recognise the daycare response.
     */
    private static final int DAYCARE_CHILDREN = 1;
    private long lastday;
    public SqliteHelper.DatabaseHandler db;
    /**
     * Set just before each contact task starts; true selects the incremental path (add-and-update
     * contacts, updated children) in contactFetchListener and its onError.
     */
    private boolean checkForNewerThan = false;
    /**
     * Calendar for lastday, captured at the start of the run; gradeListener compares it with
     * today, so a previous-day time saved later in the same run does not change that check.
     */
    Calendar lastDayCal;


    public BackgroundService() {
        super(BackgroundService.class.getName());
    }

    public BackgroundService(String name) {
        super(name);
    }

    /**
     * Builds an explicit ACTION_SYNC intent for this service; the "user-id" key must match the one
     * read in onHandleIntent.
     */
    public static Intent getIntent(Context context, long userId) {
        Intent intent = new Intent(Intent.ACTION_SYNC, null, context, BackgroundService.class);
        intent.putExtra("user-id", userId);
        return intent;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Logger.logger("Service Started !!!");

        // A missing extra yields 0, which is only logged; the sync still proceeds with user id 0.
        long userId = intent.getLongExtra("user-id", 0);
        if(userId == 0){
            Log.e("InvalidUser",""+userId);
        }
        // Per-user database handler, kept in the db field for OnTaskSuccess; a lookup failure is
        // printed and execution continues.
        try {
            db = AppRennonor.getSqliteHelper(userId).mOpenHelper;
        } catch (Exception e) {
            e.printStackTrace();
        }

        UserPreferenceManager preferences = UserPreferenceManager.Companion.forUser(userId, getApplicationContext());

        lastday = preferences.getPreviousDayTime();

        lastDayCal = Calendar.getInstance();
        lastDayCal.setTimeInMillis(lastday);

        if (IOUtils.isConnectingToInternet(getApplicationContext())) {


            // Only for role "user", and only when the stored time falls on a different day than
            // now: stored yesterday evening and run this morning, a full contact fetch starts.
            if (!DateUtils.isSameDay(Calendar.getInstance().getTime(), lastDayCal.getTime(), false)) {
                if (preferences.getUserRole().equalsIgnoreCase("user")) {
                    checkForNewerThan = false;
                    TaskExecutor.execute(new ContactHandlerTask.ContactFetch(contactFetchListener, userId));
                }
            }

            // Other roles skip the day check: with no stored contact timestamp they do a full
            // fetch, otherwise the update fetch.
            if (!preferences.getUserRole().equalsIgnoreCase("user")) {
                if (preferences.getContctTimeNewerThan() == null) {
                    checkForNewerThan = false;
                    TaskExecutor.execute(new ContactHandlerTask.ContactFetch(contactFetchListener, userId));
                } else {
                    checkForNewerThan = true;
                    TaskExecutor.execute(new ContactHandlerTask.ContactUpdateFetch(contactFetchListener, userId));

                }
            }
        }
    }

    /**
     * Requests daycare children with this service as the callback; the result comes back through
     * OnTaskSuccess tagged with DAYCARE_CHILDREN.
     */
    private void fetchDaycareChildren(long userId) {
        new GetDataFromServer(this, DAYCARE_CHILDREN, 1).InitialiseRequest(getApplicationContext(), "https://int.schoolportal.example/api/school/children/daycare", null, userId);
    }

    @Override
    public void OnTaskError(ResponseData data, int task) {

    }

    @Override
    public void OnTaskSuccess(ResponseData data, int task) {

        // Only the daycare task is handled; a non-empty body is parsed by Gson as a Child list and
        // written through the db field set in onHandleIntent.
        if (task == DAYCARE_CHILDREN) {
            String result = data.getResponse();
            if (result != null && !TextUtils.isEmpty(result)) {
                Gson gson = new Gson();
                ArrayList<Child> daycareChildren = gson.fromJson(result, new TypeToken<List<Child>>() {
                }.getType());
                db.addDayCareChildren(daycareChildren);
            }
        }
    }

    private CustomListener.ContactFetchListener contactFetchListener = new CustomListener.ContactFetchListener() {
        @Override
        public void onSuccess(ArrayList<MyContact> myContacts, ArrayList<Tag> tagContactList, long userId) {
            List<UserInfo> contacts = IOUtils.getContactWithChildDetails(myContacts);

            UserPreferenceManager preferences = UserPreferenceManager.Companion.forUser(userId, getApplicationContext());

            // Saving now as the previous day makes a later run on the same day skip the "user"
            // contact fetch; other roles never update this time here.
            if (preferences.getUserRole().equalsIgnoreCase("user"))
                preferences.setPreviousDayTime(Calendar.getInstance().getTimeInMillis());


            // Incremental mode merges contacts and requests only updated children; full mode adds
            // all contacts and starts the full children request. Tags are stored the same way in
            // both.
            if (checkForNewerThan) {
                DBQuerys.addAndUpdateContact(contacts, getApplicationContext(), userId);
                AppRennonor.getSqliteHelper(userId).mOpenHelper.addTags(tagContactList, false);
                TaskExecutor.execute(new AttendanceTask.GetUpdatedChilds(childsListener, userId));
            } else {
                DBQuerys.addAllContact(contacts, getApplicationContext(), userId);
                AppRennonor.getSqliteHelper(userId).mOpenHelper.addTags(tagContactList, false);
                TaskExecutor.execute(new AttendanceTask.GetChilds(childsListener, "", userId));
            }
        }

        @Override
        public void onError(String error, long userId) {
            // A failed contact fetch still moves on to the children step, in the mode chosen in
            // onHandleIntent.
            if (checkForNewerThan) {
                TaskExecutor.execute(new AttendanceTask.GetUpdatedChilds(childsListener, userId));
            } else {
                TaskExecutor.execute(new AttendanceTask.GetChilds(childsListener, "", userId));
            }
        }
    };

    private CustomListener.ResponseListener childsListener = new CustomListener.ResponseListener() {
        @Override
        public void onError(String error, long userId) {
            UserPreferenceManager preferences = UserPreferenceManager.Companion.forUser(userId, getApplicationContext());
            // Grades are requested only for roles other than "user", and in this file only after a
            // failed children request.
            if (!preferences.getUserRole().equalsIgnoreCase("user"))
                TaskExecutor.execute(new AttendanceTask.GetGrades(gradeListener, false, userId));
        }

        @Override
        public void onSuccess(String result, long userId) {
            JSONArray contactArr = null;
            ArrayList<Grade> grades = new ArrayList<>();
            ArrayList<Child> allChilds = new ArrayList<>();

            // Both keys are read in one try: if "children" is missing, contactArr stays null and
            // no timestamp is saved; if only "requestDateTime" is missing, the array is kept but
            // no timestamp is saved.
            try {
                JSONObject jsonObject = new JSONObject(result);
                contactArr = jsonObject.getJSONArray("children");

                String timeStamp = jsonObject.getString("requestDateTime");
                UserPreferenceManager.Companion.forUser(userId, getApplicationContext()).setChildrenTimeNewerThan(timeStamp);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (contactArr != null && contactArr.toString() != null && !TextUtils.isEmpty(contactArr.toString())) {

                Gson gson = new Gson();
                Type listType;
                try {
                    listType = new TypeToken<List<Child>>() {
                    }.getType();
                    // If Gson throws, allChilds keeps the empty list created above, so the grade
                    // step gets an empty list.
                    allChilds = gson.fromJson(contactArr.toString(), listType);
                    AppRennonor.getSqliteHelper(userId).mOpenHelper.updateChildrenAdmin(allChilds);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // Collects each child's grade in list order and saves them in one call; grades
                // shared by several children are passed on once per child.
                if (allChilds != null) {
                    for (Child child : allChilds)
                        grades.add(child.getGrade());
                    AppRennonor.getSqliteHelper(userId).mOpenHelper.addAllGrades(grades, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private CustomListener.ResponseListener gradeListener = new CustomListener.ResponseListener() {
        @Override
        public void onError(String error, long userId) {
            // Even when the grade request fails, daycare children are requested, without the day
            // check used on success.
            fetchDaycareChildren(userId);
        }

        @Override
        public void onSuccess(String result, long userId) {
            JSONArray contactArr = null;


            try {
                JSONObject jsonObject = new JSONObject(result);
                contactArr = jsonObject.getJSONArray("grades");

                String timeStamp = jsonObject.getString("requestDateTime");
                UserPreferenceManager.Companion.forUser(userId, getApplicationContext()).setGradeTimeNewerThan(timeStamp);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (contactArr != null && contactArr.toString() != null && !TextUtils.isEmpty(contactArr.toString())) {

                Gson gson = new Gson();
                Type listType;
                try {
                    listType = new TypeToken<List<Grade>>() {
                    }.getType();
                    ArrayList<Grade> grades = gson.fromJson(contactArr.toString(), listType);
                    if (grades != null && grades.size() > 0)
                        AppRennonor.getSqliteHelper(userId).mOpenHelper.addAllGrades(grades, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Daycare children are fetched only when lastDayCal is not today: stored yesterday and
            // checked today, the request is made.
            if (!DateUtils.isSameDay(Calendar.getInstance().getTime(), lastDayCal.getTime(), false)) {
                fetchDaycareChildren(userId);
            }
        }
    };

}
