// The backend stand-in's saved child form (POST /api/child, from the admit and edit form): an existing child (its id among
// the school's children, GET /api/school/children) takes the form's child members that it holds (names, enrolment number,
// grade ...; its full name follows its first and last; of its daycare, only what the form sets: a check-in or check-out time, a ticked box; no time or the unticked box leave it as its Day care page set it, PUT /api/child/daycare), and the form's user (the parent, by id) those it holds, as the children's parent and in the contacts'
// answers (GET /api/contact, /api/contact/updated); the form itself is kept at /api/child as any post.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

class ChildForms {
    static final String PATH = "/api/child";

    static void keep(Map<String, JsonElement> store, JsonElement form) {
        if (!form.isJsonObject()) return;
        JsonObject sent = form.getAsJsonObject();
        JsonElement school = store.get("GET /api/school/children");
        if (school != null) for (JsonElement child : school.getAsJsonObject().getAsJsonArray("children")) {
            if (sent.has("children") && sent.get("children").isJsonArray()) for (JsonElement saved : sent.getAsJsonArray("children")) writeHeld(child.getAsJsonObject(), saved);
            JsonObject held = child.getAsJsonObject();
            if (held.has("fullName") && held.has("firstName") && held.has("lastName"))
                held.addProperty("fullName", held.get("firstName").getAsString() + " " + held.get("lastName").getAsString());
            if (child.getAsJsonObject().has("parent")) writeHeld(child.getAsJsonObject().getAsJsonObject("parent"), sent.get("user"));
        }
        for (Map.Entry<String, JsonElement> answer : store.entrySet()) {
            if (!answer.getKey().contains("/api/contact") || !answer.getValue().isJsonObject() || !answer.getValue().getAsJsonObject().has("contacts")) continue;
            for (JsonElement contact : answer.getValue().getAsJsonObject().getAsJsonArray("contacts")) writeHeld(contact.getAsJsonObject(), sent.get("user"));
        }
    }

    /** The stored object of the sent one's id takes the sent members that it holds (their names matched without case). */
    private static void writeHeld(JsonObject stored, JsonElement sent) {
        if (sent == null || !sent.isJsonObject() || !sent.getAsJsonObject().has("id") || !stored.has("id")
                || !stored.get("id").getAsString().equals(sent.getAsJsonObject().get("id").getAsString())) return;
        for (Map.Entry<String, JsonElement> member : sent.getAsJsonObject().entrySet()) {
            for (String name : new ArrayList<>(stored.keySet())) if (name.equalsIgnoreCase(member.getKey()) && !(name.matches("inDayCare|check(In|Out)Time") && member.getValue().toString().matches("false|null|\"\""))) stored.add(name, member.getValue());
        }
    }
}
