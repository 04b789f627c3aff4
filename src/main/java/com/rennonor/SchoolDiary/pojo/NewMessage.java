/*
 * Builds one chat message: string id and thread id, type, text, media path and URL, timestamp,
 * category, an optional child id, a channel message id, the creator, Media parts, a Schedule,
 * recipient and tag id arrays and a delivered flag. Some fields are set-only (thread id, media
 * path and URL, timestamp, category, child id, creator, delivered); the rest can be read too.
 * Media carries a key, a content string and a MIME type; Schedule adds only its own
 * serialVersionUID to Wall.Schedule.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class NewMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A string id kept beside the numeric channelMessageId; the two are stored independently.
     */
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String threadId;

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    private String messageType;

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    private String mediaPath;

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    private String mediaUrl;

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    private String timestamp;

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    private String category;

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * A boxed Long, so null can mean no child, unlike the primitive ids here that read 0.
     */
    private Long childId;

    public void setChildId(Long childId) {
        this.childId = childId;
    }

    /**
     * Primitive long, so it reads 0 until set.
     */
    private long channelMessageId;

    public long getChannelMessageId() {
        return channelMessageId;
    }

    public void setChannelMessageId(long channelMessageId) {
        this.channelMessageId = channelMessageId;
    }

    private Wall.CreatedBy createdBy;

    public void setCreatedBy(Wall.CreatedBy createdBy) {
        this.createdBy = createdBy;
    }

    private ArrayList<Media> media;

    public ArrayList<Media> getMedia() {
        return media;
    }

    public void setMedia(ArrayList<Media> media) {
        this.media = media;
    }

    private Schedule schedule;

    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    /**
     * Arrays are stored and returned as the same object, so writing into the returned array
     * changes this message.
     */
    private long[] recipients;

    public long[] getRecipients() {
        return recipients;
    }

    public void setRecipients(long[] recipients) {
        this.recipients = recipients;
    }

    private long[] tags;

    public long[] getTags() {
        return tags;
    }

    public void setTags(long[] tags) {
        this.tags = tags;
    }

    /**
     * Set-only here, and false until set.
     */
    private boolean delivered;

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    public static class Media implements Serializable {

        private static final long serialVersionUID = 1L;

        private String key;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        /**
         * Content held as a String rather than bytes; binary data must be turned into text before
         * it is set.
         */
        private String stream;

        public String getStream() {
            return stream;
        }

        public void setStream(String stream) {
            this.stream = stream;
        }

        private String mimeType;

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    /**
     * Declared so the message's schedule has its own type with a fixed serialVersionUID of 1,
     * while keeping every member of Wall.Schedule.
     */
    public static class Schedule extends Wall.Schedule {

        private static final long serialVersionUID = 1L;
    }
}
