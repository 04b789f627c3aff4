/*
 * Keeps two radio buttons mutually exclusive: when either one becomes checked, it stays checked
 * and the other is cleared.
 */
package com.rennonor.SchoolDiary.adapter

import android.widget.CompoundButton
import com.rey.material.widget.RadioButton

class DaycarePhotosListAdapterShowMultiChildDialogListenerClosure(
    private val singleChild: RadioButton,
    private val multiChildren: RadioButton
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Unchecked events are ignored, so only a newly checked button drives the update.
        if (isChecked) {
            singleChild.isChecked = singleChild === buttonView
            multiChildren.isChecked = multiChildren === buttonView
        }
    }
}
