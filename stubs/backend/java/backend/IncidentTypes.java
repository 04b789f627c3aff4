// The backend stand-in's incident types: a reported incident (POST /api/incidents, a new one or an edit) whose type
// comes as its id alone ({incidentType: {incidentTypeId}}, a pick from GET /api/incidents/types) is kept with the type's
// name, typeOfIncident, as the incident list reads it.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Function;

class IncidentTypes {
    static final String INCIDENTS = "/api/incidents";

    static void name(Function<String, JsonElement> store, JsonElement incident) {
        JsonElement types = store.apply(INCIDENTS + "/types");
        JsonElement type = incident.isJsonObject() ? incident.getAsJsonObject().get("incidentType") : null;
        if (types == null || type == null || !type.isJsonObject() || !type.getAsJsonObject().has("incidentTypeId")) return;
        for (JsonElement known : types.getAsJsonArray()) {
            JsonObject named = known.getAsJsonObject();
            if (named.get("id").equals(type.getAsJsonObject().get("incidentTypeId"))) type.getAsJsonObject().add("typeOfIncident", named.get("name"));
        }
    }
}
