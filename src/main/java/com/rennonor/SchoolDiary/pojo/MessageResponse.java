/*
 * Serializable result of sending one message: a delivered flag, message and thread ids, the
 * MyContact recipient and a key string. The flag and ids default to false and 0, and the
 * references to null, until their setters run.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class MessageResponse implements Serializable
{
	private static final long serialVersionUID = 1L;
	private boolean delivered;
    private long messageId,threadId;
    private MyContact recipient;
    private String key;

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    /**
     * The boolean is read through getDelivered rather than an is-prefixed method, so code looking
     * for isDelivered will not find it.
     */
    public boolean getDelivered()
    {
        return delivered;
    }

    public void setDelivered(boolean delivered)
    {
        this.delivered = delivered;
    }

    public long getMessageId()
    {
        return messageId;
    }

    public void setMessageId(long messageId)
    {
        this.messageId = messageId;
    }

    public MyContact getRecipient()
    {
        return recipient;
    }

    public void setRecipient(MyContact recipient)
    {
        this.recipient = recipient;
    }

    public long getThreadId() {
        return threadId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }
}
