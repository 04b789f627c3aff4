/*
 * Immutable holder for a payment configuration: merchant login and password, request and response
 * hash keys, transaction identity, amount and currency, a return URL, and a per-product breakdown
 * in products.
 */
package com.rennonor.SchoolDiary.services.models

/**
 * Amounts, charges and the date-time are all typed as String, and only isMultiProductPayment is a
 * Boolean.
 */
data class AtomAppConfigResponse(
    val merchantLogin: String,
    val merchantPassword: String,
    val transactionType: String,
    val rennonorProductId: String,
    val rennonorProductName: String,
    val productId: String,
    val productName: String,
    val clientCode: String,
    val transactionCurrency: String,
    val customerAccountNo: String,
    val transactionServiceCharge: String,
    val rennonorFlatCharge: String,
    val reqHashKey: String,
    val respHashKey: String,
    val transactionId: String,
    val transactionAmount: String,
    val transactionDateTime: String,
    val returnUrl: String,
    val isMultiProductPayment: Boolean,
    val mdd: String,
    val products: ArrayList<Product>
) {
    /**
     * Each entry of products is one of these, with amount typed as a Double, unlike the String
     * transactionAmount.
     */
    data class Product(
        val produtId: String,
        val productName: String,
        val amount: Double
    )
}
