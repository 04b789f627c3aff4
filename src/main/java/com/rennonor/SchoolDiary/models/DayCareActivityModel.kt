/*
 * Day care activity with a value and a mutable list of Serializable min/max age groups, empty by
 * default.
 */
package com.rennonor.SchoolDiary.models

import java.io.Serializable

/*
 * Model class for dayCare activities.
 * */
class DayCareActivityModel(
        val value: String,
        val ageGroups: ArrayList<DayCareActivityGroup> = ArrayList()
) {
    data class DayCareActivityGroup(val minAge: Int, val maxAge: Int) : Serializable
}
