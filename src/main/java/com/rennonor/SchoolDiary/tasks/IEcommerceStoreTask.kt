/*
 * Contract for store operations whose names and parameters mirror StoreService's endpoints. Most
 * methods suspend and return a Result, so callers branch on Ok, Error or Exception.
 * getAllStoreCategories is the only non-suspending method, and it, getStoreProducts and
 * getStoreProductsBySearch return bare lists. Several signatures differ from the endpoints they
 * mirror, so check the argument order when wiring an implementation.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.pojo.StoreCategory
import com.rennonor.SchoolDiary.pojo.StoreLink
import com.rennonor.SchoolDiary.pojo.StoreProduct
import com.rennonor.SchoolDiary.pojo.StoreVendor
import com.rennonor.SchoolDiary.pojo.UserResponse
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.models.CheckOutStatus
import com.rennonor.SchoolDiary.services.models.OrderPickupExchangeRequest
import com.rennonor.SchoolDiary.services.models.OrderPickupExchangeResponse
import com.rennonor.SchoolDiary.services.models.StoreType
import com.rennonor.SchoolDiary.services.models.ZeroCostProductCheckoutRequest

interface IEcommerceStoreTask {

    /**
     * Takes a childId even though the categories endpoint has no such parameter.
     */
    suspend fun saveStoreCategoeries(forUserId: Long, vendorId: Long, childId: Long): Result<ArrayList<StoreCategory>>

    fun getAllStoreCategories(forUserId: Long, vendorId: Long, childId: Long): ArrayList<StoreCategory>

    /**
     * Here childId comes before vendorId, the reverse of StoreService.getStoreType; both are Long,
     * so swapping them still compiles.
     */
    suspend fun getStoreType(forUserId: Long, childId: Long, vendorId: Long): Result<StoreType>

    /**
     * Has no Result wrapper, so the caller receives only the list.
     */
    suspend fun getStoreProducts(forUserId: Long, childId: Long, vendorId: Long, categoryId: Long, pageNumber: Int): ArrayList<StoreProduct>

    suspend fun getSingleProduct(forUserId: Long, productId: Long, childId: Long?): Result<StoreProduct>

    suspend fun getAllProductsForVendor(forUserId: Long, vendorId: Long, childId: Long): Result<List<StoreProduct>>

    suspend fun getStoreProductsBySearch(forUserId: Long, childId: Long, vendorId: Long, categoryId: Long, pageNumber: Int, query: String): ArrayList<StoreProduct>

    suspend fun getStates(forUserId: Long, vendorId: Long, country: String): Result<ArrayList<String>>

    suspend fun getCities(forUserId: Long, vendorId: Long, country: String, state: String): Result<ArrayList<String>>

    suspend fun getPinCodes(forUserId: Long, vendorId: Long, country: String, state: String, city: String): Result<ArrayList<String>>

    suspend fun reverseZipCode(forUserId: Long, vendorId: Long, country: String, zipCode: String): Result<ArrayList<UserResponse.Address>>

    suspend fun getVendors(forUserId: Long, childId: Long): Result<ArrayList<StoreVendor>>

    suspend fun getPaymentGatewaysForFees(forUserId: Long, type: Int): Result<ArrayList<UserResponse.PaymentGatewaysV2>>

    suspend fun getPaymentGateways(forUserId: Long, type: Int, orderId: Long): Result<ArrayList<UserResponse.PaymentGatewaysV2>>

    suspend fun addressVerification(forUserId: Long, vendorId: Long, country: String, state: String, city: String, zipCode: String): Result<Boolean>

    /**
     * Takes forUserId even though the link endpoint sends no user-id header.
     */
    suspend fun getStoreLinkProduct(forUserId: Long, productId: Long): Result<StoreLink>

    suspend fun checkoutVerifyRequest(forUserId: Long, vendorId: Long, checkoutRequest: ZeroCostProductCheckoutRequest): Result<CheckOutStatus>

    /**
     * confirm is a Boolean here but a String query value on the endpoint.
     */
    suspend fun pickupExchangeOrder(forUserId: Long, orderId: Long, request: OrderPickupExchangeRequest, confirm: Boolean): Result<OrderPickupExchangeResponse>
}
