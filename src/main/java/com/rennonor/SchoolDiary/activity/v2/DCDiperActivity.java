/*
 * Builds the day's diaper or cloth rows from the child's stored field entries, grouped by
 * correlation id, and turns the edited rows back into field entries for DCEntryActivity to post.
 * isDiper is chosen from the "WhichScreen" extra in onCreate and decides the header key and which
 * field keys are read and written, so getHeaderKey and getFields depend on onCreate having run.
 * The items list is shared by the adapter, the "add more" footer and getFields.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.adapter.DCDiperAdapter;
import com.rennonor.SchoolDiary.daycare.DaycareInfo;
import com.rennonor.SchoolDiary.pojo.DiperCloth;
import com.rennonor.SchoolDiary.pojo.FieldEntry;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.IOUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The child's diaper changes of the day (extra "WhichScreen" = "Diaper": time, reason, diaper used) or cloth
 * changes ("Cloth": time), one row each (DCDiperAdapter); "add more" adds a row.
 */
public class DCDiperActivity extends DCEntryActivity {
    private boolean isDiper;
    private ArrayList<DiperCloth> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.dc_diper_activity);
        // Any other value, or no extra at all, gives the cloth screen.
        isDiper = "Diaper".equals(getIntent().getStringExtra("WhichScreen"));
        Common.INSTANCE.showActionBar(this, getResources().getString(isDiper ? R.string.HEADER_DIAPER : R.string.HEADER_CLOTH), null);
        TextView tvUsed = findViewById(R.id.tvUsed);
        ListView listView = findViewById(R.id.listDiper);
        int used = 0;
        HashMap<Integer, ArrayList<FieldEntry>> stored = IOUtils.getHashMapWithCorrelationID(
                db.getAllFieldEntries(childId, getHeaderKey(), DateUtils.getDaycareDate(dateTime)));
        // The TreeMap orders the rows by correlation id, e.g. stored ids 3, 1, 2 give rows in the
        // order 1, 2, 3.
        for (Map.Entry<Integer, ArrayList<FieldEntry>> row : new TreeMap<>(stored).entrySet()) {
            DiperCloth item = new DiperCloth();
            item.setCorrelationId(row.getKey());
            for (FieldEntry entry : row.getValue()) {
                if (entry.getKey().equals(isDiper ? DaycareInfo.FIELD_DIAPER_TIME_KEY : DaycareInfo.FIELD_CLOTH_TIME_KEY)) item.setTime(entry.getValue());
                if (entry.getKey().equals(isDiper ? DaycareInfo.FIELD_DIAPER_REASON_KEY : DaycareInfo.FIELD_CLOTH_REASON_KEY)) item.setReason(entry.getValue());
                if (entry.getKey().equals(DaycareInfo.FIELD_IS_DIAPER_USED_KEY)) item.setDiperUsed(entry.getValue());
            }
            // Counts rows whose diaper-used value is "yes" in any letter case; the count goes to
            // the label and to the adapter.
            if ("yes".equalsIgnoreCase(item.getDiperUsed())) used++;
            items.add(item);
        }
        // A day with nothing stored still gets one editable row.
        if (items.isEmpty()) items.add(newItem());
        tvUsed.setText(used + " " + getResources().getString(R.string.diaper_used));
        final DCDiperAdapter adapter = new DCDiperAdapter(this, R.layout.dc_diper_adapter, items, isDiper, used, tvUsed);
        TextView addMore = new TextView(this);
        addMore.setText(R.string.add_more);
        addMore.setPadding(30, 30, 30, 30);
        addMore.setOnClickListener(v -> {
            items.add(newItem());
            adapter.notifyDataSetChanged();
        });
        listView.addFooterView(addMore);
        listView.setAdapter(adapter);
    }

    /**
     * A fresh row stamped with the current time in 12-hour form and marked as no diaper used, so
     * it adds nothing to the used count.
     */
    private DiperCloth newItem() {
        DiperCloth item = new DiperCloth();
        Calendar now = Calendar.getInstance();
        item.setTime(DateUtils.format24TO12(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)));
        item.setIsDiper(isDiper);
        item.setDiperUsed("No");
        return item;
    }

    @Override
    protected String getHeaderKey() {
        return isDiper ? DaycareInfo.HEADER_DIAPER_KEY : DaycareInfo.HEADER_CLOTH_KEY;
    }

    @Override
    protected ArrayList<FieldEntry> getFields() {
        ArrayList<FieldEntry> fields = new ArrayList<>();
        // Correlation ids are renumbered from the list position, so the first row always goes out
        // as 1, whatever id it was loaded with.
        for (int i = 0; i < items.size(); i++) {
            DiperCloth item = items.get(i);
            fields.add(FieldEntry.getField(isDiper ? DaycareInfo.FIELD_DIAPER_TIME_KEY : DaycareInfo.FIELD_CLOTH_TIME_KEY, item.getTime(), childId, i + 1, dateTime));
            // A row without a reason sends no reason field.
            if (item.getReason() != null) {
                fields.add(FieldEntry.getField(isDiper ? DaycareInfo.FIELD_DIAPER_REASON_KEY : DaycareInfo.FIELD_CLOTH_REASON_KEY, item.getReason(), childId, i + 1, dateTime));
            }
            // Only diaper rows carry the diaper-used field.
            if (isDiper) fields.add(FieldEntry.getField(DaycareInfo.FIELD_IS_DIAPER_USED_KEY, item.getDiperUsed(), childId, i + 1, dateTime));
        }
        return fields;
    }
}
