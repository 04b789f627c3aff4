/*
 * Implements IPaymentHistoryTask with StoreService's myorders and paymenthistory endpoints. It
 * awaits each one with awaitResultNullable rather than awaitResult, because awaitResult turns a
 * bodiless success into Result.Exception.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.pojo.MyOrders
import com.rennonor.SchoolDiary.services.NullableResult
import com.rennonor.SchoolDiary.services.StoreService
import com.rennonor.SchoolDiary.services.awaitResultNullable
import com.rennonor.SchoolDiary.services.models.PaymentHistoryResponse
import retrofit2.Retrofit

class PaymentHistoryTask(val retrofit: Retrofit) : IPaymentHistoryTask {

    override suspend fun getAllMyOrders(forUserId: Long, childId: Long): NullableResult<ArrayList<MyOrders>> {
        // Each call builds a fresh StoreService proxy from the shared Retrofit instance.
        return retrofit.create(StoreService::class.java).getMyOrders(forUserId, childId).awaitResultNullable()
    }

    override suspend fun getAllTransations(forUserId: Long): NullableResult<PaymentHistoryResponse> {
        return retrofit.create(StoreService::class.java).getTransactions(forUserId).awaitResultNullable()
    }
}
