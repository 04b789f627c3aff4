/*
 * Immutable SKU tied to a product through productId, with price, media and attributes.
 */
package com.rennonor.SchoolDiary.datalayer.models

data class StoreSku(
    val id: Long,
    val productId: Long,
    val price: Double,
    val priceId: Long,
    val type: String,
    val media: List<String>,
    val attributes: List<StoreSkuAttribute>
)
