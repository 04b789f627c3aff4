package com.rennonor.SchoolDiary.tasks;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's spinner calls its OnItemSelectedListener at once from setSelection(int), with a null view. On a
 * device the listener hears the selection when the spinner lays out, with the item's view: this shadow leaves
 * setSelection to the platform, so a Kotlin listener whose view is not nullable runs as it does there.
 */
@Implements(AbsSpinner.class)
public class ShadowSpinnerAsOnDevice extends ShadowAbsSpinner {
    @RealObject
    private AbsSpinner spinner;

    @Implementation
    @Override
    protected void setSelection(int position) {
        reflector(Platform.class, spinner).setSelection(position);
    }

    @ForType(AbsSpinner.class)
    interface Platform {
        @Direct
        void setSelection(int position);
    }
}
