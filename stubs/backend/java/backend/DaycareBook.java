// The backend stand-in's daycare day report, read from the field entries kept at /api/daycare/fieldentries (each posted
// {timeStamp, childIds, headers: [{key, fields}]}): GET /api/daycare/timeline/child/{id}/{y}/{m}/{d} answers that child's
// entries of the day, one per header with its name, its fields' names (the names at /api/daycare/names) and the time it
// came (stamped as POST /api/daycare/fieldentries keeps it), and the earlier days with entries that the parent hasn't
// rated (pendingRating); POST /api/daycare/ratings/child/{id} keeps ratings of several days as those days' rating
// entries; DELETE /api/daycare/fieldentries/group/{id}?childId= takes the child (without it, all) out of the group, whose
// fields stay for the children left, and answers the group with them (updatedGroups). PUT /api/child/daycare ({childId,
// inDayCare, checkInTime, checkOutTime}) enrols a child with its default times (or takes it out) in the school's
// children, whose enrolled ones GET /api/school/children/daycare answers. POST /api/daycare/fieldentries?groupId= (an edit)
// keeps that group's id.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class DaycareBook {
    static final String ENTRIES = "/api/daycare/fieldentries";
    private static final String RATING_HEADER = "r3jw8z";
    private static final Pattern TIMELINE = Pattern.compile("/api/daycare/timeline/child/(\\d+)/(\\d+)/(\\d+)/(\\d+)");
    private static final Pattern RATINGS = Pattern.compile("/api/daycare/ratings/child/(\\d+)");
    private static final String ENROL = "/api/child/daycare";
    private static final String ENROLLED = "/api/school/children/daycare";
    private static final Pattern GROUP = Pattern.compile("/api/daycare/fieldentries/group/(\\d+)");

    private final Map<String, JsonElement> store;

    DaycareBook(Map<String, JsonElement> store) {
        this.store = store;
    }

    /** True for the calls it answers. */
    static boolean answers(String method, String path) {
        return method.equals("GET") && TIMELINE.matcher(path).matches() || method.equals("POST") && RATINGS.matcher(path).matches()
                || method.equals("DELETE") && GROUP.matcher(path).matches() || method.equals("PUT") && path.equals(ENROL)
                || method.equals("GET") && path.equals(ENROLLED);
    }

    JsonElement answer(String method, String path, String query, JsonElement body, int[] code) {
        Matcher m;
        if ((m = TIMELINE.matcher(path)).matches()) {
            return timeline(m.group(1), LocalDate.of(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4))));
        }
        if ((m = RATINGS.matcher(path)).matches()) {
            store.put(path, body);
            for (JsonElement rating : body.getAsJsonObject().getAsJsonArray("ratings")) {
                LocalDate day = new Gson().fromJson(rating.getAsJsonObject().get("timestamp"), Date.class).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                entries().add(new JsonParser().parse(String.format("{\"timeStamp\": \"%s\", \"childIds\": [%s], \"headers\": [{\"key\": \"%s\","
                        + " \"fields\": [{\"key\": \"n36a21\", \"value\": \"%s\"}]}]}", day, m.group(1), RATING_HEADER, rating.getAsJsonObject().get("rating").getAsInt())));
            }
            return body;
        }
        if (path.equals(ENROL)) return enrol(body.getAsJsonObject());
        if (path.equals(ENROLLED)) return enrolled();
        m = GROUP.matcher(path);
        m.matches();
        return deleteGroup(m.group(1), query, code);
    }

    private JsonElement enrol(JsonObject request) {
        String id = request.get("childId").getAsString();
        JsonElement school = store.get("GET /api/school/children");
        if (school != null) for (JsonElement element : school.getAsJsonObject().getAsJsonArray("children")) {
            JsonObject child = element.getAsJsonObject();
            if (!child.get("id").getAsString().equals(id)) continue;
            for (String field : new String[]{"inDayCare", "checkInTime", "checkOutTime"}) child.add(field, request.get(field));
        }
        return request;
    }

    /** The school's children in daycare. */
    private JsonArray enrolled() {
        JsonArray enrolled = new JsonArray();
        JsonElement school = store.get("GET /api/school/children");
        if (school != null) for (JsonElement child : school.getAsJsonObject().getAsJsonArray("children")) {
            if (child.getAsJsonObject().has("inDayCare") && child.getAsJsonObject().get("inDayCare").getAsBoolean()) enrolled.add(child);
        }
        return enrolled;
    }

    /**
     * Posted entries, kept by the given keeper, stamped with the time they came (as the app reads an entry's time: UTC,
     * "Z" written); an edit (?groupId=X) replaces that group's fields, and the posted ones keep its id.
     */
    JsonElement kept(String query, JsonElement body, java.util.function.Function<JsonElement, JsonElement> keeper) {
        java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        if (body.isJsonObject()) body.getAsJsonObject().addProperty("receivedAt", utc.format(new Date()));
        Matcher edit = Pattern.compile("groupId=(\\d+)").matcher(query == null ? "" : query);
        if (edit.find()) deleteGroup(edit.group(1), null, new int[1]);
        JsonElement answer = keeper.apply(body);
        if (edit.find(0)) {
            for (JsonElement group : answer.getAsJsonObject().getAsJsonArray("insertedGroups")) group.getAsJsonObject().addProperty("groupId", Long.parseLong(edit.group(1)));
            for (JsonElement header : body.getAsJsonObject().getAsJsonArray("headers")) {
                for (JsonElement field : header.getAsJsonObject().getAsJsonArray("fields")) field.getAsJsonObject().addProperty("groupId", Long.parseLong(edit.group(1)));
            }
        }
        return answer;
    }

    private JsonArray entries() {
        JsonElement entries = store.get(ENTRIES);
        if (entries == null || !entries.isJsonArray()) store.put(ENTRIES, entries = new JsonArray());
        return entries.getAsJsonArray();
    }

    private static boolean isFor(JsonObject entry, String childId) {
        if (!entry.has("childIds") || !entry.get("childIds").isJsonArray()) return false;
        for (JsonElement id : entry.getAsJsonArray("childIds")) if (id.getAsString().equals(childId)) return true;
        return false;
    }

    private JsonObject timeline(String childId, LocalDate day) {
        JsonObject names = store.get("/api/daycare/names") != null ? store.get("/api/daycare/names").getAsJsonObject() : new JsonObject();
        JsonArray shown = new JsonArray();
        TreeSet<String> entered = new TreeSet<>();
        TreeSet<String> rated = new TreeSet<>();
        for (JsonElement element : entries()) {
            JsonObject entry = element.getAsJsonObject();
            if (!isFor(entry, childId) || !entry.has("timeStamp")) continue;
            String date = entry.get("timeStamp").getAsString().substring(0, 10);
            for (JsonElement header : entry.getAsJsonArray("headers")) {
                String key = header.getAsJsonObject().get("key").getAsString();
                (key.equals(RATING_HEADER) ? rated : entered).add(date);
                if (!date.equals(day.toString())) continue;
                JsonObject item = new JsonObject();
                item.addProperty("headerKey", key);
                item.addProperty("headerName", names.has(key) ? names.get(key).getAsString() : key);
                JsonArray fields = new JsonArray();
                for (JsonElement field : header.getAsJsonObject().getAsJsonArray("fields")) {
                    JsonObject copy = field.getAsJsonObject().deepCopy();
                    String fieldKey = copy.get("key").getAsString();
                    if (!copy.has("keyName") && names.has(fieldKey)) copy.add("keyName", names.get(fieldKey));
                    fields.add(copy);
                }
                if (!item.has("time")) item.add("time", entry.has("receivedAt") ? entry.get("receivedAt") : entry.get("timeStamp"));
                item.add("fields", fields);
                shown.add(item);
            }
        }
        JsonArray pending = new JsonArray();
        for (String date : entered) if (date.compareTo(day.toString()) < 0 && !rated.contains(date)) pending.add(date);
        JsonObject answer = new JsonObject();
        answer.add("entries", shown);
        answer.add("pendingRating", pending);
        return answer;
    }

    /**
     * Takes the child (?childId=, else every child) out of the group: its fields stay for the group's other children (in an
     * entry of theirs), else they go (and headers and entries left empty). Answers the group with the children left, as the
     * app reads it (updatedGroups); 404 if none had it.
     */
    private JsonElement deleteGroup(String groupId, String query, int[] code) {
        Matcher child = Pattern.compile("childId=(\\d+)").matcher(query == null ? "" : query);
        String childId = child.find() ? child.group(1) : null;
        JsonArray left = new JsonArray(), kept = new JsonArray();
        boolean found = false;
        for (Iterator<JsonElement> entries = entries().iterator(); entries.hasNext(); ) {
            JsonObject entry = entries.next().getAsJsonObject();
            JsonArray headers = entry.getAsJsonArray("headers");
            for (Iterator<JsonElement> h = headers.iterator(); h.hasNext(); ) {
                JsonObject header = h.next().getAsJsonObject();
                JsonArray fields = header.getAsJsonArray("fields"), taken = new JsonArray();
                for (Iterator<JsonElement> f = fields.iterator(); f.hasNext(); ) {
                    JsonObject field = f.next().getAsJsonObject();
                    if (field.has("groupId") && field.get("groupId").getAsString().equals(groupId)) {
                        taken.add(field);
                        f.remove();
                        found = true;
                    }
                }
                if (taken.size() > 0 && childId != null) for (JsonElement id : entry.getAsJsonArray("childIds")) if (!id.getAsString().equals(childId)) left.add(id);
                if (taken.size() > 0 && left.size() > 0) {
                    JsonObject theirs = entry.deepCopy(), their = header.deepCopy();
                    their.add("fields", taken);
                    theirs.add("childIds", left);
                    theirs.add("headers", new JsonArray());
                    theirs.getAsJsonArray("headers").add(their);
                    kept.add(theirs);
                }
                if (fields.size() == 0) h.remove();
            }
            if (headers.size() == 0) entries.remove();
        }
        entries().addAll(kept);
        if (!found) code[0] = 404;
        JsonObject group = new JsonObject(), answer = new JsonObject();
        group.addProperty("groupId", Long.parseLong(groupId));
        group.add("childIds", left);
        answer.add("updatedGroups", new JsonArray());
        answer.getAsJsonArray("updatedGroups").add(group);
        return answer;
    }
}
