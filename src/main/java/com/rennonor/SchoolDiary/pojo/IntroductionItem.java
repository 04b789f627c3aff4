/*
 * Wraps one drawable resource id; the @DrawableRes marks let Android lint flag ids of other
 * resource types.
 */
package com.rennonor.SchoolDiary.pojo;

import androidx.annotation.DrawableRes;

public class IntroductionItem {

    @DrawableRes
    private final int image;

    public IntroductionItem(@DrawableRes int image) {
        this.image = image;
    }

    @DrawableRes
    public int getImage() {
        return image;
    }
}
