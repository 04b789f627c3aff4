/*
 * Starts MessageService through an explicit intent on every broadcast this receiver gets, using
 * the application context so the start does not depend on the receiver's context.
 */
package com.rennonor.SchoolDiary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompleteReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		
        Intent serviceIntent = new Intent("com.rennonor.SchoolDiary.MessageService");	   
	   	serviceIntent.setClass(context, MessageService.class);   
	   	context.getApplicationContext().startService(serviceIntent);
	}

}
