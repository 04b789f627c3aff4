/*
 * Pages store products matching a search query for one user, child, vendor and category, fetching
 * each page from the ecommerce store task in coroutines on the main dispatcher. loadInitial asks
 * for FIRST_PAGE and reports FIRST_PAGE + 1 as the next key, and it substitutes an empty list when
 * the fetch returns null. For any non-null result, even an empty one, loadAfter passes params.key
 * to the search and returns key + 1, so the next key does not depend on page size. Nothing is
 * loaded backward.
 */
package com.rennonor.SchoolDiary.models

import androidx.paging.PageKeyedDataSource
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.pojo.StoreProduct
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class StoreProductSearchDataSource(
    var forUserId: Long,
    var childId: Long,
    var vendorId: Long,
    var categoryId: Long,
    var query: String
) : PageKeyedDataSource<Int, StoreProduct>(), CoroutineScope {



    private val storeTask by lazy {
        (AppRennonor.getAppContext() as AppRennonor).dataTasksComponent.ecommerceStoreTask
    }

    val sJob: CompletableJob = SupervisorJob()


    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, StoreProduct>
    ) {

    }

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, StoreProduct>
    ) {
        launch {
            val tempList: List<StoreProduct>? = storeTask.getStoreProductsBySearch(
                forUserId,
                childId,
                vendorId,
                categoryId,
                FIRST_PAGE,
                query
            )

            if (tempList != null){
                callback.onResult(tempList, null, FIRST_PAGE + 1)
            }else{
                callback.onResult(arrayListOf(), null, FIRST_PAGE + 1)
            }
        }
    }

    override fun loadAfter(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, StoreProduct>
    ) {
        launch {
            val tempList: List<StoreProduct>? = storeTask.getStoreProductsBySearch(
                forUserId,
                childId,
                vendorId,
                categoryId,
                params.key,
                query
            )

            if (tempList != null){
                // Example: key 2 yields next key 3 whether the page holds 50 items or none.
                callback.onResult(tempList, params.key + 1)
            }
        }
    }

    /**
     * Every launch here runs on the main dispatcher under the supervisor job sJob, so one failed
     * load does not cancel the job's other children.
     */
    override val coroutineContext: CoroutineContext get() = Dispatchers.Main + sJob
}
