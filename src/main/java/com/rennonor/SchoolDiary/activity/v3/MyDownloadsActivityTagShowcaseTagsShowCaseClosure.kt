/*
 * Listens to a tap-target showcase sequence, but its finish, step and cancel callbacks all return
 * at once, so nothing follows the showcase.
 */
package com.rennonor.SchoolDiary.activity.v3

import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence

class MyDownloadsActivityTagShowcaseTagsShowCaseClosure internal constructor() : TapTargetSequence.Listener {
    override fun onSequenceFinish() {
        return
    }

    override fun onSequenceStep(
        lastTarget: TapTarget,
        targetClicked: Boolean
    ) {
        return
    }

    override fun onSequenceCanceled(lastTarget: TapTarget) {
        return
    }
}
