/*
 * Groups every tag of one attachment under that attachment's id.
 */
package com.rennonor.SchoolDiary.pojo

data class AllAttachmentTags(
    var attachmentId: Long,
    var attachmentTags: ArrayList<AttachmentTag>
)
