/*
 * Turns one day's care record into a single HTML page. getReport asks one private builder per
 * section for a fragment and joins the fragments in a fixed order between constant head and tail
 * strings. Each builder reads its section's FieldEntry list, picks values by fixed field keys,
 * escapes them through encode, and wraps them in a bordered div that usually holds a table.
 * Repeating sections group entries with IOUtils.getHashMapWithCorrelationID and print one row per
 * group in ascending key order, while check-in and check-out line up same-key entries by position.
 * Several labels come from UserPreferenceManager for the logged-in user, and an exception inside a
 * builder turns that section into an empty string.
 */
package com.rennonor.SchoolDiary.daycare;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.pojo.DayCareBase;
import com.rennonor.SchoolDiary.pojo.DayCareFood;
import com.rennonor.SchoolDiary.pojo.DiperCloth;
import com.rennonor.SchoolDiary.pojo.FieldEntry;
import com.rennonor.SchoolDiary.pojo.MediNap;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

/**
 * Holds no instance state, only the four markup constants, so one instance can build any number of
 * reports. Every builder works from its arguments plus the preferences of the logged-in user,
 * which are fetched through static calls.
 */
public class Report {
    /**
     * Opens the document and the body. The body background is transparent, so the only fills on
     * the page are the ones the div rule in HEAD or HEAD_FOR_OLDER gives each section box.
     */
    private static final String START = "<!DOCTYPE html><html><body style='background-color:transparent;'>";
    /**
     * Style rule used from API level 11 (Honeycomb) on. Every div, which means every section box
     * opened by getHeaderName, spans up to the full width with a white fill, 5px padding and a 5px
     * light-grey border.
     */
    private static final String HEAD = "<head><style>div {max-width:100%; background-color: white; padding: 5px; border: 5px solid #D3D3D3; margin: 0px;}</style></head>";
    /**
     * Same div rule as HEAD except that the fill is an opaque rgba colour instead of the white
     * keyword. getReport picks it only on devices below Honeycomb.
     */
    private static final String HEAD_FOR_OLDER = "<head><style>div {max-width:100%; background-color: rgba(240,240,250,1.0); padding: 5px; border: 5px solid #D3D3D3; margin: 0px;}</style></head>";
    /**
     * Closes the body and html elements opened by START. getReport appends it after the last
     * section fragment.
     */
    private static final String END = "</body></html>";

