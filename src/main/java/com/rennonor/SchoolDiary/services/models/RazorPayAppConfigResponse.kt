/*
 * Carries Razorpay payment setup values, all as strings, including the amount and currency.
 */
package com.rennonor.SchoolDiary.services.models

data class RazorPayAppConfigResponse(
	val merchantKeyId: String,
	val merchantName: String,
	val paymentId: String,
	val transactionAmount: String,
	val transactionCurrency: String,
	val description: String,
	val rennonorFlatCharge: String
)
