package com.rennonor.SchoolDiary.tasks;

import backend.Backend;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.network.NetworkUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;

/** Starts the backend stand-in on a loopback port and points the app's network layer at it. */
public abstract class StandInTest {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend();
        System.setProperty(NetworkUtils.SERVER, backend.start());
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty(NetworkUtils.SERVER);
    }

    protected static Retrofit retrofit() {
        return ((AppRennonor) RuntimeEnvironment.getApplication()).getNetComponent().getRetrofit();
    }
}
