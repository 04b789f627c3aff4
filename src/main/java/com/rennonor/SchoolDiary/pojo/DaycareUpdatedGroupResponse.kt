/*
 * Reports an update to a group; child IDs are optional and default to null.
 */
package com.rennonor.SchoolDiary.pojo

import java.util.ArrayList

data class DaycareUpdatedGroupResponse(val groupId: Long, val updateType: String, val childIds:  ArrayList<Long>? = null)
