/*
 * Builds a reply through setters only: messageId is a long while childId and userId are strings,
 * and media reuses WallResponse.Media; values leave the object only through serialization or
 * reflection.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class ReplyRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private long messageId;

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    private String text;

    public void setText(String text) {
        this.text = text;
    }

    private WallResponse.Media media;

    public void setMedia(WallResponse.Media media) {
        this.media = media;
    }

    private String childId;

    public void setChildId(String childId) {
        this.childId = childId;
    }

    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
