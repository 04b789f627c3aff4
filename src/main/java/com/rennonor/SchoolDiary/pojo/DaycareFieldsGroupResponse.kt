/*
 * Bundles inserted groups, updated groups and media lists; each list defaults to null.
 */
package com.rennonor.SchoolDiary.pojo

data class DaycareFieldsGroupResponse(
    val insertedGroups:ArrayList<DaycareInsertedGroupResponse> ? = null,
    val updatedGroups:ArrayList<DaycareUpdatedGroupResponse> ? = null,
    val media:ArrayList<DaycareMediaRequest> ? = null
)
