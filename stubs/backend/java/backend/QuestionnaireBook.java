// The backend stand-in's questionnaires as staff write them: POST /api/questionnaires (title, type, gradeIds, questions,
// validity; one valid from now where it names no start) with no id puts a new questionnaire (a new id, each question and option given an id) into the list of its
// type (/api/questionnaires?type=<type>) and at /api/questionnaires/<id>, where it opens; with the id of a listed one it
// writes the posted members into that one, so that the list and its opening answer the edit. A child's answers (POST
// /api/questionnaires/entries: questionnaireId, childId, values) make that child's copy (/api/questionnaires/<id>?childid=<child>,
// which its opening with ?childId= answers): submitted, each option with the value sent, taking no more where it takes them once;
// the questionnaire is then used (isUtilized) in staff's lists, and in the child's lists (/api/questionnaires/child/<child>?...) submitted too.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;

class QuestionnaireBook {
    static final String QUESTIONNAIRES = "/api/questionnaires";
    static final String ENTRIES = "/api/questionnaires/entries";

    private final Map<String, JsonElement> store;
    private final LongSupplier nextId;

    QuestionnaireBook(Map<String, JsonElement> store, LongSupplier nextId) {
        this.store = store;
        this.nextId = nextId;
    }

    static boolean answers(String method, String path, JsonElement body) {
        return method.equals("POST") && path.equals(QUESTIONNAIRES) && body.isJsonObject() && body.getAsJsonObject().has("type");
    }

    JsonElement take(JsonObject posted) {
        JsonObject written = posted.deepCopy();
        for (JsonElement question : written.has("questions") ? written.getAsJsonArray("questions") : new JsonArray()) {
            withId(question.getAsJsonObject());
            if (question.getAsJsonObject().has("options")) {
                for (JsonElement option : question.getAsJsonObject().getAsJsonArray("options")) withId(option.getAsJsonObject());
            }
        }
        if (written.has("id")) {
            written.remove("type");
            boolean edited = false;
            for (JsonObject old : listed(written.get("id").getAsLong())) {
                for (Map.Entry<String, JsonElement> member : written.entrySet()) old.add(member.getKey(), member.getValue());
                edited = true;
            }
            if (edited) return written;
            written.add("type", posted.get("type"));
        }
        withId(written);
        written.addProperty("canSubmit", true);
        if (!written.has("validFrom") || written.get("validFrom").getAsString().isEmpty()) {
            written.addProperty("validFrom", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        }
        String list = QUESTIONNAIRES + "?type=" + written.get("type").getAsString().toLowerCase();
        if (!store.containsKey(list)) store.put(list, new JsonArray());
        store.get(list).getAsJsonArray().add(written);
        store.put(QUESTIONNAIRES + "/" + written.get("id").getAsLong(), written);
        return written;
    }

    /** Keeps the child's answered copy of the questionnaire (the child's own, else the school's) and marks it used where it is listed. */
    void answered(JsonObject entry) {
        String id = entry.get("questionnaireId").getAsString();
        String child = QUESTIONNAIRES + "/" + id + "?childid=" + entry.get("childId").getAsString();
        JsonElement asked = store.getOrDefault(child, store.get(QUESTIONNAIRES + "/" + id));
        if (asked == null || !asked.isJsonObject()) return;
        JsonObject answered = asked.getAsJsonObject().deepCopy();
        for (JsonElement question : answered.getAsJsonArray("questions")) {
            if (question.getAsJsonObject().has("options")) for (JsonElement option : question.getAsJsonObject().getAsJsonArray("options")) {
                option.getAsJsonObject().add("value", JsonNull.INSTANCE);
                for (JsonElement value : entry.getAsJsonArray("values")) {
                    if (value.getAsJsonObject().get("optionId").equals(option.getAsJsonObject().get("id"))) option.getAsJsonObject().add("value", value.getAsJsonObject().get("value"));
                }
            }
        }
        answered.addProperty("submitted", true);
        answered.addProperty("canSubmit", !String.valueOf(answered.get("canSubmitOnlyOnce")).equals("true"));
        answered.addProperty("isUtilized", true);
        store.put(child, answered);
        for (JsonObject used : listed(Long.parseLong(id))) used.addProperty("isUtilized", true);
        for (Map.Entry<String, JsonElement> list : store.entrySet()) {
            if (!list.getKey().startsWith(QUESTIONNAIRES + "/child/" + entry.get("childId").getAsString() + "?")) continue;
            for (JsonElement item : list.getValue().getAsJsonObject().getAsJsonArray("questionnaires")) {
                if (item.getAsJsonObject().get("id").getAsString().equals(id)) for (String member : new String[]{"submitted", "canSubmit", "isUtilized"}) item.getAsJsonObject().add(member, answered.get(member));
            }
        }
    }

    private void withId(JsonObject item) {
        if (!item.has("id") || item.get("id").isJsonNull()) item.addProperty("id", nextId.getAsLong());
    }

    /** The questionnaire with this id as it opens at its own path and as a type's list holds it. */
    private List<JsonObject> listed(long id) {
        List<JsonObject> found = new ArrayList<>();
        JsonElement own = store.get(QUESTIONNAIRES + "/" + id);
        if (own != null && own.isJsonObject()) found.add(own.getAsJsonObject());
        for (Map.Entry<String, JsonElement> list : store.entrySet()) {
            if (!list.getKey().startsWith(QUESTIONNAIRES + "?type=") || !list.getValue().isJsonArray()) continue;
            for (JsonElement item : list.getValue().getAsJsonArray()) {
                if (item.getAsJsonObject().get("id").getAsLong() == id && found.stream().noneMatch(f -> f == item)) found.add(item.getAsJsonObject());
            }
        }
        return found;
    }
}
