/*
 * Describes one wall message as a mutable, serializable bean: server and local identifiers,
 * thread, broadcast and channel links, text and media references, author, recipients, tags, an
 * optional delivery schedule, and status flags such as delivered, read and seen. Every field has a
 * plain getter, and all but deleted have a plain setter with no checks or conversion, so values
 * pass through exactly as set. Nested types hold the author with an avatar URL, key/path pairs for
 * media, and a schedule with an optional trigger location.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class Wall implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive long, so an unset server id reads as 0 rather than null; localId is a separate
     * string identifier for the same message.
     */
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    private String localId;

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    /**
     * threadId, broadcastId and channelMessageId are independent longs, each 0 when unset; nothing
     * in this class links them or checks them against one another.
     */
    private long threadId;

    public long getThreadId() {
        return threadId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    private long broadcastId;

    public long getBroadcastId() {
        return broadcastId;
    }

    public void setBroadcastId(long broadcastId) {
        this.broadcastId = broadcastId;
    }

    private long channelMessageId;

    public long getChannelMessageId() {
        return channelMessageId;
    }

    public void setChannelMessageId(long channelMessageId) {
        this.channelMessageId = channelMessageId;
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

    /**
     * mediaPath, mediaUrl and thumbUrl are three separate strings; setting one does not derive or
     * clear the others.
     */
    private String mediaPath;

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    private String mediaUrl;

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    private String thumbUrl;

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    private String mimeType;

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * timestamp and displayTime are stored as given, with no parsing, time zone handling or check
     * that they agree.
     */
    private String timestamp;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    private String displayTime;

    public String getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    /**
     * Refers to the nested CreatedBy type, not the top-level class of the same name, because the
     * nested declaration shadows it inside Wall.
     */
    private CreatedBy createdBy;

    public CreatedBy getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(CreatedBy createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * The getter returns this same list object, so adding to or removing from the returned list
     * changes this message directly.
     */
    private ArrayList<MyContact> recipients;

    public ArrayList<MyContact> getRecipients() {
        return recipients;
    }

    public void setRecipients(ArrayList<MyContact> recipients) {
        this.recipients = recipients;
    }

    /**
     * Arrays are stored and returned by reference: writing into the array from getTags() changes
     * this message's tags, and null stays distinct from an empty array.
     */
    private long[] tags;

    public long[] getTags() {
        return tags;
    }

    public void setTags(long[] tags) {
        this.tags = tags;
    }

    private ArrayList<MediaKeys> mediaKeys;

    public ArrayList<MediaKeys> getMediaKeys() {
        return mediaKeys;
    }

    public void setMediaKeys(ArrayList<MediaKeys> mediaKeys) {
        this.mediaKeys = mediaKeys;
    }

    private Schedule schedule;

    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    /**
     * status and threadStatus are free strings, compared or interpreted nowhere in this class.
     */
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    private String threadStatus;

    public String getThreadStatus() {
        return threadStatus;
    }

    public void setThreadStatus(String threadStatus) {
        this.threadStatus = threadStatus;
    }

    private String tagName;

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    private String childName;

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    private String category;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * A plain int with no bounds check, so a negative count is accepted as set.
     */
    private int replies;

    public int getReplies() {
        return replies;
    }

    public void setReplies(int replies) {
        this.replies = replies;
    }

    /**
     * 0 when unset, as with the other long ids.
     */
    private long reviewedById;

    public long getReviewedById() {
        return reviewedById;
    }

    public void setReviewedById(long reviewedById) {
        this.reviewedById = reviewedById;
    }

    private boolean deleted;

    public boolean isDeleted() {
        return deleted;
    }

    private boolean fail;

    public boolean isFail() {
        return fail;
    }

    public void setFail(boolean fail) {
        this.fail = fail;
    }

    /**
     * Each status flag is an independent primitive boolean starting false; setting delivered, read
     * or seen does not change any other flag.
     */
    private boolean delivered;

    public boolean isDelivered() {
        return delivered;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    private boolean read;

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    private boolean seen;

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    private boolean owned;

    public boolean isOwned() {
        return owned;
    }

    public void setOwned(boolean owned) {
        this.owned = owned;
    }

    private boolean replyEnabled;

    public boolean isReplyEnabled() {
        return replyEnabled;
    }

    public void setReplyEnabled(boolean replyEnabled) {
        this.replyEnabled = replyEnabled;
    }

    /**
     * Written with the full package name because this nested class has the same simple name as the
     * class it extends. It adds an imageUrl and its own serialVersionUID, and Java serialization
     * checks the UID of each serializable class in the hierarchy separately.
     */
    public static class CreatedBy extends com.rennonor.SchoolDiary.pojo.CreatedBy {

        private static final long serialVersionUID = 1L;

        private String imageUrl;

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }

    /**
     * One media key and its path as a mutable pair; a message can hold several of them in
     * mediaKeys.
     */
    public static class MediaKeys implements Serializable {

        private static final long serialVersionUID = 1L;

        private String key;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        private String path;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }

    /**
     * Delivery settings for a message: deliverOn and endDate are unparsed strings, and the trigger
     * location, its radius and the target user ids are each optional, with no relation between
     * them enforced here.
     */
    public static class Schedule implements Serializable {

        private static final long serialVersionUID = 1L;

        private String deliverOn;

        public String getDeliverOn() {
            return deliverOn;
        }

        public void setDeliverOn(String deliverOn) {
            this.deliverOn = deliverOn;
        }

        private String endDate;

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        private TriggerLocation triggerLocation;

        public TriggerLocation getTriggerLocation() {
            return triggerLocation;
        }

        public void setTriggerLocation(TriggerLocation triggerLocation) {
            this.triggerLocation = triggerLocation;
        }

        /**
         * 0 when unset; the class attaches no unit or limit to it.
         */
        private int triggerLocationRadius;

        public int getTriggerLocationRadius() {
            return triggerLocationRadius;
        }

        public void setTriggerLocationRadius(int triggerLocationRadius) {
            this.triggerLocationRadius = triggerLocationRadius;
        }

        /**
         * Returned by reference like Wall's tags, so edits to the returned array change the
         * schedule.
         */
        private long[] targetUsers;

        public long[] getTargetUsers() {
            return targetUsers;
        }

        public void setTargetUsers(long[] targetUsers) {
            this.targetUsers = targetUsers;
        }

        /**
         * Coordinates are held as strings, so any numeric conversion or range check on latitude
         * and longitude falls to whoever reads them.
         */
        public static class TriggerLocation implements Serializable {

            private static final long serialVersionUID = 1L;

            private String latitude;

            public String getLatitude() {
                return latitude;
            }

            public void setLatitude(String latitude) {
                this.latitude = latitude;
            }

            private String longitude;

            public String getLongitude() {
                return longitude;
            }

            public void setLongitude(String longitude) {
                this.longitude = longitude;
            }
        }
    }
}
