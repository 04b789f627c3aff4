/*
 * Immutable pairing of a SKU id with a count, compared by value.
 */
package com.rennonor.SchoolDiary.datalayer.models

data class StoreCartSkuCount(
    val skuId: Long,
    val count: Int
)
