/*
 * On each start request, the service posts a fixed "new word" notification and then reveals the
 * current user's next word-a-day entry in their preferences, advancing the stored index. All work
 * runs synchronously inside onStartCommand, after which the service stops itself for that start
 * id. Binding is not supported.
 */
package com.rennonor.SchoolDiary.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.IBinder;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.pojo.Word;

import java.util.List;

public class WordADayService extends Service {

    /**
     * Assigned only in onStartCommand. generateWordADayNotification reads it for the preference
     * lookup, so that method must run after the assignment.
     */
    Context context;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this.getApplicationContext();
        Toast.makeText(this, "Service Started....", Toast.LENGTH_LONG).show();
        generateWordADayNotification();
        // stopSelf(startId) stops the service only if no newer start request has arrived since
        // this one. START_STICKY asks the system to recreate the service if it is killed.
        stopSelf(startId);
        return Service.START_STICKY;
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
    }


    private void generateWordADayNotification() {

        Bitmap largeIconImage = BitmapFactory.decodeResource(getResources(), R.drawable.rennonor_logo);
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.noti)
                .setContentTitle(getString(R.string.app_name))
                .setLargeIcon(largeIconImage)
                .setColor(Color.rgb(20, 165, 185))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getResources().getString(R.string.app_name)))
                .setContentText("There is new Word for you !!!")
                .setLights(Color.GREEN, 300, 300)
                .setVibrate(new long[]{100, 250})
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .getNotification();
        NotificationManager notificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Because the notification id is fixed, each new notification replaces the previous one
        // instead of stacking.
        notificationManager.notify(43542, notification);

        // Reveal today's word and advance the counter while words remain
        UserPreferenceManager manager =  UserPreferenceManager.Companion.forUser(AppRennonor.getLoggedInUserId(), context);
        List<Word> list = manager.getWordADayList();
        int currCount = manager.getWordADayCount();
        list.get(currCount).setVisible(true);
        manager.setWordADayList(list);
        int nextCount = currCount+1;
        // The index never moves past size minus one. Example: with 3 words and a count of 2,
        // nextCount is 3, which is not less than 3, so the count stays 2 and later runs re-mark
        // the last word. An empty list makes get throw.
        if(list.size() > nextCount){
            manager.setWordADayCount(nextCount);
        }


    }



}
