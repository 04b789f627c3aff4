/*
 * Serializable pairing of a child's id with the child's name.
 */
package com.rennonor.SchoolDiary.pojo

import java.io.Serializable

data class ChildDetails(
    var childId: Long,
    var childName: String
) : Serializable
