/*
 * Stores a parent, user 201, with two children of which only 301 lacks an imageUrl, opens
 * ChildPhotoActivity and expects a list of just that child. Clicking the row starts a content
 * picker, whose result is fed back with a temporary PNG. Saving then posts to the backend, and the
 * test reads back the recorded body to check the child id and the photo bytes.
 */
package com.rennonor.SchoolDiary.activity;

import static com.rennonor.SchoolDiary.StartChain.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.StartChain;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.pojo.ChildResponse;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A parent's child without a photo is listed; the picked photo is sent to the school and the screen closes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChildPhotoActivityTest {
    @Test
    public void pickedPhotoIsSentForTheChildWithoutOne() throws Exception {
        StartChain.startBackend();
        Context c = RuntimeEnvironment.getApplication();
        AppRennonor.setLoggedInUserId(201);
        UserPreferenceManager.Companion.forUser(201, c).setCurrentUser(new Gson().fromJson(
                "{\"id\":201,\"firstName\":\"Ravi\",\"role\":\"user\"}", UserResponse.class));
        Gson gson = new Gson();
        AppRennonor.getSqliteHelper(201).mOpenHelper.addChildrenFromChildResponse(201, Arrays.asList(
                gson.fromJson("{\"id\":301,\"firstName\":\"Mira\"}", ChildResponse.class),
                gson.fromJson("{\"id\":302,\"firstName\":\"Kabir\",\"imageUrl\":\"https://img.example/k.jpg\"}", ChildResponse.class)));

        ChildPhotoActivity a = Robolectric.buildActivity(ChildPhotoActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.childPhotoRecyclerView);
        // The test waits for exactly one laid-out row rather than checking at once after setup.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Mira", ((TextView) list.getChildAt(0).findViewById(R.id.childPhotoName)).getText().toString());

        list.getChildAt(0).performClick();
        // The same intent is passed to receiveResult, which matches it to this start to find its
        // request code.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 2 by 2 bitmap is enough; PNG ignores the quality of 100, so the bytes are lossless and
        // can be compared exactly.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        File photo = File.createTempFile("mira", ".png");
        Files.write(photo.toPath(), png.toByteArray());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        a.findViewById(R.id.childPhotoSaveButton).performClick();
        waitFor(a::isFinishing);
        JsonObject sent = StartChain.backend.get("/api/school/children/profile").getAsJsonObject();
        JsonObject child = sent.getAsJsonArray("children").get(0).getAsJsonObject();
        assertEquals(301, child.get("id").getAsInt());
        // Decoding the sent Base64 stream must give back the very PNG bytes written, so the upload
        // sends the file unchanged rather than a re-encoded bitmap.
        assertArrayEquals(png.toByteArray(), Base64.decode(child.getAsJsonObject("photo").get("stream").getAsString(), Base64.DEFAULT));
        // Only the photo-less child is sent; the child with an image is not included.
        assertEquals(1, sent.getAsJsonArray("children").size());
    }
}
