package com.rennonor.SchoolDiary.tasks;

import backend.Backend;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.StartChain;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.network.NetworkUtils;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import retrofit2.Retrofit;

import java.util.function.BooleanSupplier;

/** Starts the backend stand-in on a loopback port and points the app's network layer at it. */
public abstract class StandInTest {
    protected Backend backend;
    /** What the tasks' listeners were given, in order. */
    protected final List<String> answers = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        clearViewModelFactory();
        backend = new Backend();
        System.setProperty(NetworkUtils.SERVER, backend.start());
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty(NetworkUtils.SERVER);
    }

    /** ViewModelProviders.of keeps one factory per JVM: a test before left it holding that test's application. */
    public static void clearViewModelFactory() throws ReflectiveOperationException {
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    /** A StringListener that keeps each answer ("error ..." for an error). */
    protected final CustomListener.StringListener answering = new CustomListener.StringListener() {
        public void onSuccess(String response, long userId) { answers.add(response); }
        public void onError(String error) { answers.add("error " + error); }
        public void onUnauthorized() { answers.add("unauthorized"); }
    };

    /** Runs the main looper until the listeners have given count answers (or about twenty seconds pass). */
    protected void await(int count) throws InterruptedException {
        for (int i = 0; i < 2000 && answers.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A call of a Kotlin suspend function from Java, given the continuation. */
    protected interface Suspending {
        Object call(Continuation<Object> continuation);
    }

    /** Runs the suspending call to its end and returns what it gave. */
    @SuppressWarnings("unchecked")
    protected static Object blocking(Suspending call) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> call.call((Continuation<Object>) continuation));
    }

    protected static Retrofit retrofit() {
        return ((AppRennonor) RuntimeEnvironment.getApplication()).getNetComponent().getRetrofit();
    }

    /** Runs the main looper until the condition holds: StartChain's wait. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        StartChain.waitFor(condition);
    }
}
