/*
 * Wraps the StoreService Retrofit API for the store screens and caches some of the replies on the
 * device. Most methods make one remote call, turn it into a Result or NullableResult with the
 * await helpers, log the outcome and return it unchanged. Some successful replies are also written
 * locally: categories and delivery fields through StoreQueries, and kit products and cart rows
 * through the per-user SQLite helper. The paged product methods turn every failure into an empty
 * list, so callers cannot tell an error apart from no products.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.datalayer.StoreQueries
import com.rennonor.SchoolDiary.pojo.StoreCategory
import com.rennonor.SchoolDiary.pojo.StoreLink
import com.rennonor.SchoolDiary.pojo.StoreProduct
import com.rennonor.SchoolDiary.pojo.StoreVendor
import com.rennonor.SchoolDiary.pojo.UserResponse
import com.rennonor.SchoolDiary.services.NullableResult
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.StoreService
import com.rennonor.SchoolDiary.services.awaitResult
import com.rennonor.SchoolDiary.services.awaitResultNullable
import com.rennonor.SchoolDiary.services.models.CheckOutStatus
import com.rennonor.SchoolDiary.services.models.OrderPickupExchangeRequest
import com.rennonor.SchoolDiary.services.models.OrderPickupExchangeResponse
import com.rennonor.SchoolDiary.services.models.StoreType
import com.rennonor.SchoolDiary.services.models.ZeroCostProductCheckoutRequest
import com.rennonor.SchoolDiary.util.Logger

import retrofit2.Retrofit

/**
 * The type Ecommerce store task.
 * It has all the implementation for requesting stuff from ECommerse.
 */
class EcommerceStoreTask(val storeQueries: StoreQueries, val retrofit: Retrofit) : IEcommerceStoreTask {
    /**
     * This is created once per task instance from the injected Retrofit, and the remote calls
     * below go through it.
     */
    val storeService = retrofit.create(StoreService::class.java)

    /**
     * The childId is not sent to the server; it is only used as part of the storage key.
     * Categories are saved only on Result.Ok, and Error or Exception results are returned without
     * touching local storage.
     */
    override suspend fun saveStoreCategoeries(forUserId: Long, vendorId: Long, childId: Long): Result<ArrayList<StoreCategory>> {
        // The with block makes the awaited result the receiver, so the block can check its type
        // and then return it as its last expression.
        return with(storeService.saveStoreCategoeries(forUserId, vendorId).awaitResult()) {
            if (this is Result.Ok) {
                storeQueries.saveStoreCategoeries(forUserId, this.value, vendorId, childId)
            }
            this
        }

    }

    /**
     * This is a local read only, with no network call. It returns whatever the sync methods saved
     * for the same user, vendor and child.
     */
    override fun getAllStoreCategories(forUserId: Long, vendorId: Long, childId: Long): ArrayList<StoreCategory> {
        return storeQueries.getAllStoreCategory(forUserId, vendorId, childId)
    }

    /**
     * The service takes vendorId before childId, which is the reverse of this method's parameter
     * order.
     */
    override suspend fun getStoreType(forUserId: Long, childId: Long, vendorId: Long): Result<StoreType> {
        // The helper may be null, and the safe calls below then skip the kit and cart writes. The
        // remote result is still returned.
        val db = AppRennonor.getSqliteHelper(forUserId).mOpenHelper
        return with(storeService.getStoreType(forUserId, vendorId, childId).awaitResult()) {
            if (this is Result.Ok) {
                Logger.logger("Data received+++ " + this.value)
                // Local data is written only when the reply has no categories. If the reply has
                // products, the kit path runs; otherwise, if it has vendors, their categories are
                // saved. A reply that has categories stores nothing here.
                if (value.storeProductsCategories == null) {
                    if (value.storeProduct != null) {
                        //Used in Kits
                        db?.addAllKitStoreProduct(value.storeProduct, childId)
                        // Products with no SKUs are dropped. Each remaining SKU that passes the
                        // filter closure is mapped, together with its parent product, to one cart
                        // entry. For example, product A with two SKUs of which one passes, and
                        // product B with none, gives one entry.
                        val cartStoreProduct = value.storeProduct.filter { it.skus.size > 0 }.flatMap { storeProduct ->
                            storeProduct.skus.asSequence()
                                .filter(EcommerceStoreTaskGetStoreTypeCartStoreProductInStockClosure)
                                .map(EcommerceStoreTaskGetStoreTypeCartStoreProductPerSkuClosure(storeProduct))
                                .toList()
                        }
                        // The cart's vendor is taken from the first entry. When no entry remains,
                        // the child's cart is cleared instead, so old rows are not left behind.
                        if (cartStoreProduct.isNotEmpty()) {
                            db?.addAllProductToCart(cartStoreProduct, childId, cartStoreProduct[0].vendorId)
                        } else {
                            db?.removeAllProductFromCartForChild(childId)
                        }
                    } else if (value.vendors != null) {
                        // Every vendor must carry categories. The !! throws if a vendor has none,
                        // and the vendors already handled stay saved.
                        value.vendors.forEach { vendor ->
                            storeQueries.saveStoreCategoeries(forUserId, vendor.categories!!, vendor.id, childId)
                        }

                    }
                }
            }
            this
        }
    }

