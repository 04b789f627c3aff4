/*
 * Immutable product record holding a title, media strings and attribute descriptions.
 */
package com.rennonor.SchoolDiary.datalayer.models

data class StoreProductV2(
    val id: Long,
    val title: String,
    val media: List<String>,
    val attributes: List<StoreProductAttribute>
)
