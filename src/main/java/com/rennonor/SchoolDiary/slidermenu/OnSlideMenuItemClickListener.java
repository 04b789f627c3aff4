package com.rennonor.SchoolDiary.slidermenu;

/**
 * The interface of click listener on slide menu item.
 */
public interface OnSlideMenuItemClickListener {

    /**
     * This callback method will be called after you click on slide menu item.
     *
     * @param position The position of the clicked slide menu item.
     */
    void onSlideMenuItemClick(int position);
}
