/*
 * Describes one media item: an int id, a type string, a local path, a URL, a file name, a
 * timestamp string and the Contact, with first and last name, linked to it. Only getFileName
 * computes anything; every other accessor returns or replaces its field as stored.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class MediaDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Read by getFileName as the fallback source of the name.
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

    private String fileName;

    /** The name given, else the name of the file at mediaPath (a chat's media, as the profile lists it, has none given). */
    public String getFileName() {
        // fileName "a.pdf" is returned as is, even when mediaPath is set; with fileName null and
        // mediaPath "/x/y/photo.jpg", File.getName gives "photo.jpg"; with both null the result is
        // null.
        return fileName != null || mediaPath == null ? fileName : new java.io.File(mediaPath).getName();
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    private String timestamp;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Null until set; getContact then returns this same object.
     */
    private Contact contact;

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public static class Contact implements Serializable {

        private static final long serialVersionUID = 1L;

        private String firstName;

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        private String lastName;

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }
    }
}
