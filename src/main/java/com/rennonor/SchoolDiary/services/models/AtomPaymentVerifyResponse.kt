/*
 * Pairs a verification status with an optional message that defaults to null.
 */
package com.rennonor.SchoolDiary.services.models

data class AtomPaymentVerifyResponse(
    val status: AtomPaymentVerifyStatus,
    val message: String? = null
)