    /**
     * This fetches one page for a category. Error, Exception and a null body all give an empty
     * list, and each case is logged.
     */
    override suspend fun getStoreProducts(forUserId: Long, childId: Long, vendorId: Long, categoryId: Long, pageNumber: Int): ArrayList<StoreProduct> {
        val result = storeService.getStoreProducts(forUserId, categoryId, pageNumber, childId, vendorId).awaitResultNullable()
        Logger.logger("Data received getStoreProducts+++ " + result)
        return when (result) {
            is NullableResult.Ok<*> -> {

                Logger.logger("Data received+++ " + result.value)
                // This is an unchecked cast of the payload. A null value, such as a page with no
                // body, becomes an empty ArrayList.
                result.value as ArrayList<StoreProduct>? ?: ArrayList()
            }
            is NullableResult.Error -> {
                Logger.logger("Error")
                ArrayList()
            }
            is NullableResult.Exception
            -> {
                Logger.logger("Exception")
                ArrayList()
            }

        }
    }

    /**
     * This passes straight through to the service; childId may be null here.
     */
    override suspend fun getSingleProduct(forUserId: Long, productId: Long, childId: Long?): Result<StoreProduct> {
        return storeService.getSingleProduct(forUserId, productId, childId).awaitResult()
    }

    /**
     * This passes straight through, with no caching and no logging.
     */
    override suspend fun getAllProductsForVendor(forUserId: Long, vendorId: Long, childId: Long): Result<List<StoreProduct>> {
        return storeService.getAllProductsForVendor(forUserId, vendorId, childId).awaitResult()
    }

    /**
     * It works the same as getStoreProducts with the search query added, and follows the same
     * empty-list-on-failure rule.
     */
    override suspend fun getStoreProductsBySearch(forUserId: Long, childId: Long, vendorId: Long, categoryId: Long, pageNumber: Int, query: String): ArrayList<StoreProduct> {
        val result = storeService.getStoreProductsBySearch(forUserId, categoryId, pageNumber, childId, vendorId, query).awaitResultNullable()
        Logger.logger("Data received getStoreProducts+++ " + result)
        return when (result) {
            is NullableResult.Ok<*> -> {

                Logger.logger("Data received+++ " + result.value)
                result.value as ArrayList<StoreProduct>? ?: ArrayList()
            }
            is NullableResult.Error -> {
                Logger.logger("Error")
                ArrayList()
            }
            is NullableResult.Exception
            -> {
                Logger.logger("Exception")
                ArrayList()
            }

        }
    }

    /**
     * This is the first step of the address lookups. Cities need the chosen state, and pin codes
     * need the chosen state and city.
     */
    override suspend fun getStates(forUserId: Long, vendorId: Long, country: String): Result<ArrayList<String>> {
        return storeService.getStates(forUserId, vendorId, country).awaitResult()
    }

    /**
     * The cities are narrowed by both country and state.
     */
    override suspend fun getCities(forUserId: Long, vendorId: Long, country: String, state: String): Result<ArrayList<String>> {
        return storeService.getCities(forUserId, vendorId, country, state).awaitResult()
    }

    /**
     * The pin codes are narrowed by country, state and city.
     */
    override suspend fun getPinCodes(forUserId: Long, vendorId: Long, country: String, state: String, city: String): Result<ArrayList<String>> {
        return storeService.getPinCodes(forUserId, vendorId, country, state, city).awaitResult()
    }

