/*
 * Starts WordADayService on every broadcast it receives, ignoring the intent's action and extras,
 * so each delivery causes one word reveal.
 */
package com.rennonor.SchoolDiary.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rennonor.SchoolDiary.services.WordADayService;

public class WordADayReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intent2= new Intent(context, WordADayService.class);
        context.startService(intent2);
    }
}
