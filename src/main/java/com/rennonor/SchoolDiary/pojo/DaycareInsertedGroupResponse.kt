/*
 * Maps a header key and short reference id to a group id; toString prints the reference as an Int.
 */
package com.rennonor.SchoolDiary.pojo

data class DaycareInsertedGroupResponse(
    val headerKey: String,
    val groupReferenceId: Short,
    val groupId: Long
){
    override fun toString(): String {
        return "DaycareInsertedGroupResponse(headerKey=$headerKey, groupReferenceId=${groupReferenceId.toInt()}, groupId=$groupId)"
    }
}
