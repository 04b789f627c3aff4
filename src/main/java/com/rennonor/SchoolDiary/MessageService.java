/*
 * A started service only, since onBind returns null. onCreate keeps a context reference and calls
 * its own startService helper; onDestroy cancels both Timer objects, ending their threads with the
 * service.
 */
package com.rennonor.SchoolDiary;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

public class MessageService extends Service {
	private Context context;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private Timer timer = new Timer();
	private Timer wordTimer = new Timer();
	private TimerTask newerThanTimer = new TimerTask() {
		@Override
		public void run() {
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		startService();
		

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
		wordTimer.cancel();
	}

	/**
	 * Private helper called from onCreate; despite the name it is separate from
	 * Context.startService.
	 */
	private void startService() {
	}
}
