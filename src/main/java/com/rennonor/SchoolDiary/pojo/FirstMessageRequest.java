/*
 * Carries the content of an outgoing message as a serializable bean: a numeric id, an optional
 * WallResponse.Media attachment, text, a type string and an optional Schedule. Callers fill it
 * through the setters after the no-argument constructor. Nothing in the class checks or links the
 * fields, so unset references stay null and messageId stays 0.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class FirstMessageRequest implements Serializable
{

    private static final long serialVersionUID = 1L;
    private long              messageId;
    private WallResponse.Media media;
    private String text;
    private String messageType;
    private Schedule schedule;

    public FirstMessageRequest() {

    }



    /**
     * Nested serializable holder for a delivery time kept as a raw string. No parsing or format
     * check happens here.
     */
    public static class Schedule implements Serializable {

        private static final long serialVersionUID = 1L;

        public String getDeliverOn() {
            return deliverOn;
        }

        public void setDeliverOn(String deliverOn) {
            this.deliverOn = deliverOn;
        }

        private String deliverOn;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public long getMessageId()
    {
        return messageId;
    }

    public void setMessageId(long messageId)
    {
        this.messageId = messageId;
    }

    public WallResponse.Media getMedia()
    {
        return media;
    }

    public void setMedia(WallResponse.Media media)
    {
        this.media = media;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getMessageType()
    {
        return messageType;
    }

    public void setMessageType(String messageType)
    {
        this.messageType = messageType;
    }

}
