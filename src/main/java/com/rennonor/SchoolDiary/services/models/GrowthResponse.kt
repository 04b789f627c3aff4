/*
 * One growth measurement for a child: height, weight, creator id and date string.
 */
package com.rennonor.SchoolDiary.services.models

data class GrowthResponse (
    val childId: Long,
    val createdById: Long,
    val height: Double,
    val weight: Double,
    val date: String
)
