/*
 * Predicate that is true for a SKU whose quantity is above zero; zero or a negative quantity
 * counts as out of stock.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.pojo.ProductSkus

internal object EcommerceStoreTaskGetStoreTypeCartStoreProductInStockClosure : (ProductSkus) -> Boolean {
    override fun invoke(skus: ProductSkus): Boolean {
        return skus.quantity > 0
    }
}
