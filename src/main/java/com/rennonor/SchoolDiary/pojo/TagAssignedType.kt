/*
 * Two tag-assignment constants; their ordinals follow declaration order, so reordering changes
 * them.
 */
package com.rennonor.SchoolDiary.pojo

enum class TagAssignedType {
    NOTICE_TAGS,
    ATTACHMENT_TAGS,
}
