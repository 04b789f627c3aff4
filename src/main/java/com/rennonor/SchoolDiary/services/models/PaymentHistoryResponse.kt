/*
 * Wraps the list of PaymentHistory entries in a result field.
 */
package com.rennonor.SchoolDiary.services.models

import com.rennonor.SchoolDiary.pojo.PaymentHistory

data class PaymentHistoryResponse(
    var result: List<PaymentHistory>
)
