/*
 * Describes one media item; every field is nullable and defaults to null, so an instance can start
 * empty and be filled in later.
 */
package com.rennonor.SchoolDiary.pojo

data class DaycareMediaRequest(
    var referenceId: Int? = null,
    var fileName: String? = null,
    var mimeType: String? = null,
    var stream: String? = null,
    var thumbUrl: String? = null,
    var url: String? = null,
    var attachmentId: Long? = null,
    var faceCount: Int? = null

)
