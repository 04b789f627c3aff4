// The backend stand-in's saved child form (POST /api/child, from the admit and edit form): an existing child (its id among
// the school's children, GET /api/school/children) takes the form's child members that it holds (names, enrolment number,
// grade ...; its full name follows its first and last; of its daycare, only what the form sets: a check-in or check-out time, a ticked box; no time or the unticked box leave it as its Day care page set it, PUT /api/child/daycare), and the form's user (the parent, by id) those it holds, as the children's parent and in the contacts'
// answers (GET /api/contact, /api/contact/updated); the form itself is kept at /api/child as any post. A form whose named child
// has no id among the school's children is an admission: refused with the answer 0 (1) when its user's email (phone) is already a
// contact's, else the child, with a new id and its user as parent, joins the school's children, and the user, with a new id and
// the role "user", the contacts' answers; the form, with those ids, is then kept and answered.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;

class ChildForms {
    static final String PATH = "/api/child";

    /** Null, or the answer that refuses an admission. */
    static JsonElement keep(Map<String, JsonElement> store, JsonElement form, LongSupplier newId) {
        if (!form.isJsonObject()) return null;
        JsonObject sent = form.getAsJsonObject();
        JsonElement school = store.get("GET /api/school/children");
        if (school != null && sent.has("children") && sent.get("children").isJsonArray() && sent.has("user") && sent.get("user").isJsonObject()) {
            JsonObject child = sent.getAsJsonArray("children").get(0).getAsJsonObject();
            JsonArray children = school.getAsJsonObject().getAsJsonArray("children");
            if (child.has("firstName") && (!child.has("id") || Backend.byId(children, child.get("id").getAsString()) == null)) return admit(store, sent.getAsJsonObject("user"), child, children, newId);
        }
        if (school != null) for (JsonElement child : school.getAsJsonObject().getAsJsonArray("children")) {
            if (sent.has("children") && sent.get("children").isJsonArray()) for (JsonElement saved : sent.getAsJsonArray("children")) writeHeld(child.getAsJsonObject(), saved);
            JsonObject held = child.getAsJsonObject();
            if (held.has("fullName") && held.has("firstName") && held.has("lastName"))
                held.addProperty("fullName", held.get("firstName").getAsString() + " " + held.get("lastName").getAsString());
            if (child.getAsJsonObject().has("parent")) writeHeld(child.getAsJsonObject().getAsJsonObject("parent"), sent.get("user"));
        }
        for (JsonArray contacts : contactLists(store)) for (JsonElement contact : contacts) writeHeld(contact.getAsJsonObject(), sent.get("user"));
        return null;
    }

    /** The contacts of each contacts' answer (GET /api/contact, /api/contact/updated). */
    private static List<JsonArray> contactLists(Map<String, JsonElement> store) {
        List<JsonArray> lists = new ArrayList<>();
        for (Map.Entry<String, JsonElement> answer : store.entrySet()) {
            if (answer.getKey().contains("/api/contact") && answer.getValue().isJsonObject() && answer.getValue().getAsJsonObject().has("contacts"))
                lists.add(answer.getValue().getAsJsonObject().getAsJsonArray("contacts"));
        }
        return lists;
    }

    /** 0 (1) when the user's email (phone) is already a contact's; else the child and its user are added, with new ids. */
    private static JsonElement admit(Map<String, JsonElement> store, JsonObject user, JsonObject child, JsonArray children, LongSupplier newId) {
        for (JsonArray contacts : contactLists(store)) {
            for (JsonElement contact : contacts) {
                if (same(contact.getAsJsonObject().get("email"), user.get("email"))) return new JsonPrimitive(0);
                if (contact.getAsJsonObject().has("phone") && user.has("phone")
                        && same(contact.getAsJsonObject().getAsJsonObject("phone").get("nationalNumber"), user.getAsJsonObject("phone").get("nationalNumber"))) return new JsonPrimitive(1);
            }
        }
        user.addProperty("id", newId.getAsLong());
        child.addProperty("id", newId.getAsLong());
        JsonObject contact = new JsonObject();
        contact.add("id", user.get("id"));
        contact.add("firstName", user.get("firstname"));
        contact.add("lastName", user.get("lastname"));
        contact.addProperty("role", "user");
        contact.add("email", user.get("email"));
        contact.add("phone", user.get("phone"));
        contact.add("userCategory", new JsonArray());
        for (JsonArray contacts : contactLists(store)) contacts.add(contact.deepCopy());
        JsonObject admitted = child.deepCopy();
        admitted.addProperty("fullName", (child.get("firstName").getAsString() + " " + child.get("lastName").getAsString()).trim());
        JsonObject parent = new JsonObject();
        for (String field : new String[]{"id", "firstName", "lastName", "role"}) parent.add(field, contact.get(field));
        admitted.add("parent", parent);
        children.add(admitted);
        return null;
    }

    /** Both are the same non-empty text, without case. */
    private static boolean same(JsonElement held, JsonElement sent) {
        return held != null && sent != null && held.isJsonPrimitive() && sent.isJsonPrimitive()
                && !sent.getAsString().trim().isEmpty() && held.getAsString().trim().equalsIgnoreCase(sent.getAsString().trim());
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
