/*
 * Bundles nullable lists of CheatActivity entries and DaycareMediaRequest faces into one mutable
 * object.
 */
package com.rennonor.SchoolDiary.pojo

class CheatData {
    var activities: ArrayList<CheatActivity>? = null
    var faces: ArrayList<DaycareMediaRequest>? = null
}
