/*
 * Describes one home-screen menu entry: a numeric id, a string key, a title, an Android Drawable
 * icon and a color string. It does not implement Serializable, so instances cannot be written
 * through Java serialization as the neighbouring classes can.
 */
package com.rennonor.SchoolDiary.pojo;

import android.graphics.drawable.Drawable;

public class HomeMenu {

    private int menuId;

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private Drawable icon;

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    private String color;

    public void setColor(String color) {
        this.color = color;
    }
}
