/*
 * Contract for a user's store orders and payment transactions, both answered as NullableResult;
 * PaymentHistoryTask implements it with StoreService.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.pojo.MyOrders
import com.rennonor.SchoolDiary.services.NullableResult
import com.rennonor.SchoolDiary.services.models.PaymentHistoryResponse

interface IPaymentHistoryTask {

    suspend fun getAllMyOrders(forUserId: Long, childId: Long): NullableResult<ArrayList<MyOrders>>

    suspend fun getAllTransations(forUserId: Long): NullableResult<PaymentHistoryResponse>
}
