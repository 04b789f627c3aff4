/*
 * Lists the daycare photos saved for one child on one day and lets the user add more, either
 * picked from a gallery or taken with the camera, sending the chosen image paths to
 * DaycarePhotoPostActivity. Entries come from DaycareTask, keyed by the logged-in user, a fixed
 * header key, the day as formatted by DateUtils and the child id, and the adapter is rebuilt from
 * a fresh load on each resume. The add button opens a source chooser. A gallery pick returns under
 * request code 6. A camera capture returns under request code 1, and its output URI is kept in
 * preferences and its file path in saved state so both survive the trip to the camera app. If
 * write-storage permission is missing when the camera photo comes back, the permission callback
 * replays the request-code-1 result once access is granted.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.rey.material.widget.FloatingActionButton;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.adapter.DaycarePhotosListAdapter;
import com.rennonor.SchoolDiary.pojo.DaycarePhotos;
import com.rennonor.SchoolDiary.tasks.DaycareTask;
import com.rennonor.SchoolDiary.util.BitmapUtils;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;
import com.rennonor.SchoolDiary.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

public class DayCarePhotosListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key passed to getMediaFieldEntries on every load to choose which media field's entries this
     * screen shows.
     */
    private static String SCREEN_HEADER_KEY = "m97ekj";
    private Context context;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private Toolbar toolbar;
    private FloatingActionButton btnAddPhoto;
    private ArrayList<DaycarePhotos> daycarePhotos;
    private DaycarePhotosListAdapter photosAdapter;
    private long childId;
    private Calendar dateTime;
    /**
     * Request code for the storage permission request; onRequestPermissionsResult compares against
     * it before replaying the camera result.
     */
    private int PERMISSION_WRITE_EXTERNAL_STORAGE_IMAGE = 3;
    private Uri outputFileUri;
    private String imageFilePath;
    /**
     * URI read back from preferences when the camera result arrives, not the one built in
     * cameraFunction.
     */
    private Uri mImgURI;
    private DaycareTask daycareTask;

    /**
     * Runs before onCreate, so the task is fetched through the application context rather than
     * this activity.
     */
    public DayCarePhotosListActivity() {
        daycareTask = ((AppRennonor) AppRennonor.getAppContext()).getDataTasksComponent().getDaycareTask();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.daycare_photos_list_activity);

        context = this;
        // The activity can be recreated while the camera app is in front; restoring the path keeps
        // the request-code-1 handling pointed at the captured file.
        if (savedInstanceState != null) {
            imageFilePath = savedInstanceState.getString("image_file_path");
        }

        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("image_file_path", imageFilePath);
    }

    public void init() {
        // A missing extra yields child id 0.
        childId = getIntent().getLongExtra("child_id", 0);
        Logger.logger("ChildIdPhoto = " + childId);

        recyclerView = findViewById(com.rennonor.R.id.recyclerView);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        toolbar =  findViewById(com.rennonor.R.id.toolbar);
        toolbar.setTitle(context.getResources().getString(R.string.photos));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);

        btnAddPhoto = findViewById(R.id.btnAddPhoto);

        // The day shown comes from the DateIntent extra in milliseconds; a missing extra gives 0,
        // the start of the epoch in UTC.
        dateTime = Calendar.getInstance();
        dateTime.setTimeZone(TimeZone.getDefault());
        long dateLong = getIntent().getLongExtra("DateIntent", 0);
        dateTime.setTimeInMillis(dateLong);

        daycarePhotos = new ArrayList<>();
        // Replaces the empty list just created with the stored entries for this user, header key,
        // day and child.
        daycarePhotos = daycareTask.getMediaFieldEntries(loggedInUserId, SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime), childId);
        Logger.logger("daycarePhotos = " + new Gson().toJson(daycarePhotos));
        FragmentManager fm = getSupportFragmentManager();
        photosAdapter = new DaycarePhotosListAdapter(context, daycarePhotos, childId, fm, loggedInUserId);
        recyclerView.setAdapter(photosAdapter);

        // The adapter is new and has just been attached, so this refresh only repeats the initial
        // bind.
        photosAdapter.notifyDataSetChanged();

        // The add button always goes through the source chooser rather than straight to camera or
        // gallery.
        btnAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProfileImageClick(v);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume so photos posted from DaycarePhotoPostActivity appear on
        // return; because onResume also follows onCreate, the first display loads the list twice.
        daycarePhotos = daycareTask.getMediaFieldEntries(loggedInUserId, SCREEN_HEADER_KEY, DateUtils.getDaycareDate(dateTime), childId);
        Logger.logger("daycarePhotos = " + new Gson().toJson(daycarePhotos));
        FragmentManager fm = getSupportFragmentManager();
        photosAdapter = new DaycarePhotosListAdapter(context, daycarePhotos, childId, fm, loggedInUserId);
        recyclerView.setAdapter(photosAdapter);

        photosAdapter.notifyDataSetChanged();
    }

    /**
     * Every item returns true, including ones not handled here; only the home button closes the
     * screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return true;
    }


    /**
     * Choice positions are fixed: 0 opens the gallery picker and 1 the camera; any other position
     * leaves the dialog open and does nothing.
     */
    public void onProfileImageClick(View v) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(getResources().getString(R.string.choose_image_source));
        CharSequence colors[] = getResources().getStringArray(R.array.choose_profile_pic);
        alert.setItems(colors, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        galaryFunction();
                        dialog.dismiss();
                        break;
                    case 1:
                        cameraFunction();
                        dialog.dismiss();
                        break;
                }

            }
        });
        alert.show();
    }

    public void galaryFunction() {
        // Starts a picker by custom action, without text input, tagged "photo"; its selection
        // comes back to onActivityResult under request code 6 in the "all_path" extra.
        Intent intent = new Intent("com.rennonor.ACTION_MULTIPLE_PICK");
        intent.putExtra("NEEDTEXT", false);
        intent.putExtra("tag_ids", "photo");
        startActivityForResult(intent, 6);
    }

    public void cameraFunction() {
        Random mrandom = new Random();
        // File name ends in a random number from 0 to 99999, for example School_Diary_4821.jpg,
        // inside the app's image folder.
        imageFilePath = StorageUtil.INSTANCE.getExternalFilesDir() + "/School Diary/Media/School Diary Images/School_Diary_" + "" + mrandom.nextInt(100000) + ".jpg";
        // From Android 7.0, file URIs cannot be handed to another app, so a FileProvider content
        // URI with the "com.rennonor.provider" authority is used; older versions use a plain file
        // URI.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            outputFileUri = FileProvider.getUriForFile(context, "com.rennonor.provider", new File(imageFilePath));
        }
        else {
            outputFileUri = Uri.fromFile(new File(imageFilePath));
        }
        // Persisted so the URI can be recovered in onActivityResult even if this activity's fields
        // were lost while the camera ran.
        PreferenceManagerKt.INSTANCE.setCameraURI(outputFileUri.toString(), context);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Recorded for every returning result, before the result code is checked.
        PreferenceManagerKt.INSTANCE.setBackgroundTime(DateUtils.getCurrentTime(), context);
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored entirely.
        if(resultCode == Activity.RESULT_OK){
            try {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            } catch (Exception e) {
                e.printStackTrace();
            }

            switch (requestCode){
                case 1:{
                    try{
                        // If permission is missing, processing stops here and resumes when
                        // onRequestPermissionsResult calls this method again with null data, which
                        // is acceptable because this case never reads data.
                        mImgURI = PreferenceManagerKt.INSTANCE.getCameraURI(context);
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    PERMISSION_WRITE_EXTERNAL_STORAGE_IMAGE);
                        } else {
                            // From Android 7.0 only the content URI string is passed to the media
                            // scanner and imageFilePath is kept as set before capture; older
                            // versions compress the file behind the URI and switch imageFilePath
                            // to the path compressImage returns.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                BitmapUtils.scanFile(context, mImgURI.toString());
                            } else {
                                imageFilePath = BitmapUtils.compressImage(mImgURI.toString(), context);
                                BitmapUtils.scanFile(context, imageFilePath);
                            }
                            IOUtils.decodeFile(new File(imageFilePath));
                            ArrayList<String> files = new ArrayList<String>();
                            // The post screen takes a list even for one camera photo, so the
                            // single path is wrapped.
                            files.add(imageFilePath);
                            Logger.logger("files@ = " + new Gson().toJson(files));
                            Intent intent = new Intent(context, DaycarePhotoPostActivity.class);
                            intent.putExtra("child_id", childId);
                            intent.putExtra("tag_ids", files);
                            // The day is passed on as epoch milliseconds under the same key this
                            // screen reads.
                            intent.putExtra("DateIntent", dateTime.getTime().getTime());
                            startActivity(intent);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 6:{
                    // The picker's selected paths arrive under "all_path"; the "TEXT" extra is
                    // only logged.
                    final ArrayList<String> allPaths = data.getStringArrayListExtra("all_path");
                    String txt = data.getStringExtra("TEXT");
                    Logger.logger("Attached Text=" + txt);

                    // onActivityResult already runs on the main thread, so runOnUiThread executes
                    // this block immediately.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A null or empty selection opens nothing.
                                if (allPaths != null && allPaths.size() > 0) {
                                    ArrayList<String> filePath = new ArrayList<String>();
                                    for (int i = 0; i < allPaths.size(); i++) {
                                        // A path already inside the app's image folder is passed
                                        // on unchanged; any other path is replaced by the result
                                        // of compressImage, and the original file is handed to the
                                        // media scanner.
                                        if (allPaths.get(i).contains(StorageUtil.INSTANCE.getExternalFilesDir() + "/School Diary/Media/School Diary Images/")) {
                                            filePath.add(allPaths.get(i));
                                        } else {
                                            filePath.add(BitmapUtils.compressImage(allPaths.get(i), context));
                                            BitmapUtils.scanFile(context, allPaths.get(i));
                                        }
                                    }
                                    Logger.logger("filePath = " + new Gson().toJson(filePath));
                                    Intent intent = new Intent(context, DaycarePhotoPostActivity.class);
                                    intent.putExtra("child_id", childId);
                                    intent.putExtra("tag_ids", filePath);
                                    intent.putExtra("DateIntent", dateTime.getTime().getTime());
                                    startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Failures are written to the error log as well as the console
                                // before the retry toast.
                                Logger.errorLog(android.util.Log.getStackTraceString(e));
                                Toast.makeText(context, getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    Logger.logger("Creation message preparing end");
                    break;
                }
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera's photo that waited for the storage permission is handled now (BaseActivity asks
        // for the read permission under the same code)
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == PERMISSION_WRITE_EXTERNAL_STORAGE_IMAGE
                && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {
            // Only the first permission and result entries are checked.
            onActivityResult(1, Activity.RESULT_OK, null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSendImage: {
                try {
                    if (IOUtils.isConnectingToInternet(context)) {
                        if (imageFilePath != null && !TextUtils.isEmpty(imageFilePath)) {
                            ArrayList<String> paths = new ArrayList<String>();
                            paths.add(imageFilePath);
                            Logger.logger("files@ = " + new Gson().toJson(paths));
                            Intent intent = new Intent(context, DaycarePhotoPostActivity.class);
                            intent.putExtra("child_id", childId);
                            intent.putExtra("tag_ids", paths);
                            intent.putExtra("DateIntent", dateTime.getTime().getTime());
                            startActivity(intent);
                        }
                    }else {
                        Toast.makeText(context, getResources().getString(R.string.internet_connection_is_not_working), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }
}
