package com.rennonor.SchoolDiary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import backend.Backend;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app the way the system would, with Robolectric as its host.
 * Starts the backend stand-in on a loopback port, points the app at it (system property schooldiary.server),
 * launches the launcher activity, follows each activity the app starts (handing results back to the screen that
 * asked for them), and runs an optional script of user actions. After each step it prints the current activity and
 * the texts on screen, and writes a screenshot to target/screenshots/.
 * Run: mvn -q test -Dtest=StartApp [-Dscript="step; step; ..." | -Dscript=@file]
 * Steps: type:ID=TEXT, tap:ID, tap:"TEXT", menu:ID, back, wait:MILLIS.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Set<Activity> forResult = new HashSet<>();
    private int shot;

    @Test
    public void start() throws Exception {
        String server = new Backend().start();
        System.setProperty("schooldiary.server", server);
        System.out.println("backend stand-in: " + server);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        if (found.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest");
        open(launch.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name));
        settle(3000);
        show("launch");
        for (String step : steps()) {
            run(step.trim());
            settle(1500);
            show(step.trim());
        }
    }

    private List<String> steps() throws Exception {
        String script = System.getProperty("script", "");
        if (script.startsWith("@")) script = new String(Files.readAllBytes(new File(script.substring(1)).toPath()), StandardCharsets.UTF_8);
        List<String> steps = new ArrayList<>();
        for (String s : script.split("[;\n]")) if (!s.trim().isEmpty()) steps.add(s);
        return steps;
    }

    private void run(String step) throws Exception {
        Activity a = current();
        if (step.equals("back")) {
            a.onBackPressed();
        } else if (step.startsWith("wait:")) {
            settle(Long.parseLong(step.substring(5)));
        } else if (step.startsWith("type:")) {
            String[] kv = step.substring(5).split("=", 2);
            ((EditText) find(a, kv[0])).setText(kv[1]);
        } else if (step.startsWith("tap:\"")) {
            View v = byText(root(a), step.substring(5, step.length() - 1));
            if (v == null) throw new IllegalArgumentException("no view shows " + step.substring(4));
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            v.performClick();
        } else if (step.startsWith("tap:")) {
            find(a, step.substring(4)).performClick();
        } else if (step.startsWith("menu:")) {
            shadowOf(a).clickMenuItem(id(a, step.substring(5)));
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    private void open(Intent intent) throws ClassNotFoundException {
        ShadowActivity.IntentForResult caller = stack.isEmpty() ? null : shadowOf(current()).getNextStartedActivityForResult();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        if (caller != null && caller.intent.filterEquals(intent)) forResult.add(current());
    }

    /** Hands a finished activity's result to the one below, when that one started it for a result. */
    private void close(ActivityController<? extends Activity> done) {
        Activity a = done.get();
        if (forResult.remove(a)) shadowOf(current()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        done.pause().stop().destroy();
    }

    private Activity current() {
        return stack.peek().get();
    }

    /** Lets the main looper and the app's background work run; follows started and finished activities. */
    private void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) open(next);
            while (stack.size() > 1 && current().isFinishing()) close(stack.pop());
        } while (System.currentTimeMillis() < end);
    }

    private View root(Activity a) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : a.getWindow().getDecorView();
    }

    private int id(Activity a, String name) {
        int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no id " + name);
        return id;
    }

    private View find(Activity a, String name) {
        View v = root(a).findViewById(id(a, name));
        if (v == null) throw new IllegalArgumentException("no view " + name + " on screen");
        return v;
    }

    private static View byText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View hit = byText(g.getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
    }

    private void show(String step) throws Exception {
        Activity a = current();
        View root = root(a);
        List<String> out = new ArrayList<>();
        texts(root, out);
        System.out.println("== " + step + " -> " + a.getClass().getSimpleName() + ": " + out);
        File dir = new File("target/screenshots");
        dir.mkdirs();
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File f = new File(dir, String.format("%02d-%s.png", shot++, a.getClass().getSimpleName()));
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("   screenshot " + f);
    }
}
