package com.rennonor.SchoolDiary.activity.v2;

import static com.rennonor.SchoolDiary.StartChain.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.activity.WallListActivity;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A thread of the synced wall opens with its messages, and a reply typed into it is sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class WallCommentListActivityTest extends StandInTest {

    private static String texts(ListView list) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            texts.append(new Gson().toJson(list.getAdapter().getItem(i))).append('\n');
        return texts.toString();
    }

    @Test
    public void aThreadOpensAndTakesAReply() throws Exception {
        Family.signedIn(101, "teacher");
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(101, RuntimeEnvironment.getApplication());
        prefs.setCurrentUser(new Gson().fromJson("{\"id\":101,\"firstName\":\"Asha\",\"lastName\":\"Teacher\",\"role\":\"teacher\",\"ignoreRoles\":[]}", UserResponse.class));
        Robolectric.buildActivity(WallListActivity.class).setup();
        waitFor(() -> prefs.getNewerThan() != 0);

        Intent thread = new Intent(RuntimeEnvironment.getApplication(), WallCommentListActivity.class)
                .putExtra("wall_details", AppRennonor.getSqliteHelper(101).mOpenHelper.getWallItemByThreadId("701"));
        WallCommentListActivity chat = Robolectric.buildActivity(WallCommentListActivity.class, thread).setup().get();
        ListView list = chat.findViewById(R.id.listMessages);
        waitFor(() -> texts(list).contains("Mira will be picked up at noon.") && texts(list).contains("Noted, thank you."));

        ((EditText) chat.findViewById(com.rennonor.R.id.edtMessage)).setText("See you at noon.");
        chat.findViewById(R.id.btnSendText).performClick();
        // shown at once, then marked delivered with the id the server gave it
        waitFor(() -> texts(list).contains("See you at noon."));
        waitFor(() -> texts(list).contains("\"id\":806"));
    }
}
