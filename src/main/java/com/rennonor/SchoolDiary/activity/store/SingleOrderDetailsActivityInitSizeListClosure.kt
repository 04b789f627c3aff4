/*
 * Maps a SKU attribute to its value; a null attribute throws through the !! operator.
 */
package com.rennonor.SchoolDiary.activity.store

import com.rennonor.SchoolDiary.pojo.ProductSkus

internal object SingleOrderDetailsActivityInitSizeListClosure : (ProductSkus.Attributes?) -> String? {
    override fun invoke(attributes: ProductSkus.Attributes?): String? = attributes!!.value
}
