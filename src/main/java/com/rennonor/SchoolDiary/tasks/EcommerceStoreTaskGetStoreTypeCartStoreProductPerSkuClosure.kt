/*
 * Maps one SKU to a copy of the captured product that holds only that SKU, so a product with three
 * SKUs can become three single-SKU products.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.pojo.ProductSkus
import com.rennonor.SchoolDiary.pojo.StoreProduct

internal class EcommerceStoreTaskGetStoreTypeCartStoreProductPerSkuClosure(private val storeProduct: StoreProduct) : (ProductSkus) -> StoreProduct {
    override fun invoke(skus: ProductSkus): StoreProduct {
        // Only the fields listed below are carried over; every other StoreProduct field keeps its
        // default.
        val product = StoreProduct()
        product.id = storeProduct.id
        product.title = storeProduct.title
        product.description = storeProduct.description
        product.skus = arrayListOf(skus)
        product.attributes = storeProduct.attributes
        product.media = storeProduct.media
        product.kit = storeProduct.kit
        product.vendorId = storeProduct.vendorId
        return product

    }
}
