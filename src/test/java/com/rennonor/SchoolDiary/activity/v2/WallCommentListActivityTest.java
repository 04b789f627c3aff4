/*
 * Drives WallCommentListActivity, the chat view of one wall thread, against the backend from
 * StandInTest. Most tests go through open, which signs in the teacher (101) or the parent (201),
 * lets WallListActivity sync threads into that user's SQLite store, then opens the chat for a
 * stored thread and waits for given texts. New threads start from newThread and end in sent, which
 * waits for the screen to close and for Constants.sendingMessages to drain. Replies are sent as
 * text, gallery pictures, a camera photo or a recording, and are checked in the list, on the
 * backend, or from the other user's side.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static com.rennonor.SchoolDiary.StartChain.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.GcmMessageHandler;
import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.activity.ImageZomentActivity;
import com.rennonor.SchoolDiary.activity.WallListActivity;
import com.rennonor.SchoolDiary.dbflow.DBQuerys;
import com.rennonor.SchoolDiary.dbflow.UserInfo;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.pojo.WallResponse;
import com.rennonor.SchoolDiary.fragments.AttachmentOptionsFragment;
import com.rennonor.SchoolDiary.tasks.StandInTest;
import com.rennonor.SchoolDiary.util.Constants;
import com.rennonor.SchoolDiary.util.FileUtils;
import com.rennonor.SchoolDiary.util.StorageUtil;
import com.rennonor.SchoolDiary.view.CustomDialogClass;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * A thread of the synced wall opens with its messages (one the other side has read says Seen once its push comes),
 * pulled down it brings its older ones until there are none, and a reply typed or recorded into it is sent to the
 * server, which the other side's thread then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class WallCommentListActivityTest extends StandInTest {

    /**
     * Serializes each adapter item to JSON, one item per line, so checks can look for a text, a
     * message type such as "image/jpg" or an "\"id\":N" pair. With no adapter yet it returns an
     * empty string, which keeps the polls going.
     */
    private static String texts(ListView list) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            texts.append(new Gson().toJson(list.getAdapter().getItem(i))).append('\n');
        return texts.toString();
    }

    /**
     * Opens the teacher's thread 701 and waits until both of its first two texts show.
     */
    private static WallCommentListActivity open() throws Exception {
        return open("701", "Mira will be picked up at noon.", "Noted, thank you.");
    }

    /** The teacher's thread, once its chat shows the texts. */
    private static WallCommentListActivity open(String threadId, String... shown) throws Exception {
        // 101 is the teacher.
        return open(101, threadId, shown);
    }

    /** The thread of the teacher (101) or the parent (201), opened from their synced wall once its chat shows the texts. */
    public static WallCommentListActivity open(long userId, String threadId, String... shown) throws Exception {
        // Signs in first, so the wall sync and the stored thread belong to this user.
        signedIn(userId);
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(userId, RuntimeEnvironment.getApplication());
        // Building the wall list starts the sync that the next line waits for.
        Robolectric.buildActivity(WallListActivity.class).setup();
        // The wait ends only when the newer-than marker is non-zero and the thread row is stored,
        // since that row is read again next as the chat's extra.
        waitFor(() -> prefs.getNewerThan() != 0 && AppRennonor.getSqliteHelper(userId).mOpenHelper.getWallItemByThreadId(threadId) != null);

        // The wall item read from the user's database is the "wall_details" extra that tells the
        // chat which thread to show.
        Intent thread = new Intent(RuntimeEnvironment.getApplication(), WallCommentListActivity.class)
                .putExtra("wall_details", AppRennonor.getSqliteHelper(userId).mOpenHelper.getWallItemByThreadId(threadId));
        WallCommentListActivity chat = Robolectric.buildActivity(WallCommentListActivity.class, thread).setup().get();
        ListView list = chat.findViewById(R.id.listMessages);
        // Every text in shown must appear in the serialized list; a reply from the other user can
        // take several polls to come in.
        waitFor(() -> java.util.Arrays.stream(shown).allMatch(texts(list)::contains));
        return chat;
    }

    /**
     * Uses role "teacher" for 101 and "user" for any other id, and stores a current user whose
     * ignoreRoles list is empty.
     */
    private static void signedIn(long userId) {
        Family.signedIn(userId, userId == 101 ? "teacher" : "user");
        UserPreferenceManager.Companion.forUser(userId, RuntimeEnvironment.getApplication()).setCurrentUser(new Gson().fromJson(userId == 101
                ? "{\"id\":101,\"firstName\":\"Asha\",\"lastName\":\"Teacher\",\"role\":\"teacher\",\"ignoreRoles\":[]}"
                : "{\"id\":201,\"firstName\":\"Ravi\",\"lastName\":\"Parent\",\"role\":\"user\",\"ignoreRoles\":[]}", UserResponse.class));
    }

    /** The parent's new thread to the teacher about the child, opened. */
    private static WallCommentListActivity newThread(String child) {
        // The new thread is written by the parent, 201.
        signedIn(201);
        UserInfo teacher = new UserInfo(); // among the parent's contacts
        teacher.setServeruserid(101L);
        teacher.setFirstname("Asha");
        teacher.setLastname("Teacher");
        teacher.setRole("teacher");
        DBQuerys.addAllContact(Collections.singletonList(teacher), RuntimeEnvironment.getApplication(), 201);
        Constants.sendingMessages.clear(); // none on their way, as in a new process (an earlier test's may be)
        // No thread id is passed: intentNewThread with a child and contact id 101 makes the chat
        // begin a thread with its first message.
        Intent write = new Intent(RuntimeEnvironment.getApplication(), WallCommentListActivity.class).putExtra("intentNewThread", true)
                .putExtra("child_details", Family.child(child)).putExtra("contact_details", new Gson().fromJson("{\"id\":101}", MyContact.class));
        return Robolectric.buildActivity(WallCommentListActivity.class, write).setup().get();
    }

    /** The new thread's id, once its first message is sent and the screen closed. */
    private static String sent(WallCommentListActivity first) throws Exception {
        // The screen closing alone does not mean the message has gone out, so the send queue is
        // also waited on.
        waitFor(first::isFinishing);
        waitFor(Constants.sendingMessages::isEmpty);
        // The thread id is read from the first wall item that the parent's database returns for
        // these arguments, which is taken to be the thread just created.
        return String.valueOf(AppRennonor.getSqliteHelper(201).mOpenHelper.getAllWallItems(null, 100, 2, 0L).get(0).getThreadId());
    }

    @Test
    public void aReplyInAThreadBegunThisRunReachesTheOtherSide() throws Exception {
        // the parent writes to the teacher about Mira: a thread of its own
        WallCommentListActivity first = newThread(Family.MIRA);
        ((EditText) first.findViewById(com.rennonor.R.id.edtMessage)).setText("Mira has a cold today.");
        first.findViewById(R.id.btnSendText).performClick();
        // This is the id the server gave the new thread, used below to open the thread from both
        // sides.
        String threadId = sent(first);

        // it reaches the teacher's inbox, about Mira, and the teacher replies in it
        WallCommentListActivity chat = open(101, threadId, "Mira has a cold today.");
        // The teacher's stored item names the child the thread was begun about.
        assertEquals("Mira Parent", AppRennonor.getSqliteHelper(101).mOpenHelper.getWallItemByThreadId(threadId).getChildName());
        ((EditText) chat.findViewById(com.rennonor.R.id.edtMessage)).setText("Get well soon, Mira.");
        chat.findViewById(R.id.btnSendText).performClick();
        // The queue must be empty before the parent's side is opened, or the reply may not yet be
        // on the server.
        waitFor(Constants.sendingMessages::isEmpty);

        // the parent's thread shows the reply
        open(201, threadId, "Mira has a cold today.", "Get well soon, Mira.");
    }

    @Test
    public void aFirstHomeworkReplyKeepsItsThreadOnTheHomework() throws Exception {
        // Parent 201 replies to homework message 9004 of channel 401, which is stored first so the
        // reply can be linked to it.
        signedIn(201);
        com.rennonor.SchoolDiary.pojo.ChannelMessage homework = new Gson().fromJson(
                "{\"messageId\":9004,\"channelId\":401,\"type\":\"homework\",\"text\":\"Read chapter 3\"}", com.rennonor.SchoolDiary.pojo.ChannelMessage.class);
        AppRennonor.getSqliteHelper(201).mOpenHelper.addChannelMessages(Collections.singletonList(homework));
        // The default recipient, teacher 101, is set because this intent carries no contact extra.
        UserPreferenceManager.Companion.forUser(201, RuntimeEnvironment.getApplication()).setDefaultRecipient(new Gson().fromJson( // from the sign-in
                "{\"id\":\"101\",\"firstName\":\"Asha\",\"lastName\":\"Teacher\",\"role\":\"teacher\"}", com.rennonor.SchoolDiary.pojo.Authorization.DefaultRecipient.class));
        // Cleared here as well, for the same reason as in newThread.
        Constants.sendingMessages.clear();
        // The isHomeWork flag, channelMessageId and the "ChannelActivity" origin mark this first
        // message as a reply to the homework.
        Intent reply = new Intent(RuntimeEnvironment.getApplication(), WallCommentListActivity.class).putExtra("intentNewThread", true)
                .putExtra("child_details", Family.child(Family.MIRA)).putExtra("isHomeWork", true).putExtra("channelMessageId", 9004L)
                .putExtra("activity", "ChannelActivity");
        WallCommentListActivity a = Robolectric.buildActivity(WallCommentListActivity.class, reply).setup().get();
        ((EditText) a.findViewById(com.rennonor.R.id.edtMessage)).setText("All questions answered.");
        a.findViewById(R.id.btnSendText).performClick();
        waitFor(a::isFinishing);
        // The homework message, read back from channel 401's homework tab for user 201, must now
        // hold a non-zero thread id: the thread that the reply began.
        long thread = new com.rennonor.SchoolDiary.datalayer.ChannelQueries().getChannelTabMessages(401, 20, "homework", 201).get(0).getThreadId();
        assertTrue(thread != 0);
    }

    @Test
    public void bothPicturesOfANewThreadReachTheOtherSide() throws Exception {
        // the parent picks two pictures in the app's gallery for a new thread to the teacher about Kabir
        WallCommentListActivity first = newThread(Family.KABIR);
        // Choosing the gallery starts the picker activity, which the result below answers.
        first.onOptionSelected(AttachmentOptionsFragment.Option.GALLERY);
        ArrayList<String> picked = new ArrayList<>();
        // Collects the paths of the two files that CustomGalleryActivityTest.onDevice provides
        // under Pictures.
        for (File picture : CustomGalleryActivityTest.onDevice("Pictures/page1.png", "Pictures/page2.png")) picked.add(picture.getPath());
        // The result is delivered for the very intent the chat started, with the paths listed
        // under "all_path".
        shadowOf(first).receiveResult(shadowOf(first).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putStringArrayListExtra("all_path", picked));
        String threadId = sent(first);

        // the teacher's thread shows both
        ListView list = open(101, threadId, "image/jpg").findViewById(R.id.listMessages);
        // Splitting on "image/jpg" with limit -1 keeps trailing empty pieces, so n matches give n
        // + 1 pieces; 3 pieces means exactly two picture messages.
        waitFor(() -> texts(list).split("image/jpg", -1).length == 3);
    }

    @Test
    public void aThreadOpensAndTakesAReply() throws Exception {
        WallCommentListActivity chat = open();
        ListView list = chat.findViewById(R.id.listMessages);

        ((EditText) chat.findViewById(com.rennonor.R.id.edtMessage)).setText("See you at noon.");
        chat.findViewById(R.id.btnSendText).performClick();
        // shown at once, then marked delivered with the id the server gave it in the thread it joined
        waitFor(() -> texts(list).contains("See you at noon."));
        // The server thread held two messages, so a third means the reply arrived, at index 2.
        waitFor(() -> backend.get("/api/thread/701").getAsJsonObject().getAsJsonArray("messages").size() == 3);
        JsonObject reply = backend.get("/api/thread/701").getAsJsonObject().getAsJsonArray("messages").get(2).getAsJsonObject();
        assertEquals("See you at noon.", reply.get("text").getAsString());
        // The row is matched by the server's id, which appears only once the local message is
        // updated with it.
        waitFor(() -> texts(list).contains("\"id\":" + reply.get("id").getAsLong()));
    }

    @Test
    public void aMessageTheOtherSideHasSeenShowsSeen() throws Exception {
        // Opens the teacher's thread 701, which contains the text whose receipt is checked.
        ListView list = open().findViewById(R.id.listMessages);
        // the parent reads the teacher's message: its push reaches the open thread
        Bundle read = new Bundle();
        // The bundle carries a push's data: a type, a display text, and a meta JSON naming message
        // 805 in thread 701 for user 101.
        read.putString("type", "messageRead");
        read.putString("message", "Message read");
        read.putString("meta", "{\"id\":805,\"threadId\":701,\"forUserId\":101}");
        PreferenceManagerKt.INSTANCE.setUnAuthorized(false, RuntimeEnvironment.getApplication()); // signed in, as the push handler checks
        // The token migration flag is also set before the handler runs.
        PreferenceManagerKt.INSTANCE.setHasMigratedToken(true, RuntimeEnvironment.getApplication());
        // The push is delivered by creating GcmMessageHandler and calling startCommand with the
        // bundle as the intent's extras.
        Robolectric.buildService(GcmMessageHandler.class, new Intent(RuntimeEnvironment.getApplication(), GcmMessageHandler.class).putExtras(read)).create().startCommand(0, 1);
        // Polled, because the receipt shows only after the handler's update reaches the open list.
        waitFor(() -> seenReceipt(list, "Noted, thank you.").getVisibility() == View.VISIBLE);
        assertEquals("Seen", seenReceipt(list, "Noted, thank you.").getText().toString());
    }

    /** The read receipt of the message's row. */
    private static TextView seenReceipt(ListView list, String text) {
        // Walks the adapter to the first row whose text matches; the text must be present, or
        // getItem runs past the end.
        int i = 0;
        while (!text.equals(((WallResponse) list.getAdapter().getItem(i)).getText())) i++;
        // Builds a fresh view for the row with a null convertView, so its state comes from the
        // adapter item and not from a recycled row.
        return list.getAdapter().getView(i, null, list).findViewById(R.id.txtSeen);
    }

    @Test
    public void aPictureInTheChatOpensZoomed() throws Exception {
        // Thread 702 holds a picture message next to its text.
        WallCommentListActivity chat = open("702", "Signed page 12.");
        new File(StorageUtil.INSTANCE.getExternalFilesDir(), "School Diary/Media/School Diary Images").mkdirs(); // made at the app's start
        ListView list = chat.findViewById(R.id.listMessages);
        int i = 0;
        while (!"image/jpg".equals(((WallResponse) list.getAdapter().getItem(i)).getMessageType())) i++;
        ImageView picture = list.getAdapter().getView(i, null, list).findViewById(R.id.imageZomentView);
        waitFor(() -> picture.getDrawable() != null); // the bubble shows the picture from its address
        picture.performClick();
        // Each poll takes the next started screen, and the wait ends when one of them is
        // ImageZomentActivity.
        waitFor(() -> { Intent next = Family.nextScreen(chat); return next != null && next.getComponent().getClassName().equals(ImageZomentActivity.class.getName()); });
    }

    @Test
    public void pullingTheListDownBringsTheThreadsOlderMessages() throws Exception {
        WallCommentListActivity chat = open();
        ListView list = chat.findViewById(R.id.listMessages);
        // The older message is not shown before the pull.
        assertTrue(!texts(list).contains("Mira was absent on Monday."));

        // The listener is read from the layout's private field through ReflectionHelpers, so a
        // refresh can be fired without a touch gesture.
        SwipeRefreshLayout.OnRefreshListener pulled = ReflectionHelpers.getField(chat.findViewById(R.id.swipe_refresh_layout), "mListener");
        // The first pull loads the older message.
        pulled.onRefresh();
        waitFor(() -> texts(list).contains("Mira was absent on Monday."));
        pulled.onRefresh(); // older than 2026-11-01: none
        // The second pull's answer is the no-more-messages toast.
        waitFor(() -> chat.getString(R.string.no_more_messages).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aCameraPhotoIsPreviewedAndSent() throws Exception {
        // Family.forgetFileProviderFolders is called before the camera path is used.
        Family.forgetFileProviderFolders();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WallCommentListActivity chat = open();
        new File(StorageUtil.INSTANCE.getExternalFilesDir(), "School Diary/Media/School Diary Images").mkdirs(); // made at the app's start
        chat.onOptionSelected(AttachmentOptionsFragment.Option.CAMERA);
        Intent camera = shadowOf(chat).getNextStartedActivity();
        // No camera runs: the test writes a drawable PNG into the EXTRA_OUTPUT URI the chat
        // passed, as a camera app would.
        try (OutputStream out = chat.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Files.copy(new File("src/main/res/drawable/i1.png").toPath(), out);
        }
        // The result is RESULT_OK with null data, since the photo is already at the output URI.
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        Dialog preview = ShadowDialog.getLatestDialog();
        // The result opens a CustomDialogClass preview, which must be showing.
        assertTrue(preview instanceof CustomDialogClass && preview.isShowing());
        ArrayList<View> sent = new ArrayList<>();
        ((ViewGroup) preview.findViewById(android.R.id.content)).findViewsWithText(sent, "Send", View.FIND_VIEWS_WITH_TEXT);
        sent.get(0).performClick();
        ListView list = chat.findViewById(R.id.listMessages);
        waitFor(() -> texts(list).contains("image/jpg"));

        // the parent's thread shows the picture in its bubble
        waitFor(() -> backend.get("/api/thread/701").getAsJsonObject().getAsJsonArray("messages").size() == 3);
        // When opened as parent 201, the thread must list the picture.
        ListView parents = open(201, "701", "image/jpg").findViewById(R.id.listMessages);
        int i = 0;
        while (!"image/jpg".equals(((WallResponse) parents.getAdapter().getItem(i)).getMessageType())) i++;
        ImageView picture = parents.getAdapter().getView(i, null, parents).findViewById(R.id.imageZomentView);
        // The bubble's image is set after the row view is built, so it is polled.
        waitFor(() -> picture.getDrawable() != null);
    }

    @Test
    public void aRecordedVoiceNoteIsSent() throws Exception {
        // Both permissions are granted, so recording and saving go ahead without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FileUtils.createFileStructure(); // made at the app's start
        WallCommentListActivity chat = open();
        // Opens the recorder from the attachment options.
        chat.onOptionSelected(AttachmentOptionsFragment.Option.RECORD_AUDIO);
        chat.findViewById(R.id.btnRecord).performClick(); // records
        chat.findViewById(R.id.btnRecord).performClick(); // stops
        // Send comes after the stop, so a finished recording is what gets sent.
        chat.findViewById(R.id.btnSendAudio).performClick();
        // Polls until backend.get returns something for the reply path.
        waitFor(() -> backend.get("/api/message/reply") != null);
        JsonObject sent = backend.get("/api/message/reply").getAsJsonObject().getAsJsonObject("media");
        assertEquals("audio/mp3", sent.get("mimeType").getAsString());
        // Flag 0 is Base64.DEFAULT; the decoded stream must match the bytes of silence.3gp byte
        // for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/test/resources/audio/silence.3gp")), Base64.decode(sent.get("stream").getAsString(), 0)); // what the microphone gave
    }
}
