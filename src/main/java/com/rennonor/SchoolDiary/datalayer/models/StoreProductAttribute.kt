/*
 * Immutable attribute description with id, name and type, compared by value.
 */
package com.rennonor.SchoolDiary.datalayer.models

data class StoreProductAttribute(
    val id: Long,
    val name: String,
    val type: String
)
