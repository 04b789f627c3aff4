/*
 * Holds a list of book search results, each with a book id, title, author, type and reserved flag.
 * On an item only the reserved flag can change, so it can be flipped in place without rebuilding
 * the list.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class LibrarySearchBook implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set, and the getter returns this same list, so edits through it change this
     * object.
     */
    private ArrayList<Items> itemses;

    public ArrayList<Items> getItemses() {
        return itemses;
    }

    public void setItemses(ArrayList<Items> itemses) {
        this.itemses = itemses;
    }

    public static class Items implements Serializable {

        private static final long serialVersionUID = 1L;

        private long bookId;

        public long getBookId() {
            return bookId;
        }

        private String title;

        public String getTitle() {
            return title;
        }

        private String author;

        public String getAuthor() {
            return author;
        }

        private String type;

        public String getType() {
            return type;
        }

        /**
         * Primitive, so it reads false until set or written.
         */
        private boolean reserved;

        public boolean isReserved() {
            return reserved;
        }

        public void setReserved(boolean reserved) {
            this.reserved = reserved;
        }
    }
}
