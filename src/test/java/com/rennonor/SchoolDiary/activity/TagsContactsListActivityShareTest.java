/*
 * Robolectric tests of sharing into the app from another app while a teacher is signed in. The PDF
 * test first resolves an ACTION_SEND intent through the package manager, which shows that the
 * manifest routes it to TagsContactsListActivity. It then builds each started screen by hand: the
 * channel list, the news choice in a dialog, the message composer that posts, and last the channel
 * screen that must show the post. The plain-text test drains every intent the share screen started
 * and checks that none of them targets the external share channel list. waitFor here is the static
 * one from StartChain.
 */
package com.rennonor.SchoolDiary.activity;

import static com.rennonor.SchoolDiary.StartChain.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.v2.ChannelActivity;
import com.rennonor.SchoolDiary.activity.v2.ChannelActivityTest;
import com.rennonor.SchoolDiary.activity.v2.ExternalShareChannelListActivity;
import com.rennonor.SchoolDiary.pojo.Channel;
import com.rennonor.SchoolDiary.activity.v2.ExternalShareChannelMsgCreateActivity;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Another app's share reaches the app's new message screen; staff share a file into a notice channel, which shows it. */
@RunWith(RobolectricTestRunner.class)
public class TagsContactsListActivityShareTest extends StandInTest {

    @Test
    public void staffShareAPdfIntoAChannelNews() throws Exception {
        com.rennonor.SchoolDiary.activity.v2.ChannelListActivityKotlinTest.signInTeacher();
        // A temporary file that begins with a PDF header gives the share a real file URI.
        File pdf = File.createTempFile("homework", ".pdf");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        Intent share = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf));
        // the system finds the app's screen for the share by the manifest's filters
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, 0);
        assertEquals(TagsContactsListActivity.class.getName(), found.activityInfo.name);

        // Family.nextScreen returns the screen started next, and each screen is built from that
        // intent, because Robolectric does not launch started activities.
        TagsContactsListActivity a = Robolectric.buildActivity(TagsContactsListActivity.class, share).setup().get();
        Intent channels = Family.nextScreen(a);
        assertEquals(ExternalShareChannelListActivity.class.getName(), channels.getComponent().getClassName());
        ExternalShareChannelListActivity list = Robolectric.buildActivity(ExternalShareChannelListActivity.class, channels).setup().get();
        ListView rows = list.findViewById(R.id.listChild);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        // Walks the rows until the channel named Grade 1 A Notices. If no row has that name, the
        // index runs past the adapter's end and getItem throws.
        int grade = 0;
        while (!"Grade 1 A Notices".equals(((Channel) rows.getAdapter().getItem(grade)).getName())) grade++;
        shadowOf(rows).performItemClick(grade);
        // Clicking the channel opens a dialog, and its news button chooses posting as news.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNews).performClick();

        Intent compose = Family.nextScreen(list);
        assertEquals(ExternalShareChannelMsgCreateActivity.class.getName(), compose.getComponent().getClassName());
        // The composer gets the shared file as the first entry of multiplePdfs, as a file path
        // rather than the URI.
        assertEquals(pdf.getPath(), compose.getStringArrayListExtra("multiplePdfs").get(0));

        // posted as the channel's news, which the channel then shows
        ExternalShareChannelMsgCreateActivity sent = Robolectric.buildActivity(ExternalShareChannelMsgCreateActivity.class, compose).setup().get();
        // No button is pressed, so building the composer must be enough for it to post and finish.
        waitFor(sent::isFinishing);
        ChannelActivity channel = ChannelActivityTest.open();
        // The wait passes once any tab text on the channel screen mentions both PDF and the
        // expected message text.
        waitFor(() -> ChannelActivityTest.tabs(channel).stream().anyMatch(t -> t.contains("PDF") && t.contains("Bring your art kit tomorrow")));
    }

    @Test
    public void staffShareAPlainTextIsNotSentOnAsAFile() throws Exception {
        com.rennonor.SchoolDiary.activity.v2.ChannelListActivityKotlinTest.signInTeacher();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Trip on Friday");
        TagsContactsListActivity a = Robolectric.buildActivity(TagsContactsListActivity.class, share).setup().get();
        // Each getNextStartedActivity call removes one intent, so the loop checks every started
        // screen and stops when the queue returns null.
        for (Intent next = shadowOf(a).getNextStartedActivity(); next != null; next = shadowOf(a).getNextStartedActivity())
            assertNotEquals(new ComponentName(a, ExternalShareChannelListActivity.class), next.getComponent());
    }
}
