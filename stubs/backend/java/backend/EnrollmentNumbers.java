// The backend stand-in's enrolment numbers: GET /api/enrollmentnumber answers the number after the largest that it holds,
// of the school's children (GET /api/school/children) and of the children saved from the admit and edit form (POST
// /api/child), a bare number as the app reads it.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

class EnrollmentNumbers {
    static final String PATH = "/api/enrollmentnumber";

    static JsonElement next(Function<String, JsonElement> store) {
        List<JsonElement> children = new ArrayList<>();
        JsonElement school = store.apply("GET /api/school/children"), saved = store.apply("/api/child");
        if (school != null) school.getAsJsonObject().getAsJsonArray("children").forEach(children::add);
        if (saved != null) for (JsonElement form : saved.getAsJsonArray()) {
            if (form.getAsJsonObject().has("children")) form.getAsJsonObject().getAsJsonArray("children").forEach(children::add);
        }
        long last = 0;
        for (JsonElement child : children) {
            JsonElement number = child.getAsJsonObject().get("enrollmentNumber");
            if (number != null && number.isJsonPrimitive() && number.getAsString().matches("\\d+")) last = Math.max(last, number.getAsLong());
        }
        return new JsonPrimitive(last + 1);
    }
}
