/*
 * Mirrors a wall message as returned after sending or loading: identifiers, thread and channel
 * links, text and media references, status strings, author, a single media object and delivery
 * flags, all in a mutable serializable bean with unchecked setters. Unlike Wall, its local id is a
 * long and its media is one nested Media object rather than a list of keys. Its nested CreatedBy
 * and Media types only extend existing classes and add their own serialVersionUID.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class WallResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * A long, not a string as in Wall.localId, so moving a value between the two needs a
     * conversion.
     */
    private long localMsgId;

    public long getLocalMsgId() {
        return localMsgId;
    }

    public void setLocalMsgId(long localMsgId) {
        this.localMsgId = localMsgId;
    }

    private long threadId;

    public long getThreadId() {
        return threadId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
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

    /**
     * timestamp, messageStatus and threadStatus are stored as unparsed strings.
     */
    private String timestamp;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    private String messageStatus;

    public String getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(String messageStatus) {
        this.messageStatus = messageStatus;
    }

    private String threadStatus;

    public String getThreadStatus() {
        return threadStatus;
    }

    public void setThreadStatus(String threadStatus) {
        this.threadStatus = threadStatus;
    }

    private CreatedBy createdBy;

    public CreatedBy getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(CreatedBy createdBy) {
        this.createdBy = createdBy;
    }

    private Media media;

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    private boolean fail;

    public boolean isFail() {
        return fail;
    }

    public void setFail(boolean fail) {
        this.fail = fail;
    }

    /**
     * Named deliver here, not delivered as in Wall; like the other flags, it is a primitive
     * boolean that starts false.
     */
    private boolean deliver;

    public boolean isDeliver() {
        return deliver;
    }

    public void setDeliver(boolean deliver) {
        this.deliver = deliver;
    }

    private boolean seen;

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    private boolean canEdit;

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    /**
     * The accessors are named getIsRead and setIsRead, so bean-style tools see the property as
     * isRead rather than read.
     */
    private boolean isRead;

    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    /**
     * Extends the nested Wall.CreatedBy, so it inherits imageUrl along with whatever the base
     * author class holds.
     */
    public static class CreatedBy extends Wall.CreatedBy {

        private static final long serialVersionUID = 1L;
    }

    /**
     * Adds no fields to NewMessage.Media; it only gives that type this name with its own
     * serialVersionUID.
     */
    public static class Media extends NewMessage.Media {

        private static final long serialVersionUID = 1L;
    }
}
