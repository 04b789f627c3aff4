/*
 * Retrofit declaration of the store endpoints: cart changes, categories, products and search,
 * vendor address lookups, payment gateways, zero-cost checkout verification, order pickup or
 * exchange, orders and payment history. Every method except getStoreLinkProduct sends the acting
 * user's id in the user-id header. Retrofit builds each request from the annotations and returns a
 * Call that has not run yet; callers execute it, for example with awaitResult or
 * awaitResultNullable.
 */
package com.rennonor.SchoolDiary.services

import com.rennonor.SchoolDiary.pojo.CartAdd
import com.rennonor.SchoolDiary.pojo.MyOrders
import com.rennonor.SchoolDiary.pojo.StoreCategory
import com.rennonor.SchoolDiary.pojo.StoreLink
import com.rennonor.SchoolDiary.pojo.StoreProduct
import com.rennonor.SchoolDiary.pojo.StoreVendor
import com.rennonor.SchoolDiary.pojo.UserResponse
import com.rennonor.SchoolDiary.services.models.CheckOutStatus
import com.rennonor.SchoolDiary.services.models.OrderPickupExchangeRequest
import com.rennonor.SchoolDiary.services.models.OrderPickupExchangeResponse
import com.rennonor.SchoolDiary.services.models.PaymentHistoryResponse
import com.rennonor.SchoolDiary.services.models.StoreType
import com.rennonor.SchoolDiary.services.models.ZeroCostProductCheckoutRequest
import java.util.ArrayList
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface StoreService {

    @POST("store/cart/modify")
    fun modifyCart(
        @Header("user-id") forUserId: Long,
        @Query("vendorId") vendorId: Long,
        @Body body: List<@JvmSuppressWildcards CartAdd>
    ): Call<Void>

    /**
     * Fetches one vendor's categories; the vendor id goes into the path.
     */
    @GET("store/categories/{vendorId}")
    fun saveStoreCategoeries(
        @Header("user-id") forUserId: Long,
        @Path("vendorId") vendorId: Long
    ): Call<ArrayList<StoreCategory>>

    @GET("store/vendors/{vendorId}/type")
    fun getStoreType(
        @Header("user-id") forUserId: Long,
        @Path("vendorId") vendorId: Long,
        @Query("childId") childId: Long
    ): Call<StoreType>

    /**
     * page selects which page of a category's products comes back; childId and vendorId narrow the
     * listing further.
     */
    @GET("store/products")
    fun getStoreProducts(
        @Header("user-id") forUserId: Long,
        @Query("categoryId") categoryId: Long,
        @Query("page") pageNumber: Int,
        @Query("childId") childId: Long,
        @Query("vendorId") vendorId: Long
    ): Call<ArrayList<StoreProduct>>

    /**
     * Takes the same filters as getStoreProducts plus free text; Retrofit URL-encodes the query
     * value.
     */
    @GET("store/products/search")
    fun getStoreProductsBySearch(
        @Header("user-id") forUserId: Long,
        @Query("categoryId") categoryId: Long,
        @Query("page") pageNumber: Int,
        @Query("childId") childId: Long,
        @Query("vendorId") vendorId: Long,
        @Query("query") query: String
    ): Call<ArrayList<StoreProduct>>

    @GET("store/products/{productId}")
    fun getSingleProduct(
        @Header("user-id") forUserId: Long,
        @Path("productId") productId: Long,
        @Query("childId") childId: Long?
    ): Call<StoreProduct>

    @GET("store/vendors/{vendorId}/products")
    fun getAllProductsForVendor(
        @Header("user-id") forUserId: Long,
        @Path("vendorId") vendorId: Long,
        @Query("childId") childId: Long
    ): Call<List<StoreProduct>>

    /**
     * The address lookups cascade: states need a country, cities need a state, and pin codes need
     * a city, each taken from the previous answer.
     */
    @GET("store/vendors/{vendorId}/states")
    fun getStates(
        @Header("user-id") forUserId: Long,
        @Path("vendorId") vendorId: Long,
        @Query("country") country: String
    ): Call<ArrayList<String>>

    @GET("store/vendors/{vendorId}/cities")
    fun getCities(
        @Header("user-id") forUserId: Long,
        @Path("vendorId") vendorId: Long,
        @Query("country") country: String,
        @Query("state") state: String
    ): Call<ArrayList<String>>

    @GET("store/vendors/{vendorId}/pincodes")
    fun getPinCodes(
        @Header("user-id") forUserId: Long,
        @Path("vendorId") vendorId: Long,
        @Query("country") country: String,
        @Query("state") state: String,
        @Query("city") city: String
    ): Call<ArrayList<String>>

    /**
     * Works the other way round, turning a zip code into the matching address records.
     */
    @GET("store/vendors/{vendorId}/zipcode")
    fun reverseZipCode(
        @Header("user-id") forUserId: Long,
        @Path("vendorId") vendorId: Long,
        @Query("country") country: String,
        @Query("zipCode") zipCode: String
    ): Call<ArrayList<UserResponse.Address>>

    @GET("store/vendors")
    fun getVendors(
        @Header("user-id") forUserId: Long,
        @Query("childId") childId: Long
    ): Call<ArrayList<StoreVendor>>

    /**
     * Uses the same path as getPaymentGateWaysForStore and differs only in sending no orderId.
     */
    @GET("paymentgateway/list")
    fun getPaymentGateWaysForFees(
        @Header("user-id") forUserId: Long,
        @Query("type") type: Int
    ): Call<ArrayList<UserResponse.PaymentGatewaysV2>>

    @GET("paymentgateway/list")
    fun getPaymentGateWaysForStore(
        @Header("user-id") forUserId: Long,
        @Query("type") type: Int,
        @Query("orderId") orderId: Long
    ): Call<ArrayList<UserResponse.PaymentGatewaysV2>>

    /**
     * The server answers with a single Boolean for the whole country, state, city and zip code
     * combination.
     */
    @GET("store/vendors/{vendorId}/address/verify")
    fun addressVerification(
        @Header("user-id") forUserId: Long,
        @Path("vendorId") vendorId: Long,
        @Query("country") country: String,
        @Query("state") state: String,
        @Query("city") city: String,
        @Query("zipCode") zipCode: String
    ): Call<Boolean>

    /**
     * The only endpoint here with no user-id header.
     */
    @GET("store/link/{productId}")
    fun getStoreLinkProduct(@Path("productId") productId: Long): Call<StoreLink>

    @POST("store/zerocost/{vendorId}/verify")
    fun checkOutVerifyRequest(
        @Header("user-id") forUserId: Long,
        @Path("vendorId") vendorId: Long,
        @Body body: ZeroCostProductCheckoutRequest
    ): Call<CheckOutStatus>

    /**
     * confirm travels as a text query value, while the order id goes into the path.
     */
    @POST("store/orders/{orderId}/pickup")
    fun pickupExchangeOrder(
        @Header("user-id") forUserId: Long,
        @Path("orderId") orderId: Long,
        @Body body: OrderPickupExchangeRequest,
        @Query("confirm") confirm: String
    ): Call<OrderPickupExchangeResponse>

    @GET("store/myorders")
    fun getMyOrders(
        @Header("user-id") forUserId: Long,
        @Query("childId") childId: Long
    ): Call<ArrayList<MyOrders>>

    @GET("paymenthistory")
    fun getTransactions(@Header("user-id") forUserId: Long): Call<PaymentHistoryResponse>
}