    /**
     * Builds the page by concatenating START, one style block, the nineteen section fragments and
     * END. The record must be non-null: its getters are called outside any try block, so a null
     * record throws to the caller. A null header or a failing section only yields an empty
     * fragment. Context is used solely to look up the string resources that title each section.
     */
    public String getReport(DayCareBase object, Context context) {
        String html = null;
        html = START;

        // Picks the style block by the runtime API level. Only the div fill colour differs between
        // the two, so any other layout change has to be made in both HEAD and HEAD_FOR_OLDER to
        // keep devices consistent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            html = html +  HEAD;
        } else {
            html = html +   HEAD_FOR_OLDER;
        }
        // Section order on the page is exactly this call order; for example, the note comes before
        // the mood even though getMoods is declared earlier. Each builder returns either an empty
        // string or a fragment that opens and closes its own div. Sections can therefore be
        // reordered or added here without touching the others, as long as they stay before END.
        html = html +  getCheckIn(object.getCheckIn(),context)
                +  getCheckOut(object.getCheckOut(),context)
                +  getWater(object.getWater(),context)
                +  getMilk(object.getMilk(),context)
                +  getJuice(object.getJuice(),context)
                +  getSoup(object.getSoup(),context)
                +  getBreakfast(object.getBreakfast(),context)
                +  getLunch(object.getLunch(),context)
                +  getDinner(object.getDinner(),context)
                +  getSnacksAm(object.getSnacksAM(),context)
                +  getSnacksPm(object.getSnacksPM(),context)
                +  getDiaper(object.getDiaper(),context)
                +  getClothNew(object.getCloth(),context)
                +  getAccident(object.getAccident(),context)
                +  getMedicationNew(object.getMedication(),context)
                +  getNapNew(object.getNap(),context)
                +  getLearned(object.getWhatILearned(),context)
                +  getRequest(object.getRequest(),context)
                +  getMoods(object.getMoods(),context)
                +  END;
        // Even when every section is empty, the result is still a complete shell made of START,
        // one style block and END, never null.
        return html;
    }

    /**
     * Opens the section box with a bold title and two line breaks but leaves the div open. Every
     * caller must append a matching closing div, which each builder does in its final statement;
     * otherwise later sections would nest inside this one.
     */
    private String getHeaderName(String title) {
        return "<div><strong> "+title+" </strong></br><br>";
    }

    /**
     * Indexes single-valued fields by key for the sections that read at most one value per key.
     * When a key repeats, the later entry replaces the earlier one, so with entries A then B under
     * the same key only B is read. The list must be non-null; every caller checks getFields()
     * before calling.
     */
    public HashMap<String, FieldEntry> getMappedFields(ArrayList<FieldEntry> fieldList) {
        HashMap<String, FieldEntry> hashMap = new HashMap<>();

        for (FieldEntry entry : fieldList) {
            hashMap.put(entry.getKey(), entry);
        }

        return hashMap;
    }

    /**
     * Groups entries by key while keeping their input order, so position i in each group lines up
     * across keys. For example, entries k1=a, k2=b, k1=c give {k1:[a,c], k2:[b]}. getCheckIn turns
     * such a map into two rows, the second with an empty k2 cell.
     */
    public HashMap<String, ArrayList<FieldEntry>> getMultiMappedFields(ArrayList<FieldEntry> fieldList) {
        HashMap<String, ArrayList<FieldEntry>> hashMap = new HashMap<>();

        for (FieldEntry entry : fieldList) {
            // A key seen before gets the entry appended to its existing list, and a new key starts
            // a one-element list. The map itself iterates in no defined order, but each list keeps
            // its input order.
            if(hashMap.containsKey(entry.getKey())) {
                hashMap.get(entry.getKey()).add(entry);
            }
            else {
                ArrayList<FieldEntry> list = new ArrayList<>();
                list.add(entry);
                hashMap.put(entry.getKey(), list);
            }

        }

        return hashMap;
    }

    // type selects the unit suffix appended to the value
    private String getValue(HashMap<String, FieldEntry> hashMap, String key, String type) {
        // Starts as a single space, so a key absent from the map prints as a blank rather than as
        // nothing. getAccident trims this back to empty for its third field.
        String value = " ";

        FieldEntry entry = hashMap.get(key);

        // A present entry is escaped first and then given a suffix chosen by type. Value 200 with
        // type 301fd1 becomes 200 ml, and value 2 with 542dbe becomes 2 serve. Any other type,
        // such as the cfe767 passed by getAccident, returns the escaped value alone. A null entry
        // value returns null for the plain type and 'null ml' or 'null serve' for the others,
        // because encode passes null through and concatenation prints it as that word.
        if(entry != null) {
            if(type.equals("542dbe"))
                value = encode(entry.getValue())+" serve";
            else if(type.equals("301fd1"))
                value = encode(entry.getValue())+" ml";
            else
                value = encode(entry.getValue());
        }

        return value;
    }


    /**
     * Renders the check-in box as a three-column table whose rows pair the i-th entries under
     * w4nae5, k26tt3 and er5q6n. Pairing is by position within each key's group, not by
     * correlation ID, so the values in one row belong together only if all three keys were added
     * in the same order. Returns an empty string when the header or its field list is null, or
     * when anything inside throws.
     */
    private String getCheckIn(DayCareBase.Header checkInHeader,Context context) {
        String html = "";

        try {
            // The title is resolved before the null checks. A missing string resource therefore
            // throws into the catch and empties the section even when there is no data.
            String headerName = getHeaderName(context.getResources().getString(R.string.HEADER_CHECK_IN));

            if (checkInHeader != null) {
                if(checkInHeader.getFields() != null) {
                    // Label source for the first two column headings, looked up for the logged-in
                    // user. The third heading is fixed text instead.
                    UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(AppRennonor.getLoggedInUserId());
                    HashMap<String, ArrayList<FieldEntry>> fMap =
                            getMultiMappedFields(checkInHeader.getFields());

                    html = headerName
                            + "<table style='width:100%'>";

                    // The heading row passes each data key to getDayCareField and places the
                    // result above that key's column. Changing a key in the lookups below
                    // therefore means changing it here too.
                    html = html + " <tr>" +
                            "<td>"+userPreferenceManager.getDayCareField("w4nae5")+"</td>"
                            + "<td>"+userPreferenceManager.getDayCareField("k26tt3")+"</td>"
                            + "<td style='float: right;'>Temperature</td>" +"</tr>";
                String in_Time_key="w4nae5";
                String in_Mood="k26tt3";
                String in_Temparature="er5q6n";
                    // fMap.get returns null for a key that has no entries. getRowCount and the
                    // positional getValue both accept null lists, so a missing key just gives an
                    // empty column.
                    ArrayList<FieldEntry>in_Time_Values = fMap.get(in_Time_key);
                    ArrayList<FieldEntry>in_Mood_key=fMap.get(in_Mood);
                    ArrayList<FieldEntry>in_Temparature_key=fMap.get(in_Temparature);
                    // The row count is the length of the longest of the three groups. For example,
                    // two times, one mood and no temperatures give 2 rows, with the mood and
                    // temperature cells of the second row blank.
                    int no_of_values = getRowCount(in_Time_Values, in_Mood_key, in_Temparature_key);
                    for(int i=0;i<no_of_values;i++) {
                        // A positional read past the end of a group returns an empty string, which
                        // is what pads the shorter columns.
                        String timeValue = getValue(in_Time_Values, i);
                        String moodValue = getValue(in_Mood_key, i);
                        String temparatureValue = getValue(in_Temparature_key, i);
                        // Logs the three escaped values of each row joined with no separator; it
                        // writes nothing into the page.
                        Logger.logger("In_getCheckIn_values=" + timeValue + moodValue + temparatureValue);

                        html = html + "<tr>"
                        + "<td><font size='2' color='grey'>" + timeValue + "</font></td>"
                        + "<td><font size='2' color='grey'>" + moodValue + "</font></td>" +
                        "</td>"
                        +"<td style='float: right;'><font size='2' color='grey'>" + temparatureValue + "</font></td>"
                        + "</tr>";
                    }
                    // Closes the table and the div opened by headerName. It runs even when no rows
                    // were written, so a header with an empty field list still shows its title and
                    // heading row.
                    html = html + "</table></div><br>";
                }
            }
        }
        catch (Exception ex) {ex.printStackTrace(); html = "";}
        return html;
    }

    /**
     * Renders the check-out box in the same positional three-column form as getCheckIn, using keys
     * k8lg6y, fg5h5s and b4dg7h. The headings of the first two columns come from the user's
     * preferences and the third is fixed. A null header, null fields or an exception give an empty
     * string.
     */
    private String getCheckOut(DayCareBase.Header checkOutHeader, Context context) {
        String html = "";
        try {
            String headerName = getHeaderName(context.getResources().getString(R.string.HEADER_CHECK_OUT));

            if (checkOutHeader != null) {
                if(checkOutHeader.getFields() != null) {
                    UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(AppRennonor.getLoggedInUserId());
                    HashMap<String, ArrayList<FieldEntry>> fMap = getMultiMappedFields(checkOutHeader.getFields());
                    html = headerName
                            + "<table style='width:100%'>";

                    // Column headings must stay in the same order as the cells written in the loop
                    // below, otherwise labels and values drift apart.
                    html = html + "<tr><td>"+userPreferenceManager.getDayCareField("k8lg6y")+"</td>"
                            + "<td>"+userPreferenceManager.getDayCareField("fg5h5s")+"</td>"

                            +"<td style='float: right;'>Temperature</td>"
                            + "</tr>";
                    String out_Time = "k8lg6y";
                    String out_Mood = "fg5h5s";
                    String out_Temparature = "b4dg7h";
                    ArrayList<FieldEntry>out_Time_Values = fMap.get(out_Time);
                    ArrayList<FieldEntry>out_Mood_key=fMap.get(out_Mood);
                    ArrayList<FieldEntry>out_Temparature_key=fMap.get(out_Temparature);

                    // Same longest-group rule as in check-in. For example, three entries under
                    // k8lg6y and none under the other keys produce three rows with only the first
                    // cell filled.
                    int no_of_values = getRowCount(out_Time_Values, out_Mood_key, out_Temparature_key);
                    for(int j=0;j<no_of_values;j++) {
                        String outTime = getValue(out_Time_Values, j);
                        String outMood = getValue(out_Mood_key, j);
                        String outTemparature = getValue(out_Temparature_key, j);
                        // Debug log of the row's escaped values; it does not affect the markup.
                        Logger.logger("In getCheckOut values="+ outTime + outMood +outTime);


                    // Each iteration appends exactly one row of three cells, so the table stays
                    // rectangular even when some groups are shorter.
                    html = html + "<tr>"
                            + "<td><font size='2' color='grey'>" + outTime + "</font></td>"
                            + "<td><font size='2' color='grey'>" + outMood + "</font></td>"

                            + "<td style='float: right;'><font size='2' color='grey'>" + outTemparature + "</font></td>"
                            + "</tr>";
                }
                    // Written after the loop, at the same depth as the table opening, so the div
                    // from headerName is closed exactly once per section.
                    html = html + "</table></div><br>";
                }

            }
        }
        catch (Exception ex) {ex.printStackTrace(); html = "";}

        return html;
    }

    /**
     * Renders the water box as a two-column table of time and quantity, one row per correlation
     * group. Fields are grouped by IOUtils.getHashMapWithCorrelationID, and each non-empty group
     * becomes one DayCareFood. Groups are printed in ascending key order, and the title and
     * heading row appear even when no group yields a row.
     */
    private String getWater(DayCareBase.Header waterHeader, Context context) {
        String html = "";
        try {
            String header = context.getResources().getString(R.string.HEADER_WATER);
            String headerName = getHeaderName(header);

            if (waterHeader != null) {
                if(waterHeader.getFields() != null) {
                    // The grouping helper returns Integer keys mapped to field lists. Everything
                    // below treats one key's list as one record and reads only keys fbwj5p and
                    // 4gbc58 from it.
                    HashMap<Integer, ArrayList<FieldEntry>> fieldEntriesCorrelationHashMap = IOUtils.getHashMapWithCorrelationID(waterHeader.getFields());
                    html = headerName
                            + "<table style='width:100%'>";

                    // The heading text is fixed here, rather than taken from user preferences as
                    // in check-in.
                    html = html+ " <tr><td>Time :</td><td style='float: right;'>Quantity </td></tr>";

                    // Local accumulators: the record list grows in sorted key order, and food
                    // refers to the record currently being filled.
                    ArrayList<DayCareFood> dayCareFoodList = new ArrayList<>();
                    ArrayList<Integer> myNewKeysList = new ArrayList<>();
                    DayCareFood food = null ;
                    Set<Integer> myKeys =null;

                    // Only a non-null, non-empty map supplies keys. Otherwise the key list stays
                    // empty and no records are built.
                    if (fieldEntriesCorrelationHashMap != null &&
                            fieldEntriesCorrelationHashMap.size() > 0) {
                         myKeys =
                                fieldEntriesCorrelationHashMap.keySet();
                        Logger.logger("KeysWater = "+new Gson().toJson(myKeys));
                        ArrayList<Integer> myKeysList = new ArrayList<>();
                        myKeysList.addAll(myKeys);
                        Logger.logger("myKeysWater = "+new Gson().toJson(myKeysList));
                        // HashMap key order is unspecified, so the keys are copied into a list and
                        // sorted ascending. Rows then follow key order; for example, keys {7, 2,
                        // 5} print as 2, 5, 7.
                        Collections.sort(myKeysList);
                        myNewKeysList = myKeysList;

                    }

                    for(Integer keys:myNewKeysList) {
                        ArrayList<FieldEntry> fieldEntryList = fieldEntriesCorrelationHashMap.get(keys);
                        Logger.logger("ListWater = "+new Gson().toJson(fieldEntryList));
                        int size = fieldEntryList.size();
                        Logger.logger("ListSizeWater = "+size);
                        // A group with no entries is skipped and adds no record and no row.
                        if (size > 0) {
                            food = new DayCareFood();

                            // Only the two water keys are copied, each escaped through encode, and
                            // other keys in the group are ignored. If a key appears twice, the
                            // later value overwrites the earlier one. A key that never appears
                            // means its setter is not called for this record.
                            for (FieldEntry entry : fieldEntryList) {
                                if (entry.getKey().equals("fbwj5p")) {
                                    food.setTimestamp(encode(entry.getValue()));
                                }
                                else if (entry.getKey().equals("4gbc58")) {
                                    food.setQuantity(encode(entry.getValue()));
                                }
                            }

                            // Records are appended in sorted key order. The Gson dump after each
                            // addition serialises the whole list so far and only feeds the log.
                            dayCareFoodList.add(food);
                            Logger.logger("dayCareFoodList =" + new Gson().toJson(dayCareFoodList));
                        }
                    }


                    // Prints one row per record with both values, time only, or quantity only, and
                    // shows a missing value as an empty cell. A record where both are null matches
                    // no branch and adds no row, for example a group holding only unrelated keys.
                    for(int j=0;j<dayCareFoodList.size();j++) {
                        if ((dayCareFoodList.get(j)).getTimestamp() != null && (dayCareFoodList.get(j)).getQuantity() != null) {
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getTimestamp() + "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getTimestamp() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getTimestamp() + "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + ""+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getQuantity() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "" + "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }

                    }

                    // Diagnostic logging of the grouped map and its size; neither affects the
                    // markup.
                    Logger.logger("hashMapObject = "+new Gson().toJson(fieldEntriesCorrelationHashMap));
                    Logger.logger("hashMapSize = "+fieldEntriesCorrelationHashMap.size());

                    // Closes the table and the section div. It is reached even with zero rows, so
                    // the section still shows its title and heading.
                    html = html + "</table></div><br>";

                }
            }
        }
        catch (Exception ex) {ex.printStackTrace(); html = "";}

        return html;
    }

    /**
     * Renders the milk box with the same time-and-quantity layout and grouping as water, reading
     * keys sbcx2a and gr4j3u from each correlation group. A null or empty grouped map leaves only
     * the title and heading row, while a null header or field list gives an empty string.
     */
    private String getMilk(DayCareBase.Header milkHeader,Context context) {
        String html = "";
        try {
            String headerName = getHeaderName(context.getResources().getString(R.string.HEADER_MILK));

            if (milkHeader != null) {
                if(milkHeader.getFields() != null) {
                    HashMap<Integer, ArrayList<FieldEntry>> fieldEntriesCorrelationHashMap = IOUtils.getHashMapWithCorrelationID(milkHeader.getFields());
                    html = headerName
                            + "<table style='width:100%'>";

                    html = html + " <tr><td>Time :</td><td style='float: right;'>Quantity </td></tr>";

                    ArrayList<DayCareFood> dayCareFoodList = new ArrayList<>();
                    ArrayList<Integer> myNewKeysList = new ArrayList<>();
                    DayCareFood food = null ;
                    Set<Integer> myKeys =null;

                    // Sorting a copy of the key set fixes the row order to ascending correlation
                    // key, independent of HashMap iteration order.
                    if (fieldEntriesCorrelationHashMap != null &&
                            fieldEntriesCorrelationHashMap.size() > 0) {
                        myKeys =
                                fieldEntriesCorrelationHashMap.keySet();
                        ArrayList<Integer> myKeysList = new ArrayList<>();
                        myKeysList.addAll(myKeys);
                        Collections.sort(myKeysList);
                        myNewKeysList = myKeysList;

                    }

                    for(Integer keys:myNewKeysList) {
                        ArrayList<FieldEntry> fieldEntryList = fieldEntriesCorrelationHashMap.get(keys);
                        int size = fieldEntryList.size();
                        if (size > 0) {
                            food = new DayCareFood();

                            // A later duplicate of sbcx2a or gr4j3u within one group overwrites
                            // the earlier one, and entries under any other key are dropped.
                            for (FieldEntry entry : fieldEntryList) {
                                if (entry.getKey().equals("sbcx2a")) {
                                    food.setTimestamp(encode(entry.getValue()));
                                }
                                else if (entry.getKey().equals("gr4j3u")) {
                                    food.setQuantity(encode(entry.getValue()));
                                }
                            }

                            dayCareFoodList.add(food);
                            Logger.logger("dayCareFoodList =" + new Gson().toJson(dayCareFoodList));
                        }
                    }


                    // Same three-way choice as water. A record with neither time nor quantity
                    // produces no row, and a half-filled record gets an empty cell in place of the
                    // missing value.
                    for(int j=0;j<dayCareFoodList.size();j++) {
                        if ((dayCareFoodList.get(j)).getTimestamp() != null && (dayCareFoodList.get(j)).getQuantity() != null) {
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getTimestamp() + "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getTimestamp() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getTimestamp() + "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + "" +"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getQuantity() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "" + "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }

                    }

                    html = html + "</table></div><br>";

                }
            }
        }
        catch (Exception ex) {ex.printStackTrace(); html = "";}

        return html;
    }

    /**
     * Renders the juice box as time, item and quantity columns, one row per correlation group,
     * taken from keys dw33fb, yfa3z1 and dbhw43 respectively. Grouping, key sorting and the
     * empty-string result on failure match the water and milk sections.
     */
    private String getJuice(DayCareBase.Header juiceHeader,Context context) {
        String html = "";
        try {
            String headerName = getHeaderName(context.getResources().getString(R.string.HEADER_JUICE));

            if (juiceHeader != null) {
                if(juiceHeader.getFields() != null) {
                    HashMap<Integer, ArrayList<FieldEntry>> fieldEntriesCorrelationHashMap = IOUtils.getHashMapWithCorrelationID(juiceHeader.getFields());
                    // The title, the table opening and the heading row are built in one
                    // expression, so they appear even when no group produces a row.
                    html = headerName
                            + "<table style='width:100%'>"
                            + " <tr><td>Time :</td><td>Item :</td><td style='float: right;'>Quantity </td></tr>";
                    ArrayList<DayCareFood> dayCareFoodList = new ArrayList<>();
                    ArrayList<Integer> myNewKeysList = new ArrayList<>();
                    DayCareFood food = null ;
                    Set<Integer> myKeys =null;

                    if (fieldEntriesCorrelationHashMap != null &&
                            fieldEntriesCorrelationHashMap.size() > 0) {
                        myKeys =
                                fieldEntriesCorrelationHashMap.keySet();
                        ArrayList<Integer> myKeysList = new ArrayList<>();
                        myKeysList.addAll(myKeys);
                        Collections.sort(myKeysList);
                        myNewKeysList = myKeysList;

                    }

                    for(Integer keys:myNewKeysList) {
                        ArrayList<FieldEntry> fieldEntryList = fieldEntriesCorrelationHashMap.get(keys);
                        int size = fieldEntryList.size();
                        if (size > 0) {
                            food = new DayCareFood();

                            // Each group fills timestamp, name and quantity from its three keys. A
                            // group containing only one of them still becomes a record, with the
                            // other two setters never called.
                            for (FieldEntry entry : fieldEntryList) {
                                if (entry.getKey().equals("dw33fb")) {
                                    food.setTimestamp(encode(entry.getValue()));
                                }
                                else if (entry.getKey().equals("yfa3z1")) {
                                    food.setName(encode(entry.getValue()));
                                }
                                else if (entry.getKey().equals("dbhw43")) {
                                    food.setQuantity(encode(entry.getValue()));
                                }
                            }

                            dayCareFoodList.add(food);
                            Logger.logger("dayCareFoodList =" + new Gson().toJson(dayCareFoodList));
                        }
                    }


                    // The seven branches cover every non-empty combination of time, item and
                    // quantity, testing the three-value case first, then the pairs, then the
                    // singles. Each branch writes the present values and empty cells for the rest.
                    // For example, a record with only item and quantity fails the first two tests
                    // and matches the third. A record with all three null adds no row.
                    for(int j=0;j<dayCareFoodList.size();j++) {
                        if ((dayCareFoodList.get(j)).getTimestamp() != null && (dayCareFoodList.get(j)).getName() != null
                                && (dayCareFoodList.get(j)).getQuantity() != null) {
                            // Item cells carry a leading space inside their font tag, while the
                            // time and quantity cells do not.
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getTimestamp() + "</font></td>"
                                            + "<td><font size='2' color='grey'> " + (dayCareFoodList.get(j)).getName() + "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getTimestamp() != null && (dayCareFoodList.get(j)).getName() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getTimestamp() + "</font></td>"
                                            + "<td><font size='2' color='grey'> " + (dayCareFoodList.get(j)).getName() + "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + ""+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getName() != null && (dayCareFoodList.get(j)).getQuantity() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "" + "</font></td>"
                                            + "<td><font size='2' color='grey'> " + (dayCareFoodList.get(j)).getName() + "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getTimestamp() != null &&
                                (dayCareFoodList.get(j)).getQuantity() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getTimestamp() + "</font></td>"
                                            + "<td><font size='2' color='grey'> " + "" + "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getTimestamp() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getTimestamp() + "</font></td>"
                                            + "<td><font size='2' color='grey'> " + "" + "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + ""+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getName() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "" + "</font></td>"
                                            + "<td><font size='2' color='grey'> " + (dayCareFoodList.get(j)).getName() + "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + ""+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getQuantity() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "" + "</font></td>"
                                            + "<td><font size='2' color='grey'> " + "" + "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }

                    }

                    html = html + "</table></div><br>";
                }
            }
        }
        catch (Exception ex) {ex.printStackTrace(); html = "";}

        return html;
    }

    /**
     * Renders the soup box with the same three columns and row rules as juice, reading keys
     * gjy6kd, rbs68m and tsq30k from each correlation group.
     */
    private String getSoup(DayCareBase.Header soupHeader,Context context) {
        String html = "";
        try {
            String headerName = getHeaderName(context.getResources().getString(R.string.HEADER_SOUP));

            if (soupHeader != null) {
                if(soupHeader.getFields() != null) {
                    // Entries that share a grouping key merge into one record, with the later
                    // value of each field key winning. Entries under different grouping keys
                    // become separate rows.
                    HashMap<Integer, ArrayList<FieldEntry>> fieldEntriesCorrelationHashMap = IOUtils.getHashMapWithCorrelationID(soupHeader.getFields());
                    html = headerName
                            + "<table style='width:100%'>"
                            + " <tr><td>Time :</td><td>Item :</td><td style='float: right;'>Quantity </td></tr>";

                    ArrayList<DayCareFood> dayCareFoodList = new ArrayList<>();
                    ArrayList<Integer> myNewKeysList = new ArrayList<>();
                    DayCareFood food = null ;
                    Set<Integer> myKeys =null;

                    if (fieldEntriesCorrelationHashMap != null &&
                            fieldEntriesCorrelationHashMap.size() > 0) {
                        myKeys =
                                fieldEntriesCorrelationHashMap.keySet();
                        ArrayList<Integer> myKeysList = new ArrayList<>();
                        myKeysList.addAll(myKeys);
                        Collections.sort(myKeysList);
                        myNewKeysList = myKeysList;

                    }

                    for(Integer keys:myNewKeysList) {
                        ArrayList<FieldEntry> fieldEntryList = fieldEntriesCorrelationHashMap.get(keys);
                        int size = fieldEntryList.size();
                        if (size > 0) {
                            food = new DayCareFood();

                            for (FieldEntry entry : fieldEntryList) {
                                if (entry.getKey().equals("gjy6kd")) {
                                    food.setTimestamp(encode(entry.getValue()));
                                }
                                else if (entry.getKey().equals("rbs68m")) {
                                    food.setName(encode(entry.getValue()));
                                }
                                else if (entry.getKey().equals("tsq30k")) {
                                    food.setQuantity(encode(entry.getValue()));
                                }
                            }

                            dayCareFoodList.add(food);
                            Logger.logger("dayCareFoodList =" + new Gson().toJson(dayCareFoodList));
                        }
                    }


                    // The same seven-branch cascade as juice. Some branches omit the empty-string
                    // literal but still emit an empty cell, so every row has three cells.
                    for(int j=0;j<dayCareFoodList.size();j++) {
                        if ((dayCareFoodList.get(j)).getTimestamp() != null && (dayCareFoodList.get(j)).getName() != null
                                && (dayCareFoodList.get(j)).getQuantity() != null) {
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getTimestamp() + "</font></td>"
                                            + "<td><font size='2' color='grey'> " + (dayCareFoodList.get(j)).getName() + "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getTimestamp() != null && (dayCareFoodList.get(j)).getName() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getTimestamp() + "</font></td>"
                                            + "<td><font size='2' color='grey'> " + (dayCareFoodList.get(j)).getName() + "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>"+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getName() != null && (dayCareFoodList.get(j)).getQuantity() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "</font></td>"
                                            + "<td><font size='2' color='grey'> " + (dayCareFoodList.get(j)).getName() + "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>"+(dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getTimestamp() != null &&
                                (dayCareFoodList.get(j)).getQuantity() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getTimestamp()+ "</font></td>"
                                            + "<td><font size='2' color='grey'> "+ "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>"+(dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getTimestamp() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getTimestamp() + "</font></td>"
                                            + "<td><font size='2' color='grey'> " + "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>"+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getName() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "</font></td>"
                                            + "<td><font size='2' color='grey'> " + (dayCareFoodList.get(j)).getName() + "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>"+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getQuantity() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + ""+ "</font></td>"
                                            + "<td><font size='2' color='grey'> " +  "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>"+(dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }
                    }

                    html = html + "</table></div><br>";
                }
            }
        }
        catch (Exception ex) {ex.printStackTrace(); html = "";}

        return html;
    }

    /**
     * Renders the breakfast box: one 'Time :' line taken from the first record only, then an item,
     * unit and quantity table with one row per correlation group. Name, unit, quantity and
     * timestamp are filled from keys r1wnns, jure3k, q34b7m and 6f3sw1.
     */
    private String getBreakfast(DayCareBase.Header breakfastHeader,Context context) {
        String html = "";
        try {
            String headerName = getHeaderName(context.getResources().getString(R.string.HEADER_BREAKFAST));

            if (breakfastHeader != null) {
                if(breakfastHeader.getFields() != null) {
                    HashMap<Integer, ArrayList<FieldEntry>> fieldEntriesCorrelationHashMap = IOUtils.getHashMapWithCorrelationID(breakfastHeader.getFields());

                    ArrayList<DayCareFood> dayCareFoodList = new ArrayList<>();
                    ArrayList<Integer> myNewKeysList = new ArrayList<>();
                    DayCareFood food = null ;
                    Set<Integer> myKeys =null;

                    if (fieldEntriesCorrelationHashMap != null &&
                            fieldEntriesCorrelationHashMap.size() > 0) {
                        myKeys =
                                fieldEntriesCorrelationHashMap.keySet();
                        ArrayList<Integer> myKeysList = new ArrayList<>();
                        myKeysList.addAll(myKeys);
                        Collections.sort(myKeysList);
                        myNewKeysList = myKeysList;

                    }

                    // Groups are visited in ascending key order. The first record used for the
                    // time line is therefore the one with the smallest key whose group had any
                    // entries.
                    for(Integer keys:myNewKeysList) {
                        ArrayList<FieldEntry> fieldEntryList = fieldEntriesCorrelationHashMap.get(keys);
                        int size = fieldEntryList.size();
                        if (size > 0) {
                            food = new DayCareFood();

                            // A timestamp found in a later group is stored on that record but
                            // never printed, since only record 0 supplies the time line.
                            for (FieldEntry entry : fieldEntryList) {
                                if (entry.getKey().equals("r1wnns")) {
                                    food.setName(encode(entry.getValue()));
                                }
                                else if (entry.getKey().equals("jure3k")) {
                                    food.setUnit(encode(entry.getValue()));
                                }

                                else if (entry.getKey().equals("q34b7m")) {
                                    food.setQuantity(encode(entry.getValue()));
                                }
                                else if (entry.getKey().equals("6f3sw1")) {
                                    food.setTimestamp(encode(entry.getValue()));
                                }

                            }

                            dayCareFoodList.add(food);
                            Logger.logger("dayCareFoodList =" + new Gson().toJson(dayCareFoodList));
                        }
                    }
                    // Reading record 0 requires at least one record. If the map was null or empty,
                    // or every group was empty, get(0) throws, the catch runs, and the whole
                    // breakfast section is omitted. When record 0 has no timestamp, the label
                    // 'Time :' appears with nothing after it.
                    html = headerName + "Time :"+ ((dayCareFoodList.get(0)).getTimestamp() != null ?" <font size='2' color='grey'>"+dayCareFoodList.get(0).getTimestamp()+"</font>":"");
                    html = html + "<table style='width:100%'>";
                    // The heading has no time column, because the time is shown once above the
                    // table.
                    html = html+ " <tr><td>Item :</td><td>Unit </td><td style='float: right;'>Quantity </td></tr>";
                    // Seven branches cover every non-empty mix of name, unit and quantity, from
                    // all three down to single values, and write empty cells for the missing ones.
                    // A record with all three null adds no row, even if it carried a timestamp.
                    for(int j=0;j<dayCareFoodList.size();j++) {
                        if ((dayCareFoodList.get(j)).getName() != null
                                && (dayCareFoodList.get(j)).getUnit() != null
                                && (dayCareFoodList.get(j)).getQuantity() != null) {
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getName() + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getUnit() + "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }

                        else if((dayCareFoodList.get(j)).getName() != null && (dayCareFoodList.get(j)).getUnit() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getName() + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getUnit() + "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + ""+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getUnit() != null && (dayCareFoodList.get(j)).getQuantity() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "" + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getUnit() + "</font></td>"
                                            + "<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity() + "</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getName() != null &&
                                (dayCareFoodList.get(j)).getQuantity() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getName()+ "</font></td>"
                                            + "<td><font size='2' color='grey'>"+ "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getName() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getName() + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>"+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getUnit() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "" +"</font></td>"
                                            + "<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getUnit() + "</font></td>"
                                            + "<td style='float: right;'><font size='2' color='grey'>"+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getQuantity() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "" +"</font></td>"
                                            + "<td><font size='2' color='grey'>" + ""+"</font></td>"
                                            + "<td style='float: right;'><font size='2' color='grey'>"+(dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }

                    }

                    html = html + "</table></div><br>";
                }
            }
        }
        catch (Exception ex) {ex.printStackTrace(); html = "";}

        return html;
    }

    /**
     * Renders the lunch box exactly as breakfast is rendered. Name, unit, quantity and timestamp
     * come from keys 4gh6ui, e45tbn, wss23g and 3srw4g.
     */
    private String getLunch(DayCareBase.Header lunchHeader,Context context) {
        String html = "";
        try {
            String headerName = getHeaderName(context.getResources().getString(R.string.HEADER_LUNCH));

            if (lunchHeader != null) {
                if(lunchHeader.getFields() != null) {
                    HashMap<Integer, ArrayList<FieldEntry>> fieldEntriesCorrelationHashMap = IOUtils.getHashMapWithCorrelationID(lunchHeader.getFields());

                    ArrayList<DayCareFood> dayCareFoodList = new ArrayList<>();
                    ArrayList<Integer> myNewKeysList = new ArrayList<>();
                    DayCareFood food = null ;
                    Set<Integer> myKeys =null;

                    if (fieldEntriesCorrelationHashMap != null &&
                            fieldEntriesCorrelationHashMap.size() > 0) {
                        myKeys =
                                fieldEntriesCorrelationHashMap.keySet();
                        ArrayList<Integer> myKeysList = new ArrayList<>();
                        myKeysList.addAll(myKeys);
                        Collections.sort(myKeysList);
                        myNewKeysList = myKeysList;

                    }

                    for(Integer keys:myNewKeysList) {
                        ArrayList<FieldEntry> fieldEntryList = fieldEntriesCorrelationHashMap.get(keys);
                        int size = fieldEntryList.size();
                        if (size > 0) {
                            food = new DayCareFood();

                            // As in breakfast, repeats of a key within one group overwrite earlier
                            // values, and keys not listed here are ignored.
                            for (FieldEntry entry : fieldEntryList) {
                                if (entry.getKey().equals("4gh6ui")) {
                                    food.setName(encode(entry.getValue()));
                                }
                                else if (entry.getKey().equals("e45tbn")) {
                                    food.setUnit(encode(entry.getValue()));
                                }

                                else if (entry.getKey().equals("wss23g")) {
                                    food.setQuantity(encode(entry.getValue()));
                                }
                                else if (entry.getKey().equals("3srw4g")) {
                                    food.setTimestamp(encode(entry.getValue()));
                                }

                            }

                            dayCareFoodList.add(food);
                            Logger.logger("dayCareFoodList =" + new Gson().toJson(dayCareFoodList));
                        }
                    }

                    // Uses the timestamp of the first sorted record for the whole meal. If the
                    // header has fields but no non-empty group, the list is empty, get(0) throws,
                    // and the catch drops the section entirely.
                    html = headerName + "Time :"+ ((dayCareFoodList.get(0)).getTimestamp() != null ?" <font size='2' color='grey'>"+dayCareFoodList.get(0).getTimestamp()+"</font>":"");
                    html = html + "<table style='width:100%'>";
                    html = html+ " <tr><td>Item :</td><td>Unit </td><td style='float: right;'>Quantity </td></tr>";
                    // Same name, unit and quantity cascade as breakfast; each branch writes three
                    // cells.
                    for(int j=0;j<dayCareFoodList.size();j++) {
                        if ((dayCareFoodList.get(j)).getName() != null
                                && (dayCareFoodList.get(j)).getUnit() != null
                                && (dayCareFoodList.get(j)).getQuantity() != null) {
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getName() + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getUnit() + "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }

                        else if((dayCareFoodList.get(j)).getName() != null && (dayCareFoodList.get(j)).getUnit() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getName() + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getUnit() + "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + ""+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getUnit() != null && (dayCareFoodList.get(j)).getQuantity() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "" + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getUnit() + "</font></td>"
                                            + "<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity() + "</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getName() != null &&
                                (dayCareFoodList.get(j)).getQuantity() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getName()+ "</font></td>"
                                            + "<td><font size='2' color='grey'>"+ "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getName() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getName() + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>"+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getUnit() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "" +"</font></td>"
                                            + "<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getUnit() + "</font></td>"
                                            + "<td style='float: right;'><font size='2' color='grey'>"+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getQuantity() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "" +"</font></td>"
                                            + "<td><font size='2' color='grey'>" + ""+"</font></td>"
                                            + "<td style='float: right;'><font size='2' color='grey'>"+(dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }

                    }

                    html = html + "</table></div><br>";
                }
            }
        }
        catch (Exception ex) {ex.printStackTrace(); html = "";}

        return html;
    }

    /**
     * Renders the dinner box in the breakfast layout, reading keys vfs32n, wqnn53h, ff43jo and
     * weg55jn for name, unit, quantity and timestamp.
     */
    private String getDinner(DayCareBase.Header dinnerHeader,Context context) {
        String html = "";
        try {
            String headerName = getHeaderName(context.getResources().getString(R.string.HEADER_DINNER));

            if (dinnerHeader != null) {
                if(dinnerHeader.getFields() != null) {
                    HashMap<Integer, ArrayList<FieldEntry>> fieldEntriesCorrelationHashMap = IOUtils.getHashMapWithCorrelationID(dinnerHeader.getFields());

                    ArrayList<DayCareFood> dayCareFoodList = new ArrayList<>();
                    ArrayList<Integer> myNewKeysList = new ArrayList<>();
                    DayCareFood food = null ;
                    Set<Integer> myKeys =null;

                    if (fieldEntriesCorrelationHashMap != null &&
                            fieldEntriesCorrelationHashMap.size() > 0) {
                        myKeys =
                                fieldEntriesCorrelationHashMap.keySet();
                        ArrayList<Integer> myKeysList = new ArrayList<>();
                        myKeysList.addAll(myKeys);
                        Collections.sort(myKeysList);
                        myNewKeysList = myKeysList;

                    }

                    for(Integer keys:myNewKeysList) {
                        ArrayList<FieldEntry> fieldEntryList = fieldEntriesCorrelationHashMap.get(keys);
                        int size = fieldEntryList.size();
                        if (size > 0) {
                            food = new DayCareFood();

                            for (FieldEntry entry : fieldEntryList) {
                                // Keys are matched with equals, so they must match the stored keys
                                // character for character. A key that never matches leaves its
                                // column empty on every row.
                                if (entry.getKey().equals("vfs32n")) {
                                    food.setName(encode(entry.getValue()));
                                }
                                else if (entry.getKey().equals("wqnn53h")) {
                                    food.setUnit(encode(entry.getValue()));
                                }

                                else if (entry.getKey().equals("ff43jo")) {
                                    food.setQuantity(encode(entry.getValue()));
                                }
                                else if (entry.getKey().equals("weg55jn")) {
                                    food.setTimestamp(encode(entry.getValue()));
                                }

                            }

                            dayCareFoodList.add(food);
                            Logger.logger("dayCareFoodList =" + new Gson().toJson(dayCareFoodList));
                        }
                    }

                    // The time line comes from record 0 only. An empty record list throws here,
                    // and the catch returns an empty section.
                    html = headerName + "Time :"+ ((dayCareFoodList.get(0)).getTimestamp() != null ?" <font size='2' color='grey'>"+dayCareFoodList.get(0).getTimestamp()+"</font>":"");
                    html = html + "<table style='width:100%'>";
                    html = html+ " <tr><td>Item :</td><td>Unit </td><td style='float: right;'>Quantity </td></tr>";
                    // Seven-way cascade identical to lunch: a row is written whenever at least one
                    // of name, unit or quantity is present.
                    for(int j=0;j<dayCareFoodList.size();j++) {
                        if ((dayCareFoodList.get(j)).getName() != null
                                && (dayCareFoodList.get(j)).getUnit() != null
                                && (dayCareFoodList.get(j)).getQuantity() != null) {
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getName() + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getUnit() + "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }

                        else if((dayCareFoodList.get(j)).getName() != null && (dayCareFoodList.get(j)).getUnit() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getName() + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getUnit() + "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + ""+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getUnit() != null && (dayCareFoodList.get(j)).getQuantity() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "" + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getUnit() + "</font></td>"
                                            + "<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity() + "</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getName() != null &&
                                (dayCareFoodList.get(j)).getQuantity() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getName()+ "</font></td>"
                                            + "<td><font size='2' color='grey'>"+ "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getName() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getName() + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>"+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getUnit() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "" +"</font></td>"
                                            + "<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getUnit() + "</font></td>"
                                            + "<td style='float: right;'><font size='2' color='grey'>"+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getQuantity() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "" +"</font></td>"
                                            + "<td><font size='2' color='grey'>" + ""+"</font></td>"
                                            + "<td style='float: right;'><font size='2' color='grey'>"+(dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }

                    }

                    html = html + "</table></div><br>";
                }
            }
        }
        catch (Exception ex) {ex.printStackTrace(); html = "";}

        return html;
    }

    /**
     * Renders the morning snacks box as a four-column table of time, item, unit and quantity, one
     * row per correlation group, using keys 5hfds2, wwf3r2, gee23r and q22rht. Time is a column
     * here, so each group keeps its own timestamp, and an empty record list just leaves the
     * heading row.
     */
    private String getSnacksAm(DayCareBase.Header snacksAmHeader,Context context) {
        String html = "";
        try {
            String headerName = getHeaderName(context.getResources().getString(R.string.HEADER_SNACKSAM));

            if (snacksAmHeader != null) {
                if(snacksAmHeader.getFields() != null) {
                    HashMap<Integer, ArrayList<FieldEntry>> fieldEntriesCorrelationHashMap = IOUtils.getHashMapWithCorrelationID(snacksAmHeader.getFields());
                    ArrayList<DayCareFood> dayCareFoodList = new ArrayList<>();
                    ArrayList<Integer> myNewKeysList = new ArrayList<>();
                    DayCareFood food = null ;
                    Set<Integer> myKeys =null;

                    if (fieldEntriesCorrelationHashMap != null &&
                            fieldEntriesCorrelationHashMap.size() > 0) {
                        myKeys =
                                fieldEntriesCorrelationHashMap.keySet();
                        ArrayList<Integer> myKeysList = new ArrayList<>();
                        myKeysList.addAll(myKeys);
                        Collections.sort(myKeysList);
                        myNewKeysList = myKeysList;

                    }

                    for(Integer keys:myNewKeysList) {
                        ArrayList<FieldEntry> fieldEntryList = fieldEntriesCorrelationHashMap.get(keys);
                        int size = fieldEntryList.size();
                        if (size > 0) {
                            food = new DayCareFood();

                            // Each of the four keys sets one property of the group's record. Two
                            // entries with the same key in one group leave the later value.
                            for (FieldEntry entry : fieldEntryList) {
                                if (entry.getKey().equals("wwf3r2")) {
                                    food.setName(encode(entry.getValue()));
                                }
                                else if (entry.getKey().equals("gee23r")) {
                                    food.setUnit(encode(entry.getValue()));
                                }

                                else if (entry.getKey().equals("q22rht")) {
                                    food.setQuantity(encode(entry.getValue()));
                                }
                                else if (entry.getKey().equals("5hfds2")) {
                                    food.setTimestamp(encode(entry.getValue()));
                                }

                            }

                            dayCareFoodList.add(food);
                            Logger.logger("dayCareFoodList =" + new Gson().toJson(dayCareFoodList));
                        }
                    }
                    // The table opening and heading are built after the records, but no record is
                    // read at this point, so an empty list is fine.
                    html = headerName
                            + "<table style='width:100%'>"
                            +" <tr><td>Time :</td><td>Item :</td><td>Unit </td><td style='float: right;'>Quantity </td></tr>";

                    // Fifteen branches, one per non-empty subset of the four values: the full set,
                    // then the four triples, the six pairs and the four singles. The first match
                    // writes the present values and empty cells for the rest. For example, a
                    // record with only time and quantity fails every triple and the pairs
                    // time+item and time+unit, then matches time+quantity. A record with all four
                    // null adds no row.
                    for(int j=0;j<dayCareFoodList.size();j++) {
                        if ((dayCareFoodList.get(j)).getTimestamp() != null && (dayCareFoodList.get(j)).getName() != null
                                && (dayCareFoodList.get(j)).getUnit() != null && (dayCareFoodList.get(j)).getQuantity() != null) {
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getTimestamp() + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getName() + "</font></td>"
                                            +"<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getUnit()+"</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getTimestamp() != null && (dayCareFoodList.get(j)).getName() != null
                                && (dayCareFoodList.get(j)).getUnit() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getTimestamp() + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getName() + "</font></td>"
                                            +"<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getUnit()+"</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + ""+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getTimestamp() != null && (dayCareFoodList.get(j)).getUnit() != null
                                && (dayCareFoodList.get(j)).getQuantity() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getTimestamp() + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + "" + "</font></td>"
                                            +"<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getUnit()+"</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getTimestamp() != null && (dayCareFoodList.get(j)).getName() != null
                                && (dayCareFoodList.get(j)).getQuantity() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getTimestamp()+ "</font></td>"
                                            + "<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getName() + "</font></td>"
                                            +"<td><font size='2' color='grey'>"+ "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }
                        else if ((dayCareFoodList.get(j)).getName() != null
                                && (dayCareFoodList.get(j)).getUnit() != null
                                && (dayCareFoodList.get(j)).getQuantity() != null) {
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "" + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getName() + "</font></td>"
                                            +"<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getUnit()+"</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }

                        else if((dayCareFoodList.get(j)).getTimestamp() != null && (dayCareFoodList.get(j)).getName() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getTimestamp() + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getName() + "</font></td>"
                                            +"<td><font size='2' color='grey'>" + ""+"</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + ""+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getTimestamp() != null && (dayCareFoodList.get(j)).getUnit() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getTimestamp() + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + "" + "</font></td>"
                                            +"<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getUnit()+"</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" +  ""+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getTimestamp() != null && (dayCareFoodList.get(j)).getQuantity() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getTimestamp() + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + "" + "</font></td>"
                                            +"<td><font size='2' color='grey'>" + ""+"</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getName() != null && (dayCareFoodList.get(j)).getUnit() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "" + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getName() + "</font></td>"
                                            +"<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getUnit()+"</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + ""+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getName() != null && (dayCareFoodList.get(j)).getQuantity() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "" + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getName() + "</font></td>"
                                            +"<td><font size='2' color='grey'>" + ""+"</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getUnit() != null && (dayCareFoodList.get(j)).getQuantity() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "" + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + "" + "</font></td>"
                                            +"<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getUnit()+"</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getTimestamp() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getTimestamp() + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + "" + "</font></td>"
                                            +"<td><font size='2' color='grey'>" + ""+"</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + ""+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getName() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "" + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getName() + "</font></td>"
                                            +"<td><font size='2' color='grey'>" + ""+"</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + ""+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getUnit() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "" + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + "" + "</font></td>"
                                            +"<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getUnit()+"</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + ""+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getQuantity() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "" + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + "" + "</font></td>"
                                            +"<td><font size='2' color='grey'>" + ""+"</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }

                    }


                    html = html + "</table></div><br>";
                }
            }
        }
        catch (Exception ex) {ex.printStackTrace(); html = "";}

        return html;
    }

    /**
     * Renders the afternoon snacks box with the same four-column layout and fifteen-branch row
     * logic as getSnacksAm. Time, item, unit and quantity come from keys wdd35n, qq28nr, bnd4g2
     * and d5g2f6.
     */
    private String getSnacksPm(DayCareBase.Header snacksPmHeader,Context context) {
        String html = "";
        try {
            String headerName = getHeaderName(context.getResources().getString(R.string.HEADER_SNACKSPM));

            if (snacksPmHeader != null) {
                if(snacksPmHeader.getFields() != null) {
                    HashMap<Integer, ArrayList<FieldEntry>> fieldEntriesCorrelationHashMap = IOUtils.getHashMapWithCorrelationID(snacksPmHeader.getFields());
                    ArrayList<DayCareFood> dayCareFoodList = new ArrayList<>();
                    ArrayList<Integer> myNewKeysList = new ArrayList<>();
                    DayCareFood food = null ;
                    Set<Integer> myKeys =null;

                    if (fieldEntriesCorrelationHashMap != null &&
                            fieldEntriesCorrelationHashMap.size() > 0) {
                        myKeys =
                                fieldEntriesCorrelationHashMap.keySet();
                        ArrayList<Integer> myKeysList = new ArrayList<>();
                        myKeysList.addAll(myKeys);
                        Collections.sort(myKeysList);
                        myNewKeysList = myKeysList;

                    }

                    for(Integer keys:myNewKeysList) {
                        ArrayList<FieldEntry> fieldEntryList = fieldEntriesCorrelationHashMap.get(keys);
                        int size = fieldEntryList.size();
                        if (size > 0) {
                            // Logs each non-empty group before it is turned into a record.
                            Logger.logger("SnacksList = " + new Gson().toJson(fieldEntryList));
                            food = new DayCareFood();

                            for (FieldEntry entry : fieldEntryList) {
                                if (entry.getKey().equals("qq28nr")) {
                                    food.setName(encode(entry.getValue()));
                                }
                                else if (entry.getKey().equals("bnd4g2")) {
                                    food.setUnit(encode(entry.getValue()));
                                }

                                else if (entry.getKey().equals("d5g2f6")) {
                                    food.setQuantity(encode(entry.getValue()));
                                }
                                else if (entry.getKey().equals("wdd35n")) {
                                    food.setTimestamp(encode(entry.getValue()));
                                }

                            }

                            dayCareFoodList.add(food);
                            Logger.logger("dayCareFoodList =" + new Gson().toJson(dayCareFoodList));
                        }
                    }
                    // The heading is written after the records are built; an empty record list
                    // leaves just this row.
                    html = headerName
                            + "<table style='width:100%'>"
                            +" <tr><td>Time :</td><td>Item :</td><td>Unit </td><td style='float: right;'>Quantity </td></tr>";
                    // Every branch writes all four cells, so the table stays rectangular. Only a
                    // record with no time, item, unit or quantity is skipped.
                    for(int j=0;j<dayCareFoodList.size();j++) {
                        if ((dayCareFoodList.get(j)).getTimestamp() != null && (dayCareFoodList.get(j)).getName() != null
                                && (dayCareFoodList.get(j)).getUnit() != null && (dayCareFoodList.get(j)).getQuantity() != null) {
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getTimestamp() + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getName() + "</font></td>"
                                            +"<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getUnit()+"</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getTimestamp() != null && (dayCareFoodList.get(j)).getName() != null
                                && (dayCareFoodList.get(j)).getUnit() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getTimestamp() + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getName() + "</font></td>"
                                            +"<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getUnit()+"</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + ""+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getTimestamp() != null && (dayCareFoodList.get(j)).getUnit() != null
                                && (dayCareFoodList.get(j)).getQuantity() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getTimestamp() + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + "" + "</font></td>"
                                            +"<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getUnit()+"</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getTimestamp() != null && (dayCareFoodList.get(j)).getName() != null
                                && (dayCareFoodList.get(j)).getQuantity() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getTimestamp()+ "</font></td>"
                                            + "<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getName() + "</font></td>"
                                            +"<td><font size='2' color='grey'>"+ "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }
                        else if ((dayCareFoodList.get(j)).getName() != null
                                && (dayCareFoodList.get(j)).getUnit() != null
                                && (dayCareFoodList.get(j)).getQuantity() != null) {
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "" + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getName() + "</font></td>"
                                            +"<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getUnit()+"</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }

                        else if((dayCareFoodList.get(j)).getTimestamp() != null && (dayCareFoodList.get(j)).getName() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getTimestamp() + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getName() + "</font></td>"
                                            +"<td><font size='2' color='grey'>" + ""+"</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + ""+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getTimestamp() != null && (dayCareFoodList.get(j)).getUnit() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getTimestamp() + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + "" + "</font></td>"
                                            +"<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getUnit()+"</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" +  ""+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getTimestamp() != null && (dayCareFoodList.get(j)).getQuantity() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getTimestamp() + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + "" + "</font></td>"
                                            +"<td><font size='2' color='grey'>" + ""+"</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getName() != null && (dayCareFoodList.get(j)).getUnit() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "" + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getName() + "</font></td>"
                                            +"<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getUnit()+"</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + ""+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getName() != null && (dayCareFoodList.get(j)).getQuantity() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "" + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getName() + "</font></td>"
                                            +"<td><font size='2' color='grey'>" + ""+"</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getUnit() != null && (dayCareFoodList.get(j)).getQuantity() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "" + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + "" + "</font></td>"
                                            +"<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getUnit()+"</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getTimestamp() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getTimestamp() + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + "" + "</font></td>"
                                            +"<td><font size='2' color='grey'>" + ""+"</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + ""+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getName() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "" + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getName() + "</font></td>"
                                            +"<td><font size='2' color='grey'>" + ""+"</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + ""+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getUnit() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "" + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + "" + "</font></td>"
                                            +"<td><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getUnit()+"</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + ""+"</font></td>"
                                            + "</tr>";
                        }
                        else if((dayCareFoodList.get(j)).getQuantity() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "" + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + "" + "</font></td>"
                                            +"<td><font size='2' color='grey'>" + ""+"</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (dayCareFoodList.get(j)).getQuantity()+"</font></td>"
                                            + "</tr>";
                        }

                    }


                    html = html + "</table></div><br>";
                }
            }
        }
        catch (Exception ex) {ex.printStackTrace(); html = "";}

        return html;
    }

    /**
     * Renders the diaper box in two parts from the same records. First comes a line per record
     * with the values of keys 2ee4b4 and e2db0b side by side. Then comes a three-column table from
     * keys 7a2193, e32d1c and qcr6k8. Records follow ascending grouping key, and most headings
     * come from the user's preferences.
     */
    private String getDiaper(DayCareBase.Header nappyHeader, Context context) {
        String html = "";
        try {
            String headerName = getHeaderName(context.getResources().getString(R.string.HEADER_DIAPER));
            if (nappyHeader != null) {
                if(nappyHeader.getFields() != null) {
                    HashMap<Integer, ArrayList<FieldEntry>> fieldEntriesCorrelationHashMap = IOUtils.getHashMapWithCorrelationID(nappyHeader.getFields());

                    ArrayList<DiperCloth> diperList = new ArrayList<>();
                    ArrayList<Integer> myNewKeysList = new ArrayList<>();
                    DiperCloth cloth = null ;
                    Set<Integer> myKeys =null;

                    if (fieldEntriesCorrelationHashMap != null &&
                            fieldEntriesCorrelationHashMap.size() > 0) {
                        myKeys =
                                fieldEntriesCorrelationHashMap.keySet();
                        ArrayList<Integer> myKeysList = new ArrayList<>();
                        myKeysList.addAll(myKeys);
                        Collections.sort(myKeysList);
                        myNewKeysList = myKeysList;

                    }

                    for(Integer keys:myNewKeysList) {
                        ArrayList<FieldEntry> fieldEntryList = fieldEntriesCorrelationHashMap.get(keys);
                        int size = fieldEntryList.size();
                        if (size > 0) {
                            cloth = new DiperCloth();

                            for (FieldEntry entry : fieldEntryList) {
                                // One DiperCloth per non-empty group collects all five values. A
                                // group holding only the two count keys feeds the first part and
                                // prints nothing in the table.
                                if (entry.getKey().equals("7a2193")) {
                                    cloth.setTime(encode(entry.getValue()));
                                }
                                else if (entry.getKey().equals("e32d1c")) {
                                    cloth.setReason(encode(entry.getValue()));
                                }

                                else if (entry.getKey().equals("qcr6k8")) {
                                    cloth.setDiperUsed(encode(entry.getValue()));
                                }

                                else if (entry.getKey().equals("2ee4b4")) {
                                    cloth.setProvidedCount(encode(entry.getValue()));
                                }

                                else if (entry.getKey().equals("e2db0b")) {
                                    cloth.setUsedCount(encode(entry.getValue()));
                                }

                            }
                            diperList.add(cloth);
                            Logger.logger("diperList =" + new Gson().toJson(diperList));
                        }
                    }
                    // The preferences are fetched once and reused for both label rows below.
                    UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(AppRennonor.getLoggedInUserId());
                    // Both count labels sit on one line with the second floated right. Each
                    // record's values below follow the same left and right layout.
                    html = headerName+userPreferenceManager.getDayCareField("2ee4b4") + "<span style='float:right'>"+
                            userPreferenceManager.getDayCareField("e2db0b") + "</span><br>";

                    // Writes one line per record that has at least one count. A record with
                    // neither count adds nothing here but may still appear in the table.
                    for(int j=0;j<diperList.size();j++) {
                        if ((diperList.get(j)).getProvidedCount() != null
                                && (diperList.get(j)).getUsedCount() != null) {
                                html = html +

                                        " <font size='2' color='grey'>" + (diperList.get(j)).getProvidedCount() + "</font>"
                                                + "<span style='float:right'><font size='2' color='grey'>" + (diperList.get(j)).getUsedCount() + "</font></span> <br>";
                        }
                                else if((diperList.get(j)).getProvidedCount() != null){
                                html = html +

                                        " <font size='2' color='grey'>" + (diperList.get(j)).getProvidedCount() + "</font>"
                                                +"<span style='float:right'><font size='2' color='grey'>" + ""+"</font></span> <br>";
                            }
                            else if((diperList.get(j)).getUsedCount() != null){
                                html = html +

                                        " <font size='2' color='grey'>" + "" + "</font>"
                                                + "<span style='float:right'><font size='2' color='grey'>" + (diperList.get(j)).getUsedCount() + "</font></span> <br>";
                            }

                    }


                    // Fixed caption text printed between the count lines and the table.
                    html = html + "Diaper Used Details</font><br>";
                    html = html + "<table style='width:100%'>";

                    // The first two headings come from preferences using the same keys the cells
                    // read; the third is fixed text.
                    html = html+ " <tr><td>"+userPreferenceManager.getDayCareField("7a2193")+"</td>"
                            + "<td>"+userPreferenceManager.getDayCareField("e32d1c")+"</td>"

                            +"<td style='float: right;'>Diaper Used</td></tr>";

                    // Seven branches cover every non-empty combination of time, reason and
                    // diaper-used values, with blanks for the rest. A record with none of them
                    // adds no row.
                    for(int j=0;j<diperList.size();j++) {
                        if ((diperList.get(j)).getTime() != null
                                && (diperList.get(j)).getReason() != null
                                && (diperList.get(j)).getDiperUsed() != null) {
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (diperList.get(j)).getTime() + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + (diperList.get(j)).getReason() + "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (diperList.get(j)).getDiperUsed()+"</font></td>"
                                            + "</tr>";
                        }

                        else if((diperList.get(j)).getTime() != null && (diperList.get(j)).getReason() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (diperList.get(j)).getTime() + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + (diperList.get(j)).getReason() + "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + ""+"</font></td>"
                                            + "</tr>";
                        }
                        else if((diperList.get(j)).getReason() != null && (diperList.get(j)).getDiperUsed() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "" + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + (diperList.get(j)).getReason() + "</font></td>"
                                            + "<td style='float: right;'><font size='2' color='grey'>" + (diperList.get(j)).getDiperUsed() + "</font></td>"
                                            + "</tr>";
                        }
                        else if((diperList.get(j)).getTime() != null &&
                                (diperList.get(j)).getDiperUsed() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (diperList.get(j)).getTime()+ "</font></td>"
                                            + "<td><font size='2' color='grey'>"+ "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (diperList.get(j)).getDiperUsed()+"</font></td>"
                                            + "</tr>";
                        }
                        else if((diperList.get(j)).getTime() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (diperList.get(j)).getTime() + "</font></td>"
                                            + "<td><font size='2' color='grey'>" + "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>"+"</font></td>"
                                            + "</tr>";
                        }
                        else if((diperList.get(j)).getReason() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "" +"</font></td>"
                                            + "<td><font size='2' color='grey'>" + (diperList.get(j)).getReason() + "</font></td>"
                                            + "<td style='float: right;'><font size='2' color='grey'>"+""+"</font></td>"
                                            + "</tr>";
                        }
                        else if((diperList.get(j)).getDiperUsed() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "" +"</font></td>"
                                            + "<td><font size='2' color='grey'>" + ""+"</font></td>"
                                            + "<td style='float: right;'><font size='2' color='grey'>"+(diperList.get(j)).getDiperUsed()+"</font></td>"
                                            + "</tr>";
                        }

                    }


                    html = html + "</table></div><br>";
                }
            }
        }
        catch (Exception ex) {ex.printStackTrace(); html = "";}

        return html;
    }

    /**
     * Renders the cloth box like the diaper box, but its table has only two columns. Keys ea40a0
     * and f1b74f feed the count lines, and f9faa5 and 9df7c2 feed the table. Grouping, sort order
     * and the empty-string result on failure are as in the other grouped sections.
     */
    private String getClothNew(DayCareBase.Header clothHeader, Context context) {
        String html = "";
        try {
            String headerName = getHeaderName(context.getResources().getString(R.string.HEADER_CLOTH));
            if (clothHeader != null) {
                if(clothHeader.getFields() != null) {
                    HashMap<Integer, ArrayList<FieldEntry>> fieldEntriesCorrelationHashMap = IOUtils.getHashMapWithCorrelationID(clothHeader.getFields());

                    ArrayList<DiperCloth> clothsList = new ArrayList<>();
                    ArrayList<Integer> myNewKeysList = new ArrayList<>();
                    DiperCloth cloth = null ;
                    Set<Integer> myKeys =null;

                    if (fieldEntriesCorrelationHashMap != null &&
                            fieldEntriesCorrelationHashMap.size() > 0) {
                        myKeys =
                                fieldEntriesCorrelationHashMap.keySet();
                        ArrayList<Integer> myKeysList = new ArrayList<>();
                        myKeysList.addAll(myKeys);
                        Collections.sort(myKeysList);
                        myNewKeysList = myKeysList;

                    }

                    for(Integer keys:myNewKeysList) {
                        ArrayList<FieldEntry> fieldEntryList = fieldEntriesCorrelationHashMap.get(keys);
                        int size = fieldEntryList.size();
                        if (size > 0) {
                            cloth = new DiperCloth();

                            for (FieldEntry entry : fieldEntryList) {
                                // Four keys are read per group; the diaper-used property is never
                                // set in this section.
                                if (entry.getKey().equals("f9faa5")) {
                                    cloth.setTime(encode(entry.getValue()));
                                }
                                else if (entry.getKey().equals("9df7c2")) {
                                    cloth.setReason(encode(entry.getValue()));
                                }

                                else if (entry.getKey().equals("ea40a0")) {
                                    cloth.setProvidedCount(encode(entry.getValue()));
                                }

                                else if (entry.getKey().equals("f1b74f")) {
                                    cloth.setUsedCount(encode(entry.getValue()));
                                }

                            }

                            clothsList.add(cloth);
                            Logger.logger("ClothsList =" + new Gson().toJson(clothsList));
                        }
                    }

                    UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(AppRennonor.getLoggedInUserId());
                    // Count heading line, with labels fetched for the logged-in user by the same
                    // keys the values below are read from.
                    html = headerName+userPreferenceManager.getDayCareField("ea40a0") + "<span style='float:right'>"+
                            userPreferenceManager.getDayCareField("f1b74f") + "</span><br>";

                    // Three cases: both counts, provided count only, or used count only. A record
                    // with neither is skipped here.
                    for(int j=0;j<clothsList.size();j++) {
                        if ((clothsList.get(j)).getProvidedCount() != null
                                && (clothsList.get(j)).getUsedCount() != null) {
                            html = html +

                                    " <font size='2' color='grey'>" + (clothsList.get(j)).getProvidedCount() + "</font>"
                                            + "<span style='float:right'><font size='2' color='grey'>" + (clothsList.get(j)).getUsedCount() + "</font></span> <br>";
                        }
                        else if((clothsList.get(j)).getProvidedCount() != null){
                            html = html +

                                    " <font size='2' color='grey'>" + (clothsList.get(j)).getProvidedCount() + "</font>"
                                            +"<span style='float:right'><font size='2' color='grey'>" + ""+"</font></span> <br>";
                        }
                        else if((clothsList.get(j)).getUsedCount() != null){
                            html = html +

                                    " <font size='2' color='grey'>" + "" + "</font>"
                                            + "<span style='float:right'><font size='2' color='grey'>" + (clothsList.get(j)).getUsedCount() + "</font></span> <br>";
                        }

                    }

                    html = html + "Cloth Used Details</font><br>";
                    html = html + "<table style='width:100%'>";

                    // Only two headings, matching the two-cell rows below. The second label is
                    // floated right like its cells.
                    html = html+ " <tr><td>"+userPreferenceManager.getDayCareField("f9faa5")+"</td>"
                            +"<td style='float: right;'>"+userPreferenceManager.getDayCareField("9df7c2")+"</td></tr>";

                    // Three branches: time and reason, time only, or reason only. A record with
                    // neither adds no row, so each printed row has exactly two cells.
                    for(int j=0;j<clothsList.size();j++) {
                        if ((clothsList.get(j)).getTime() != null
                                && (clothsList.get(j)).getReason() != null
                                ) {
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (clothsList.get(j)).getTime() + "</font></td>"
                                            +"<td style='float: right;'><font size='2' color='grey'>" + (clothsList.get(j)).getReason()+"</font></td>"
                                            + "</tr>";
                        }
                        else if((clothsList.get(j)).getTime() != null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + (clothsList.get(j)).getTime()+ "</font></td>"

                                            +"<td style='float: right;'><font size='2' color='grey'>" + ""+"</font></td>"
                                            + "</tr>";
                        }
                        else if((clothsList.get(j)).getReason()!= null){
                            html = html +

                                    "<tr><td><font size='2' color='grey'>" + "" +"</font></td>"

                                            + "<td style='float: right;'><font size='2' color='grey'>"+(clothsList.get(j)).getReason()+"</font></td>"
                                            + "</tr>";
                        }

                    }


                    html = html + "</table></div><br>";
                }
            }
        }
        catch (Exception ex) {ex.printStackTrace(); html = "";}

        return html;
    }

    /**
     * Renders the injury box as three labelled paragraphs rather than a table, from single values
     * under keys d9fd14, 773d15 and fadaee. Values are read through the map-based getValue with
     * type cfe767, which matches neither unit suffix. Each value is therefore just the escaped
     * text, or a single space when the key is absent.
     */
    private String getAccident(DayCareBase.Header accidentHeader,Context context) {
        String html = "";
        try {
            Logger.logger("In Accident");
            String headerName = getHeaderName(context.getResources().getString(R.string.injury));

            if (accidentHeader != null) {
                if(accidentHeader.getFields() != null) {
                    // Single-valued lookup: if a key appears more than once in the list, only its
                    // last entry is shown.
                    HashMap<String, FieldEntry> fMap = getMappedFields(accidentHeader.getFields());
                    // A missing d9fd14 prints as a single space. A present entry with a null value
                    // prints as the word null, since getValue returns null and concatenation turns
                    // it into that text.
                    String desc = getValue(fMap, "d9fd14", "cfe767");
                    html = headerName +
                            UserPreferenceManager.Companion.forUser(AppRennonor.getLoggedInUserId()).getDayCareField("d9fd14")+ "<br>" +
                            "<font size='2' color='grey'>" + desc + "</font>" + "<br>";

                    String cause = getValue(fMap, "773d15", "cfe767");
                    // Second fetch of the same user's preferences; the first was used inline for
                    // the d9fd14 label.
                    UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(AppRennonor.getLoggedInUserId());
                    html = html +
                            userPreferenceManager.getDayCareField("773d15") + "<br>" +
                            "<font size='2' color='grey'>" + cause + "</font>" + "<br>";
                    // The third value is trimmed, so the absent-key default of a single space
                    // becomes empty. A null value makes trim throw, and the catch replaces the
                    // whole section with an empty string.
                    desc = getValue(fMap, "fadaee", "cfe767").trim();
                    html = html +
                            userPreferenceManager.getDayCareField("fadaee") + "<br>";

                        // An empty third value is followed by a line break and a non-empty one is
                        // not, so the box ends with different spacing depending on whether text
                        // was supplied.
                        if (TextUtils.isEmpty(desc))
                            html = html + "<font size='2' color='grey'> " + desc + "</font>" + "<br>";
                        else
                            html = html + "<font size='2' color='grey'> " + desc + "</font>";

                    // Closes the div opened by headerName; this section has no table.
                    html = html + "</div><br>";
                }
            }
        }
        catch (Exception ex) {ex.printStackTrace(); html = "";}

        return html;
    }


    /**
     * Renders the medication box as time, medicine and dosage columns from keys 0be69a, 13c161 and
     * b0c0e4, one row per non-empty correlation group in ascending key order. Each group becomes a
     * MediNap holding a Medication, and all heading labels come from the user's preferences.
     */
    private String getMedicationNew(DayCareBase.Header medicationHeader, Context context) {
        String html = "";
        try {
            Logger.logger("In Medication");
            String headerName = getHeaderName(context.getResources().getString(R.string.HEADER_MEDICATION));
            if (medicationHeader != null) {
                if(medicationHeader.getFields() != null) {
                    HashMap<Integer, ArrayList<FieldEntry>> fieldEntriesCorrelationHashMap = IOUtils.getHashMapWithCorrelationID(medicationHeader.getFields());
                    Logger.logger("Medi_Header_Fields = "+new Gson().toJson(medicationHeader.getFields()));

                    ArrayList<MediNap> mediNapList = new ArrayList<>();

                    // A null map makes size() throw, and the catch then yields an empty section.
                    // An empty map skips record building and leaves only the heading row.
                    if (fieldEntriesCorrelationHashMap.size() > 0) {
                        Set<Integer> keys = fieldEntriesCorrelationHashMap.keySet();
                        ArrayList<Integer> list = new ArrayList<>();
                        list.addAll(keys);
                        // The ascending sort of the keys fixes the row order, since the map
                        // iterates in no defined order.
                        Collections.sort(list);
                        for (Integer i : list) {
                            ArrayList<FieldEntry> fieldEntryList = fieldEntriesCorrelationHashMap.get(i);
                            Logger.logger("mediList = "+new Gson().toJson(fieldEntryList));
                            if (fieldEntryList.size() > 0) {
                                // Each group gets a fresh MediNap and Medication, so values never
                                // carry over between rows.
                                MediNap mediNap = new MediNap();
                                MediNap.Medication medication = new MediNap.Medication();

                                for (FieldEntry entry : fieldEntryList) {
                                    // Keys are matched per entry. Later entries for the same key
                                    // overwrite earlier ones, and unrelated keys are ignored.
                                    if (entry.getKey().equals("0be69a"))
                                        medication.setTime(encode(entry.getValue()));
                                    else if (entry.getKey().equals("13c161"))
                                        medication.setMedicine(encode(entry.getValue()));
                                    else if ((entry != null ? entry.getKey() : "").equals("b0c0e4"))
                                        medication.setDosage(encode(entry.getValue()));

                                    // Logged once per entry, after that entry is applied, so the
                                    // log shows how the time value settles while a group is
                                    // scanned.
                                    Logger.logger("medication.getTime =" + medication.getTime());
                                }
                                // Only the medication part of the MediNap is set here, and the
                                // rendering loop below reads nothing else from it.
                                mediNap.setMedication(medication);
                                mediNapList.add(mediNap);
                            }
                        }
                    }

                    Logger.logger("mediNapList =" + new Gson().toJson(mediNapList));

                    // The table and heading are written even when no records exist, so an empty
                    // map still shows the title and labels.
                    html = headerName
                            + "<table style='width:100%'>";
                    UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(AppRennonor.getLoggedInUserId());
                    // All three headings come from getDayCareField with the same keys the cells
                    // use.
                    html = html + " <tr><td>"+userPreferenceManager.getDayCareField("0be69a")+"</td>"
                            + "<td>"+userPreferenceManager.getDayCareField("13c161")+"</td>"

                            + "<td style='float: right;'>"+userPreferenceManager.getDayCareField("b0c0e4")+"</td>"
                            + "</tr>";

                    // Seven branches cover each non-empty mix of time, medicine and dosage, with
                    // blanks for the rest. A record with all three null adds no row.
                    for (int i = 0; i < mediNapList.size(); i++) {
                        if ((mediNapList.get(i)).getMedication().getTime() != null
                                && (mediNapList.get(i)).getMedication().getMedicine() != null
                                && (mediNapList.get(i)).getMedication().getDosage() != null) {
                            html = html +
                                    "<tr><td><font size='2' color='grey'>" + (mediNapList.get(i)).getMedication().getTime() + "</font></td>" +
                                        "<td><font size='2' color='grey'>" + (mediNapList.get(i)).getMedication().getMedicine() + "</font></td>" +
                                            "<td style='float: right;'><font size='2' color='grey'>" + (mediNapList.get(i)).getMedication().getDosage() + "</font></td>"
                                            + "</tr>";
                        }
                        else if ((mediNapList.get(i)).getMedication().getTime() != null
                                && (mediNapList.get(i)).getMedication().getMedicine() != null) {
                            html = html +
                                    "<tr><td><font size='2' color='grey'>" + (mediNapList.get(i)).getMedication().getTime() + "</font></td>" +
                                        "<td><font size='2' color='grey'>" + (mediNapList.get(i)).getMedication().getMedicine() + "</font></td>" +
                                        "<td style='float: right;'><font size='2' color='grey'>" + "" + "</font></td>"
                                        + "</tr>";
                        }
                        else if ((mediNapList.get(i)).getMedication().getMedicine() != null
                                && (mediNapList.get(i)).getMedication().getDosage() != null) {
                            html = html +
                                    "<tr><td><font size='2' color='grey'>" + "" + "</font></td>" +
                                        "<td><font size='2' color='grey'>" + (mediNapList.get(i)).getMedication().getMedicine() + "</font></td>" +
                                        "<td style='float: right;'><font size='2' color='grey'>" + (mediNapList.get(i)).getMedication().getDosage() + "</font></td>"
                                        + "</tr>";
                        }
                        else if ((mediNapList.get(i)).getMedication().getTime() != null
                                && (mediNapList.get(i)).getMedication().getDosage() != null) {
                            html = html +
                                    "<tr><td><font size='2' color='grey'>" + (mediNapList.get(i)).getMedication().getTime() + "</font></td>" +
                                        "<td><font size='2' color='grey'>" + "" + "</font></td>" +
                                        "<td style='float: right;'><font size='2' color='grey'>" + (mediNapList.get(i)).getMedication().getDosage() + "</font></td>"
                                        + "</tr>";
                        }
                        else if ((mediNapList.get(i)).getMedication().getTime() != null) {
                            html = html +
                                    "<tr><td><font size='2' color='grey'>" + (mediNapList.get(i)).getMedication().getTime() + "</font></td>" +
                                        "<td><font size='2' color='grey'>" + "" + "</font></td>" +
                                        "<td style='float: right;'><font size='2' color='grey'>" + "" + "</font></td>"
                                        + "</tr>";
                        }
                        else if ((mediNapList.get(i)).getMedication().getMedicine() != null) {
                            html = html +
                                    "<tr><td><font size='2' color='grey'>" + "" + "</font></td>" +
                                        "<td><font size='2' color='grey'>" + (mediNapList.get(i)).getMedication().getMedicine() + "</font></td>" +
                                        "<td style='float: right;'><font size='2' color='grey'>" + "" + "</font></td>"
                                        + "</tr>";
                        }
                        else if ((mediNapList.get(i)).getMedication().getDosage() != null) {
                            html = html +
                                    "<tr><td><font size='2' color='grey'>" + "" + "</font></td>" +
                                        "<td><font size='2' color='grey'>" + "" + "</font></td>" +
                                        "<td style='float: right;'><font size='2' color='grey'>" + (mediNapList.get(i)).getMedication().getDosage() + "</font></td>"
                                        + "</tr>";
                        }
                    }

                    html = html + "</table></div><br>";
                }
            }
        }
        catch (Exception ex) {ex.printStackTrace(); html = "";}

        return html;
    }

    /**
     * Positional read used by the check-in and check-out tables. It returns the escaped value at
     * index, or an empty string when the list is null or shorter than index+1. For a two-element
     * list, index 1 returns the second value and index 2 returns empty. A present entry whose
     * value is null returns null, because encode passes null through.
     */
    private String getValue(ArrayList<FieldEntry> fieldEntries, int index) {
        String value = "";

        if(fieldEntries != null)
            if(fieldEntries.size() > index)
                value = encode(fieldEntries.get(index).getValue());

        return value;
    }

    /**
     * Escapes text through TextUtils.htmlEncode, so characters such as <, > and & in entered text
     * are shown as text instead of being parsed as markup. Null is returned unchanged, which is
     * what lets the section builders see a missing value and choose which row branch to write.
     */
    private String encode(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Returns the largest size among the three lists, counting a null list as zero. Sizes 1, null
     * and 3 give 3; all null gives 0, and then no rows are written.
     */
    private int getRowCount(ArrayList<FieldEntry> first, ArrayList<FieldEntry> second, ArrayList<FieldEntry> third) {
        int count = first != null ? first.size() : 0;
        if (second != null && second.size() > count)
            count = second.size();
        if (third != null && third.size() > count)
            count = third.size();
        return count;
    }

    /**
     * Reads the correlation ID at a position and returns 0 when the list is null or too short. A
     * result of 0 therefore cannot be told apart from an entry whose own ID is 0.
     */
    private int getCorrelationId(ArrayList<FieldEntry> fieldEntries, int index) {
        int correlationId = 0;

        if(fieldEntries != null)
            if(fieldEntries.size() > index)
                correlationId = fieldEntries.get(index).getCorrelationId();

        return correlationId;
    }


    /**
     * Renders the nap box as a from/to pair per record. First comes a labelled heading line for
     * keys 14f35b and 8ffcf7. Then comes one line per non-empty correlation group in ascending key
     * order, with the from value at the left and the to value floated right.
     */
    private String getNapNew(DayCareBase.Header napHeader,Context context) {
        String html = "";
        try {
            String headerName = getHeaderName(context.getResources().getString(R.string.HEADER_NAP));

            if (napHeader != null) {
                if(napHeader.getFields() != null) {
                    HashMap<Integer, ArrayList<FieldEntry>> fieldEntriesCorrelationHashMap = IOUtils.getHashMapWithCorrelationID(napHeader.getFields());
                    ArrayList<MediNap> mediNapList = new ArrayList<>();
                    // A null grouped map makes size() throw and empties the section through the
                    // catch. An empty map leaves only the heading line.
                    if (fieldEntriesCorrelationHashMap.size() > 0) {
                        Set<Integer> keys = fieldEntriesCorrelationHashMap.keySet();
                        ArrayList<Integer> list = new ArrayList<>();
                        list.addAll(keys);
                        Collections.sort(list);
                        for (Integer i : list) {
                            ArrayList<FieldEntry> fieldEntryList = fieldEntriesCorrelationHashMap.get(i);
                            if (fieldEntryList.size() > 0) {
                                MediNap mediNap = new MediNap();
                                MediNap.NapTime napTime = new MediNap.NapTime();
                                for (FieldEntry entry : fieldEntryList) {
                                    // Only the two time keys are copied, and a later duplicate in
                                    // a group replaces the earlier value.
                                    if (entry.getKey().equals("14f35b"))
                                        napTime.setFromTime(encode(entry.getValue()));
                                    else if (entry.getKey().equals("8ffcf7"))
                                        napTime.setToTime(encode(entry.getValue()));
                                }
                                // The group's key is stored on the NapTime as its correlation ID;
                                // the rendering below does not read it.
                                napTime.setCorrelationId(i);
                                mediNap.setNapTime(napTime);
                                mediNapList.add(mediNap);
                            }
                        }
                    }

                    UserPreferenceManager userPreferenceManager = UserPreferenceManager.Companion.forUser(AppRennonor.getLoggedInUserId());
                    // The heading labels use the same keys as the values, with the second floated
                    // right to line up with each record's to value.
                    html = headerName+userPreferenceManager.getDayCareField("14f35b") + "<span style='float:right'>"+
                            userPreferenceManager.getDayCareField("8ffcf7") + "</span><br>";
                    // Three cases: both times, from time only, or to time only. A record with
                    // neither adds no line.
                    for (int i = 0; i < mediNapList.size(); i++) {
                        if ((mediNapList.get(i)).getNapTime().getFromTime() != null
                                && (mediNapList.get(i)).getNapTime().getToTime() != null) {
                            html = html +

                                    "<font size='2' color='grey'>" + (mediNapList.get(i)).getNapTime().getFromTime() + "</font>"
                                            + "<span style='float:right'><tr><td><font size='2' color='grey'>" + (mediNapList.get(i)).getNapTime().getToTime() + "</font></span><br>";
                        }

                        else if ((mediNapList.get(i)).getNapTime().getFromTime() != null) {
                            html = html +

                                    "<font size='2' color='grey'>" + (mediNapList.get(i)).getNapTime().getFromTime() + "</font>"
                                            + "<span style='float:right'></font></span><br>";
                        }
                        else if ((mediNapList.get(i)).getNapTime().getToTime() != null) {
                            html = html +

                                    "<font size='2' color='grey'>" + "" + "</font>"
                                            + "<span style='float:right'><font size='2' color='grey'>" + (mediNapList.get(i)).getNapTime().getToTime() + "</font></span><br>";
                        }

                    }

                    html = html + "</table></div><br>";
                }
            }
        }
        catch (Exception ex) {ex.printStackTrace(); html = "";}

        return html;
    }

    /**
     * Renders the learning box as the title followed, on the same line, by the escaped single
     * value under key 1bbf56. The type argument 0fda61 adds no suffix, and a missing key prints as
     * a single space.
     */
    private String getLearned(DayCareBase.Header learnedHeader,Context context) {
        String html = "";
        try {
            String headerName = getHeaderName(context.getResources().getString(R.string.HEADER_LEARNED));

            if (learnedHeader != null) {
                if(learnedHeader.getFields() != null) {
                    HashMap<String, FieldEntry> fMap = getMappedFields(learnedHeader.getFields());

                    // This is the only assignment to html and the last statement in the try. If
                    // anything throws, html is still empty when returned, even though the catch
                    // does not clear it; adding statements after this line would change that.
                    html = headerName
                            + " " +
                              getValue(fMap, "1bbf56", "0fda61")
                            + "</div><br>";
                }
            }
        }
        catch (Exception ex) {ex.printStackTrace();}

        return html;
    }

    /**
     * Renders the mood box: the title followed by the value under key f94c74. The value is
     * replaced by an image from the app's assets when it equals one of five short codes, and is
     * otherwise printed as escaped text.
     */
    private String getMoods(DayCareBase.Header moodsHeader,Context context) {
        String html = "";
        try {
            String headerName = getHeaderName(context.getResources().getString(R.string.HEADER_MOODS));

            if (moodsHeader != null) {
                if(moodsHeader.getFields() != null) {
                    HashMap<String, FieldEntry> fMap = getMappedFields(moodsHeader.getFields());
                    // The value is already escaped, but the short codes consist of letters, colons
                    // and underscores, which htmlEncode leaves alone, so the comparisons below
                    // still match. A missing key yields a single space, which trims to empty and
                    // matches no code. A null value makes trim throw, and the section comes back
                    // empty.
                    String mood = getValue(fMap,  "f94c74", "b8ed7f");
                    Logger.logger("Values = "+ mood);
                    // The comparison ignores surrounding spaces and letter case, so ' :SMILE: '
                    // selects the same image as ':smile:'. The first matching code wins, and the
                    // img tag replaces the text entirely.
                    if(mood.trim().equalsIgnoreCase(":smile:")){
                        mood = "<img src=\"file:///android_asset/emoji_smile.png\" />";
                    }else if(mood.trim().equalsIgnoreCase(":neutral_face:")){
                        mood = "<img src=\"file:///android_asset/emoji_neutral.png\" />";
                    }else if(mood.trim().equalsIgnoreCase(":cry:")){
                        mood = "<img src=\"file:///android_asset/emoji_cry.png\" />";
                    }else if(mood.trim().equalsIgnoreCase(":blush:")){
                        mood = "<img src=\"file:///android_asset/awesome.png\" />";
                    }else if(mood.trim().equalsIgnoreCase(":horrible:")){
                        mood = "<img src=\"file:///android_asset/horrible.png\" />";
                    }


                    // Unmatched values, including any other short code, are printed as the escaped
                    // text they arrived as.
                    html = headerName
                            + " " +
                            mood
                            + "</div><br>";
                }
            }
        }
        catch (Exception ex) {ex.printStackTrace();}

        return html;
    }

    /**
     * Renders the note box, titled by the note string resource, from the single value under key
     * 19cce8 with type f3b605, which adds no suffix. A missing key prints as a single space.
     */
    private String getRequest(DayCareBase.Header requestHeader,Context context) {
        String html = "";
        try {
            String headerName = getHeaderName(context.getResources().getString(R.string.note));

            if (requestHeader != null) {
                if(requestHeader.getFields() != null) {
                    HashMap<String, FieldEntry> fMap = getMappedFields(requestHeader.getFields());

                    // As in getLearned, this is the only assignment in the try, so a failure
                    // before it returns an empty string even though the catch leaves html alone.
                    html = headerName
                            + " " +
                            getValue(fMap,  "19cce8", "f3b605")
                            + "</div><br>";
                }
            }
        }
        catch (Exception ex) {ex.printStackTrace();}

        return html;
    }

}
