/*
 * One payment record for a child, with amount, date, status, suggested action and order and
 * transaction identifiers; Serializable, so it can go through Java serialization.
 */
package com.rennonor.SchoolDiary.pojo

import java.io.Serializable

data class PaymentHistory(
    var childId: Long,
    var childName: String,
    var amount: Double,
    var date: String,
    var status: String,
    var suggestedAction: String,
    var orderId: Long,
    var transactionId: Long,
    var transactionType: String
) : Serializable
