/*
 * Adds a post-checkout flag and a non-null list of delivery field requests to the childId and
 * skuId pair.
 */
package com.rennonor.SchoolDiary.services.models

import java.io.Serializable

data class ZeroCostProductCheckoutVerifyRequest(
    val childId: Long,
    val isPostCheckout: Boolean,
    val skuId: Long,
    val deliverToFields: List<OrderDeliverToFieldRequest>,
): Serializable
