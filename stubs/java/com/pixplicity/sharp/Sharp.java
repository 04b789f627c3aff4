/*
 * Stands in for Sharp (com.pixplicity.sharp, not served here): the SVG loader that the questions
 * list uses to lay a sketch over its image. Only loadString(String).into(View) is called; with no
 * SVG renderer here, into() leaves the view as it is.
 */
package com.pixplicity.sharp;

import android.view.View;

public class Sharp {
    private final String svg;

    private Sharp(String svg) {
        this.svg = svg;
    }

    public static Sharp loadString(String svg) {
        return new Sharp(svg);
    }

    public void into(View view) {
    }
}
