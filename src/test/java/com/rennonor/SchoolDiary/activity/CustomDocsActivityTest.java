/*
 * Before each test, writes four files under the app's external files directory: two PDFs with set
 * modification times, one of them in a notes sub-folder, plus an mp3 and a text file. Each test
 * resolves the picker's action through the package manager, builds CustomDocsActivity from that
 * intent with a tag_ids type, and waits for the list's adapter. It then lays the list out so its
 * rows are bound and can be read by position.
 */
package com.rennonor.SchoolDiary.activity;

import static com.rennonor.SchoolDiary.tasks.StandInTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.DocsDetails;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A notice's attachment picker (the app's doc picker action) lists the device's PDFs, newest first and in sub-folders
 * too, and hands back the picked ones; asked for audio, it lists the audio files only.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomDocsActivityTest {

    @Before
    public void files() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File older = new File(dir, "notes/term-plan.pdf");
        older.getParentFile().mkdirs();
        Files.write(older.toPath(), new byte[2048]);
        // 1,000,000 ms is older than menu.pdf's 2,000,000 ms, so menu.pdf is expected first; the
        // folder's own time is set to the same older value.
        older.setLastModified(1_000_000L);
        older.getParentFile().setLastModified(1_000_000L);
        Files.write(new File(dir, "menu.pdf").toPath(), new byte[10]);
        new File(dir, "menu.pdf").setLastModified(2_000_000L);
        Files.write(new File(dir, "song.mp3").toPath(), new byte[10]);
        // The text file is neither a PDF nor audio, so it never shows up; the mp3 is the only
        // audio.
        Files.write(new File(dir, "readme.txt").toPath(), new byte[10]);
    }

    /** Opens the picker as the notice screen asks for it. */
    private static CustomDocsActivity pick(String type) throws InterruptedException {
        Intent intent = new Intent("com.rennonor.ACTION_DOC_MULTIPLE_PICK").putExtra("tag_ids", type);
        // Resolving first checks that the manifest maps the action to this activity, as the notice
        // screen would reach it.
        assertEquals(CustomDocsActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        CustomDocsActivity a = Robolectric.buildActivity(CustomDocsActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerViewList);
        waitFor(() -> list.getAdapter() != null);
        // Without a measure and layout the RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition would give null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return a;
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtDocName)).getText().toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void thePickedPdfsGoBack() throws Exception {
        CustomDocsActivity a = pick("PDF");
        RecyclerView list = a.findViewById(R.id.recyclerViewList);
        // Two PDFs are expected, so the one in the sub-folder is found too.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("menu.pdf", name(list, 0));
        assertEquals("term-plan.pdf", name(list, 1));
        // Clicking the second row selects only term-plan.pdf before Done.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        a.findViewById(R.id.btnDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        List<DocsDetails> picked = (List<DocsDetails>) shadowOf(a).getResultIntent().getSerializableExtra("selected_array");
        assertEquals(1, picked.size());
        assertEquals("term-plan.pdf", picked.get(0).getFile().getName());
    }

    @Test
    public void audioListsTheAudioFilesOnly() throws Exception {
        RecyclerView list = pick("Audio").findViewById(R.id.recyclerViewList);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("song.mp3", name(list, 0));

        // turned: the system makes the picker's list again, still of the type it was asked for
        ActivityController<CustomDocsActivity> turned = Robolectric.buildActivity(CustomDocsActivity.class, pick("Audio").getIntent()).setup();
        // recreate destroys and rebuilds the activity from its intent, so the type must be read
        // again from tag_ids.
        turned.recreate();
        RecyclerView again = turned.get().findViewById(R.id.recyclerViewList);
        waitFor(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == 1);
    }
}