    /**
     * This goes the other way from the lookups above: a zip code is turned into a list of
     * addresses for the given country.
     */
    override suspend fun reverseZipCode(forUserId: Long, vendorId: Long, country: String, zipCode: String): Result<ArrayList<UserResponse.Address>> {
        return storeService.reverseZipCode(forUserId, vendorId, country, zipCode).awaitResult()

    }

    /**
     * On success, each vendor's categories are saved under that vendor's id and the childId. The
     * same !! rule as in getStoreType applies, and failures are only logged.
     */
    override suspend fun getVendors(forUserId: Long, childId: Long): Result<ArrayList<StoreVendor>> {
        return with(storeService.getVendors(forUserId, childId).awaitResult()) {
            if (this is Result.Ok) {
                Logger.logger("Data received+++ " + value)
                value.forEach { vendor ->
                    storeQueries.saveStoreCategoeries(forUserId, vendor.categories!!, vendor.id, childId)
                }
            } else if (this is Result.Error) {
                Logger.logger("Error")
            } else if (this is Result.Exception
            ) {
                Logger.logger("Exception")
            }
            this
        }
    }

    /**
     * Nothing is stored here; the result is only logged and returned.
     */
    override suspend fun getPaymentGatewaysForFees(forUserId: Long, type: Int): Result<ArrayList<UserResponse.PaymentGatewaysV2>> {
        return with(storeService.getPaymentGateWaysForFees(forUserId, type).awaitResult()) {
            if (this is Result.Ok) {
                Logger.logger("Data received+++ " + value)
            } else if (this is Result.Error) {
                Logger.logger("Error")
            } else if (this is Result.Exception
            ) {
                Logger.logger("Exception")
            }
            this
        }
    }

    /**
     * This is the store variant of the fee gateways; it is tied to a specific orderId.
     */
    override suspend fun getPaymentGateways(forUserId: Long, type: Int, orderId: Long): Result<ArrayList<UserResponse.PaymentGatewaysV2>> {
        return with(storeService.getPaymentGateWaysForStore(forUserId, type, orderId).awaitResult()) {
            if (this is Result.Ok) {
                Logger.logger("Data received+++ " + value)
            } else if (this is Result.Error) {
                Logger.logger("Error")
            } else if (this is Result.Exception
            ) {
                Logger.logger("Exception")
            }
            this
        }
    }

    /**
     * The Boolean in Result.Ok is the server's verdict on the address. It is only logged here.
     */
    override suspend fun addressVerification(forUserId: Long, vendorId: Long, country: String, state: String, city: String, zipCode: String): Result<Boolean> {
        return with(storeService.addressVerification(forUserId, vendorId, country, state, city, zipCode).awaitResult()) {
            if (this is Result.Ok) {
                Logger.logger("Data received+++ " + value)
            } else if (this is Result.Error) {
                Logger.logger("Error")
            } else if (this is Result.Exception
            ) {
                Logger.logger("Exception")
            }
            this
        }
    }

    /**
     * The forUserId is not sent; the service call takes only productId.
     */
    override suspend fun getStoreLinkProduct(forUserId: Long, productId: Long): Result<StoreLink> {
        return with(storeService.getStoreLinkProduct(productId).awaitResult()) {
            if (this is Result.Ok) {
                Logger.logger("Store Link data received :- $value")
            } else if (this is Result.Error) {
                Logger.logger("Error")
            } else if (this is Result.Exception) {
                Logger.logger("Exception")
            }
            this
        }
    }

    /**
     * On success, deliverToFields is saved for the user when it is present. A null value leaves
     * any stored fields unchanged.
     */
    override suspend fun checkoutVerifyRequest(forUserId: Long, vendorId: Long, checkoutRequest: ZeroCostProductCheckoutRequest): Result<CheckOutStatus> {
        return with(storeService.checkOutVerifyRequest(forUserId, vendorId, checkoutRequest).awaitResult()) {
            if (this is Result.Ok) {
                this.value.deliverToFields?.let {
                    storeQueries.saveDeliverToFields(forUserId,it)
                }
            }
            this
        }
    }

    override suspend fun pickupExchangeOrder(forUserId: Long, orderId: Long, request: OrderPickupExchangeRequest, confirm: Boolean): Result<OrderPickupExchangeResponse> {
        // The confirm flag is sent as the string "true" or "false".
        return storeService.pickupExchangeOrder(forUserId, orderId, request, confirm.toString()).awaitResult()
    }

}
