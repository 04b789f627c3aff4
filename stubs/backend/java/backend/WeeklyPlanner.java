// The backend stand-in's weekly planner: GET /api/weeklyplanner/daterange?childId=|gradeId=..&fromDate=&toDate=
// answers each day of the range ({"date", "isHoliday", "dayPlans"}) from the week kept at
// /api/weeklyplanner/week?childId=.. (or ?gradeId=..; else the school's /api/weeklyplanner/week): one entry a weekday
// ("day": "MONDAY" ..), with its periods or "isHoliday": true.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.function.Function;

class WeeklyPlanner {
    static final String DATE_RANGE = "/api/weeklyplanner/daterange";
    static final String WEEK = "/api/weeklyplanner/week";

    static JsonElement answer(Function<String, JsonElement> store, String query) {
        String whose = "";
        LocalDate from = LocalDate.now(), to = from;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length < 2) continue;
            if (nameValue[0].equalsIgnoreCase("fromDate")) from = LocalDate.parse(nameValue[1]);
            else if (nameValue[0].equalsIgnoreCase("toDate")) to = LocalDate.parse(nameValue[1]);
            else if (whose.isEmpty()) whose = "?" + pair.toLowerCase();
        }
        JsonElement week = store.apply(WEEK + whose);
        if (week == null) week = store.apply(WEEK);
        JsonArray days = new JsonArray();
        for (LocalDate day = from; week != null && !day.isAfter(to); day = day.plusDays(1)) {
            for (JsonElement plan : week.getAsJsonArray()) {
                if (!plan.getAsJsonObject().get("day").getAsString().equalsIgnoreCase(day.getDayOfWeek().name())) continue;
                JsonObject dated = plan.getAsJsonObject().deepCopy();
                dated.addProperty("date", day + "T00:00:00");
                days.add(dated);
            }
        }
        return days;
    }
}
