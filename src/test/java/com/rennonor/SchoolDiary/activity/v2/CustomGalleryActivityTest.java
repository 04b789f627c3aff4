/*
 * Exercises CustomGalleryActivity and ImagePreviewActivity under Robolectric. Small PNG files are
 * written to external storage, and MediaStoreStandIn lists them as a content provider registered
 * under the "media" authority. The static helpers are chained by the tests: onDevice writes the
 * pictures, open turns the caller's started intent into a picker, tap clicks grid positions,
 * preview presses Done and builds the preview, removeShown presses remove on the shown page, back
 * returns the preview's answer to the picker, and answer returns the picker's answer to the
 * caller. Each activity is built on its own, so every result is passed by hand with receiveResult.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static com.rennonor.SchoolDiary.tasks.StandInTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The image picker that the attach buttons open (the app's multiple pick action): the device's pictures by folder,
 * picks kept across its folders and across the preview (adding more, leaving it), and the preview's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomGalleryActivityTest extends StandInTest {

    /** The device's media store: the pictures of {@link #onDevice}, in that order (newest first). */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Shared static state: onDevice clears and refills it, and every query returns it whatever
         * the URI, selection or sort order, with one row per path in insertion order.
         */
        static final List<String> paths = new ArrayList<>();

        /**
         * Returning true reports the provider as loaded.
         */
        public boolean onCreate() { return true; }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes the caller's projection but each row holds one value, so it can
            // only answer queries that ask for a single column, the path.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) cursor.addRow(new Object[]{path});
            return cursor;
        }

        /**
         * Only query carries data; the type and write methods return null or 0.
         */
        public String getType(Uri uri) { return null; }

        public Uri insert(Uri uri, ContentValues values) { return null; }

        public int delete(Uri uri, String selection, String[] args) { return 0; }

        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Pictures (small PNGs) at these paths under the device's storage, newest first, known to the media store. */
    public static List<File> onDevice(String... names) throws Exception {
        // Clearing first makes each call replace the device's picture set instead of adding to it.
        MediaStoreStandIn.paths.clear();
        List<File> files = new ArrayList<>();
        for (String name : names) {
            File file = new File(Environment.getExternalStorageDirectory(), name);
            // Parent folders such as DCIM/Camera are created so that the picture has a folder to
            // be grouped under.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Each file is a real 40x30 PNG, so it can be decoded when the picker or the
                // preview shows it.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            files.add(file);
            MediaStoreStandIn.paths.add(file.getPath());
        }
        // Registers the provider under "media", the authority that MediaStore URIs use, so the
        // app's media queries reach the list above.
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media");
        return files;
    }

    /** The picker a screen started (its next started activity), open on the device's folders. */
    public static CustomGalleryActivity open(Activity caller) {
        // The caller's implicit intent is resolved through the package manager to confirm that it
        // maps to CustomGalleryActivity. It is then copied, so the picker gets an intent of its
        // own.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(CustomGalleryActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(CustomGalleryActivity.class, new Intent(intent)).setup().get();
    }

    /** Taps the item at each position of the picker's grid (a folder, then its pictures). */
    public static void tap(CustomGalleryActivity gallery, int... positions) {
        GridView grid = gallery.findViewById(R.id.gridGallery);
        // The view passed is null and the position doubles as the id. Positions refer to whatever
        // the grid shows at that moment, so tap(g, 0, 1) opens the first folder and then picks its
        // second picture.
        for (int position : positions) grid.performItemClick(null, position, position);
    }

    /** Done: the picks' preview, once its images are ready. */
    public static ImagePreviewActivity preview(CustomGalleryActivity gallery) throws InterruptedException {
        // Done is the action_update item. Pressing it must start the preview, whose intent is then
        // built into a visible activity.
        shadowOf(gallery).clickMenuItem(R.id.action_update);
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().visible().get();
        ViewPager pager = preview.findViewById(R.id.pager);
        // The pager's adapter is set only later, so the helper waits for it before any page is
        // read.
        waitFor(() -> pager.getAdapter() != null);
        return preview;
    }

    /** The preview's remove button on the shown page. */
    public static void removeShown(ImagePreviewActivity preview) {
        ViewPager pager = preview.findViewById(R.id.pager);
        // The pager is measured and laid out at a fixed 1080x1500 so its pages get positions. The
        // shown page is the child whose left edge equals the pager's scroll offset.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1500);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                page.findViewById(R.id.btnRemove).performClick();
                return;
            }
        }
        // If no child sits at the scroll offset, no page is shown and the test fails.
        throw new AssertionError("no page shown");
    }

    /** Hands the preview's answer back to the picker. */
    public static void back(ImagePreviewActivity preview, CustomGalleryActivity gallery) {
        // The preview must have finished. Its own intent, result code and data are delivered to
        // the picker as the answer to that request.
        assertTrue(preview.isFinishing());
        shadowOf(gallery).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
    }

    /** Hands the picker's answer back to the screen that asked (by the implicit intent it started). */
    public static void answer(CustomGalleryActivity gallery, Activity caller) {
        assertTrue(gallery.isFinishing());
        // The caller started an implicit intent. Clearing the component on a copy of the picker's
        // intent makes it match that intent again, so the caller's pending request is found.
        shadowOf(caller).receiveResult(new Intent(gallery.getIntent()).setComponent(null), shadowOf(gallery).getResultCode(),
                shadowOf(gallery).getResultIntent());
    }

    /**
     * The three files written in pictures(), in the order given: swing, slide, sandpit.
     */
    private List<File> pictures;
    private TestCaller caller;

    /** A screen that asks for pictures as the attach buttons do. */
    public static class TestCaller extends Activity {
    }

    @Before
    public void pictures() throws Exception {
        // Signs in user 201 with Family.MIRA's data and grants both storage permissions before any
        // picker opens.
        Family.signedIn(201, "user", Family.MIRA);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Two pictures go in DCIM/Camera and one in Pictures/School, so the folder view shows two
        // folders, with Camera holding 2.
        pictures = onDevice("DCIM/Camera/swing.png", "Pictures/School/slide.png", "DCIM/Camera/sandpit.png");
        caller = Robolectric.buildActivity(TestCaller.class).setup().get();
    }

    private CustomGalleryActivity pick(boolean needText, String text) {
        // Starts the pick the way the attach buttons do, with request code 6. With NEEDTEXT true,
        // the preview shows a caption box that starts with the tag_ids text.
        caller.startActivityForResult(new Intent("com.rennonor.ACTION_MULTIPLE_PICK").putExtra("NEEDTEXT", needText)
                .putExtra("tag_ids", text), 6);
        return open(caller);
    }

    private static int count(CustomGalleryActivity gallery) {
        return ((GridView) gallery.findViewById(R.id.gridGallery)).getAdapter().getCount();
    }

    @Test
    public void picturesAreShownByFolderAndBackLeavesAFolder() {
        CustomGalleryActivity gallery = pick(false, "photo");
        GridView grid = gallery.findViewById(R.id.gridGallery);
        // The top level lists folders, not pictures: two folders for the three files.
        assertEquals(2, grid.getAdapter().getCount());
        View camera = grid.getAdapter().getView(0, null, grid);
        assertEquals("Camera", ((TextView) camera.findViewById(com.rennonor.R.id.title)).getText().toString());
        assertEquals("2", ((TextView) camera.findViewById(R.id.folderDetails)).getText().toString());
        // Opening Camera shows its two pictures. The first Back returns to the folders without
        // finishing, and only the second Back finishes, with RESULT_CANCELED.
        tap(gallery, 0);
        assertEquals(2, count(gallery));
        gallery.onBackPressed();
        assertFalse(gallery.isFinishing());
        assertEquals(2, count(gallery));
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).getResultCode());
    }

    @Test
    public void picksFromTwoFoldersAreSentWithTheCaption() throws Exception {
        CustomGalleryActivity gallery = pick(true, "Sports day");
        // Opens folder 0 (Camera) and picks position 1, returns to the folders, then opens folder
        // 1 (School) and picks position 0: two picks from two folders.
        tap(gallery, 0, 1);
        gallery.onBackPressed();
        tap(gallery, 1, 0);
        ImagePreviewActivity preview = preview(gallery);
        // The title counts the shown page out of all picks, here 1 of 2, and the caption box shows
        // the tag_ids text.
        assertEquals("1 of 2", preview.getTitle().toString());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.editText).getVisibility());
        assertEquals("Sports day", ((TextView) preview.findViewById(R.id.editText)).getText().toString());
        // the picks' strip, with a tile to add more
        assertEquals(3, ((GridView) preview.findViewById(R.id.gallery)).getAdapter().getCount());
        ((TextView) preview.findViewById(R.id.editText)).setText("Sports day!");
        // Done after editing the caption: the preview finishes, and once its answer is handed back
        // the picker finishes too, with TEXT holding the edited caption and all_path holding the
        // picks.
        shadowOf(preview).clickMenuItem(R.id.action_update);
        back(preview, gallery);
        assertTrue(gallery.isFinishing());
        Intent sent = shadowOf(gallery).getResultIntent();
        assertEquals("Sports day!", sent.getStringExtra("TEXT"));
        ArrayList<String> paths = sent.getStringArrayListExtra("all_path");
        assertEquals(2, paths.size());
        // The two paths differ, and each one exists in a School Diary Images folder, so the picker
        // returns files there rather than the device's own paths.
        assertFalse(paths.get(0).equals(paths.get(1)));
        for (String path : paths) assertTrue(path, new File(path).exists() && path.contains("School Diary Images"));
    }

    @Test
    public void addingMoreKeepsThePicksButTheRemovedOne() throws Exception {
        CustomGalleryActivity gallery = pick(false, "photo");
        // Opens Camera and picks positions 0 and 1, which are both of its pictures.
        tap(gallery, 0, 0, 1);
        ImagePreviewActivity preview = preview(gallery);
        // Removing the shown first page drops one pick, so the strip holds one pick plus the add
        // tile, which makes 2.
        removeShown(preview);
        GridView strip = preview.findViewById(R.id.gallery);
        assertEquals(2, strip.getAdapter().getCount());
        // Position 1 is now the add tile. Clicking it closes the preview with an answer that
        // leaves the picker open for more picks.
        strip.performItemClick(null, 1, 1);
        back(preview, gallery);
        assertFalse(gallery.isFinishing());
        // The picker is at its folder list again, so 1 then 0 opens School and picks its only
        // picture.
        tap(gallery, 1, 0);
        preview = preview(gallery);
        // sandpit (the second picked in the camera folder) and slide; swing was removed
        String previewed = preview.getIntent().getStringExtra("selected_array");
        assertTrue(previewed, previewed.contains(pictures.get(2).getPath()) && previewed.contains(pictures.get(1).getPath())
                && !previewed.contains(pictures.get(0).getPath()));
        shadowOf(preview).clickMenuItem(R.id.action_update);
        back(preview, gallery);
        // The final answer holds the two remaining picks.
        assertEquals(2, shadowOf(gallery).getResultIntent().getStringArrayListExtra("all_path").size());
    }

    @Test
    public void leavingThePreviewKeepsThePicksAndNothingIsPreviewedWithoutOne() throws Exception {
        CustomGalleryActivity gallery = pick(false, "photo");
        // Done with nothing picked starts no preview.
        shadowOf(gallery).clickMenuItem(R.id.action_update);
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // Picks Camera's first picture, then leaves the preview through Up (android.R.id.home).
        // The picker stays open and keeps the pick, so a second Done shows 1 of 1.
        tap(gallery, 0, 0);
        ImagePreviewActivity preview = preview(gallery);
        shadowOf(preview).clickMenuItem(android.R.id.home);
        back(preview, gallery);
        assertFalse(gallery.isFinishing());
        preview = preview(gallery);
        assertEquals("1 of 1", preview.getTitle().toString());
    }

    @Test
    public void withoutAConnectionNothingIsSent() throws Exception {
        CustomGalleryActivity gallery = pick(false, "photo");
        tap(gallery, 0, 0);
        ImagePreviewActivity preview = preview(gallery);
        // With no active network, the connectivity check fails. Done then only shows the toast and
        // the preview stays open.
        shadowOf((ConnectivityManager) preview.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(preview).clickMenuItem(R.id.action_update);
        assertFalse(preview.isFinishing());
        assertEquals(preview.getString(R.string.internet_connection_is_not_working), ShadowToast.getTextOfLatestToast());
    }
}
