// The backend stand-in's messages. Each message is kept on the wall (/api/wall's wallResponses; a homework's replies on
// /api/wall/channelMessageId/{id}) and in its thread (/api/thread/{threadId}). POST /api/message opens a thread of its own
// with each recipient (the ids it names, or the members of the broadcast lists, tags, that the contacts' sync answers: each
// member's message carries its list's id and name, broadcastId and tagName),
// named with the child it is about (childName, from the school's children) and with the status that the app gives it: a
// teacher's message waits for approval (pendingApproval) where the school approves messages (G7W64J in the sender's
// modules; with EURO73 one to a parent), else it is approved. POST /api/message/reply (kept at its path as sent) joins
// the thread of the message it answers, sent to that message's other side (each person named as the user of their id, with
// their role). A message's sent media (an array, or a reply's one object; its stream) is kept as an upload (MediaFiles), its
// type the message's, its address the message's mediaUrl (a picture's thumbUrl too); each further one of a new message's array
// is a message of its own in that thread (the answer names the first). GET /api/wall answers the asking user (user-id
// header) the messages they sent, those sent to them once approved, and to an approver (a branchAdmin or coordinator of
// such a school) every one: those of the wall's page (not older than its olderThanDateTime), or with ?olderThanDateTime=
// those older than the date asked, the next page then starting at the first of the oldest one's month (none at the end).
// GET /api/message/{id} answers the message of that id on the wall.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.LongSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class MessageBook {
    static final String MESSAGE = "/api/message";
    static final String REPLY = "/api/message/reply";
    private static final String WALL = "/api/wall";
    private static final Pattern MESSAGE_ID = Pattern.compile("/api/message/(\\d+)");
    private static final Pattern OLDER = Pattern.compile("(?i)(?:^|&)olderThanDateTime=([^&]*)");

    private final Map<String, JsonElement> store;
    private final LongSupplier nextId;
    private final Function<String, JsonObject> person;
    private final Map<String, byte[]> files;

    /** person: the user of an id, with the names and role of their profile; files: the uploads, where a message's media is kept. */
    MessageBook(Map<String, JsonElement> store, LongSupplier nextId, Function<String, JsonObject> person, Map<String, byte[]> files) {
        this.store = store;
        this.nextId = nextId;
        this.person = person;
        this.files = files;
    }

    /** True for the calls it answers. */
    static boolean answers(String method, String path) {
        if (method.equals("GET")) return path.equals(WALL) || MESSAGE_ID.matcher(path).matches();
        return method.equals("POST") && (path.equals(MESSAGE) || path.equals(REPLY));
    }

    JsonElement answer(String method, String path, String query, String user, JsonElement body, int[] code) {
        if (path.equals(WALL)) return wall(user, query);
        if (path.equals(MESSAGE)) return newThreads(user, body.getAsJsonObject());
        if (path.equals(REPLY)) store.put(REPLY, body);
        Matcher m = MESSAGE_ID.matcher(path);
        String id = m.matches() ? m.group(1) : body.getAsJsonObject().get("messageId").getAsString();
        JsonArray page = pageOf(id);
        if (page == null) {
            code[0] = 404;
            return null;
        }
        JsonObject message = Backend.byId(page, id).getAsJsonObject();
        return path.equals(REPLY) ? reply(user, body.getAsJsonObject(), message, page) : message;
    }

    /** The wall's page for the user: see the top of the file. */
    private JsonObject wall(String user, String query) {
        JsonObject stored = store.get(WALL).getAsJsonObject();
        Matcher older = OLDER.matcher(query == null ? "" : query);
        String before = older.find() ? older.group(1).replace("%3A", ":").replace("%3a", ":") : null;
        String start = stored.has("olderThanDateTime") ? stored.get("olderThanDateTime").getAsString() : "";
        JsonObject page = new JsonObject();
        if (before == null) for (Map.Entry<String, JsonElement> field : stored.entrySet()) page.add(field.getKey(), field.getValue());
        JsonArray mine = new JsonArray();
        JsonObject oldest = null, newest = null;
        boolean approver = approves(user);
        for (JsonElement element : stored.getAsJsonArray("wallResponses")) {
            JsonObject message = element.getAsJsonObject();
            String time = message.get("timestamp").getAsString();
            if (before == null ? time.compareTo(start) < 0 : time.compareTo(before) >= 0) continue;
            boolean toUser = false;
            for (JsonElement recipient : message.getAsJsonArray("recipients")) toUser |= is(recipient, user);
            if (!approver && !is(message.get("createdBy"), user) && !(toUser && "approved".equalsIgnoreCase(message.get("status").getAsString()))) continue;
            mine.add(message);
            if (oldest == null || time.compareTo(oldest.get("timestamp").getAsString()) < 0) oldest = message;
            if (newest == null || time.compareTo(newest.get("timestamp").getAsString()) > 0) newest = message;
        }
        page.add("wallResponses", mine);
        if (before != null) {
            page.add("requestDateTime", stored.get("requestDateTime"));
            page.addProperty("olderThanDateTime", oldest == null ? before : oldest.get("timestamp").getAsString().substring(0, 7) + "-01T00:00:00");
            if (oldest != null) page.add("olderThanId", oldest.get("id"));
            if (newest != null) page.add("newerThanId", newest.get("id"));
        }
        return page;
    }

    /**
     * A new message opens a thread of its own with each recipient: each message, from the sender (user-id header) to that
     * recipient, is kept on the wall and in its thread; the answer names each message, its thread and recipient.
     */
    private JsonArray newThreads(String user, JsonObject sent) {
        Map<String, JsonObject> to = new LinkedHashMap<>();
        if (sent.has("recipients")) for (JsonElement id : sent.getAsJsonArray("recipients")) to.put(id.getAsString(), null);
        if (sent.has("tags")) for (JsonElement id : sent.getAsJsonArray("tags")) {
            JsonElement tag = Backend.byId(store.get(Backend.CONTACTS).getAsJsonObject().getAsJsonArray("tags"), id.getAsString());
            if (tag != null) for (JsonElement member : tag.getAsJsonObject().getAsJsonArray("members")) to.put(member.getAsJsonObject().get("id").getAsString(), tag.getAsJsonObject());
        }
        JsonArray answer = new JsonArray();
        for (String id : to.keySet()) {
            JsonArray recipients = new JsonArray();
            recipients.add(person.apply(id));
            JsonObject message = message(user, sent, 0, new JsonPrimitive(nextId.getAsLong()), recipients);
            message.addProperty("threadStatus", "open");
            if (to.get(id) != null) message.addProperty("broadcastId", to.get(id).get("id").getAsLong());
            if (to.get(id) != null) message.add("tagName", to.get(id).get("name"));
            if (waits(user, person.apply(id))) message.addProperty("status", "pendingApproval");
            boolean reply = message.has("channelMessageId") && message.get("channelMessageId").getAsLong() != 0;
            String wall = reply ? WALL + "/channelmessageid/" + message.get("channelMessageId").getAsString() : WALL;
            if (!store.containsKey(wall)) store.put(wall, new JsonObject());
            JsonObject page = store.get(wall).getAsJsonObject();
            if (!page.has("wallResponses")) page.add("wallResponses", new JsonArray());
            page.getAsJsonArray("wallResponses").add(message);
            JsonObject thread = new JsonObject();
            thread.add("id", message.get("threadId"));
            thread.add("messages", new JsonArray());
            thread.getAsJsonArray("messages").add(message);
            thread.add("recipients", recipients);
            store.put("/api/thread/" + message.get("threadId").getAsString(), thread);
            JsonObject response = delivered(message);
            response.addProperty("key", "");
            response.add("recipient", person.apply(id));
            answer.add(response);
            for (int i = 1; sent.has("media") && sent.get("media").isJsonArray() && i < sent.getAsJsonArray("media").size(); i++) {
                JsonObject more = message(user, sent, i, message.get("threadId"), recipients); // each further picture: a message of its own in the thread
                for (String field : new String[]{"threadStatus", "broadcastId", "tagName", "status"}) if (message.has(field)) more.add(field, message.get(field));
                page.getAsJsonArray("wallResponses").add(more);
                thread.getAsJsonArray("messages").add(more);
            }
        }
        return answer;
    }

    /** A reply joins the wall's page and the thread of the message that it answers, sent to that message's other side. */
    private JsonObject reply(String user, JsonObject sent, JsonObject answered, JsonArray page) {
        JsonArray others = answered.getAsJsonArray("recipients");
        if (!is(answered.get("createdBy"), user)) {
            others = new JsonArray();
            others.add(answered.get("createdBy"));
        }
        JsonArray recipients = new JsonArray();
        for (JsonElement other : others) recipients.add(person.apply(other.getAsJsonObject().get("id").getAsString()));
        JsonObject message = message(user, sent, 0, answered.get("threadId"), recipients);
        for (String field : new String[]{"threadStatus", "childName", "channelMessageId"}) if (!message.has(field) && answered.has(field)) message.add(field, answered.get(field));
        page.add(message);
        JsonElement thread = store.get("/api/thread/" + message.get("threadId").getAsString());
        if (thread != null) thread.getAsJsonObject().getAsJsonArray("messages").add(message);
        return delivered(message);
    }

    /** A message sent by the user of the user-id header to the recipients, in the thread given: its id, what was sent (its media of that index), its type, time and child. */
    private JsonObject message(String user, JsonObject sent, int index, JsonElement threadId, JsonArray recipients) {
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
        JsonObject message = new JsonObject();
        message.addProperty("id", nextId.getAsLong());
        message.add("threadId", threadId);
        for (String field : new String[]{"text", "childId", "category", "channelMessageId"}) if (sent.has(field)) message.add(field, sent.get(field));
        JsonArray media = sent.has("media") && sent.get("media").isJsonArray() ? sent.getAsJsonArray("media") : new JsonArray();
        if (sent.has("media") && sent.get("media").isJsonObject()) media.add(sent.get("media")); // a reply's one media
        message.addProperty("messageType", media.size() > index ? media.get(index).getAsJsonObject().get("mimeType").getAsString() : "text/plain");
        if (media.size() > index && media.get(index).getAsJsonObject().has("stream")) {
            String type = message.get("messageType").getAsString();
            String url = MediaFiles.keep(files, "/api/attachments/" + message.get("id").getAsString() + "/" + type.replace('/', '.'), media.get(index).getAsJsonObject().get("stream"));
            message.addProperty("mediaUrl", url);
            if (type.startsWith("image")) message.addProperty("thumbUrl", url);
        }
        message.addProperty("timestamp", now);
        message.addProperty("displayTime", now);
        message.add("createdBy", person.apply(user.replace(" @", "")));
        message.add("recipients", recipients);
        JsonElement child = sent.has("childId") && !sent.get("childId").isJsonNull()
                ? Backend.byId(store.get("GET /api/school/children").getAsJsonObject().getAsJsonArray("children"), sent.get("childId").getAsString()) : null;
        if (child != null) message.add("childName", child.getAsJsonObject().get("fullName"));
        message.addProperty("status", "approved");
        message.addProperty("delivered", true);
        return message;
    }

    /** The answer to a sent message: delivered, with its id and thread. */
    private static JsonObject delivered(JsonObject message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("delivered", true);
        answer.add("messageId", message.get("id"));
        answer.add("threadId", message.get("threadId"));
        return answer;
    }

    /** The list of the wall's page (the wall's, or a homework's replies) that holds the message of that id, or null. */
    private JsonArray pageOf(String id) {
        for (Map.Entry<String, JsonElement> page : store.entrySet()) {
            if (!page.getKey().startsWith(WALL) || !page.getValue().isJsonObject() || !page.getValue().getAsJsonObject().has("wallResponses")) continue;
            JsonArray messages = page.getValue().getAsJsonObject().getAsJsonArray("wallResponses");
            if (Backend.byId(messages, id) != null) return messages;
        }
        return null;
    }

    /** As the app files a new message: a teacher's waits for approval where the school approves messages, or, with EURO73, one to a parent. */
    private boolean waits(String user, JsonObject recipient) {
        JsonObject profile = profile(user);
        return profile != null && "teacher".equals(profile.get("role").getAsString())
                && (module(profile, "G7W64J") || module(profile, "EURO73") && recipient.has("role") && "user".equals(recipient.get("role").getAsString()));
    }

    /** A branchAdmin or coordinator of a school that approves messages: they approve every one. */
    private boolean approves(String user) {
        JsonObject profile = profile(user);
        return profile != null && module(profile, "G7W64J") && profile.get("role").getAsString().matches("branchAdmin|coordinator");
    }

    private JsonObject profile(String user) {
        JsonElement profile = store.get("/api/user" + user);
        return profile != null && profile.isJsonObject() ? profile.getAsJsonObject() : null;
    }

    private static boolean module(JsonObject profile, String key) {
        if (profile.has("modules")) for (JsonElement module : profile.getAsJsonArray("modules")) {
            if (key.equals(module.getAsJsonObject().get("key").getAsString())) return true;
        }
        return false;
    }

    /** True where the person (a sender or recipient) is the user of the user-id header (" @<id>"). */
    private static boolean is(JsonElement person, String user) {
        return user.equals(" @" + person.getAsJsonObject().get("id").getAsString());
    }
}
