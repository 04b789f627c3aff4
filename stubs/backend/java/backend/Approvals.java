// The backend stand-in's approvals of wall posts and notices. A wall post (in /api/wall's wallResponses) is approved
// by POST /api/message/approve/{id}, /api/thread/approve/{threadId} or /api/message/broadcast/approve/{broadcastId}
// and rejected by POST /api/message/reject/, /api/thread/reject/ ({id, reason}) or /api/message/broadcast/reject/
// ({broadcastId, reason}): its status becomes "approved" or "rejected"; POST /api/message/edit/ ({id, text}) and
// /api/message/broadcast/edit/ ({broadcastId, text}) set its text and approve it; POST /api/thread/close/{threadId} closes its thread.
// A pending notice (/api/ChannelMessages/Pending) approved by POST /api/ChannelMessages/Approve/{messageId} or
// rejected by POST /api/ChannelMessages/Reject ({id, reason}) leaves the pending list and joins the approved or the
// rejected one (an approved one also its channel's lists of the year); POST /api/ChannelMessages/Edit ({id, text}) sets its text and approves it. DELETE /api/channelMessages/{messageId}
// removes the notice from every list that holds it. Each answers the posts it changed. A notice posted to
// /api/channelMessages/multiple or with its video to /api/channelMessages/video (kept there) is also published, with a new messageId, in each of its channelIds'
// lists of the year (/api/channelMessages/{channelId}/academicyear/{year}), read by its poster (kept as SummaryBook keeps a user's reads); GET .../newerThan/{messageId} and .../olderThan/{messageId}
// of such a list answer its notices newer or older than that one.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Approvals {
    private static final Pattern WALL = Pattern.compile("/api/(message|thread|message/broadcast)/(approve|reject|edit|close)(?:/(\\d+))?");
    private static final Pattern NOTICE = Pattern.compile("/api/channelmessages/(approve|reject|edit)(?:/(\\d+))?");
    private static final Pattern NOTICE_ID = Pattern.compile("/api/channelmessages/(\\d+)");
    private static final Pattern YEAR_PAGE = Pattern.compile("(/api/channelmessages/\\d+/academicyear/\\d+)/(newerthan|olderthan)/(\\d+)");
    private static final String PENDING = "/api/channelmessages/pending";
    static final String POSTED = "/api/channelmessages/multiple";
    static final String VIDEO = "/api/channelmessages/video";

    private final Map<String, JsonElement> store;
    private final Map<String, byte[]> files;
    private final LongSupplier ids;

    Approvals(Map<String, JsonElement> store, Map<String, byte[]> files, LongSupplier ids) {
        this.store = store;
        this.files = files;
        this.ids = ids;
    }

    /** True for the calls it answers. */
    static boolean answers(String method, String path) {
        if (method.equals("GET")) return YEAR_PAGE.matcher(path).matches();
        if (method.equals("DELETE")) return NOTICE_ID.matcher(path).matches();
        return method.equals("POST") && (WALL.matcher(path).matches() || NOTICE.matcher(path).matches());
    }

    JsonElement answer(String method, String path, JsonElement body, int[] code) {
        JsonObject request = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        JsonArray changed = new JsonArray();
        Matcher m = YEAR_PAGE.matcher(path);
        if (m.matches()) {
            long from = Long.parseLong(m.group(3));
            for (JsonElement notice : list(m.group(1))) {
                long id = notice.getAsJsonObject().get("messageId").getAsLong();
                if (m.group(2).equals("newerthan") ? id > from : id < from) changed.add(notice);
            }
            return changed;
        }
        m = NOTICE_ID.matcher(path);
        if (method.equals("DELETE") && m.matches()) {
            for (Map.Entry<String, JsonElement> entry : store.entrySet()) {
                if (entry.getKey().startsWith("/api/channelmessages/") && entry.getValue().isJsonArray())
                    changed.addAll(take(entry.getValue().getAsJsonArray(), m.group(1)));
            }
        } else if ((m = NOTICE.matcher(path)).matches()) {
            String id = m.group(2) != null ? m.group(2) : request.get("id").getAsString();
            boolean approve = !m.group(1).equals("reject");
            for (JsonElement notice : take(list(PENDING), id)) {
                if (m.group(1).equals("edit")) notice.getAsJsonObject().add("text", request.get("text"));
                notice.getAsJsonObject().addProperty("status", approve ? "approved" : "rejected");
                if (!approve) notice.getAsJsonObject().add("rejectReason", request.get("reason"));
                list(approve ? "/api/channelmessages/approved" : "/api/channelmessages/rejected").add(notice);
                if (approve) for (JsonArray year : years(notice.getAsJsonObject().get("channelId"))) year.add(notice.deepCopy());
                changed.add(notice);
            }
        } else if ((m = WALL.matcher(path)).matches()) {
            String field = m.group(1).equals("thread") ? "threadId" : m.group(1).equals("message") ? "id" : "broadcastId";
            String id = m.group(3) != null ? m.group(3) : request.get(field.equals("threadId") ? "id" : field).getAsString();
            JsonElement wall = store.get("/api/wall");
            if (wall != null && wall.isJsonObject()) for (JsonElement post : wall.getAsJsonObject().getAsJsonArray("wallResponses")) {
                JsonObject item = post.getAsJsonObject();
                if (!item.has(field) || !item.get(field).getAsString().equals(id)) continue;
                switch (m.group(2)) {
                    case "approve": item.addProperty("status", "approved"); break;
                    case "reject": item.addProperty("status", "rejected"); break;
                    case "edit": item.add("text", request.get("text")); item.addProperty("status", "approved"); break;
                    default: item.addProperty("threadStatus", "closed");
                }
                changed.add(item);
            }
        }
        if (changed.size() == 0) code[0] = 404;
        return changed;
    }

    /**
     * Publishes a posted notice in each of its channels' lists (every academic year listed for the channel, with the channel's name), made by
     * the poster (the profile at /api/user of the user-id header " @id"), created and updated now, read by the poster, with the lists that
     * the channel reads (attachments, hashTags; empty where none were sent). An attachment sent with its bytes (stream,
     * Base64) is kept as a file of the media host (/api/attachments/{new id}/{file name}): its url, and a picture's thumbUrl.
     */
    void publish(JsonElement posted, long messageId, String user) {
        JsonObject notice = posted.getAsJsonObject();
        for (String list : new String[]{"attachments", "hashTags"}) {
            if (!notice.has(list) || !notice.get(list).isJsonArray()) notice.add(list, new JsonArray());
        }
        for (JsonElement sent : notice.getAsJsonArray("attachments")) {
            JsonObject attachment = sent.getAsJsonObject();
            if (!attachment.has("stream")) continue;
            long id = ids.getAsLong();
            String path = "/api/attachments/" + id + "/" + new File(attachment.get("fileName").getAsString()).getName();
            String url = MediaFiles.keep(files, path, attachment.remove("stream"));
            attachment.addProperty("attachmentId", id);
            attachment.addProperty("url", url);
            if (attachment.get("mimeType").getAsString().startsWith("image")) attachment.addProperty("thumbUrl", url);
        }
        JsonElement profile = store.get("/api/user" + user);
        if (profile != null && profile.isJsonObject()) {
            JsonObject createdBy = new JsonObject();
            for (String field : new String[]{"id", "firstName", "lastName", "role"}) createdBy.add(field, profile.getAsJsonObject().get(field));
            notice.add("createdBy", createdBy);
        }
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
        notice.addProperty("createdOn", now);
        notice.addProperty("updatedOn", now);
        JsonArray read = new JsonArray();
        read.add(messageId);
        SummaryBook.viewed(store, user, read);
        if (!notice.has("channelIds") || !notice.get("channelIds").isJsonArray()) return;
        for (JsonElement channel : notice.getAsJsonArray("channelIds")) {
            JsonElement named = null;
            for (JsonElement known : list("/api/channels")) if (known.getAsJsonObject().get("channelId").equals(channel)) named = known.getAsJsonObject().get("name");
            for (JsonArray list : years(channel)) {
                JsonObject copy = notice.deepCopy();
                copy.remove("channelIds");
                copy.addProperty("messageId", messageId);
                copy.addProperty("channelId", channel.getAsLong());
                copy.add("channelName", named);
                if (!copy.has("status") || copy.get("status").isJsonNull()) copy.addProperty("status", "approved");
                list.add(copy);
            }
        }
    }

    /** The channel's lists of the year (every academic year listed for it). */
    private List<JsonArray> years(JsonElement channel) {
        List<JsonArray> years = new ArrayList<>();
        String prefix = "/api/channelmessages/" + channel.getAsString() + "/academicyear/";
        for (Map.Entry<String, JsonElement> list : store.entrySet()) {
            if (list.getKey().startsWith(prefix) && list.getKey().indexOf('/', prefix.length()) < 0 && list.getValue().isJsonArray()) years.add(list.getValue().getAsJsonArray());
        }
        return years;
    }

    /** The stored list at the path (a new empty one if none). */
    private JsonArray list(String path) {
        JsonElement list = store.get(path);
        if (list == null || !list.isJsonArray()) store.put(path, list = new JsonArray());
        return list.getAsJsonArray();
    }

    /** Removes and answers the notices of that messageId from the list. */
    private static JsonArray take(JsonArray list, String messageId) {
        JsonArray taken = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            JsonElement item = list.get(i);
            if (item.isJsonObject() && item.getAsJsonObject().has("messageId")
                    && item.getAsJsonObject().get("messageId").getAsString().equals(messageId)) taken.add(list.remove(i));
        }
        return taken;
    }
}
