/*
 * Groups media items under one group ID with optional hash tags.
 */
package com.rennonor.SchoolDiary.pojo

import java.util.ArrayList

data class DaycarePhotos(
    var groupId: Long,
    var hashTags: String?,
    var media: ArrayList<DaycareMediaRequest>

)
