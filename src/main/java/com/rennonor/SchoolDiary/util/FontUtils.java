/*
 * Applies asset fonts to TextViews, loading each font file once into a static cache keyed by its
 * asset path and reusing it on later calls. The FONT_SIZE values are sizes in sp, meant for the
 * size argument.
 */
package com.rennonor.SchoolDiary.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.HashMap;

public class FontUtils {

    public static final String MYRIADPRO_REGULAR = "fonts/MyriadPro-Regular.ttf";
    public static final String MYRIADPRO_SEMIBOLD = "fonts/MyriadPro-Semibold.ttf";
    public static final String GIBSON_SEMIBOLD = "fonts/Gibson-SemiBold.ttf";

    public static final float FONT_SIZE_SMALL = 12f;
    public static final float FONT_SIZE = 14f;
    public static final float FONT_SIZE_LARGE = 16f;
    public static final float FONT_SIZE_EXTRA_LARGE = 18f;

    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    /** Sets the asset font and, when size is above 0, the text size in sp. */
    public static void setFont(Context context, TextView textView, String fontName, float size) {
        if (textView == null) return;
        Typeface typeface;
        // The lock makes concurrent first calls create and store a single Typeface per path.
        synchronized (typefaces) {
            typeface = typefaces.get(fontName);
            if (typeface == null) {
                // Loaded from the application context's assets.
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), fontName);
                typefaces.put(fontName, typeface);
            }
        }
        textView.setTypeface(typeface);
        // A size of zero or below leaves the view's current text size.
        if (size > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }
}
