/*
 * Reviews the observation held in the application object before it is published. `getAllData`
 * shows the attachments in a pager and calls `prepareDataToSend`, which copies the entry, its
 * streamed attachments, the contributed tracked entries and every rated learning-outcome and
 * effective-learning field into an `EYFSEntryAdd`, and also records the headings shown as
 * summaries. The update menu action rebuilds that payload and `sendDataToServer` posts it as JSON
 * through an `ObservationTask`. `addNewEntryListener` then either deletes the local observation
 * and opens the outstanding list, or shows a toast. Home and back both return to
 * `SelectEffectiveLearningActivity`.
 */
package com.rennonor.SchoolDiary.activity.observation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.adapter.EYFSAdapter;
import com.rennonor.SchoolDiary.async.ObservationTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.EYFSEntry;
import com.rennonor.SchoolDiary.pojo.EYFSEntryAdd;
import com.rennonor.SchoolDiary.pojo.ObservationHeader;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;
import com.rennonor.SchoolDiary.view.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class PublishEYFSActivity extends BaseActivity {
    private Context context;
    private RelativeLayout relativeImageView;
    private ProgressView progressView;
    private ViewPager viewPager;
    private CirclePageIndicator titleIndicator;
    private List<EYFSEntry.Attachment> attachmentList = new ArrayList<>();
    private EYFSEntry eyfsEntry;
    private TextView descriptionText, loText, elText, subHeading1, subHeading2, descriptionTag;
    private EYFSEntryAdd eyfsEntryAdd;
    private Button btnEdit;
    /**
     * Replaced with fresh lists by `prepareDataToSend` when the app-wide headers have entries;
     * `getAllData` shows their sizes.
     */
    private List<EYFSEntry.LearningOutcomeFields> learningOutcomeFields = new ArrayList<>();
    private List<EYFSEntry.EffectiveLearningFields> effectiveLearningFields = new ArrayList<>();
    private AppRennonor appRennonor;
    /**
     * Headings of rated fields, appended by `prepareDataToSend` and joined in `getAllData` for the
     * two subheadings.
     */
    private ArrayList<String> arrayListLo = new ArrayList<>();
    private ArrayList<String> arrayListEL = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.publish_observation_activity1);
        init();
    }

    private void init() {
        appRennonor = (AppRennonor) getApplicationContext();
        Toolbar toolbar = (Toolbar) findViewById(com.rennonor.R.id.toolbar);
        toolbar.setTitle(context.getResources().getString(R.string.publish_observation));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);

        relativeImageView = (RelativeLayout) findViewById(R.id.relativeImageView);
        progressView = (ProgressView) findViewById(com.rennonor.R.id.progressView);
        viewPager = (ViewPager) findViewById(R.id.pager);
        titleIndicator = (CirclePageIndicator) findViewById(R.id.titles);
        descriptionText = (TextView) findViewById(com.rennonor.R.id.descriptionText);
        loText = (TextView) findViewById(R.id.loText);
        elText = (TextView) findViewById(R.id.elText);
        btnEdit = (Button) findViewById(R.id.btnEdit);
        subHeading1 = (TextView) findViewById(R.id.subHeading1);
        subHeading2 = (TextView) findViewById(R.id.subHeading2);
        descriptionTag = (TextView) findViewById(R.id.descriptionTag);
        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        getAllData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @SuppressLint("SetTextI18n")
    public void getAllData() {
        eyfsEntry = appRennonor.eyfsEntry;
        attachmentList = eyfsEntry.getAttachments();
        // Only the first attachment is checked: the image area hides when there are none or the
        // first has no image path.
        if (attachmentList.isEmpty() || attachmentList.get(0).getImagePath() == null) {
            relativeImageView.setVisibility(View.GONE);
        } else {
            relativeImageView.setVisibility(View.VISIBLE);
        }
        setUpViewPager();
        // Must run before the counts below, because it fills the two field lists they measure.
        prepareDataToSend();
        String text = eyfsEntry.getDescription();
        descriptionText.setText(text);

        // With three rated outcome fields the label reads "3 " + the learning-outcomes string + "
        // selected".
        int sizeLo = learningOutcomeFields.size();
        int sizeEl = effectiveLearningFields.size();
        loText.setText(sizeLo + " " + getResources().getString(R.string.learning_outcomes) + " selected");
        elText.setText(sizeEl + " " + getResources().getString(R.string.effective_learning) + " selected");

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PublishEYFSActivity.this, CreateEYFSActivity.class);
                // If `CreateEYFSActivity` is already in the task, the screens above it are cleared
                // and that instance receives the intent instead of a new one starting.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        // These locals shadow the `loText`/`elText` fields, which is why the font calls below use
        // `this.loText` and `this.elText`.
        String loText = "";
        String elText = "";
        // Joins with a trailing comma, e.g. ["A", "B"] becomes "A,B,"; the helpers below only test
        // for contained phrases, so the separator does not matter.
        for (String string : arrayListEL) {
            elText += string + ",";
        }
        for (String string : arrayListLo) {
            loText += string + ",";
        }
        Logger.logger("EL:+", "HHHH+" + elText);
        Logger.logger("LO:+", "HHHH+" + loText);
        subHeading2.setText(sortedListEL(elText));
        subHeading1.setText(IOUtils.sortedList(loText));
        FontUtils.setFont(context, this.loText, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, this.elText, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, subHeading1, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, descriptionText, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, subHeading2, FontUtils.MYRIADPRO_REGULAR, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, descriptionTag, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);

    }

    public void setUpViewPager() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // The pager takes the screen height divided by 2.7, truncated: 1920 px gives 711.
        params.height = (int) (height / 2.7);
        viewPager.requestLayout();
        EYFSAdapter mAdapter = new EYFSAdapter(PublishEYFSActivity.this, attachmentList, false);
        viewPager.setAdapter(mAdapter);
        titleIndicator.setViewPager(viewPager);
        titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    public void sendDataToServer() {
        progressView.start();
        progressView.setVisibility(View.VISIBLE);
        // The id is zeroed only in the serialized payload; the shared entry keeps its id for the
        // local delete on success.
        eyfsEntryAdd.setEntryId(0L);
        String json = new Gson().toJson(eyfsEntryAdd);
        // The result comes back through `addNewEntryListener`; on success the progress view is
        // left running because the activity finishes.
        TaskExecutor.execute(new ObservationTask.AddNewEntry(context, addNewEntryListener, json, false, loggedInUserId));
    }

    CustomListener.StringListener addNewEntryListener = new CustomListener.StringListener() {
        @Override
        public void onSuccess(String value, long entryId) {
            // Removes the locally stored copy by the entry's own id, not the 0 that was sent.
            db.deleteObservation(eyfsEntry.getEntryId());
            Toast.makeText(context, context.getResources().getString(R.string.observation_saved_successfully), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(context, PendingOutstandingObservationActivity.class);
            intent.putExtra("tag_ids", "time_table");
            startActivity(intent);
            finish();
        }

        @Override
        public void onError(String errorMessage) {
            // A null message falls back to the generic no-data string; both error paths stop the
            // progress view so the user can retry.
            if (errorMessage != null) {
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.msg_no_data_found, Toast.LENGTH_SHORT).show();
            }
            progressView.stop();
            progressView.setVisibility(View.GONE);
        }

        @Override
        public void onUnauthorized() {
            Toast.makeText(context, getResources().getString(R.string.unauthorized_access), Toast.LENGTH_SHORT).show();
            progressView.stop();
            progressView.setVisibility(View.GONE);
        }
    };

    /**
     * Reads the app-wide `eyfsEntry`, `contributesList` and `headersTemp`. It also writes tracked
     * entries and rated fields back into the shared entry, so the same selections are seen
     * elsewhere.
     */
    public void prepareDataToSend() {
        List<EYFSEntry> contributesList;
        eyfsEntry = appRennonor.eyfsEntry;
        eyfsEntryAdd = new EYFSEntryAdd();
        contributesList = appRennonor.contributesList;
        List<EYFSEntry.TrackedEntries> trackedEntriesList = new ArrayList<>();
        Log.e("HHHH", "UUUU " + eyfsEntry.isCompleted());
        eyfsEntryAdd.setCompleted(eyfsEntry.isCompleted());
        eyfsEntryAdd.setDate(eyfsEntry.getDate());
        eyfsEntryAdd.setDescription(eyfsEntry.getDescription());
        eyfsEntryAdd.setNextStep(eyfsEntry.getNextStep());

        eyfsEntryAdd.setTrackNextStep(eyfsEntry.isTrackNextStep());
        eyfsEntryAdd.setChildId(eyfsEntry.getChildId());
        eyfsEntryAdd.setEntryId(eyfsEntry.getEntryId());
        // Attachments without a stream are skipped and keys are left null; with no attachments the
        // payload's list is never set.
        if (eyfsEntry.getAttachments().size() > 0) {
            List<EYFSEntryAdd.Attachments> addList = new ArrayList<>();
            for (EYFSEntry.Attachment attachment : eyfsEntry.getAttachments()) {
                EYFSEntryAdd.Attachments attachmentsAdd = new EYFSEntryAdd.Attachments();
                EYFSEntryAdd.Attachments.MediaData mediaData = new EYFSEntryAdd.Attachments.MediaData();

                mediaData.setFileName(attachment.getFileName());
                mediaData.setMimeType(attachment.getMimeType());
                attachmentsAdd.setKey(null);
                if (attachment.getStream() != null) {
                    mediaData.setStream(attachment.getStream());
                    attachmentsAdd.setMedia(mediaData);
                    addList.add(attachmentsAdd);
                }
            }
            eyfsEntryAdd.setAttachments(addList);
        }
        // Tracked entries are set only for a non-null, non-empty contributions list, each carrying
        // just its id and completed flag.
        if (contributesList != null) {
            if (contributesList.size() > 0) {
                for (EYFSEntry eyfsEntry1 : contributesList) {
                    EYFSEntry.TrackedEntries trackedEntries = new EYFSEntry.TrackedEntries();
                    trackedEntries.setEntryId(eyfsEntry1.getEntryId());
                    trackedEntries.setCompleted(eyfsEntry1.isCompleted());
                    trackedEntriesList.add(trackedEntries);
                }
                eyfsEntryAdd.setTrackedEntries(trackedEntriesList);
                eyfsEntry.setTrackedEntries(trackedEntriesList);
            }
        }

        if (appRennonor.headersTemp.getLearningOutcomeHeaders() != null && appRennonor.headersTemp.getLearningOutcomeHeaders().size() > 0) {
            learningOutcomeFields = new ArrayList<>();
            for (ObservationHeader.LearningOutcomeHeaders learningOutcomeHeaders : appRennonor.headersTemp.getLearningOutcomeHeaders()) {
                for (ObservationHeader.FieldsGroup fieldsGroup : learningOutcomeHeaders.getFieldsGroup()) {
                    for (ObservationHeader.Fields fields : fieldsGroup.getFields()) {
                        // Unrated fields are left out. When several flags are set, red wins over
                        // amber and amber over green, so a field flagged amber and green is sent
                        // as "amber".
                        if (fields.isButtonRed() || fields.isButtonAmber() || fields.isButtonGreen()) {
                            EYFSEntry.LearningOutcomeFields outcomeFields = new EYFSEntry.LearningOutcomeFields();
                            outcomeFields.setFieldId(fields.getId());
                            if (fields.isButtonRed()) {
                                outcomeFields.setRating("red");
                            } else if (fields.isButtonAmber()) {
                                outcomeFields.setRating("amber");
                            } else if (fields.isButtonGreen()) {
                                outcomeFields.setRating("green");
                            }
                            String headerText = fields.getHeading();
                            arrayListLo.add(headerText);
                            learningOutcomeFields.add(outcomeFields);
                        }
                    }
                }
            }
            eyfsEntryAdd.setLearningOutcomeFields(learningOutcomeFields);
            eyfsEntry.setLearningOutcomeFields(learningOutcomeFields);
        } else {
            eyfsEntryAdd.setLearningOutcomeFields(learningOutcomeFields);
        }

        if (appRennonor.headersTemp.getEffectiveLearningHeaders() != null && appRennonor.headersTemp.getEffectiveLearningHeaders().size() > 0) {
            effectiveLearningFields = new ArrayList<>();
            for (ObservationHeader.EffectiveLearningHeaders effectiveLearningHeaders : appRennonor.headersTemp.getEffectiveLearningHeaders()) {
                for (ObservationHeader.Fields fields : effectiveLearningHeaders.getFields()) {
                    // The same rating rule as for learning outcomes, but the fields sit directly
                    // under each header with no field groups.
                    if (fields.isButtonRed() || fields.isButtonAmber() || fields.isButtonGreen()) {
                        EYFSEntry.EffectiveLearningFields outcomeFields = new EYFSEntry.EffectiveLearningFields();
                        outcomeFields.setFieldId(fields.getId());
                        if (fields.isButtonRed()) {
                            outcomeFields.setRating("red");
                        } else if (fields.isButtonAmber()) {
                            outcomeFields.setRating("amber");
                        } else if (fields.isButtonGreen()) {
                            outcomeFields.setRating("green");
                        }
                        String headerText = fields.getHeading();
                        arrayListEL.add(headerText);
                        effectiveLearningFields.add(outcomeFields);
                    }
                }
            }
            eyfsEntryAdd.setEffectiveLearningFields(effectiveLearningFields);
            eyfsEntry.setEffectiveLearningFields(effectiveLearningFields);
        }
    }

    /**
     * Unlike the outstanding list, the update item stays visible here because it triggers
     * publishing.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        appRennonor = (AppRennonor) getApplicationContext();
        inflater.inflate(R.menu.menu_observation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_update:
                // The payload is rebuilt from the current app-wide state immediately before it is
                // sent.
                prepareDataToSend();
                sendDataToServer();
                break;
            case android.R.id.home:
                Intent intent = new Intent(this, SelectEffectiveLearningActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs, then the selection screen is brought forward with the
        // same clear-top flags as the home button.
        super.onBackPressed();
        Intent intent = new Intent(this, SelectEffectiveLearningActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }


    /**
     * Tests three fixed phrases, which must match exactly, including case and the en dash. It
     * emits them in this fixed order, one per line, with the last word capitalised. For example,
     * "Playing and exploring – engagement,Active learning – motivation," gives "Active learning –
     * Motivation\nPlaying and exploring – Engagement\n". Null or empty input gives "".
     */
    public String sortedListEL(String text) {
        String title = "";
        if (text != null && text.length() != 0) {
            if (text.contains("Active learning – motivation")) {
                title = title + "Active learning – Motivation" + "\n";
            }
            if (text.contains("Playing and exploring – engagement")) {
                title = title + "Playing and exploring – Engagement" + "\n";
            }
            if (text.contains("Creating and thinking critically – thinking")) {
                title = title + "Creating and thinking critically – Thinking" + "\n";
            }
            System.out.println(title);
        }
        return title;
    }

    /**
     * Matches the same phrases, keeps their case, and joins them with ", " inside brackets; null
     * input or no match gives "()".
     */
    public String sortedListEL1(String text) {
        String title = "";
        if (text != null) {
            if (text.contains("Active learning – motivation")) {
                title = title + "Active learning – motivation" + ", ";
            }
            if (text.contains("Playing and exploring – engagement")) {
                title = title + "Playing and exploring – engagement" + ", ";
            }
            if (text.contains("Creating and thinking critically – thinking")) {
                title = title + "Creating and thinking critically – thinking" + ", ";
            }

            // A trailing space means at least one phrase matched, so the last two characters, the
            // final ", ", are dropped.
            if (title.endsWith(" ")) {
                title = title.substring(0, title.length() - 2);
            }

            System.out.println("(" + title + ")");
        }
        return "(" + title + ")";
    }

    /**
     * Looks for area prefixes ending in a colon and lists the matches in a fixed order, then
     * expands each abbreviation. For example, "Maths: counting, PSED: sharing," gives "(Personal,
     * Social and Emotional Development, Mathematics)".
     */
    public String sortedListLO1(String text) {
        String title = "";
        if (text.contains("PSED:")) {
            title = title + "PSED" + ", ";
        }
        if (text.contains("C&L:")) {
            title = title + "C&L" + ", ";
        }
        if (text.contains("PD:")) {
            title = title + "PD" + ", ";
        }
        if (text.contains("Maths:")) {
            title = title + "Maths" + ", ";
        }
        if (text.contains("Lit:")) {
            title = title + "Lit" + ", ";
        }
        if (text.contains("The World:")) {
            title = title + "The World" + ", ";
        }
        if (text.contains("EAD:")) {
            title = title + "EAD" + ", ";
        }

        // Drops the final ", " only when something matched; with no match the result is "()".
        if (title.endsWith(" ")) {
            title = title.substring(0, title.length() - 2);
        }
        return ("(" + title + ")").replace("PSED", "Personal, Social and Emotional Development").replace("C&L", "Communication and Language").replace("PD", "Physical Development").replace("Lit", "Literacy").replace("Maths", "Mathematics").replace("The World", "Understanding the World").replace("EAD", "Expressive Arts and Design");
    }
}
