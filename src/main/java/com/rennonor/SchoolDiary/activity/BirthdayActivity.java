/*
 * Shows a birthday greeting for a child, or for a teacher contact when no child matches. onCreate
 * clears a notification and shows the action bar title. init then reads the school name from
 * stored preferences and draws the person's first name, "From" and the school name onto the
 * birthday background. It sets that image as the screen background, saves it as a PNG and clears
 * the birthday reminder. Back leads to the home activity.
 */
package com.rennonor.SchoolDiary.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.pojo.Authorization;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.Constants;
import com.rennonor.SchoolDiary.util.Logger;
import com.rennonor.SchoolDiary.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class BirthdayActivity extends BaseFragmentActivity implements DialogInterface.OnClickListener {

	private Child selectedChild;
	private MyContact selectTeacherID;
    /**
     * Separate from the base class's private context; both refer to this activity.
     */
    private Context context;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout_2.birthday_activity);
        context = BirthdayActivity.this;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(43541);
        Common.INSTANCE.showActionBar(this,getResources().getString(R.string.happy_birthday),null);
		init();
	}

    private void init() {
        UserPreferenceManager  preferenceManager = UserPreferenceManager.Companion.forUser(loggedInUserId);
        RelativeLayout v = (RelativeLayout) findViewById(com.rennonor.R.id.rootView);
        Gson gson = new Gson();
        Authorization.School school= gson.fromJson(preferenceManager.getSchoolDetails(),
                Authorization.School.class);
        String name = school.getName();
        Logger.logger("BirthdayActivity = "+name);
        // A missing CHILDID yields 0. If no child is found for the id, the teacher contact from
        // TEACHERID supplies the name instead.
        long childID = getIntent().getLongExtra("CHILDID",0);
        selectedChild = db.getChildByID(childID);
        long teacherID = getIntent().getLongExtra("TEACHERID",0);
        selectTeacherID = db.getContacts(teacherID);
        BitmapDrawable drawable ;
        if(selectedChild !=null) {
            Bitmap bitMap = drawTextToBitmap(context, R.drawable.birthday_bg, selectedChild.getFirstName(), name);
            drawable = new BitmapDrawable(bitMap);
            v.setBackgroundDrawable(drawable);
            saveBitmapImage(bitMap);
            // Cleared inside onCreate, before the inherited onResume checks the reminder, so this
            // screen does not start another greeting of itself.
            preferenceManager.setBirthdayReminder(0L);
        }else{
            Bitmap bitMap = drawTextToBitmap(context, R.drawable.birthday_bg, selectTeacherID.getFirstName(), name);
            drawable = new BitmapDrawable(bitMap);
            v.setBackgroundDrawable(drawable);
            saveBitmapImage(bitMap);
            preferenceManager.setBirthdayReminder(0L);
        }
    }

    /**
     * Writes into a School Diary images folder under the external files directory, creating it as
     * needed. Each save gets a new name from the current millisecond, such as
     * BirthdayGreeting_<millis>.png, so earlier greetings are kept. Write errors are printed and
     * dropped.
     */
    private void saveBitmapImage(Bitmap bitMap){
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        String filePath = StorageUtil.INSTANCE.getExternalFilesDir()+"/School Diary/Media/School Diary Images/";
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String fileName = "BirthdayGreeting_"+currentTimeMillis+".png";
        Logger.logger("BirthdayActivity = fileName = " + fileName);
        File tempfile = new File(file, fileName);
        if (tempfile.exists()) {
            tempfile.delete();
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(tempfile);
            // PNG is lossless, so the quality value 90 does not change the output.
            bitMap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
            outputStream.flush();
            outputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Decodes the drawable, copies it to a mutable bitmap, and draws three bold blue strings at
     * fixed positions scaled by screen density. Returns null on any exception.
     */
    public Bitmap drawTextToBitmap(Context context, int gResId, String gText, String parentText) {
        try{
            Resources resources = context.getResources();
            float scale = resources.getDisplayMetrics().density;
            Bitmap bitmap =BitmapFactory.decodeResource(resources, gResId);

            android.graphics.Bitmap.Config bitmapConfig = bitmap.getConfig();
            // set default bitmap config if none
            if(bitmapConfig == null) {
                bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
            }
            // resource bitmaps are imutable,
            // so we need to convert it to mutable one
            bitmap = bitmap.copy(bitmapConfig, true);
            Canvas canvas = new Canvas(bitmap);
            // new antialised Paint
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // text color - blue
            paint.setColor(Color.rgb(0, 0, 255));
            // With the size set below at 28 times the density, a density of 2.0 gives 56 px text.
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            // text size in pixels
            paint.setTextSize((int) (28.0f * scale));

            Rect bounds = new Rect();
            paint.getTextBounds(gText, 0, gText.length(), bounds);
            int mx = (bitmap.getWidth() - bounds.width())/4;
            int my = (bitmap.getHeight() + bounds.height())/2;
            Logger.logger("getWidth = " + mx);
            Logger.logger("getHeight = " + my);
            paint.getTextBounds(parentText, 0, parentText.length(), bounds);
            paint.getTextBounds("From", 0, 4, bounds);

            // Each position is a fixed unit value times scale. At density 3.0 the name is drawn at
            // (720, 690), "From" at (750, 1620) and the school name at (660, 1740).
            canvas.drawText(gText, 240 * scale, 230 * scale, paint);
            canvas.drawText(parentText, 220 * scale, 580 * scale, paint);
            canvas.drawText("From", 250 * scale, 540 * scale, paint);
            return bitmap;
        }catch (Exception e){
            return null;
        }

    }

    @Override
	public void onClick(DialogInterface arg0, int arg1) {
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The base method already sets RESULT_CANCELED and finishes; the home activity is then
        // started so that back lands on the home screen.
        super.onBackPressed();
        Intent intent = new Intent(context, Constants.HOME_ACTIVITY) ;
        startActivity(intent);
        finish();
    }
}
