/*
 * Holds a payment verification payload as nullable strings, which Gson can fill or write using
 * each property's JSON key.
 */
package com.rennonor.SchoolDiary.services.models

import com.google.gson.annotations.SerializedName

class AtomPaymentVerify {
    var discriminator: String? = null
    var date: String? = null
    /**
     * Gson reads and writes this property under the key f_code, not under its Kotlin name.
     */
    @SerializedName("f_code")
    var responseCode: String? = null

    @SerializedName("mmp_txn")
    var mmpTransaction: String? = null

    @SerializedName("mer_txn")
    var merchantTransactionId: String? = null

    var amount: String? = null

    @SerializedName("bank_txn")
    var bankTransaction: String? = null

    var udf1: String? = null
    var udf2: String? = null
    var udf4: String? = null
}
