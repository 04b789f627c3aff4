package com.rennonor.SchoolDiary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AbsSeekBar;
import android.widget.Adapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.VideoView;
import android.widget.Toast;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import backend.Backend;
import backend.TrackerHub;
import com.belretia.gateway.GatewayStandIn;
import com.google.common.io.ByteStreams;
import com.jaygoo.widget.RangeSeekBar;
import com.roomorama.caldroid.CaldroidFragment;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The start: runs the app the way the system would, with Robolectric as its host.
 * Starts the backend and payment gateway stand-ins on loopback ports, points the app at them (system properties
 * schooldiary.server, belretia.server), creates the manifest's content providers, launches the launcher activity on a
 * tall screen, follows each activity and service the app starts (pausing and stopping the screen below, resuming it
 * and handing it the result when the top one finishes), and runs an optional script of user actions, each settled
 * until the app is idle. After each step it prints the current activity and the texts on screen, and writes a
 * screenshot to target/screenshots/. It also does what a finger, the system and other apps do on a device.
 * Run: mvn -q test -Dtest=StartApp [-Dscript="step; step; ..." | -Dscript=@file] [-Dsettle=MILLIS] [-Dscreen=QUALIFIERS] [-Dapps=none]
 * Steps (FIELD is an id or a "hint"; VIEW an id, ID[N], ID["TEXT"] or a "text"): type:FIELD=TEXT, enter:FIELD, tap:VIEW, hold:VIEW,
 * pinch:VIEW, pull:VIEW, swipe:VIEW, menu:ID, back, wait:MILLIS, date:YYYY-MM-DD, time:HH:MM, pick:ID=TEXT, set:ID=VALUE, file:PATH[,PATH],
 * device:PATH[,PATH], share:PATH[,PATH], link:URL, push:KEY=VALUE|KEY=VALUE, notification[:"TEXT"], allow, web:URL, away:SECONDS,
 * config:KEY=VALUE, flutter:CHANNEL/METHOD[=ARGUMENT].
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final long QUIET = 2000;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<Activity, Intent> forResult = new HashMap<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final Set<Object> answered = new HashSet<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity asker;
    private Intent asked;
    private int shot;
    private int starts;
    private long away; // the time the app spent away: the device's wall clock is the host's and that much later (the app reads the host's)
    private Toast toast; // the latest shown: a new toast of the same text is shown again

    @Test
    public void start() throws Exception {
        RuntimeEnvironment.setQualifiers(System.getProperty("screen", "w360dp-h1600dp"));
        ShadowChoreographer.setPaused(true);
        ShadowView.setUseRealViewAnimations(true); // a view's animation runs as its frames are drawn, and the view hears its start and end
        ShadowMediaPlayer.setMediaInfoProvider(StartApp::loaded); // the device's player plays what the app hands it, as it loads it
        if ("none".equals(System.getProperty("apps"))) { // a device without other apps: a request to one fails as Android's does; the system's permission screen stays
            ComponentName permissions = new ComponentName("org.robolectric.permissioncontroller", "GrantPermissionsActivity");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(permissions);
            IntentFilter request = new IntentFilter(PackageManager.ACTION_REQUEST_PERMISSIONS);
            request.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(permissions, request);
            shadowOf(app).checkActivities(true);
        }
        Backend backend = new Backend();
        String server = backend.start();
        new TrackerHub(backend).start();
        System.setProperty("schooldiary.server", server);
        System.setProperty("belretia.server", GatewayStandIn.start().url());
        System.out.println("backend stand-in: " + server + ", gateway stand-in: " + System.getProperty("belretia.server"));
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
        }
        Robolectric.buildContentProvider(DeviceMedia.class).create(MediaStore.AUTHORITY);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        if (found.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest");
        open(launch.setClassName(app, found.get(0).activityInfo.name));
        settle(0);
        show("launch");
        for (String step : steps()) {
            run(step.trim());
            settle(0);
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
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        String[] kv = arg.startsWith("\"") ? new String[]{arg.substring(0, arg.indexOf('"', 1) + 1), arg.substring(arg.indexOf('"', 1) + 1).replaceFirst("^=", "")} : arg.split("=", 2);
        Dialog d = dialog(a);
        if (step.equals("back")) {
            if (d != null) {
                d.onBackPressed();
            } else { // the back key through the window: a list's selection (an action mode) ends first, else the screen hears it
                a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        } else if (step.startsWith("wait:")) {
            settle(Long.parseLong(arg));
        } else if (step.startsWith("type:")) {
            TextView field = field(a, kv[0]);
            field.requestFocus();
            field.setText(kv[1]);
        } else if (step.startsWith("enter:")) {
            TextView field = field(a, arg);
            int action = field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION;
            field.onEditorAction(action > 1 ? action : android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        } else if (step.startsWith("tap:")) {
            tap(view(a, arg), false);
        } else if (step.startsWith("hold:")) {
            tap(view(a, arg), true);
        } else if (step.startsWith("pinch:")) {
            pinch(view(a, arg));
        } else if (step.startsWith("pull:") || step.startsWith("swipe:")) {
            drag(view(a, arg), step.startsWith("swipe:"));
        } else if (step.startsWith("menu:")) {
            Toolbar bar = (Toolbar) first(a.getWindow().getDecorView(), Toolbar.class);
            MenuItem item = bar == null ? null : bar.getMenu().findItem(id(a, arg));
            if (item instanceof MenuItemImpl && ((MenuItemImpl) item).hasCollapsibleActionView()) {
                bar.getMenu().performIdentifierAction(item.getItemId(), 0); // the action bar's item opens its view (a search field)
            } else {
                shadowOf(a).clickMenuItem(id(a, arg));
            }
        } else if (step.startsWith("date:") || step.startsWith("time:")) {
            pickDate(a, d, arg);
        } else if (step.startsWith("pick:")) {
            Spinner s = (Spinner) view(a, kv[0]);
            Adapter items = s.getAdapter();
            for (int i = 0; i < items.getCount(); i++) {
                List<String> shown = new ArrayList<>();
                texts(items.getView(i, null, s), shown);
                if (shown.contains(kv[1]) || kv[1].equals(String.valueOf(items.getItem(i)))) {
                    s.setSelection(i);
                    return;
                }
            }
            throw new IllegalArgumentException("no item " + kv[1] + " in " + kv[0]);
        } else if (step.startsWith("set:")) {
            slide(view(a, kv[0]), Float.parseFloat(kv[1]));
        } else if (step.startsWith("file:")) {
            answer(arg.split(","));
        } else if (step.startsWith("device:")) {
            for (String path : arg.split(",")) DeviceMedia.files.add(0, onDevice(path));
        } else if (step.startsWith("share:") || step.startsWith("link:")) {
            Intent in = step.startsWith("link:") ? new Intent(Intent.ACTION_VIEW, Uri.parse(arg)).addCategory(Intent.CATEGORY_BROWSABLE) : share(arg);
            List<ResolveInfo> to = app.getPackageManager().queryIntentActivities(new Intent(in).setPackage(app.getPackageName()), 0);
            if (to.isEmpty()) throw new IllegalArgumentException("no activity of the app takes " + in);
            open(in.setClassName(app, to.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (step.startsWith("push:")) {
            Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("from", "push");
            for (String pair : arg.split("\\|")) push.putExtra(pair.split("=", 2)[0], pair.split("=", 2)[1]);
            List<ResolveInfo> handler = app.getPackageManager().queryIntentServices(push, 0);
            if (handler.isEmpty()) throw new IllegalStateException("no push handler in the manifest");
            serve(push.setClassName(app, handler.get(0).serviceInfo.name));
        } else if (step.startsWith("notification")) {
            notification(arg.replace("\"", ""));
        } else if (step.equals("allow")) {
            allow();
        } else if (step.startsWith("web:")) {
            WebView w = (WebView) first(a.getWindow().getDecorView(), WebView.class);
            if (w == null) throw new IllegalArgumentException("no web view on screen");
            WebViewClient client = shadowOf(w).getWebViewClient();
            boolean taken = client != null && client.shouldOverrideUrlLoading(w, request(arg));
            if (!taken) w.loadUrl(arg);
            if (!taken || arg.equals(shadowOf(w).getLastLoadedUrl())) { // the app's client loaded it itself
                if (client != null) client.onPageStarted(w, arg, null);
                if (shadowOf(w).getWebChromeClient() != null) shadowOf(w).getWebChromeClient().onProgressChanged(w, 100);
                if (client != null) client.onPageFinished(w, arg);
            }
        } else if (step.startsWith("away:")) {
            stack.peek().userLeaving().pause().stop();
            ShadowSystemClock.advanceBy(Duration.ofSeconds(Long.parseLong(arg))); // the time away passes: the alarms set within it come due
            away += Long.parseLong(arg) * 1000;
            settle(0);
            stack.peek().restart().resume();
        } else if (step.startsWith("config:")) {
            System.setProperty("firebase.remoteconfig." + kv[0], kv[1]);
        } else if (step.startsWith("flutter:")) {
            String[] call = kv[0].split("/", 2);
            ((FlutterActivity) a).getFlutterEngine().getDartExecutor().send(call[0], new MethodCall(call[1], kv.length > 1 ? kv[1] : null), new MethodChannel.Result() {
                @Override public void success(Object result) { System.out.println("   flutter " + kv[0] + " answers: " + result); }
                @Override public void notImplemented() { System.out.println("   flutter " + kv[0] + ": not implemented"); }
            });
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** Starts an activity as the system does; an implicit intent goes to the app's own activity that takes it, else waits for an answer by file:. */
    private void open(Intent intent) throws Exception {
        ShadowActivity.IntentForResult caller = stack.isEmpty() ? null : shadowOf(current()).getNextStartedActivityForResult();
        Intent request = intent;
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            List<ResolveInfo> own = app.getPackageManager().queryIntentActivities(new Intent(intent).setPackage(app.getPackageName()), 0);
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                System.out.println("   asks for permission: " + String.join(", ", intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
                return;
            }
            if (own.isEmpty() || intent.getComponent() != null) {
                System.out.println("   asks another app: " + intent + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
                if (caller != null && caller.intent.filterEquals(request)) { asker = current(); asked = request; }
                return;
            }
            intent = new Intent(intent).setClassName(app, own.get(0).activityInfo.name);
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && stack.stream().anyMatch(c -> c.get().getClass() == cls)) {
            while (current().getClass() != cls) stack.pop().pause().stop().destroy();
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                stack.peek().pause().newIntent(intent).resume();
                return;
            }
            stack.pop().pause().stop().destroy();
        }
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) below.pause();
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        if (below != null) below.stop();
        if (caller != null && caller.intent.filterEquals(request)) forResult.put(current(), request);
    }

    /** Hands a finished activity's result to the one below, when that one asked for it, and resumes that one. */
    private void close(ActivityController<? extends Activity> done) {
        Activity a = done.get();
        done.pause();
        if (stack.isEmpty()) return;
        stack.peek().restart();
        Intent request = forResult.remove(a);
        if (request != null) shadowOf(current()).receiveResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        stack.peek().resume();
        done.stop().destroy();
    }

    /** A copy of the file in the device's pictures, so that what the app does to a picked file leaves the given one alone. */
    private File onDevice(String path) throws Exception {
        File copy = new File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), new File(path).getName());
        Files.copy(new File(path).toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return copy;
    }

    /** The device's media framework for a video on it: its player plays it for the length in its movie header, and its
     * extractor hands on the whole file as one sample of one track (which Robolectric's muxer writes out as given). */
    private static final Set<String> known = new HashSet<>();

    public static void playable(File video) throws Exception {
        byte[] bytes = Files.readAllBytes(video.toPath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(video)), new ShadowMediaPlayer.MediaInfo(length(bytes), 0));
        if (known.add(video.getPath())) { // the device's extractor reads the file's one track, however often it is picked
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), MediaFormat.createVideoFormat("video/avc", 0, 0), bytes);
        }
    }

    /** A movie's length in its header (mvhd), in ms; a second where it has none. */
    private static int length(byte[] bytes) {
        ByteBuffer b = ByteBuffer.wrap(bytes);
        int at = new String(bytes, StandardCharsets.ISO_8859_1).indexOf("mvhd") + 4; // version, flags, times, time scale, duration
        if (at < 4) return 1000;
        return (int) (bytes[at] == 0 ? (b.getInt(at + 16) & 0xffffffffL) * 1000 / b.getInt(at + 12) : b.getLong(at + 24) * 1000 / b.getInt(at + 20));
    }

    /** What the device's player finds as it loads a source nothing registered, a file or an address of the stand-in: its
     * length; none where it can't be loaded. */
    public static ShadowMediaPlayer.MediaInfo loaded(DataSource source) {
        String at = ReflectionHelpers.getField(source, "dataSource");
        try (InputStream in = at.startsWith(String.valueOf(System.getProperty("schooldiary.server"))) ? new URL(at).openStream() : new FileInputStream(Uri.parse(at).getPath())) {
            return new ShadowMediaPlayer.MediaInfo(length(ByteStreams.toByteArray(in)), 0);
        } catch (IOException e) {
            return null;
        }
    }

    private final Set<View> prepared = new HashSet<>();

    /** A video view with its video set is prepared as the device's player prepares it (false: nothing to prepare yet). */
    public static boolean prepare(VideoView v) throws Exception {
        String uri = shadowOf(v).getVideoURIString();
        if (uri == null || shadowOf(v).getOnPreparedListener() == null) return false;
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(v.getContext(), Uri.parse(uri));
            player.prepare();
        } catch (RuntimeException e) {
            System.out.println("   the device can't play " + uri);
            return true;
        }
        shadowOf(v).setDuration(player.getDuration());
        shadowOf(v).getOnPreparedListener().onPrepared(player);
        return true;
    }

    /** Answers the latest request to another app (gallery, document picker, camera) with the given files. */
    private void answer(String[] paths) throws Exception {
        if (asked == null) throw new IllegalStateException("no request to another app is waiting");
        Intent request = Intent.ACTION_CHOOSER.equals(asked.getAction()) ? asked.getParcelableExtra(Intent.EXTRA_INTENT) : asked;
        Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent data = new Intent();
        if (out != null) {
            try (OutputStream o = app.getContentResolver().openOutputStream(out)) {
                Files.copy(new File(paths[0]).toPath(), o);
            }
        } else {
            data.setData(Uri.fromFile(onDevice(paths[0])));
            if (String.valueOf(request.getType()).startsWith("video/")) playable(new File(data.getData().getPath()));
            if (paths.length > 1) {
                ClipData clip = ClipData.newRawUri("files", data.getData());
                for (int i = 1; i < paths.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(onDevice(paths[i]))));
                data.setClipData(clip);
            }
        }
        shadowOf(asker).receiveResult(asked, Activity.RESULT_OK, out != null ? null : data);
        asked = null;
    }

    /** The device's media store: the files that device: put on the device, newest first. */
    public static class DeviceMedia extends ContentProvider {
        static final List<File> files = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = projection != null ? projection : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (File f : files) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    switch (columns[i]) {
                        case MediaStore.MediaColumns._ID: row[i] = files.indexOf(f) + 1; break;
                        case MediaStore.MediaColumns.DATA: row[i] = f.getPath(); break;
                        case MediaStore.MediaColumns.DISPLAY_NAME: row[i] = f.getName(); break;
                        case MediaStore.MediaColumns.BUCKET_DISPLAY_NAME: row[i] = f.getParentFile().getName(); break;
                        case MediaStore.MediaColumns.DATE_ADDED: row[i] = f.lastModified() / 1000; break;
                        default: row[i] = null;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }

        @Override public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Intent share(String arg) {
        String[] paths = arg.split(",");
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(paths[0]));
        ArrayList<Uri> uris = new ArrayList<>();
        for (String p : paths) uris.add(Uri.fromFile(new File(p).getAbsoluteFile()));
        if (paths.length == 1) return new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, uris.get(0));
        return new Intent(Intent.ACTION_SEND_MULTIPLE).setType(type).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    }

    /** Taps the posted notification that shows the text (else the latest), as the status bar does. */
    private void notification(String text) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification hit = null;
        for (StatusBarNotification s : shadowOf(nm).getActiveNotifications()) {
            if (text.isEmpty() || String.valueOf(s.getNotification().extras).contains(text)) hit = s;
        }
        if (hit == null) throw new IllegalArgumentException("no notification " + text);
        Notification n = hit.getNotification();
        System.out.println("   notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " - " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) nm.cancel(hit.getTag(), hit.getId());
        if (n.contentIntent != null) n.contentIntent.send(); // one without an intent only goes away
    }

    /** Answers the latest permission request of a screen (or the system screen letting the app draw over others) as the user's "Allow". */
    private void allow() {
        if (asked != null && Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(asked.getAction())) {
            ShadowSettings.setCanDrawOverlays(true);
            shadowOf(asker).receiveResult(asked, Activity.RESULT_OK, null);
            asked = null;
            return;
        }
        for (ActivityController<? extends Activity> c : stack) {
            ShadowActivity.PermissionsRequest r = shadowOf(c.get()).getLastRequestedPermission();
            if (r == null || !answered.add(r)) continue;
            shadowOf(app).grantPermissions(r.requestedPermissions);
            Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, r.requestedPermissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[r.requestedPermissions.length]);
            ReflectionHelpers.callInstanceMethod(Activity.class, c.get(), "dispatchRequestPermissionsResult", // as the system's answer comes: the screen may ask again
                    ClassParameter.from(int.class, r.requestCode), ClassParameter.from(Intent.class, answer));
            return;
        }
        throw new IllegalStateException("no permission request is showing");
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    /** date:YYYY-MM-DD or time:HH:MM in the showing date or time picker dialog, or a day of the app's calendar dialog. */
    private void pickDate(Activity a, Dialog d, String value) {
        String[] n = value.split("[-:]");
        View root = d != null ? d.getWindow().getDecorView() : null;
        DatePicker dp = root == null ? null : (DatePicker) first(root, DatePicker.class);
        TimePicker tp = root == null ? null : (TimePicker) first(root, TimePicker.class);
        if (n.length == 3 && dp != null) {
            dp.updateDate(Integer.parseInt(n[0]), Integer.parseInt(n[1]) - 1, Integer.parseInt(n[2]));
        } else if (n.length == 2 && tp != null) {
            tp.setHour(Integer.parseInt(n[0]));
            tp.setMinute(Integer.parseInt(n[1]));
        } else {
            CaldroidFragment calendar = caldroid(((FragmentActivity) a).getSupportFragmentManager());
            if (calendar == null) throw new IllegalStateException("no date or time picker is showing");
            Calendar day = Calendar.getInstance();
            day.clear();
            day.set(Integer.parseInt(n[0]), Integer.parseInt(n[1]) - 1, Integer.parseInt(n[2]));
            calendar.getCaldroidListener().onSelectDate(day.getTime(), calendar.getView());
            return;
        }
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static CaldroidFragment caldroid(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof CaldroidFragment && ((CaldroidFragment) f).getDialog() != null && ((CaldroidFragment) f).getDialog().isShowing()) return (CaldroidFragment) f;
            CaldroidFragment inner = f.isAdded() ? caldroid(f.getChildFragmentManager()) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** A finger's tap or long press: a list's row takes its item click (long press), a view that takes a long press
     * takes it, any other view a touch at its centre through its window. */
    private void tap(View v, boolean hold) throws Exception {
        for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
            if (hold && p.isLongClickable()) {
                p.performLongClick();
                return;
            }
            if (p.isClickable()) break;
            if (!(p.getParent() instanceof AbsListView)) continue;
            AbsListView list = (AbsListView) p.getParent();
            int at = list.getPositionForView(p);
            if (!hold) {
                list.performItemClick(p, at, list.getItemIdAtPosition(at));
            } else {
                ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "performLongPress", ClassParameter.from(View.class, p),
                        ClassParameter.from(int.class, at), ClassParameter.from(long.class, list.getItemIdAtPosition(at)));
            }
            return;
        }
        touch(v, v.getWidth() / 2f, v.getHeight() / 2f, hold ? ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100 : 0);
    }

    /** A finger's touch at (x, y) of the view through its window, held for the millis; a scrolling parent first scrolls the view into sight. */
    private static void touch(View v, float x, float y, long hold) {
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        runFor(100);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View root = v.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        runFor(hold > 0 ? hold : 20);
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
    }

    /** Two fingers set down at the view's centre and spread apart (up and down), as a pinch that zooms in. */
    public static void pinch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_DOWN, 1, x, y, 0));
        root.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, x, y, 20));
        for (int apart = 40; apart <= 200; apart += 40) {
            runFor(16);
            root.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_MOVE, 2, x, y, apart));
        }
        root.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, x, y, 200));
        root.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_UP, 1, x, y, 200));
    }

    /** A finger set down at the view's top and drawn down (pull: a list pulled down to refresh), or at its right and drawn
     * left across it (swipe: a pager's next page). */
    private static void drag(View v, boolean across) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + (across ? v.getWidth() * 0.9f : v.getWidth() / 2f), y = at[1] + (across ? v.getHeight() / 2f : 10);
        float dx = across ? -v.getWidth() * 0.8f : 0, dy = across ? 0 : 300 * v.getResources().getDisplayMetrics().density;
        View root = v.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            runFor(16);
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 20, y + dy * i / 20, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    public static MotionEvent fingers(long down, int action, int count, float x, float y, float apart) {
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = x;
            c[i].y = i == 0 ? y - apart : y + apart;
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Sets a rating bar, seek bar or slider to the value as a finger's touch on its track does. */
    private static void slide(View v, float value) throws Exception {
        float from = 0, to, left = v.getPaddingLeft(), width = v.getWidth() - v.getPaddingLeft() - v.getPaddingRight();
        if (v instanceof AbsSeekBar) {
            AbsSeekBar bar = (AbsSeekBar) v;
            from = bar.getMin();
            to = bar.getMax();
            if (v instanceof RatingBar) value = value * bar.getMax() / ((RatingBar) v).getNumStars() - 0.5f; // inside the star (step) it sets: the bar rounds a touch on a star's edge up
        } else if (v instanceof RangeSeekBar) { // the range bar's nearer thumb, at the value's place on its track
            touch(v, (Float) ReflectionHelpers.callInstanceMethod(v, "toX", ClassParameter.from(float.class, value)), v.getHeight() / 2f, 0);
            return;
        } else {
            from = ((Number) v.getClass().getMethod("getMinValue").invoke(v)).floatValue();
            to = ((Number) v.getClass().getMethod("getMaxValue").invoke(v)).floatValue();
            Field track = v.getClass().getDeclaredField("mDrawRect");
            track.setAccessible(true);
            RectF r = (RectF) track.get(v);
            left = r.left;
            width = r.width();
        }
        touch(v, Math.min(left + width * (value - from) / (to - from), v.getWidth() - 1), v.getHeight() / 2f, 0); // the track's end is the view's last pixel
    }

    /** Runs a service that the app or the system starts, as the system does. */
    private void serve(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            List<ResolveInfo> own = app.getPackageManager().queryIntentServices(new Intent(intent).setPackage(app.getPackageName()), 0);
            if (own.isEmpty()) return;
            intent = new Intent(intent).setClassName(app, own.get(0).serviceInfo.name);
        }
        Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        System.out.println("   runs " + cls.getSimpleName());
        ServiceController<? extends Service> c = services.get(cls);
        if (c == null) services.put(cls, c = Robolectric.buildService(cls, intent).create());
        c.get().onStartCommand(intent, 0, ++starts);
    }

    private Activity current() {
        return stack.peek().get();
    }

    /** Lets the main looper and the app's background work run, following started and finished activities and services,
     * until the app is idle for a while (no progress dialog, no new screen or service, no running task), or the limit. */
    private void settle(long atLeast) throws Exception {
        long start = System.currentTimeMillis(), limit = Long.getLong("settle", 30000), quiet = 0;
        stepClock = SystemClock.uptimeMillis();
        while (true) {
            runFor(100);
            draw(current().getWindow().getDecorView()); // the display draws the screen's frame: a view's animation goes on
            Thread.sleep(20);
            boolean busy = follow() | busy();
            quiet = busy ? 0 : quiet + 100;
            long spent = System.currentTimeMillis() - start;
            if (spent >= atLeast && quiet >= QUIET) return;
            if (spent > Math.max(limit, atLeast)) {
                System.out.println("   still busy after " + spent + " ms" + (holder == null ? "" : " (" + holder + ")"));
                return;
            }
        }
    }

    /** Runs the main looper's tasks that fall due within the millis of the app's clock, one at a time, as the device's
     * clock goes on: a frame that moves the clock on (an endless animation's) can't keep it running, as it keeps one
     * idle of Robolectric's running (whose frames, outside this, wait for the clock). */
    private static void runFor(long millis) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis, next;
        ShadowChoreographer.setPaused(false);
        try {
            while (SystemClock.uptimeMillis() < end && (next = main.getNextScheduledTaskTime().toMillis()) != 0 && next <= end) main.runOneTask();
            if (SystemClock.uptimeMillis() < end) ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
        } finally {
            ShadowChoreographer.setPaused(true); // elsewhere (Robolectric's own idles, as a screen or service starts) frames wait for the clock
        }
    }

    private Bitmap frame;

    private void draw(View root) {
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Object attached = ReflectionHelpers.getField(root, "mAttachInfo");
        if (attached != null) ReflectionHelpers.setField(attached, "mDrawingTime", SystemClock.uptimeMillis()); // the frame's time
        root.draw(new Canvas(frame));
    }

    private final Map<ShadowAlarmManager.ScheduledAlarm, Long> setAway = new HashMap<>(); // the time away when each alarm was set: the app set its time by the host's clock, which was that much behind the device's

    private boolean follow() throws Exception {
        boolean moved = false;
        View video = first(current().getWindow().getDecorView(), VideoView.class);
        if (video != null && !prepared.contains(video) && prepare((VideoView) video)) prepared.add(video);
        List<Intent> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) started.add(i);
        // Robolectric records a task's startActivities() top first; the task's root is the one that clears the task
        if (started.size() > 1 && (started.get(started.size() - 1).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) Collections.reverse(started);
        for (Intent i : started) open(i);
        moved = !started.isEmpty();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            serve(next);
            moved = true;
        }
        while ((next = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> c = next.getComponent() == null ? null : services.remove(Class.forName(next.getComponent().getClassName()));
            if (c != null) c.destroy();
        }
        for (Class<?> cls : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(cls).get()).isStoppedBySelf()) services.remove(cls).destroy();
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) { // as the system delivers an alarm when its time comes
            boolean wall = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            long set = setAway.computeIfAbsent(alarm, x -> away);
            if (alarm.triggerAtTime > (wall ? System.currentTimeMillis() + away - set : SystemClock.elapsedRealtime())) continue;
            System.out.println("   alarm: " + shadowOf(alarm.operation).getSavedIntent());
            alarms.fireAlarm(alarm);
            for (ShadowAlarmManager.ScheduledAlarm later : alarms.getScheduledAlarms()) if (later.operation == alarm.operation) setAway.putIfAbsent(later, set); // a repeating alarm's next time, on the same clock
            moved = true;
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (!c.get().isFinishing() || stack.size() == 1) continue;
            boolean top = c == stack.peek();
            stack.remove(c);
            if (top) close(c); else c.destroy();
            moved = true;
        }
        return moved;
    }

    /** A task of the app falls due soon, a progress dialog shows, a thread runs (or sleeps in) the app's or its network's code, or a coroutine waits out a delay. */
    private String holder;
    private long stepClock; // the app's clock when the step's settling began

    private boolean busy() {
        holder = null;
        // a screen's short delay (the splash's) is waited out, up to 5 s of the app's clock in a step (a repeating task would hold it on)
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null && SystemClock.uptimeMillis() < stepClock + 5000; m = ReflectionHelpers.getField(m, "next")) {
            if (m.getTarget() == null || m.getTarget().getClass().getName().startsWith("android.view.Choreographer") || m.getWhen() > SystemClock.uptimeMillis() + QUIET) continue;
            holder = "the app's task due in " + (m.getWhen() - SystemClock.uptimeMillis()) + " ms";
            return true;
        }
        Dialog d = dialog(current());
        View progress = d == null ? null : first(d.getWindow().getDecorView(), ProgressBar.class);
        if (progress != null && progress.isShown() && ((ProgressBar) progress).isIndeterminate()) return true;
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey().getName().startsWith("kotlinx.coroutines.DefaultExecutor")) {
                holder = "a coroutine delay";
                return true;
            }
            boolean sleeps = t.getValue().length > 0 && t.getValue()[0].getMethodName().equals("sleep");
            if (t.getKey() == Thread.currentThread() || (t.getKey().getState() != Thread.State.RUNNABLE && !sleeps)) continue;
            if (java.util.Arrays.stream(t.getValue()).anyMatch(e -> e.getMethodName().equals("readHeader") && e.getClassName().endsWith("WebSocketReader"))) continue; // an open web socket waiting for its next frame
            for (StackTraceElement e : t.getValue()) {
                String c = e.getClassName();
                if ((c.startsWith("com.rennonor") || c.startsWith("com.belretia.sdk") || c.startsWith("okhttp3") || c.startsWith("retrofit2")
                        || c.startsWith("sun.net.www.protocol.http")) && !t.getKey().getName().startsWith("HTTP-Dispatcher") && !t.getKey().getName().startsWith("MockWebServer")) {
                    holder = t.getKey().getName() + " in " + e;
                    return true;
                }
            }
        }
        return false;
    }

    /** The showing dialog of the activity (a finished activity's dialogs no longer count), also a context menu that a
     * view of its window shows (a dialog of the window's own context, over the window). */
    private static Dialog dialog(Activity a) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            Object over = d.getWindow().getAttributes().token;
            if (d.isShowing() && (c == a || over != null && over == a.getWindow().getDecorView().getWindowToken())) return d;
        }
        return null;
    }

    private View root(Activity a) {
        Dialog d = dialog(a);
        return d != null ? d.getWindow().getDecorView() : a.getWindow().getDecorView();
    }

    private int id(Activity a, String name) {
        int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no id " + name);
        return id;
    }

    /** The visible view with the id, its n-th (ID[N]) or the one in a row that shows the text (ID["TEXT"]), or the one that shows the "text". */
    private View view(Activity a, String spec) {
        View v = null;
        if (spec.startsWith("\"")) {
            v = byText(root(a), norm(spec.substring(1, spec.length() - 1)), false);
        } else {
            String which = spec.contains("[") ? spec.substring(spec.indexOf('[') + 1, spec.length() - 1) : "1";
            List<View> all = new ArrayList<>();
            visible(root(a), id(a, spec.replaceFirst("\\[.*", "")), all);
            if (which.startsWith("\"")) {
                v = inRow(all, norm(which.substring(1, which.length() - 1)));
            } else if (all.size() >= Integer.parseInt(which)) {
                v = all.get(Integer.parseInt(which) - 1);
            }
        }
        if (v == null) throw new IllegalArgumentException("no view " + spec + " on screen");
        return v;
    }

    /** Of the views of one id, the one that shares a row with the text: the smallest group that holds it and the text, and no other of them. */
    private static View inRow(List<View> all, String text) {
        for (View v : all) {
            for (View p = v; p.getParent() instanceof ViewGroup; ) {
                p = (View) p.getParent();
                View row = p;
                if (all.stream().anyMatch(o -> o != v && within(o, row))) break;
                if (byText(p, text, false) != null) return v;
            }
        }
        return null;
    }

    private static boolean within(View v, View group) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) if (p == group) return true;
        return false;
    }

    /** A text field by its id or its "hint", none the showing dialog's one field; a widget that holds a field (rey's EditText) gives that field. */
    private TextView field(Activity a, String spec) {
        List<View> fields = new ArrayList<>();
        if (spec.isEmpty() && dialog(a) != null) all(dialog(a).getWindow().getDecorView(), EditText.class, fields);
        if (spec.isEmpty() && fields.size() == 1) return (TextView) fields.get(0); // the showing dialog's one text field
        View v = spec.startsWith("\"") ? byText(root(a), norm(spec.substring(1, spec.length() - 1)), true) : view(a, spec);
        if (v == null) throw new IllegalArgumentException("no field " + spec + " on screen");
        return (TextView) (v instanceof TextView ? v : first(v, EditText.class));
    }

    private static String norm(CharSequence s) {
        return s == null ? "" : s.toString().replaceAll("\\s+", " ").trim();
    }

    private static void visible(View v, int id, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) visible(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    private static void all(View v, Class<?> type, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (type.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), type, out);
    }

    private static View first(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = first(((ViewGroup) v).getChildAt(i), type);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    private static View byText(View v, String text, boolean hint) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(norm(hint ? ((TextView) v).getHint() : ((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View hit = byText(g.getChildAt(i), text, hint);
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
        Toast latest = ShadowToast.getLatestToast();
        if (latest != null && latest != toast) System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        toast = latest;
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
