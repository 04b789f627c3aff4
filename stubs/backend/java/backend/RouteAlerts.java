// The backend stand-in's stop alerts: POST /api/child/routealert ({childId, inRouteAlertDistance,
// outRouteAlertDistance}) sets the posted radii of that child among the school's children (GET /api/school/children),
// where the tracker's stop list reads them.
package backend;

import com.google.gson.JsonElement;

import java.util.Map;
import java.util.function.Function;

class RouteAlerts {
    static final String ROUTE_ALERT = "/api/child/routealert";

    static void keep(Function<String, JsonElement> store, JsonElement alert) {
        JsonElement school = store.apply("GET /api/school/children");
        if (school == null || !alert.isJsonObject() || !alert.getAsJsonObject().has("childId")) return;
        for (JsonElement child : school.getAsJsonObject().getAsJsonArray("children")) {
            if (!child.getAsJsonObject().get("id").equals(alert.getAsJsonObject().get("childId"))) continue;
            for (Map.Entry<String, JsonElement> field : alert.getAsJsonObject().entrySet()) {
                if (field.getKey().endsWith("AlertDistance")) child.getAsJsonObject().add(field.getKey(), field.getValue());
            }
        }
    }
}
