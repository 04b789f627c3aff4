/*
 * Serializable group record pairing a group id with its child ids.
 */
package com.rennonor.SchoolDiary.pojo

import java.io.Serializable

data class DaycareChildrenGroupResponse(
    val id: Long = 0L,
    val childIds: ArrayList<Long> ? = null
): Serializable
