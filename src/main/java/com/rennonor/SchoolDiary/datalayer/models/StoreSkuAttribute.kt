/*
 * Immutable pairing of an attribute id with a string value.
 */
package com.rennonor.SchoolDiary.datalayer.models

data class StoreSkuAttribute(
    val id: Long,
    val value: String
)
