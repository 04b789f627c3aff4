/*
 * Stands in for Sharp (com.pixplicity.sharp, refused by the registry): the SVG loader that the questions list uses to
 * lay a sketch over its image. Only loadString(String).into(View) is called; the SVG is parsed and drawn by AndroidSVG
 * (com.caverock:androidsvg), as a picture in the view (an ImageView's drawable, else its background).
 */
package com.pixplicity.sharp;

import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

public class Sharp {
    private final String svg;

    private Sharp(String svg) {
        this.svg = svg;
    }

    public static Sharp loadString(String svg) {
        return new Sharp(svg);
    }

    public void into(View view) {
        PictureDrawable drawable;
        try {
            drawable = new PictureDrawable(SVG.getFromString(svg).renderToPicture());
        } catch (SVGParseException e) {
            throw new IllegalArgumentException(e);
        }
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        if (view instanceof ImageView) ((ImageView) view).setImageDrawable(drawable);
        else view.setBackground(drawable);
    }
}
