/*
 * Holds a notice id paired with one attachment id, both mutable.
 */
package com.rennonor.SchoolDiary.pojo

data class NoticeBoardIds(
    var noticeId: Long,
    var attachmentId: Long
)
