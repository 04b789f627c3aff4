// The day's summary that home badges its tiles from (GET /api/summary/{date}), worked out from the stand-in's data:
// the channels' unread notices (readByMe 0) that the asking user has not told it they read (POST /api/channelMessages/views,
// kept per user), and the approved wall messages that others sent the asking user and that are unread. The channels (GET /api/channels)
// are answered with each one's own unread notices counted the same way (unreadMessagesCount).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class SummaryBook {
    static final String PATH = "/api/summary/";
    static final String VIEWS = "/api/channelmessages/views";
    static final String CHANNELS = "/api/channels";

    private SummaryBook() {
    }

    /** The summary for the user of the user-id header (" @<id>"). */
    static JsonObject answer(Map<String, JsonElement> store, String user) {
        int notices = unread(store, user, "\\d+");
        Set<String> unread = new HashSet<>();
        for (Map.Entry<String, JsonElement> entry : store.entrySet()) {
            JsonElement page = entry.getValue();
            if (!entry.getKey().startsWith("/api/wall") || !page.isJsonObject() || !page.getAsJsonObject().has("wallResponses")) continue;
            for (JsonElement element : page.getAsJsonObject().getAsJsonArray("wallResponses")) {
                JsonObject message = element.getAsJsonObject();
                boolean read = message.has("isRead") && message.get("isRead").getAsBoolean();
                if (!read && "approved".equalsIgnoreCase(message.get("status").getAsString()) && !sentBy(message, user) && sentTo(message, user)) unread.add(message.get("id").getAsString());
            }
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("channelMessages", notices);
        summary.addProperty("unreadMessages", unread.size());
        return summary;
    }

    /** The channels, each with the count of its notices that are unread to the user of the user-id header. */
    static JsonArray channels(Map<String, JsonElement> store, String user) {
        JsonArray channels = store.get(CHANNELS).getAsJsonArray().deepCopy();
        for (JsonElement channel : channels) {
            channel.getAsJsonObject().addProperty("unreadMessagesCount", unread(store, user, channel.getAsJsonObject().get("channelId").getAsString()));
        }
        return channels;
    }

    /** The unread notices (readByMe 0) of the channels (a pattern of their ids) that the user has not told it they read. */
    private static int unread(Map<String, JsonElement> store, String user, String channel) {
        int notices = 0;
        JsonArray viewed = store.containsKey(VIEWS + user) ? store.get(VIEWS + user).getAsJsonArray() : new JsonArray();
        for (Map.Entry<String, JsonElement> entry : store.entrySet()) {
            if (!entry.getKey().matches("/api/channelmessages/" + channel + "/academicyear/\\d+")) continue;
            for (JsonElement notice : entry.getValue().getAsJsonArray()) {
                JsonElement read = notice.getAsJsonObject().get("readByMe");
                if (read != null && read.getAsInt() == 0 && !viewed.contains(notice.getAsJsonObject().get("messageId"))) notices++;
            }
        }
        return notices;
    }

    /** Keeps the notices that the user of the user-id header read (the body's message ids). */
    static void viewed(Map<String, JsonElement> store, String user, JsonElement body) {
        if (body.isJsonArray()) store.computeIfAbsent(VIEWS + user, key -> new JsonArray()).getAsJsonArray().addAll(body.getAsJsonArray());
    }

    private static boolean sentBy(JsonObject message, String user) {
        return message.has("createdBy") && user.equals(" @" + message.getAsJsonObject("createdBy").get("id").getAsString());
    }

    private static boolean sentTo(JsonObject message, String user) {
        if (!message.has("recipients")) return true;
        for (JsonElement recipient : message.getAsJsonArray("recipients")) {
            if (user.equals(" @" + recipient.getAsJsonObject().get("id").getAsString())) return true;
        }
        return false;
    }
}
