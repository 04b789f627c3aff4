/*
 * A named group of daycare activities with month bounds; as a plain class with an array, it
 * compares by identity.
 */
package com.rennonor.SchoolDiary.services.models

class DaycareActivitiesGroupResponse constructor(
        val groupName: String,
        val minMonth: Int,
        val maxMonth: Int,
        val activities: Array<DaycareActivityResponse>
)
