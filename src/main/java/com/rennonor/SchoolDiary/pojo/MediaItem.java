/*
 * Base of the media list entries: it keeps a title and makes each subclass report its kind through
 * getItemType, using 0 for headers and 1 for grid cells.
 */
package com.rennonor.SchoolDiary.pojo;

public abstract class MediaItem {

    public static final int HEADER_ITEM_TYPE = 0;
    public static final int GRID_ITEM_TYPE = 1;

    /**
     * The title has no setter, so it is fixed at construction.
     */
    public MediaItem(String itemTitle) {
        mItemTitle = itemTitle;
    }

    private String mItemTitle;

    public String getItemTitle() {
        return mItemTitle;
    }

    public abstract int getItemType();

}
