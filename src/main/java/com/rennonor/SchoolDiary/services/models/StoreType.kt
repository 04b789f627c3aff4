/*
 * Reply of getStoreType: a type string plus lists of categories, products and vendors, any of
 * which may be null.
 */
package com.rennonor.SchoolDiary.services.models

import com.rennonor.SchoolDiary.pojo.StoreCategory
import com.rennonor.SchoolDiary.pojo.StoreProduct
import com.rennonor.SchoolDiary.pojo.StoreVendor

data class StoreType(
    val type: String?,
    val storeProductsCategories: ArrayList<StoreCategory>?,
    val storeProduct: ArrayList<StoreProduct>?,
    val vendors: ArrayList<StoreVendor>?
)
