/*
 * Each test signs in a teacher, opens the notice composer for writable channel 401, sets the
 * message text and drives menu items directly. Sent notices are then read back from the backend,
 * either over HTTP through NetworkUtils or through the inherited backend object. The tag test
 * seeds a tag and picks it in the bottom sheet. The video test walks the gallery pick, the trim
 * confirmation and the upload service by hand, then opens the channel and its player. The voice
 * test grants permissions, records and attaches a clip before sending.
 */
package com.rennonor.SchoolDiary.activity.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.StartApp;
import com.rennonor.SchoolDiary.activity.v2.ChannelActivity;
import com.rennonor.SchoolDiary.activity.v2.ChannelActivityTest;
import com.rennonor.SchoolDiary.activity.v2.ChannelListActivityKotlinTest;
import com.rennonor.SchoolDiary.datalayer.TagQueries;
import com.rennonor.SchoolDiary.dialogs.TagsBottomSheet;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.services.VideoUploadingService;
import com.rennonor.SchoolDiary.tasks.StandInTest;
import com.rennonor.SchoolDiary.util.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A teacher posts a text notice, or a recorded voice note or a trimmed video with it (which then plays from the channel), to a channel; an empty notice is not sent. */
@RunWith(RobolectricTestRunner.class)
public class CreateNoticeActivityTest extends StandInTest {

