/*
 * Holds one notification record through getters over fields that no code here assigns, so an
 * instance carries values only after Java deserialization or reflection fills its private fields.
 * The nested Meta groups the numeric identifiers and the type and status strings that go with the
 * notification, and is serialized along with it.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class Notifications implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to load with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private long newerThanId;

    public long getNewerThanId() {
        return newerThanId;
    }

    private String type;

    public String getType() {
        return type;
    }

    private String message;

    public String getMessage() {
        return message;
    }

    private String displayTime;

    public String getDisplayTime() {
        return displayTime;
    }

    private String timestamp;

    public String getTimestamp() {
        return timestamp;
    }

    private Meta meta;

    public Meta getMeta() {
        return meta;
    }

    /**
     * Each id here is a primitive long, so an id missing from the source reads as 0 rather than
     * null.
     */
    public static class Meta implements Serializable {

        private static final long serialVersionUID = 1L;

        private long id;

        public long getId() {
            return id;
        }

        private long threadId;

        public long getThreadId() {
            return threadId;
        }

        private long channelId;

        public long getChannelId() {
            return channelId;
        }

        private long childId;

        public long getChildId() {
            return childId;
        }

        private long gradeId;

        public long getGradeId() {
            return gradeId;
        }

        private long orderId;

        public long getOrderId() {
            return orderId;
        }

        private String type;

        public String getType() {
            return type;
        }

        private String status;

        public String getStatus() {
            return status;
        }
    }
}
