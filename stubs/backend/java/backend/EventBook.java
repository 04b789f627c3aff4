// The backend stand-in's school calendar: the events at /api/events (schoolEvents, gradeEvents, parentEvents, staffEvents:
// one row per event and grade, parent or staff member). POST /api/events/{school|grade|parent|staff} adds the posted
// event (its ids as the rows' gradeId, parentId or staffId) under a new id and answers that id; a teacher's event of a
// school with approvals (G7W64J) waits as pendingApproval. GET /api/events?startDate=&endDate= answers the rows of those
// days (pending and rejected ones to their creator only), GET /api/events/pending/{day} the pending rows of that month,
// POST /api/events/approve/{id} and /api/events/reject ({id, reason}) set a row's status, DELETE /api/events/{id} removes it.
// GET /api/events/holidays?fromDate=&toDate= answers the days of the approved holiday events between them, and GET
// /api/school/checkholiday/{year}/{month}/{day} whether that day is one ({isHoliday}).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class EventBook {
    static final String EVENTS = "/api/events";
    private static final String[] LISTS = {"schoolEvents", "gradeEvents", "parentEvents", "staffEvents"};
    private static final Pattern CREATE = Pattern.compile("/api/events/(school|grade|parent|staff)");
    private static final Pattern PENDING = Pattern.compile("/api/events/pending/(\\d+-\\d+)-\\d+");
    private static final Pattern APPROVE = Pattern.compile("/api/events/approve/(\\d+)");
    private static final Pattern ONE = Pattern.compile("/api/events/(\\d+)");
    private static final Pattern RANGE = Pattern.compile("(?:startDate|fromDate)=([\\d-]+)&(?:endDate|toDate)=([\\d-]+)");
    private static final Pattern CHECK_HOLIDAY = Pattern.compile("/api/school/checkholiday/(\\d+)/(\\d+)/(\\d+)");

    private final Map<String, JsonElement> store;
    private final AtomicLong nextId;

    EventBook(Map<String, JsonElement> store, AtomicLong nextId) {
        this.store = store;
        this.nextId = nextId;
    }

    /** True for the calls it answers. */
    static boolean answers(String method, String path) {
        switch (method) {
            case "GET":
                return path.equals(EVENTS) || PENDING.matcher(path).matches() || path.equals(EVENTS + "/holidays") || CHECK_HOLIDAY.matcher(path).matches();
            case "POST":
                return CREATE.matcher(path).matches() || APPROVE.matcher(path).matches() || path.equals(EVENTS + "/reject");
            case "DELETE":
                return ONE.matcher(path).matches();
            default:
                return false;
        }
    }

    JsonElement answer(String method, String path, String query, String user, JsonElement body, int[] code) {
        Matcher m;
        if ((m = CREATE.matcher(path)).matches()) return create(m.group(1), body.getAsJsonObject(), user);
        if ((m = APPROVE.matcher(path)).matches()) return setStatus(m.group(1), "approved", null, code);
        if (path.equals(EVENTS + "/reject")) return setStatus(body.getAsJsonObject().get("id").getAsString(), "rejected", body.getAsJsonObject().get("reason"), code);
        if ((m = ONE.matcher(path)).matches()) return delete(m.group(1), code);
        if ((m = PENDING.matcher(path)).matches()) return select(m.group(1) + "-01", m.group(1) + "-31", null, true);
        if ((m = CHECK_HOLIDAY.matcher(path)).matches()) {
            String day = String.format("%s-%02d-%02d", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
            JsonObject answer = new JsonObject();
            answer.addProperty("isHoliday", holidays(events(), day, day).size() > 0);
            return answer;
        }
        Matcher range = RANGE.matcher(query == null ? "" : query);
        if (path.equals(EVENTS + "/holidays")) return range.find() ? holidays(events(), range.group(1), range.group(2)) : new JsonArray();
        return range.find() ? select(range.group(1), range.group(2), user, false) : select("", "9", user, false);
    }

    private JsonObject events() {
        JsonElement events = store.get(EVENTS);
        if (events == null || !events.isJsonObject()) store.put(EVENTS, events = new JsonObject());
        for (String list : LISTS) if (!events.getAsJsonObject().has(list)) events.getAsJsonObject().add(list, new JsonArray());
        return events.getAsJsonObject();
    }

    private JsonElement create(String type, JsonObject event, String user) {
        long id = nextId.incrementAndGet();
        JsonObject row = new JsonObject();
        row.addProperty("eventId", id);
        for (String field : new String[]{"dateTime", "endDateTime", "description", "holiday", "attachment"}) {
            if (event.has(field)) row.add(field, event.get(field));
        }
        row.addProperty("eventStatus", needsApproval(user) ? "pendingApproval" : "approved");
        row.addProperty("createdBy", user);
        JsonArray list = events().getAsJsonArray(type + "Events");
        if (type.equals("school")) {
            list.add(row);
        } else if (event.has("ids")) for (JsonElement recipient : event.getAsJsonArray("ids")) {
            JsonObject copy = row.deepCopy();
            copy.add(type + "Id", recipient);
            list.add(copy);
        }
        return new com.google.gson.JsonPrimitive(id);
    }

    /** A teacher of a school with approvals (the module G7W64J among the teacher's sign-in modules). */
    private boolean needsApproval(String user) {
        JsonElement users = store.get("signin");
        if (users != null) for (JsonElement element : users.getAsJsonArray()) {
            JsonObject authorization = element.getAsJsonObject().getAsJsonObject("authorization");
            if (!user.equals(authorization.get("userId").getAsString()) || !"teacher".equals(authorization.get("role").getAsString())) continue;
            for (JsonElement module : authorization.getAsJsonObject("school").getAsJsonArray("modules")) {
                if (module.getAsJsonObject().get("key").getAsString().equals("G7W64J")) return true;
            }
        }
        return false;
    }

    /** The rows of the days from..to; with pending, the pending ones only, else the approved ones and the user's own others. */
    private JsonObject select(String from, String to, String user, boolean pending) {
        JsonObject answer = new JsonObject();
        for (String name : LISTS) {
            JsonArray rows = new JsonArray();
            for (JsonElement element : events().getAsJsonArray(name)) {
                JsonObject row = element.getAsJsonObject();
                String start = row.get("dateTime").getAsString();
                String end = row.has("endDateTime") && !row.get("endDateTime").isJsonNull() ? row.get("endDateTime").getAsString() : start;
                String status = row.has("eventStatus") ? row.get("eventStatus").getAsString() : "approved";
                boolean own = row.has("createdBy") && row.get("createdBy").getAsString().equals(user);
                boolean shown = pending ? status.equals("pendingApproval") : status.equals("approved") || own;
                if (shown && start.substring(0, 10).compareTo(to) <= 0 && end.substring(0, 10).compareTo(from) >= 0) rows.add(row);
            }
            answer.add(name, rows);
        }
        return answer;
    }

    /** The days ("yyyy-MM-dd") from..to of the school's approved holiday events. */
    static JsonArray holidays(JsonElement events, String from, String to) {
        java.util.TreeSet<String> days = new java.util.TreeSet<>();
        if (events != null && events.isJsonObject()) for (String name : LISTS) {
            JsonArray rows = events.getAsJsonObject().getAsJsonArray(name);
            if (rows != null) for (JsonElement element : rows) {
                JsonObject row = element.getAsJsonObject();
                boolean approved = !row.has("eventStatus") || row.get("eventStatus").getAsString().equals("approved");
                if (!approved || !row.has("holiday") || !row.get("holiday").getAsBoolean()) continue;
                java.time.LocalDate day = java.time.LocalDate.parse(row.get("dateTime").getAsString().substring(0, 10));
                String end = row.has("endDateTime") && !row.get("endDateTime").isJsonNull() ? row.get("endDateTime").getAsString().substring(0, 10) : day.toString();
                for (; day.toString().compareTo(end) <= 0; day = day.plusDays(1)) {
                    if (day.toString().compareTo(from) >= 0 && day.toString().compareTo(to) <= 0) days.add(day.toString());
                }
            }
        }
        JsonArray answer = new JsonArray();
        days.forEach(answer::add);
        return answer;
    }

    private JsonElement setStatus(String id, String status, JsonElement reason, int[] code) {
        boolean found = false;
        for (String name : LISTS) for (JsonElement row : events().getAsJsonArray(name)) {
            if (!row.getAsJsonObject().get("eventId").getAsString().equals(id)) continue;
            row.getAsJsonObject().addProperty("eventStatus", status);
            if (reason != null) row.getAsJsonObject().add("rejectReason", reason);
            found = true;
        }
        if (!found) code[0] = 404;
        return status(found);
    }

    private JsonElement delete(String id, int[] code) {
        boolean found = false;
        for (String name : LISTS) for (Iterator<JsonElement> rows = events().getAsJsonArray(name).iterator(); rows.hasNext(); ) {
            if (rows.next().getAsJsonObject().get("eventId").getAsString().equals(id)) {
                rows.remove();
                found = true;
            }
        }
        if (!found) code[0] = 404;
        return status(found);
    }

    private static JsonObject status(boolean found) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", found ? "success" : "failure");
        return answer;
    }
}
