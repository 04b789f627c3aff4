package com.rennonor.SchoolDiary.async;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs the app's AsyncTasks in parallel: execute on the shared pool, executeN on a pool of N threads of its own.
 * The tasks take no params (null, so that no Object[] reaches a typed doInBackground).
 */
public class TaskExecutor {

    private static Executor pool3;
    private static Executor pool4;
    private static Executor pool8;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void execute(AsyncTask task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static synchronized void execute3(AsyncTask task) {
        if (pool3 == null) pool3 = Executors.newFixedThreadPool(3);
        task.executeOnExecutor(pool3, (Object[]) null);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static synchronized void execute4(AsyncTask task) {
        if (pool4 == null) pool4 = Executors.newFixedThreadPool(4);
        task.executeOnExecutor(pool4, (Object[]) null);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static synchronized void execute8(AsyncTask task) {
        if (pool8 == null) pool8 = Executors.newFixedThreadPool(8);
        task.executeOnExecutor(pool8, (Object[]) null);
    }
}
