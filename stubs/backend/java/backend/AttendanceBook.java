// The backend stand-in's attendance register: POST or PUT /api/attendance (a grade's marks for a day and period:
// {date, periodId, attendances: [{id: childId, attendance_Mode, attendanceModeTypeId}]}) records each child's mark (answered
// with its type's name, attendanceModeType, from /api/attendance/types);
// GET /api/attendance/grade/{gradeId}/{day}/{periodId} answers every child of the grade with its mark (0 until
// marked), GET /api/attendance/grade/{gradeId}/summary?date= the day's marks of the grade's children, and
// GET /api/attendance/child/{childId}/periods?date= one child's marks of the day; the period numbers come from the
// grade's periods at /api/attendance/periods/{gradeId}, the children from GET /api/school/children. POST
// /api/school/children with a list of ids answers those children. GET /api/attendance/grades/{day} answers each grade's
// children and those present that day (a present, late or half day mark); GET /api/attendance/grade/{gradeId}/{year}-{month}
// the days the grade's attendance was taken, GET /api/attendance/child/{childId}/{year}-{month} the child's mark of each
// day (holidays come from the school's events, EventBook). POST /api/staffattendance ({date, attendances:
// [{userId, mode, attendanceModeTypeId}]}) records staff marks and GET /api/staffattendance/{day} answers that day's.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class AttendanceBook {
    static final String ATTENDANCE = "/api/attendance";
    static final String CHILDREN_BY_ID = "/api/school/children";
    private static final Pattern GRADE_DAY = Pattern.compile("/api/attendance/grade/(\\d+)/(\\d+-\\d+-\\d+)/(\\d+)");
    private static final Pattern SUMMARY = Pattern.compile("/api/attendance/grade/(\\d+)/summary");
    private static final Pattern CHILD = Pattern.compile("/api/attendance/child/(\\d+)/periods");
    private static final Pattern DATE = Pattern.compile("date=(\\d+-\\d+-\\d+)");
    private static final Pattern GRADES = Pattern.compile("/api/attendance/grades/(\\d+-\\d+-\\d+)");
    private static final Pattern MONTH = Pattern.compile("/api/attendance/(grade|child)/(\\d+)/(\\d+)-(\\d+)");
    static final String STAFF = "/api/staffattendance";

    /** "day|periodId|childId" -> the posted mark. */
    private final Map<String, JsonObject> marks = new LinkedHashMap<>();
    /** "day|userId" -> a staff member's posted mark. */
    private final Map<String, JsonObject> staffMarks = new LinkedHashMap<>();
    private final Function<String, JsonElement> store;

    AttendanceBook(Function<String, JsonElement> store) {
        this.store = store;
    }

    /** True for the calls it answers. */
    static boolean answers(String method, String path) {
        if (method.equals("POST") && path.equals(CHILDREN_BY_ID)) return true;
        if (method.equals("POST") || method.equals("PUT")) return path.equals(ATTENDANCE) || method.equals("POST") && path.equals(STAFF);
        return method.equals("GET") && (GRADE_DAY.matcher(path).matches() || SUMMARY.matcher(path).matches() || CHILD.matcher(path).matches()
                || GRADES.matcher(path).matches() || MONTH.matcher(path).matches() || path.startsWith(STAFF + "/"));
    }

    JsonElement answer(String method, String path, String query, JsonElement body) {
        if (path.equals(CHILDREN_BY_ID)) return childrenById(body.getAsJsonArray());
        if (path.equals(STAFF)) {
            for (JsonElement mark : body.getAsJsonObject().getAsJsonArray("attendances")) {
                staffMarks.put(body.getAsJsonObject().get("date").getAsString() + "|" + mark.getAsJsonObject().get("userId").getAsLong(), mark.getAsJsonObject());
            }
            return body;
        }
        if (path.startsWith(STAFF + "/")) return staffDay(path.substring(STAFF.length() + 1));
        if (!method.equals("GET")) {
            record(body.getAsJsonObject());
            return body;
        }
        Matcher m = GRADE_DAY.matcher(path);
        if (m.matches()) return gradeDay(Long.parseLong(m.group(1)), day(m.group(2)), Long.parseLong(m.group(3)));
        if ((m = GRADES.matcher(path)).matches()) return gradeCounts(day(m.group(1)));
        if ((m = MONTH.matcher(path)).matches()) {
            return month(path, m.group(1).equals("grade"), Long.parseLong(m.group(2)), LocalDate.of(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)), 1));
        }
        Matcher date = DATE.matcher(query == null ? "" : query);
        LocalDate day = date.find() ? day(date.group(1)) : LocalDate.now();
        m = SUMMARY.matcher(path);
        if (m.matches()) return marksOf(Long.parseLong(m.group(1)), 0, day);
        m = CHILD.matcher(path);
        m.matches();
        return marksOf(0, Long.parseLong(m.group(1)), day);
    }

    private void record(JsonObject request) {
        LocalDate day = posted(request.get("date").getAsString());
        long periodId = request.has("periodId") ? request.get("periodId").getAsLong() : 0;
        for (JsonElement element : request.getAsJsonArray("attendances")) {
            JsonObject mark = element.getAsJsonObject();
            marks.put(day + "|" + periodId + "|" + mark.get("id").getAsLong(), mark);
        }
    }

    /** Each grade's children and those present on the day (any period's present, late or half day mark). */
    private JsonArray gradeCounts(LocalDate day) {
        Map<Long, JsonObject> grades = new LinkedHashMap<>();
        for (JsonObject child : children()) {
            JsonObject grade = grades.computeIfAbsent(gradeOf(child), id -> {
                JsonObject counts = new JsonObject();
                counts.addProperty("gradeId", id);
                counts.addProperty("total", 0);
                counts.addProperty("present", 0);
                return counts;
            });
            grade.addProperty("total", grade.get("total").getAsInt() + 1);
            boolean present = false;
            for (Map.Entry<String, JsonObject> mark : marks.entrySet()) {
                String[] key = mark.getKey().split("\\|");
                long mode = mark.getValue().get("attendance_Mode").getAsLong();
                present |= key[0].equals(day.toString()) && Long.parseLong(key[2]) == child.get("id").getAsLong() && mode >= 1 && mode <= 3;
            }
            if (present) grade.addProperty("present", grade.get("present").getAsInt() + 1);
        }
        JsonArray answer = new JsonArray();
        grades.values().forEach(answer::add);
        return answer;
    }

    /**
     * A grade's days with marks (mode 1) or a child's mark of each day (the first one posted), after the days the data
     * holds at the path; holidays are the calendar's.
     */
    private JsonObject month(String path, boolean grade, long id, LocalDate first) {
        JsonObject answer = store.apply(path) != null ? store.apply(path).getAsJsonObject().deepCopy() : new JsonObject();
        JsonArray taken = answer.has("attendanceTaken") ? answer.getAsJsonArray("attendanceTaken") : new JsonArray();
        Map<String, Long> days = new java.util.TreeMap<>();
        for (JsonObject child : children()) {
            if (grade ? gradeOf(child) != id : child.get("id").getAsLong() != id) continue;
            for (Map.Entry<String, JsonObject> mark : marks.entrySet()) {
                String[] key = mark.getKey().split("\\|");
                if (!key[0].startsWith(first.toString().substring(0, 8)) || Long.parseLong(key[2]) != child.get("id").getAsLong()) continue;
                days.putIfAbsent(key[0], grade ? 1 : mark.getValue().get("attendance_Mode").getAsLong());
            }
        }
        days.forEach((day, mode) -> {
            JsonObject dayMode = new JsonObject();
            dayMode.addProperty("date", day + "T00:00:00");
            dayMode.addProperty("mode", mode);
            taken.add(dayMode);
        });
        answer.add("attendanceTaken", taken);
        return answer;
    }

    /** The staff marks of the day ("yyyy-MM-dd"), each with its attendance type's name. */
    private JsonArray staffDay(String day) {
        JsonArray answer = new JsonArray();
        for (Map.Entry<String, JsonObject> mark : staffMarks.entrySet()) {
            if (!mark.getKey().startsWith(day + "|")) continue;
            JsonObject staff = new JsonObject();
            staff.add("staffId", mark.getValue().get("userId"));
            staff.add("mode", mark.getValue().get("mode"));
            staff.add("attendanceModeTypeId", mark.getValue().get("attendanceModeTypeId"));
            staff.add("attendanceModeType", typeName(mark.getValue().get("attendanceModeTypeId")));
            answer.add(staff);
        }
        return answer;
    }

    /** The name of the attendance type of that id (/api/attendance/types), or null. */
    private JsonElement typeName(JsonElement typeId) {
        JsonElement types = store.apply("/api/attendance/types");
        if (typeId != null && !typeId.isJsonNull() && types != null) for (JsonElement type : types.getAsJsonArray()) {
            if (type.getAsJsonObject().get("id").getAsLong() == typeId.getAsLong()) return type.getAsJsonObject().get("attendanceType");
        }
        return null;
    }

    /** The children of the school with the asked ids (the grade's attendance named children the device lacked). */
    private JsonArray childrenById(JsonArray ids) {
        JsonArray found = new JsonArray();
        for (JsonObject child : children()) {
            for (JsonElement id : ids) if (id.getAsLong() == child.get("id").getAsLong()) found.add(child);
        }
        return found;
    }

    private JsonObject gradeDay(long gradeId, LocalDate day, long periodId) {
        JsonArray attendance = new JsonArray();
        for (JsonObject child : children()) {
            if (gradeOf(child) != gradeId) continue;
            JsonObject mark = marks.get(day + "|" + periodId + "|" + child.get("id").getAsLong());
            attendance.add(entry(child.get("id").getAsLong(), mark, periodId, gradeId));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("canTakeAttendance", true);
        answer.add("attendance", attendance);
        return answer;
    }

    /** The day's marks of a grade's children (gradeId) or of one child (childId). */
    private JsonObject marksOf(long gradeId, long childId, LocalDate day) {
        JsonArray attendance = new JsonArray();
        for (JsonObject child : children()) {
            long id = child.get("id").getAsLong();
            if (childId != 0 ? id != childId : gradeOf(child) != gradeId) continue;
            for (Map.Entry<String, JsonObject> mark : marks.entrySet()) {
                String[] key = mark.getKey().split("\\|");
                if (key[0].equals(day.toString()) && Long.parseLong(key[2]) == id) {
                    attendance.add(entry(id, mark.getValue(), Long.parseLong(key[1]), gradeOf(child)));
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("canTakeAttendance", true);
        answer.add("attendance", attendance);
        return answer;
    }

    private JsonObject entry(long childId, JsonObject mark, long periodId, long gradeId) {
        JsonObject entry = new JsonObject();
        entry.addProperty("childId", childId);
        entry.addProperty("mode", mark == null ? 0 : mark.get("attendance_Mode").getAsLong());
        entry.addProperty("attendanceModeTypeId", mark == null || !mark.has("attendanceModeTypeId") ? 0 : mark.get("attendanceModeTypeId").getAsLong());
        entry.add("attendanceModeType", typeName(entry.get("attendanceModeTypeId")));
        entry.addProperty("periodId", periodId);
        entry.addProperty("periodNumber", periodNumber(gradeId, periodId));
        return entry;
    }

    private int periodNumber(long gradeId, long periodId) {
        JsonElement periods = store.apply("/api/attendance/periods/" + gradeId);
        if (periods == null) return 0;
        for (JsonElement period : periods.getAsJsonArray()) {
            if (period.getAsJsonObject().get("periodId").getAsLong() == periodId) return period.getAsJsonObject().get("number").getAsInt();
        }
        return 0;
    }

    private Iterable<JsonObject> children() {
        JsonArray list = new JsonArray();
        JsonElement school = store.apply("GET /api/school/children");
        if (school != null) list = school.getAsJsonObject().getAsJsonArray("children");
        java.util.List<JsonObject> children = new java.util.ArrayList<>();
        for (JsonElement child : list) children.add(child.getAsJsonObject());
        return children;
    }

    private static long gradeOf(JsonObject child) {
        return child.has("grade") ? child.getAsJsonObject("grade").get("id").getAsLong() : 0;
    }

    /** "2026-12-1" as the app writes a day in a path or query. */
    private static LocalDate day(String text) {
        String[] parts = text.split("-");
        return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    /** The posted date: the app's midnight written in UTC ("2026-11-30T18:30:00.000Z"), read in this machine's zone. */
    private static LocalDate posted(String text) {
        LocalDateTime utc = LocalDateTime.parse(text.replace("Z", ""));
        return utc.atOffset(ZoneOffset.UTC).atZoneSameInstant(ZoneId.systemDefault()).toLocalDate();
    }
}