    /**
     * The channel reaches the composer as a JSON string under CHANNEL, with canWrite true; TAB is
     * 0.
     */
    private static CreateNoticeActivity open() throws Exception {
        ChannelListActivityKotlinTest.signInTeacher();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateNoticeActivity.class)
                .putExtra("CHANNEL", "{\"channelId\":401,\"name\":\"Grade 1 A Notices\",\"type\":\"Grade\",\"canWrite\":true}")
                .putExtra("TAB", 0);
        return Robolectric.buildActivity(CreateNoticeActivity.class, intent).setup().get();
    }

    @Test
    public void textNoticeIsPostedToTheChannel() throws Exception {
        CreateNoticeActivity a = open();
        ((EditText) a.findViewById(R.id.edtMessage)).setText("Sports kit on Monday");
        // Sending is triggered through the menu handler, just like a tap on the send action.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
        waitFor(a::isFinishing);
        // Reads back the stored notices over HTTP. The whole response is the assertion message,
        // and both the text and the channel id 401 must appear in it.
        String posted = NetworkUtils.sendHttpGet("https://int.notices.example/api/channelMessages/multiple", 101L).getResponse();
        assertTrue(posted, posted.contains("Sports kit on Monday") && posted.contains("401"));
    }

    @Test
    public void emptyNoticeIsNotSent() throws Exception {
        CreateNoticeActivity a = open();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
        // The toast is read at once, so the empty-message check has to run synchronously in the
        // send handler.
        assertEquals(a.getString(R.string.please_enter_message), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
    @Test
    public void tagPickedInTheSheetGoesWithTheNotice() throws Exception {
        CreateNoticeActivity a = open();
        // The tag is stored after the composer opens but before the sheet opens at the next step,
        // so the sheet's list includes it.
        new TagQueries().addTag(31L, "Sports", 101L);
        ((EditText) a.findViewById(R.id.edtMessage)).setText("Sports kit on Monday");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_media_tag));
        // Idling the main looper commits the sheet's fragment transaction; without it the fragment
        // list below would be empty.
        shadowOf(Looper.getMainLooper()).idle();
        // Relies on the sheet being the first fragment in the activity's manager.
        TagsBottomSheet sheet = (TagsBottomSheet) a.getSupportFragmentManager().getFragments().get(0);
        RecyclerView tags = sheet.requireView().findViewById(R.id.list);
        // The tag list has to be laid out so that row 0 has a view holding the checkbox.
        tags.measure(0, 0);
        tags.layout(0, 0, 480, 800);
        CheckBox sports = tags.getChildAt(0).findViewById(R.id.checkBox);
        // The box is marked pressed before the click, as a finger would leave it.
        sports.setPressed(true);
        sports.performClick();
        // The sheet is closed before sending, as a user would close it.
        sheet.dismiss();

        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
        waitFor(a::isFinishing);
        String posted = NetworkUtils.sendHttpGet("https://int.notices.example/api/channelMessages/multiple", 101L).getResponse();
        // The stored JSON must hold a hashTags array with exactly the one seeded tag name.
        assertTrue(posted, posted.contains("\"hashTags\":[\"Sports\"]"));
    }

    @Test
    public void aVideoFromTheGalleryIsTrimmedAndUploadedWithTheNotice() throws Exception {
        CreateNoticeActivity a = open();
        ((EditText) a.findViewById(R.id.edtMessage)).setText("Annual day rehearsal");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_video));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // Gallery
        File video = new File(a.getExternalFilesDir(null), "annual-day.mp4");
        // The backend's stub video is copied into the app's external files directory; Files.copy
        // without options throws if the target file already exists.
        Files.copy(Paths.get("stubs/backend/files/api/attachments/9504/annual-day.mp4"), video.toPath());
        StartApp.playable(video);
        // getNextStartedActivity pops the gallery intent off the queue, and the file URI is
        // returned as its result. The next call at the following step then yields the trimmer
        // intent that this result starts.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));

        TrimmerActivity t = Robolectric.buildActivity(TrimmerActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        StartApp.prepare(t.findViewById(R.id.videoView));
        // The trim action asks for confirmation in an androidx AlertDialog, unlike the platform
        // dialog used for the chooser, hence the different cast.
        t.onOptionsItemSelected(new RoboMenuItem(R.id.trim));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(t::isFinishing);
        // The trimmer only starts the upload service; Robolectric records started services without
        // running them, so the test builds it from that intent and calls onStartCommand with flags
        // 0 and start id 1.
        Robolectric.buildService(VideoUploadingService.class, shadowOf(t).getNextStartedService()).create().startCommand(0, 1);
        // String.valueOf turns a null from backend.get into the text "null" while nothing is
        // stored yet, so the wait keeps polling instead of throwing.
        waitFor(() -> String.valueOf(backend.get("/api/channelMessages/video")).contains("Annual day rehearsal"));
        // published in its channel with its file, which plays from there
        ChannelActivity channel = ChannelActivityTest.open();
        // The channel loads its rows in the background, so the row's lookup is retried until it
        // finds the notice text.
        waitFor(() -> ChannelActivityTest.row(channel, "Annual day rehearsal") != null);
        ChannelActivityTest.row(channel, "Annual day rehearsal").findViewById(R.id.image1).performClick();
        // Tapping the row's image starts the player activity, which is built here from that
        // started intent.
        VimeoWebView player = Robolectric.buildActivity(VimeoWebView.class, shadowOf(channel).getNextStartedActivity()).setup().get();
        // The WebView shadow records the last URL loaded into it, which is the file the player was
        // given.
        String played = shadowOf((WebView) player.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(played, played.endsWith("annual-day.mp4") && NetworkUtils.sendHttpGet(played, 101L).getResponse().contains("ftypisom")); // the cut video
    }

    @Test
    public void aRecordedVoiceNoteIsPostedWithTheNotice() throws Exception {
        // Both permissions are granted on the application shadow so the recorder's permission
        // checks pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FileUtils.createFileStructure(); // made at the app's start
        CreateNoticeActivity a = open();
        ((EditText) a.findViewById(R.id.edtMessage)).setText("Song for the assembly");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_record));
        a.findViewById(R.id.btnRecord).performClick(); // records
        a.findViewById(R.id.btnRecord).performClick(); // stops
        // Attaching only adds the clip to the notice; nothing is uploaded until the send action
        // below.
        a.findViewById(R.id.btnSendAudio).performClick(); // attaches it
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
        // Waits until some stored notice carries an attachment typed audio/mp3.
        waitFor(() -> String.valueOf(backend.get("/api/channelMessages/multiple")).contains("audio/mp3"));
        // Relies on the voice notice being the first element of the stored array and the clip its
        // first attachment.
        String note = backend.get("/api/channelMessages/multiple").getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("attachments").get(0).getAsJsonObject().get("url").getAsString();
        assertTrue(note, NetworkUtils.sendHttpGet(note, 101L).getResponse().contains("ftyp3gp4")); // the recording's file
    }
}
