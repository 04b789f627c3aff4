/*
 * Reply to postRazorPaymentVerify: a status and an optional message.
 */
package com.rennonor.SchoolDiary.services.models

data class RazorPaymentVerifyResponse(
    val status: RazorPaymentVerifyStatus,
    val message: String? = null
)
