/*
 * Serializable data for a single push notification: an int notification id, sender and text
 * strings, and the message and thread ids it refers to.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class PushDetails implements Serializable
{
    private static final long serialVersionUID = 1L;
    private int notificationId;
    private String from, notificationText;
    /**
     * The thread id field is spelled threadid, but its accessors are getThreadId and setThreadId,
     * so the field name and the bean property differ in case.
     */
    private long messageId,threadid;

    public String getNotificationText() {
        return notificationText;
    }

    public void setNotificationText(String notificationText) {
        this.notificationText = notificationText;
    }

    public String getFrom()
    {
        return from;
    }

    public void setFrom(String from)
    {
        this.from = from;
    }

    public long getMessageId()
    {
        return messageId;
    }

    public void setMessageId(long messageId)
    {
        this.messageId = messageId;
    }



    /**
     * This id is an int while messageId is a long, so one cannot be stored in the other without a
     * cast.
     */
    public int getNotificationId()
    {
        return notificationId;
    }

    public void setNotificationId(int notificationId)
    {
        this.notificationId = notificationId;
    }

    public long getThreadId() {
        return threadid;
    }

    public void setThreadId(long threadid) {
        this.threadid = threadid;
    }
}
