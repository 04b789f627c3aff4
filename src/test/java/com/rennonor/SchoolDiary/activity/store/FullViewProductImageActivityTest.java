/*
 * Launches FullViewProductImageActivity with two images, the first marked selected, under
 * "tag_ids", and the product title under "WhichScreen". The test waits until both previews are
 * laid out, then checks that the pager starts on item 0. Tapping the second preview moves the
 * pager to item 1 and shows that preview's viewBar.
 */
package com.rennonor.SchoolDiary.activity.store;

import static com.rennonor.SchoolDiary.activity.Family.MIRA;
import static com.rennonor.SchoolDiary.activity.Family.signedIn;
import static com.rennonor.SchoolDiary.tasks.StandInTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.MediaStore;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The product's images open at the tapped one; a tap on another's preview shows it and marks its preview. */
@RunWith(RobolectricTestRunner.class)
public class FullViewProductImageActivityTest {

    @Test
    public void previewTapShowsItsImage() throws Exception {
        // A signed-in user 201 with Mira is set up before the screen opens.
        signedIn(201, "user", MIRA);
        ArrayList<MediaStore> media = new Gson().fromJson("[{\"url\":\"http://media.school.test/front.png\",\"selected\":true},"
                + "{\"url\":\"http://media.school.test/back.png\"}]", new TypeToken<ArrayList<MediaStore>>() {}.getType());
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FullViewProductImageActivity.class)
                .putExtra("tag_ids", media).putExtra("WhichScreen", "School T-shirt");
        FullViewProductImageActivity a = Robolectric.buildActivity(FullViewProductImageActivity.class, i).setup().get();
        ViewPager pager = a.findViewById(R.id.pager);
        RecyclerView previews = a.findViewById(R.id.previewList);
        // Previews are bound asynchronously, so both must exist before child 1 can be tapped.
        waitFor(() -> previews.getChildCount() == 2);
        assertEquals(0, pager.getCurrentItem());
        previews.getChildAt(1).findViewById(R.id.image).performClick();
        // The pager moves at once on the tap, but the marker bar appears later, so only the bar is
        // awaited.
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> previews.getChildAt(1).findViewById(R.id.viewBar).getVisibility() == View.VISIBLE);
    }
}
