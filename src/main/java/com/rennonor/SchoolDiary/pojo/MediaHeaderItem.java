/*
 * Section-header entry that carries only the inherited title and reports HEADER_ITEM_TYPE, the
 * counterpart of MediaGridItem's grid type.
 */
package com.rennonor.SchoolDiary.pojo;

public class MediaHeaderItem extends MediaItem {

    public MediaHeaderItem(String itemTitle) {
        super(itemTitle);
    }

    @Override
    public int getItemType() {
        return HEADER_ITEM_TYPE;
    }
}
