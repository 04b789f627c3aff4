package com.rennonor.SchoolDiary.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.FileProvider;
import backend.Backend;
import com.google.gson.Gson;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.dbflow.DBQuerys;
import com.rennonor.SchoolDiary.dbflow.UserInfo;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.UserResponse;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The stand-in's school as the grades and children screens' tests need it: users with their children stored. */
public final class Family {
    public static final String MIRA = "{\"id\":301,\"firstName\":\"Mira\",\"lastName\":\"Parent\",\"fullName\":\"Mira Parent\","
            + "\"grade\":{\"id\":11,\"name\":\"Grade 1\",\"sectionName\":\"A\"},\"parent\":{\"id\":201}}";
    public static final String KABIR = "{\"id\":302,\"firstName\":\"Kabir\",\"lastName\":\"Parent\",\"fullName\":\"Kabir Parent\","
            + "\"grade\":{\"id\":12,\"name\":\"Grade 2\",\"sectionName\":\"B\"},\"parent\":{\"id\":201}}";

    private Family() {
    }

    public static Child child(String json) {
        return new Gson().fromJson(json, Child.class);
    }

    /** Signs in the user (role "user" for a parent) with these children (and their grades) on the device. */
    public static void signedIn(long userId, String role, String... children) {
        Context c = RuntimeEnvironment.getApplication();
        AppRennonor.setLoggedInUserId(userId);
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(userId, c);
        prefs.setCurrentUser(new Gson().fromJson("{\"id\":" + userId + ",\"role\":\"" + role + "\"}", UserResponse.class));
        prefs.setUserRole(role);
        prefs.setUnAuthorized(false);
        ArrayList<Child> list = new ArrayList<>();
        for (String json : children) list.add(child(json));
        AppRennonor.getSqliteHelper(userId).mOpenHelper.updateChildrenAdmin(list);
    }

    /** The parent Ravi (201) among the user's contacts on the device. */
    public static void parentContact(long userId) {
        UserInfo parent = new UserInfo();
        parent.setServeruserid(201L);
        parent.setFirstname("Ravi");
        parent.setLastname("Parent");
        parent.setRole("user");
        DBQuerys.addAllContact(Collections.singletonList(parent), RuntimeEnvironment.getApplication(), userId);
    }

    /** The next screen the activity started, past a permission request (an intent without a component). */
    public static Intent nextScreen(Activity activity) {
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** FileProvider keeps the folders of the first test that used it, for the whole run: a test that shares a file forgets them first. */
    public static void forgetFileProviderFolders() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A stand-in serving the data files plus these entries (for paths that carry this week's dates). */
    public static Backend backendWith(String entries) throws IOException {
        File dir = Files.createTempDirectory("standin").toFile();
        for (File file : new File("stubs/backend/data").listFiles((d, name) -> name.endsWith(".json"))) {
            Files.copy(file.toPath(), new File(dir, file.getName()).toPath());
        }
        Files.write(new File(dir, "zz-test.json").toPath(), entries.getBytes(StandardCharsets.UTF_8));
        Backend backend = new Backend(dir);
        System.setProperty(NetworkUtils.SERVER, backend.start());
        return backend;
    }
}
