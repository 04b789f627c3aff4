package com.rennonor.SchoolDiary.activity.store

import com.rennonor.SchoolDiary.pojo.ProductSkus

internal object SingleOrderDetailsActivityInitSizeListClosure5x3 : (ProductSkus.Attributes?) -> String? {
    override fun invoke(attributes: ProductSkus.Attributes?): String? = attributes!!.value
}
