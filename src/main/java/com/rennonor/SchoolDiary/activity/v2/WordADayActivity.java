/*
 * Shows the saved word-a-day entries as swipeable pages with a parallax effect, and lets the user
 * turn the feature on or off from the menu. The word list comes from the logged-in user's
 * preferences. Each visible word becomes one fragment that carries the Word under "single_word".
 * Opening the screen cancels the word-a-day notification. The menu switch starts from the stored
 * status and writes each change back to the same preferences, confirming it with a toast.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.rey.material.widget.Switch;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.adapter.WordADayParallaxAdapter;
import com.rennonor.SchoolDiary.fragments.WordADayParallaxFragment;
import com.rennonor.SchoolDiary.pojo.Word;
import com.rennonor.SchoolDiary.receivers.WordADayReciever;
import com.rennonor.SchoolDiary.util.Common;
import com.xgc1986.parallaxPagerTransformer.ParallaxPagerTransformer;

import java.util.List;

public class WordADayActivity extends BaseActivity {

    WordADayParallaxAdapter mAdapter;
    ViewPager mPager;
    private Context context;
    /**
     * The user whose word list and status are read and written. It is set in onCreate before init
     * and before the menu is built.
     */
    long forUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.word_a_day_activity);
        context = this;
        // Has to be assigned before init(), which reads this user's word list.
        forUserId = AppRennonor.getLoggedInUserId();
        init();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // id of the word-a-day notification
        notificationManager.cancel(43542);
        Common.INSTANCE.showActionBar(this, getResources().getString(R.string.word_a_day), getResources().getString(R.string.app_name));

    }

    private void init() {
        mPager = (ViewPager) findViewById(R.id.pager);
        // Opaque black background behind the pages.
        mPager.setBackgroundColor(0xFF000000);
        // The transformer is given the id of the image view inside each page, which it moves while
        // the user swipes. It is installed with reverse drawing order off.
        ParallaxPagerTransformer pt = new ParallaxPagerTransformer(R.id.image);
        pt.setBorder(0);
        mPager.setPageTransformer(false, pt);
        // The adapter is handed the pager so it can work with the same ViewPager it feeds.
        mAdapter = new WordADayParallaxAdapter(getSupportFragmentManager());
        mAdapter.setPager(mPager);
        int count =0;
        List<Word> list = UserPreferenceManager.Companion.forUser(forUserId, context).getWordADayList();
        Bundle args;
        Word word;
        // A null list leaves the adapter empty and count at 0.
        if (list != null){

            for (int i = 0 ; i < list.size(); i++){
                word = list.get(i);
                // Hidden words are skipped and not counted, so count ends up equal to the number
                // of pages.
                if (word.isVisible()){
                    args = new Bundle();
                    args.putSerializable("single_word", word);
                    WordADayParallaxFragment fragment = new WordADayParallaxFragment();
                    fragment.setArguments(args);
                    mAdapter.add(fragment);
                    count = count +1;
                }
            }
        }
        mPager.setAdapter(mAdapter);
        // count is one past the last page index, and ViewPager clamps it, so the screen opens on
        // the last visible word. For example, three visible words give count 3 and the pager shows
        // index 2. With no pages it stays at 0.
        mPager.setCurrentItem(count);

        // Only runs when there is a framework action bar. The title bar itself is set up by the
        // Common call in onCreate.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().show();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_word_a_day, menu);

        // The switch sits inside the action view of the enableWord menu item rather than being the
        // item itself.
        Switch toggle = (Switch) menu.findItem(R.id.enableWord).getActionView().findViewById(R.id.toggleButton);

        // The switch is set to the stored status before the listener is attached, so this first
        // setChecked neither writes the preference nor shows a toast.
        boolean status = UserPreferenceManager.Companion.forUser(forUserId, context).getWordADayStatus();
        if (status) {
            toggle.setChecked(true);
            // On by default: where no daily alarm is set yet (the switch never flipped), it is set as the switch's on sets it
            if (PendingIntent.getBroadcast(context, 0, new Intent(context, WordADayReciever.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) == null)
                ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_DAY,
                        PendingIntent.getBroadcast(context, 0, new Intent(context, WordADayReciever.class), PendingIntent.FLAG_IMMUTABLE));
        } else {
            toggle.setChecked(false);
        }
        toggle.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {


                // Every flip of the switch saves the new status at once and confirms it with a
                // toast.
                UserPreferenceManager mUserPreferenceManager = UserPreferenceManager.Companion.forUser(forUserId, context);
                // On, the receiver is called now and then daily, each time revealing the next word; off cancels it
                AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                PendingIntent daily = PendingIntent.getBroadcast(context, 0, new Intent(context, WordADayReciever.class), PendingIntent.FLAG_IMMUTABLE);
                if (checked) {
                    alarms.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_DAY, daily);
                    mUserPreferenceManager.setWordADayStatus(true);
                    Toast.makeText(WordADayActivity.this, getResources().getString(R.string.enable_word_a_day), Toast.LENGTH_SHORT).show();
                } else {
                    alarms.cancel(daily);
                    daily.cancel(); // so the next screen whose status is on finds no alarm set and sets it
                    mUserPreferenceManager.setWordADayStatus(false);
                    Toast.makeText(WordADayActivity.this, getResources().getString(R.string.disable_word_a_day), Toast.LENGTH_SHORT).show();
                }
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // Closes the screen. Nothing else needs saving because the switch already stored any
            // change.
            finish();
        }
        return true;
    }
}
