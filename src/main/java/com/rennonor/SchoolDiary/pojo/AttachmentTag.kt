/*
 * Holds one tag, linked to its attachment by attachmentId, with ownership stored as an Int.
 */
package com.rennonor.SchoolDiary.pojo

data class AttachmentTag(
    var tagId: Long,
   var tagName: String,
   var attachmentId: Long,
   var isOwned: Int
)
