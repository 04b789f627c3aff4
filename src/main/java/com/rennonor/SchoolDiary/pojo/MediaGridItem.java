/*
 * Grid-cell entry for a sectioned media list: it inherits its title from MediaItem, reports
 * GRID_ITEM_TYPE so callers can tell it from a header, and carries a MediaDetails plus an optional
 * subtitle.
 */
package com.rennonor.SchoolDiary.pojo;

public class MediaGridItem extends MediaItem {

    private String mSubTitle;
    private int mPosition;

    private MediaDetails mediaDetails;

    /**
     * The subtitle is not a constructor argument, so it stays null until setSubTitle is called.
     */
    public MediaGridItem(String itemTitle, MediaDetails mediaDetails) {
        super(itemTitle);
        this.mediaDetails = mediaDetails;
    }

    @Override
    public int getItemType() {
        return GRID_ITEM_TYPE;
    }


    public String getSubTitle() {
        return mSubTitle;
    }

    public void setSubTitle(String mSubTitle) {
        this.mSubTitle = mSubTitle;
    }

    public int getPosition() {
        return mPosition;
    }


    public MediaDetails getMediaDetails() {
        return mediaDetails;
    }

    public void setMediaDetails(MediaDetails mediaDetails) {
        this.mediaDetails = mediaDetails;
    }
}
