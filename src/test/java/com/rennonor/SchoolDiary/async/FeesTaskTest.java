/*
 * Fetches a child's fees with FeesTask and parses the raw response string as a list of FeesData,
 * the type the fees screen reads. The listener records either the response body or an error
 * string. The test then checks the first entry's academic year, its payments and its total.
 */
package com.rennonor.SchoolDiary.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.FeesData;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A child's fees (FeesTask) arrive in the shape the fees screen reads. */
@RunWith(RobolectricTestRunner.class)
public class FeesTaskTest extends StandInTest {

    @Test
    public void childFeesArriveByYearWithTheirPayments() throws Exception {
        new FeesTask.FeesFetch(RuntimeEnvironment.getApplication(), new CustomListener.ResponseListener() {
            public void onSuccess(String response, long userId) { answers.add(response); }
            public void onError(String error, long userId) { answers.add("error " + error); }
        }, 301L, 201L).execute();
        await(1);
        // The TypeToken gives Gson the generic List<FeesData> type to parse the raw response into.
        List<FeesData> fees = new Gson().fromJson(answers.get(0), new TypeToken<List<FeesData>>() {}.getType());
        assertTrue(fees.get(0).getAcademicYear().isCurrentYear());
        assertEquals(2, fees.get(0).getPayments().size());
        // A delta of 0.0 requires the total to be exactly 12000.0.
        assertEquals(12000.0, fees.get(0).getTotalFees(), 0.0);
    }
}
