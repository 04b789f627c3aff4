/*
 * Starts one local backend for the whole class and points the app at it through the
 * schooldiary.server system property. Each test opens the country config screen with a country as
 * JSON. A country the backend has a configuration for should finish the screen with its result
 * code and a result string naming both sign-in methods. A country without one should leave the
 * screen open with the retry button shown.
 */
package com.rennonor.SchoolDiary.activity.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.rennonor.SchoolDiary.tasks.StandInTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import backend.Backend;
import com.rennonor.SchoolDiary.R;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A picked country's sign-in methods come from the server; a country without them shows the retry card. */
@RunWith(RobolectricTestRunner.class)
public class CountryConfigActivityTest {
    @BeforeClass
    public static void backend() throws Exception {
        // Runs once before any test, so both tests share this backend; the property is set before
        // any activity is built.
        System.setProperty("schooldiary.server", new Backend().start());
    }

    /**
     * Builds the screen from a country JSON string under the country extra and runs setup, which
     * takes it through create, start and resume.
     */
    private static CountryConfigActivity open(String countryJson) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CountryConfigActivity.class).putExtra("country", countryJson);
        return Robolectric.buildActivity(CountryConfigActivity.class, i).setup().get();
    }


    @Test
    public void countryMethodsAreReturnedToSignIn() throws Exception {
        CountryConfigActivity a = open("{\"name\":\"India\",\"code\":\"IN\",\"dialCode\":91,\"displayDialCode\":\"+91\"}");
        // Finishing is the signal that the screen has set its result and returned.
        waitFor(a::isFinishing);
        // RESULT_CODE sits in a Kotlin companion object, so Java reaches it through Companion and
        // the generated getter.
        assertEquals(CountryConfigActivity.Companion.getRESULT_CODE(), shadowOf(a).getResultCode());
        String methods = shadowOf(a).getResultIntent().getStringExtra(CountryConfigActivity.RESULT_DATA);
        // The result string is also the assertion message, so a failure prints what came back; the
        // check needs both quoted method names.
        assertTrue(methods, methods.contains("\"Email\"") && methods.contains("\"Phone\""));
    }

    @Test
    public void countryWithoutConfigShowsRetry() throws Exception {
        CountryConfigActivity a = open("{\"name\":\"France\",\"code\":\"FR\",\"dialCode\":33,\"displayDialCode\":\"+33\"}");
        // The retry card only shows after the failed lookup, so the test waits for it before
        // checking that the screen stayed open.
        waitFor(() -> a.findViewById(R.id.retryButton).getVisibility() == View.VISIBLE);
        assertTrue(!a.isFinishing());
    }
}
