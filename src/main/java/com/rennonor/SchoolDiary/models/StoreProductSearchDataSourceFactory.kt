/*
 * Supplies paged product-search sources for one user, child and vendor. create() builds a fresh
 * StoreProductSearchDataSource from the current categoryId and query, so changing those fields and
 * then calling invalidate() makes the next source search with the new values.
 */
package com.rennonor.SchoolDiary.models

import androidx.paging.DataSource
import com.rennonor.SchoolDiary.pojo.StoreProduct

class StoreProductSearchDataSourceFactory(
    var forUserId: Long,
    var childId: Long,
    var vendorId: Long
) : DataSource.Factory<Int, StoreProduct>() {

    var categoryId = 0L

    var query = ""

    var _dataSource: DataSource<Int, StoreProduct>? = null

    override fun create(): DataSource<Int, StoreProduct> {
        _dataSource = StoreProductSearchDataSource(
            forUserId,
            childId,
            vendorId,
            categoryId,
            query
        )

        return _dataSource!!
    }

    fun invalidate() {
        _dataSource?.invalidate()
    }
}
