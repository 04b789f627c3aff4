// The backend stand-in's EYFS observations: POST or PUT /api/observations (a written observation: childId, entryId 0
// for a new one, attachments as {media: {fileName, mimeType, stream}}) puts the entry into its child's list at
// /api/observations/child/{childId} (a new entryId, active, each photo's bytes kept and the photo answered as their
// address https://media.diary.example/media/observations/<file name>, which MediaFiles serves); POST /api/observations/completed ([{entryId, isCompleted}]) and
// /api/observations/status ([{entryId, status}]) change those entries, so that the child's list answers them so.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.function.LongSupplier;

class ObservationBook {
    static final String OBSERVATIONS = "/api/observations";
    private static final String CHILD = "/api/observations/child/";

    private final Map<String, JsonElement> store;
    private final LongSupplier nextId;
    private final Map<String, byte[]> files;

    ObservationBook(Map<String, JsonElement> store, LongSupplier nextId, Map<String, byte[]> files) {
        this.store = store;
        this.nextId = nextId;
        this.files = files;
    }

    /** True for the calls whose body changes a child's list (the call is then stored as any other). */
    static boolean answers(String method, String path) {
        return (method.equals("POST") || method.equals("PUT")) && (path.equals(OBSERVATIONS)
                || path.equals(OBSERVATIONS + "/completed") || path.equals(OBSERVATIONS + "/status"));
    }

    void take(String path, JsonElement body) {
        if (path.equals(OBSERVATIONS) && body.isJsonObject()) write(body.getAsJsonObject());
        else if (body.isJsonArray()) for (JsonElement change : body.getAsJsonArray()) {
            JsonObject asked = change.getAsJsonObject();
            JsonObject entry = entry(asked.get("entryId").getAsLong());
            if (entry == null) continue;
            if (asked.has("isCompleted")) entry.add("completed", asked.get("isCompleted"));
            if (asked.has("status")) entry.add("status", asked.get("status"));
        }
    }

    private void write(JsonObject posted) {
        if (!posted.has("childId")) return;
        JsonObject entry = posted.deepCopy();
        if (!entry.has("entryId") || entry.get("entryId").getAsLong() == 0) entry.addProperty("entryId", nextId.getAsLong());
        entry.addProperty("status", "active");
        JsonArray attachments = new JsonArray();
        if (entry.has("attachments")) for (JsonElement sent : entry.getAsJsonArray("attachments")) {
            JsonObject media = sent.getAsJsonObject().getAsJsonObject("media");
            if (media == null) continue;
            JsonObject attachment = new JsonObject();
            attachment.add("fileName", media.get("fileName"));
            attachment.add("mimeType", media.get("mimeType"));
            attachment.addProperty("url", MediaFiles.keep(files, "/media/observations/" + media.get("fileName").getAsString(), media.get("stream")));
            attachments.add(attachment);
        }
        entry.add("attachments", attachments);
        String key = CHILD + entry.get("childId").getAsLong();
        JsonElement list = store.get(key);
        if (list == null || !list.isJsonObject()) {
            store.put(key, list = new JsonObject());
            list.getAsJsonObject().add("entries", new JsonArray());
        }
        JsonArray entries = list.getAsJsonObject().getAsJsonArray("entries");
        JsonObject old = entry(entries, entry.get("entryId").getAsLong());
        if (old != null) entries.remove(old);
        entries.add(entry);
        JsonObject answered = list.getAsJsonObject(); // its requestTimestamp, as the data's lists: the newest entry's date (else the time it was written)
        String date = entry.has("date") ? entry.get("date").getAsString() : LocalDateTime.now().withNano(0).toString();
        if (!answered.has("requestTimestamp") || answered.get("requestTimestamp").getAsString().compareTo(date) < 0) answered.addProperty("requestTimestamp", date);
    }

    private JsonObject entry(long entryId) {
        for (Map.Entry<String, JsonElement> list : store.entrySet()) {
            if (!list.getKey().startsWith(CHILD) || !list.getValue().isJsonObject()) continue;
            JsonObject entry = entry(list.getValue().getAsJsonObject().getAsJsonArray("entries"), entryId);
            if (entry != null) return entry;
        }
        return null;
    }

    private static JsonObject entry(JsonArray entries, long entryId) {
        if (entries != null) for (JsonElement entry : entries) {
            if (entry.getAsJsonObject().get("entryId").getAsLong() == entryId) return entry.getAsJsonObject();
        }
        return null;
    }
}
