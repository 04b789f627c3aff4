package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.pojo.ProductSkus

internal object EcommerceStoreTaskGetStoreTypeCartStoreProductClosure2x1 : (ProductSkus) -> Boolean {
    override fun invoke(skus: ProductSkus): Boolean {
        return skus.quantity > 0
    }
}
