/*
 * Holds a store screen's state for one user, child and vendor: categories, products, cart count,
 * an error message and a busy flag, each exposed as LiveData. Categories are saved and read back
 * through the store task taken from the application component. Product and cart fetches run on
 * TaskExecutor and return through two listeners, which write results to the per-user SQLite helper
 * before posting them. The first successful product load chains one cart fetch, whose listener
 * refreshes the cart count. The paged product and search lists come from two data source
 * factories, which are re-queried by setting their fields and invalidating.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.async.StoreTask
import com.rennonor.SchoolDiary.async.TaskExecutor
import com.rennonor.SchoolDiary.listener.CustomListener
import com.rennonor.SchoolDiary.models.StoreProductDataSourceFactory
import com.rennonor.SchoolDiary.models.StoreProductSearchDataSourceFactory
import com.rennonor.SchoolDiary.pojo.StoreCategory
import com.rennonor.SchoolDiary.pojo.StoreProduct
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.tasks.IEcommerceStoreTask
import com.rennonor.SchoolDiary.toJson
import com.rennonor.SchoolDiary.util.Logger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class StoreViewModel(
    application: Application,
    val forUserId: Long,
    val childId: Long,
    val vendorId: Long,
    var loadCart: Boolean
) : AndroidViewModel(application), CoroutineScope {

    /**
     * Launches run on the main dispatcher under sJob, so cancelling its children in onCleared
     * stops them. The getter is read at each launch, after construction, so sJob is set by then.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob

    private val storeTask: IEcommerceStoreTask

    /**
     * Each backing MutableLiveData stays null until its public getter is first read. Until then,
     * the ?.postValue calls in this class drop their updates.
     */
    private var _categories: MutableLiveData<ArrayList<StoreCategory>>? = null
    val categories: LiveData<ArrayList<StoreCategory>>
        get() {
            if (_categories == null) {
                _categories = MutableLiveData()
            }
            return _categories!!
        }

    private var _error: MutableLiveData<String>? = null
    val error: LiveData<String>
        get() {
            if (_error == null) {
                _error = MutableLiveData()
            }
            return _error!!
        }

    private var _dataInserting: MutableLiveData<Boolean>? = null
    val dataInserting: LiveData<Boolean>
        get() {
            if (_dataInserting == null) {
                _dataInserting = MutableLiveData()
            }
            return _dataInserting!!
        }

    private var _storeProducts: MutableLiveData<List<StoreProduct>>? = null
    val storeProducts: LiveData<List<StoreProduct>>
        get() {
            if (_storeProducts == null) {
                _storeProducts = MutableLiveData()
            }
            return _storeProducts!!
        }

    private var _cartCount: MutableLiveData<Int>? = null
    val cartCount: LiveData<Int>
        get() {
            if (_cartCount == null) {
                _cartCount = MutableLiveData<Int>()
                // Seeds the count with 0, so a new observer sees zero before the first database
                // read.
                _cartCount!!.value = 0
            }
            return _cartCount!!
        }


    init {
        val ds = application as AppRennonor
        // The Application must be AppRennonor, or this cast throws ClassCastException.
        storeTask = ds.dataTasksComponent.ecommerceStoreTask
    }

    fun saveStoreCategories() {
        // The flag is raised before the coroutine starts and lowered once the save call returns,
        // whatever its result.
        _dataInserting?.postValue(true)
        launch {
            val response = storeTask.saveStoreCategoeries(
                forUserId = forUserId,
                vendorId = vendorId,
                childId = childId
            )
            _dataInserting?.postValue(false)
            // Categories are reloaded even after a failed save, and the error is posted
            // separately.
            loadStoreCategories()
            when (response) {
                is Result.Error, is Result.Exception -> {
                    _error?.postValue("Error occured")
                }
                else -> {}
            }
        }
    }

    /**
     * Runs the category query on the calling thread and posts the result, with no busy flag and no
     * error handling.
     */
    fun loadStoreCategories() {
        _categories?.postValue(
            storeTask.getAllStoreCategories(
                forUserId = forUserId,
                vendorId = vendorId,
                childId = childId
            )
        )
    }

    fun loadStoreProductsForCategory(tabPosition: Int) {
        // Uses the category list currently held. With 3 categories, a tabPosition of 3 or -1 gives
        // null, and nothing is loaded or posted.
        _categories?.value?.getOrNull(tabPosition)?.let { categoryy ->
            val products = AppRennonor.getSqliteHelper(forUserId).mOpenHelper.getAllProduct(
                false, categoryy.id, childId, vendorId
            )
            _storeProducts?.postValue(products)
        }
    }

    fun loadStoreProductsForCategoryFromApi(tabPosition: Int) {
        _categories?.value?.getOrNull(tabPosition)?.let { categoryy ->
            _dataInserting?.postValue(true)
            TaskExecutor.execute(
                StoreTask.GetAllProductsTask(
                    getApplication<Application>(), getAllProductDataListener,
                    childId, categoryy.id, forUserId, vendorId
                )
            )
        }
    }

    private val getAllProductDataListener = object : CustomListener.StringListener {
        override fun onSuccess(returnStr: String, userId: Long) {
            val db = AppRennonor.getSqliteHelper(userId).mOpenHelper
            val type = object : TypeToken<List<StoreProduct?>?>() {}.type
            val products = Gson().fromJson<List<StoreProduct>>(returnStr, type)
            // A null or empty result leaves storeProducts and the database untouched and only ends
            // the busy state.
            if (products != null && products.isNotEmpty()) {
                // Products are stored under the userId the task reports, but under this model's
                // own childId and vendorId.
                db.addAllStoreProduct(products, childId, true, vendorId)
                _storeProducts?.postValue(products)
                // The cart is fetched only once, after the first product load
                if (loadCart) {
                    // Cleared before the task runs, so later product loads do not fetch the cart
                    // again. The busy flag stays raised until the cart listener lowers it.
                    loadCart = false
                    TaskExecutor.execute(
                        StoreTask.GetAllCartProductTask(
                            getApplication<Application>(), getAllCartProductListener,
                            childId, userId, vendorId
                        )
                    )
                } else {
                    _dataInserting?.postValue(false)
                }
            } else {
                _dataInserting?.postValue(false)
            }

        }

        // Unlike the cart listener, an unauthorized product fetch posts no error message.
        override fun onUnauthorized() {
            _dataInserting?.postValue(false)
        }

        override fun onError(msg: String?) {
            _dataInserting?.postValue(false)
            // A null message falls back to the no-data-found string.
            _error?.postValue(
                msg
                    ?: getApplication<AppRennonor>().resources.getString(R.string.msg_no_data_found)
            )
        }
    }

    private val getAllCartProductListener: CustomListener.StringListener = object : CustomListener.StringListener {
        override fun onSuccess(returnStr: String, userId: Long) {
            val type = object : TypeToken<List<StoreProduct?>?>() {}.type
            val products = Gson().fromJson<List<StoreProduct?>>(returnStr, type)
            Logger.logger("getAllCartProductListener ${products?.toJson()}")
            val db = AppRennonor.getSqliteHelper(userId).mOpenHelper
            // A non-empty cart updates the stored products and adds them to the cart. An empty or
            // null cart clears the cart for this child and vendor.
            if (products != null && products.isNotEmpty()) {
                db.updateProduct(products, childId, vendorId)
                db.addAllProductToCart(
                    products,
                    childId, vendorId
                )
            } else {
                db.removeAllProductFromCart(childId, vendorId)
            }
            _dataInserting?.postValue(false)
            // Reads the new count from the database, without animation.
            loadCartCount(false)
        }

        override fun onUnauthorized() {
            _dataInserting?.postValue(false)
            _error?.postValue(getApplication<AppRennonor>().resources.getString(R.string.unauthorized_access))
        }

        override fun onError(msg: String?) {
            _dataInserting?.postValue(false)
            _error?.postValue(
                msg
                    ?: getApplication<AppRennonor>().resources.getString(R.string.msg_no_data_found)
            )
        }
    }

    /**
     * loadCartCount sets this before posting, so an observer that reads it on a count change sees
     * the matching flag.
     */
    var animateCartCount = false

    fun loadCartCount(animate: Boolean) {
        val count =
            AppRennonor.getSqliteHelper(forUserId).mOpenHelper.getCartCount(childId, vendorId)
        this.animateCartCount = animate
        _cartCount?.postValue(count)
    }

    /**
     * The passed ids go only to the task, and the shared cart listener still stores results under
     * this model's childId and vendorId. No busy flag is raised here, although the listener lowers
     * it.
     */
    fun loadCart(childId: Long, userId: Long, vendorId: Long) {
        TaskExecutor.execute(
            StoreTask.GetAllCartProductTask(
                getApplication<Application>(),
                getAllCartProductListener,
                childId,
                userId,
                vendorId
            )
        )
    }

    val sJob: CompletableJob = SupervisorJob()

    override fun onCleared() {
        // Cancels coroutines started by launch, such as the one in saveStoreCategories.
        // TaskExecutor jobs and their listeners are not tied to sJob.
        sJob.cancelChildren()
        super.onCleared()
    }

    private val dataSourceFactory =
        StoreProductDataSourceFactory(forUserId, childId, vendorId)
    private lateinit var _itemPagedList: LiveData<PagedList<StoreProduct>>
    val itemPagedList: LiveData<PagedList<StoreProduct>>
        get() {
            // Built once, with 50-item pages and no placeholders. Later queries reuse this
            // LiveData and only invalidate the factory.
            if (!::_itemPagedList.isInitialized) {
                val config = PagedList.Config.Builder()
                    .setEnablePlaceholders(false)
                    .setPageSize(50)
                    .build()
                _itemPagedList = LivePagedListBuilder(dataSourceFactory, config).build()
            }
            return _itemPagedList
        }

    fun getProducts(categoryId: Long) {
        _dataInserting?.postValue(true)
        // Sets the category on the factory, then invalidates it so the paged list reloads.
        dataSourceFactory.categoryId = categoryId
        dataSourceFactory.invalidate()
        // Both posts run back to back. When several posts are pending, LiveData delivers only the
        // latest one, so observers may see only false.
        _dataInserting?.postValue(false)
    }

    private val dataSourceFactoryForSearch =
        StoreProductSearchDataSourceFactory(forUserId, childId, vendorId)
    private lateinit var _searchItemPagedList: LiveData<PagedList<StoreProduct>>
    val searchItemPagedList: LiveData<PagedList<StoreProduct>>
        get() {
            // Uses the same page configuration as itemPagedList, backed by the search factory.
            if (!::_searchItemPagedList.isInitialized) {
                val config = PagedList.Config.Builder()
                    .setEnablePlaceholders(false)
                    .setPageSize(50)
                    .build()
                _searchItemPagedList =
                    LivePagedListBuilder(dataSourceFactoryForSearch, config).build()
            }
            return _searchItemPagedList
        }

    fun getStoreProductsBySearch(categoryId: Long, searchString: String) {
        _dataInserting?.postValue(true)
        // Category and query are both set before invalidating, so the reload follows the pair
        // together.
        dataSourceFactoryForSearch.categoryId = categoryId
        dataSourceFactoryForSearch.query = searchString
        dataSourceFactoryForSearch.invalidate()
        _dataInserting?.postValue(false)
    }
}
