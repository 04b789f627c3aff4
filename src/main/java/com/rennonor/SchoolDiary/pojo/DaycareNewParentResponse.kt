/*
 * Bundles daycare entries with the dates still awaiting a rating, and is Serializable as a whole.
 */
package com.rennonor.SchoolDiary.pojo

import java.io.Serializable
import java.util.ArrayList
import java.util.Date

class DaycareNewParentResponse(
        val entries: ArrayList<DayCareParentResponse>, val pendingRating: ArrayList<Date>
) : Serializable
